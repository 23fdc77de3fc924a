/*
 * Gson body of a review call. The field names are the JSON keys. fromAd fills the nested
 * ad-content object from an AdInstance, and applyContext then copies the ReviewContext fields. The
 * client's Gson does not serialise nulls, so unset values are left out of the JSON.
 */
package com.cyvilix.adsmanager.review;

import com.google.gson.annotations.SerializedName;
import com.cyvilix.adsmanager.AdInstance;

public class ReviewRequest {
	/**
	 * Serialised as the nested ad-content object.
	 */
	public static class AdContent {
		@SerializedName("adv")
		String adv;
		@SerializedName("hdl")
		String headline;
		@SerializedName("img-uri")
		String imgUri;
		@SerializedName("icn-uri")
		String icnUri;
		@SerializedName("bdy")
		String body;
		@SerializedName("source")
		String source;
	}

	@SerializedName("userid")
	String userId;
	@SerializedName("session")
	String session;
	@SerializedName("client")
	String client;
	@SerializedName("ad-content")
	AdContent adContent;
	@SerializedName("configs")
	Object configs;

	/**
	 * A null context leaves the request unchanged; otherwise all four fields are overwritten,
	 * nulls included.
	 */
	public ReviewRequest applyContext(ReviewContext requestContext) {
		if(requestContext == null)
			return this;
		userId = requestContext.userId;
		session = requestContext.session;
		client = requestContext.client;
		configs = requestContext.configs;
		return this;
	}

	public static ReviewRequest fromAd(AdInstance ad) {
		final ReviewRequest request = new ReviewRequest();
		request.adContent = new AdContent();
		request.adContent.adv = ad.getAdvertiser();
		// Icon and image URLs are set only when the ad reports having them, so otherwise those
		// keys are omitted from the JSON.
		if(ad.hasIcon())
			request.adContent.icnUri = ad.getIconUrl();
		if(ad.hasImage())
			request.adContent.imgUri = ad.getImageUrl();
		request.adContent.headline = ad.getHeadline();
		request.adContent.body = ad.getBody();
		request.adContent.source = ad.getSourceName();
		return request;
	}
}
