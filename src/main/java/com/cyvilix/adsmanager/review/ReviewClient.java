/*
 * Sends an ad's content to a review service and applies the verdict back to the ad. The
 * constructor builds a Retrofit client over a lenient Gson. submit converts an AdInstance with
 * ReviewRequest.fromAd and adds the ReviewContext last given to setParams. It then posts the
 * request asynchronously. On a successful reply with a body, the returned ReviewStates sets the
 * ad's allowed flags and the callback gets the elapsed time; any other outcome reaches onError
 * with a message. setParams has to be called before submit for user, session, client and configs
 * to be sent.
 */
package com.cyvilix.adsmanager.review;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyvilix.adsmanager.AdInstance;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ReviewClient {
	/**
	 * elapsedMillis first holds the start timestamp and is turned into a duration only on success,
	 * e.g. start 1000 and reply at 1250 gives 250.
	 */
	public static class ReviewTiming {
		public long
				elapsedMillis;
	}

	public interface ReviewCallback {
		void onSuccess(ReviewTiming timing);
		void onError(String message);
	}

	ReviewApi api;
	/**
	 * Null until setParams is called; applyContext then leaves the request's context fields null.
	 */
	ReviewContext params;

	/**
	 * Retrofit rejects a base URL whose path does not end in a slash, so the constructor throws
	 * for such input.
	 */
	public ReviewClient(String baseUrl) {
		// Lenient mode lets Gson parse JSON that strict parsing would reject.
		final Gson gson = new GsonBuilder()
				.setLenient()
				.create();
		final Retrofit retrofit =
				new Retrofit.Builder()
						.baseUrl(baseUrl)
						.addConverterFactory(GsonConverterFactory.create(gson))
						.build();
		this.api = retrofit.create(ReviewApi.class);
	}

	public void submit(AdInstance instance, ReviewCallback callback) {
		// A null instance returns without calling the callback at all.
		if(instance == null)
			return;
		final ReviewRequest request = ReviewRequest
				.fromAd(instance)
				.applyContext(this.params);
		final ReviewTiming timing = new ReviewTiming();
		timing.elapsedMillis = System.currentTimeMillis();
		// enqueue runs the call off the calling thread; on Android, Retrofit delivers these
		// callbacks on the main thread.
		this.api.postReview(request).enqueue(new Callback<ReviewStates>() {
			@Override
			public void onResponse(Call<ReviewStates> call, Response<ReviewStates> response) {
				// A 2xx reply with no body falls to the else branch, where errorBody is null, so
				// onError receives "no error body".
				if(response.isSuccessful() && response.body() != null) {
					response.body().applyTo(instance);
					// The duration is taken after applyTo, so it includes applying the states to
					// the ad.
					timing.elapsedMillis = System.currentTimeMillis() - timing.elapsedMillis;
					Log.d("Ad-Reviewer", "Reviewer API finished successfully.");
					callback.onSuccess(timing);
				} else {
					String errorMessage = "no error body";
					try {
						if(response.errorBody() != null)
							errorMessage = response.errorBody().string();
					} catch (IOException e) {
						// reading the error body failed, keep the default message.
					}
					Log.d("Ad-Reviewer", "Reviewer API finished with error: " + errorMessage);
					callback.onError(errorMessage);
				}
			}

			@Override
			public void onFailure(Call<ReviewStates> call, Throwable throwable) {
				Log.d("Ad-Reviewer", "Failure to connect with Reviewer API");
				// Throwable.getMessage can return null, so onError may receive null here.
				callback.onError(throwable.getMessage());
			}
		});
	}

	/**
	 * Returns this for chaining; only submit calls made afterwards pick up the new context.
	 */
	public ReviewClient setParams(ReviewContext params) {
		this.params = params;
		return this;
	}
}
