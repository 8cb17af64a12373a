/*
 * Retrofit interface for authenticated user-service calls covering user lookup, invitations,
 * course booking and push token refresh, each a relative path on the user base URL.
 */
package com.belrarel.app.net.apiEndPoints;

import com.belrarel.app.net.model.AcceptInvitationRequest;
import com.belrarel.app.net.model.ApiResponse;
import com.belrarel.app.net.model.BookingDateResponse;
import com.belrarel.app.net.model.BookingRequest;
import com.belrarel.app.net.model.FCMTokenRefreshRequest;
import com.belrarel.app.net.model.InvitationTokenResponse;
import com.belrarel.app.net.model.UserResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface UserEndpoint {

    /**
     * Retrofit URL-encodes username into the path segment.
     */
    @GET("api/v1/users/{username}")
    Call<UserResponse> retrieveUser(@Path("username") String username);

    @PUT("api/v1/users/me/acceptinvitation")
    Call<ApiResponse> acceptInvitation(@Body AcceptInvitationRequest body);

    @GET("api/v1/users/me/invitationtoken")
    Call<InvitationTokenResponse> requestInvitationToken();

    /**
     * Although the path begins with courses, this call goes to the user service base URL that
     * ApiClientFactory gives UserEndpoint.
     */
    @GET("api/v1/courses/{id}/bookingdates")
    Call<BookingDateResponse> retrieveBookingDates(@Path("id") int courseId);

    @POST("api/v1/users/me/booking")
    Call<ApiResponse> makeBooking(@Body BookingRequest body);

    @POST("api/v1/users/me/fcm/refreshtoken")
    Call<ApiResponse> refreshToken(@Body FCMTokenRefreshRequest request);


}
