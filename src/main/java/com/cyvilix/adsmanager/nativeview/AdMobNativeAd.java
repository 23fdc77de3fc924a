/*
 * Wraps one native ad from the Google Mobile Ads SDK behind AdInstance. load() builds an AdLoader
 * for the stored context and ad unit; on success storeAndNotify keeps the ad before calling the
 * LoadCallback, and a failure reaches the ErrorCallback through an AdListener. The getters and
 * has* checks read that stored ad, so they need a successful load first, while isLoaded and
 * destroy also work before one.
 */
package com.cyvilix.adsmanager.nativeview;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.cyvilix.adsmanager.AdInstance;

public class AdMobNativeAd extends AdInstance {

	/**
	 * Null until a load succeeds; the content getters dereference it without a null check.
	 */
	private com.google.android.gms.ads.nativead.NativeAd nativeAd;

	private Context context;
	private String adUnitId;
	private String adType;

	public AdMobNativeAd(Context context, String adUnitId) {
		this.context = context;
		this.adUnitId = adUnitId;
	}

	/**
	 * Stores before notifying so the callback can already read the ad through the getters.
	 */
	private void storeAndNotify(LoadCallback cb, com.google.android.gms.ads.nativead.NativeAd nativeAd) {
		this.nativeAd = nativeAd;
		cb.onLoaded();
	}

	private static AdRequest buildRequest() {
		Bundle extras = new Bundle();
		return new AdRequest.Builder().c(AdMobAdapter.class, extras).d();
	}

	@Override
	public void destroy() {
		// Skips the call when nothing was loaded, so destroy before load does nothing.
		if (isLoaded()) {
			nativeAd.a();
		}
	}

	@Override
	public String getBody() {
		return this.nativeAd.b();
	}

	@Override
	public String getCallToAction() {
		return this.nativeAd.c();
	}

	@Override
	public String getHeadline() {
		return this.nativeAd.e();
	}

	@Override
	public String getIconUrl() {
		if (hasIcon() == false) {
			return null;
		}

		return this.nativeAd.f().b().toString();
	}

	@Override
	public String getImageUrl() {
		if (hasImages() == false) {
			return null;
		}

		return this.nativeAd.g().get(0).b().toString();
	}

	@Override
	public String adType() {
		if (adType != null) {
			return adType;
		}

		return "admob-native-ad";
	}

	@Override
	public boolean hasIcon() {
		return this.nativeAd.f() != null;
	}

	@Override
	public boolean hasImages() {
		return this.nativeAd.g().size() >= 1;
	}

	@Override
	public boolean isLoaded() {
		return this.nativeAd != null;
	}

	@Override
	public boolean isValid() {
		// The type text is compared case-insensitively, so "Install" also requires both hasIcon
		// and hasIconImage; any other value is valid once isReady passes.
		if (isReady() == false) {
			return false;
		}

		// Install ads need an icon
		if (this.nativeAd.d().toLowerCase().equals("install")) {
			return hasIcon() && hasIconImage();
		}

		return true;
	}

	@Override
	public void load(LoadCallback cb, ErrorCallback errCb) {

		com.google.android.gms.ads.AdListener errorListener = new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				errCb.onError();
			}

			@Override
			public void h() {
				super.h();
			}
		};

		new AdLoader.Builder(context, adUnitId)
				.c(loadedAd -> storeAndNotify(cb, loadedAd))
				.withAdListener(errorListener)
				.withNativeAdOptions(
						new com.google.android.gms.ads.nativead.NativeAdOptions.Builder().c(1).a()
				)
				.a()
				.loadAd(buildRequest());
	}

	public com.google.android.gms.ads.nativead.NativeAd getNativeAd() {
		return nativeAd;
	}
}
