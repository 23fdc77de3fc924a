/*
 * Holds the user id, session, client and configs that ReviewRequest.applyContext copies into each
 * request. The fluent setters each return this for chaining, and any field left unset is sent as
 * null.
 */
package com.cyvilix.adsmanager.review;

public class ReviewContext {
	String
			userId,
			session,
			client;
	/**
	 * Gson serialises this by its runtime type under the request's configs key.
	 */
	Object configs;

	public ReviewContext setConfigs(Object configs) {
		this.configs = configs;
		return this;
	}

	public ReviewContext setClient(String client) {
		this.client = client;
		return this;
	}

	public ReviewContext setSession(String session) {
		this.session = session;
		return this;
	}

	public ReviewContext setUserId(String userId) {
		this.userId = userId;
		return this;
	}
}
