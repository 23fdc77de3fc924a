package com.cyvilix.adsmanager.review;

import com.google.gson.annotations.SerializedName;
import com.cyvilix.adsmanager.AdInstance;

public class ReviewStates {
	@SerializedName("ad-state")
	String adState;
	@SerializedName("img-state")
	String imgState;
	@SerializedName("icn-state")
	String icnState;

	/**
	 * A state counts as allowed only if it starts with "allowed". A state field missing from the
	 * response counts as not allowed.
	 */
	public void applyTo(AdInstance instance) {
		instance.setImageAllowed(imgState != null && imgState.startsWith("allowed"));
		instance.setIconAllowed(icnState != null && icnState.startsWith("allowed"));
		instance.setAdAllowed(adState != null && adState.startsWith("allowed"));
	}
}
