/*
 * Retrofit interface that posts a ReviewRequest as the JSON body to the relative path review and
 * reads the reply as ReviewStates.
 */
package com.cyvilix.adsmanager.review;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ReviewApi {
	@Headers("Accept: application/json")
	@POST("review")
	Call<ReviewStates> postReview(@Body ReviewRequest request);
}
