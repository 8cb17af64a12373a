/*
 * Retrofit interface for account calls made before sign-in; ApiClientFactory builds it with no
 * token, so none of these requests carries an Authorization header.
 */
package com.belrarel.app.net.apiEndPoints;

import com.belrarel.app.net.model.AccountActivationRequest;
import com.belrarel.app.net.model.ActivationTokenResponse;
import com.belrarel.app.net.model.ApiResponse;
import com.belrarel.app.net.model.UserChangePasswordRequest;
import com.belrarel.app.net.model.UserForgotPasswordRequest;
import com.belrarel.app.net.model.UserLoginRequest;
import com.belrarel.app.net.model.UserLoginResponse;
import com.belrarel.app.net.model.UserRegisterRequest;
import com.belrarel.app.net.model.UserResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface UserLoginEndpoint {

    /**
     * registerUser, updateUserDetails, createUser and registerUsingNid all send the same
     * UserRegisterRequest body and differ only in method and path: POST or PUT on api/v1/users, or
     * POST on the register subpaths.
     */
    @POST("api/v1/users")
    Call<ApiResponse> registerUser(@Body UserRegisterRequest body);

    @PUT("api/v1/users/changepassword")
    Call<ApiResponse> resetPassword(@Body UserChangePasswordRequest body);

    @POST("api/v1/users/forgotpassword")
    Call<UserResponse> forgotPassword(@Body UserForgotPasswordRequest body);

    /**
     * username fills the path, so u1 gives api/v1/users/u1/token.
     */
    @GET("api/v1/users/{username}/token")
    Call<ActivationTokenResponse> getToken(@Path("username") String username);

    @PUT("api/v1/users/activateaccount")
    Call<ApiResponse> activateAccount(@Body AccountActivationRequest body);

    /**
     * A non-2xx reply leaves the body null in Retrofit, and its error body can be decoded with
     * ErrorUtils.parseError.
     */
    @POST("api/v1/users/auth")
    Call<UserLoginResponse> loginUser(@Body UserLoginRequest body);

    @PUT("api/v1/users")
    Call<ApiResponse> updateUserDetails(@Body UserRegisterRequest body);

    @POST("api/v1/users/register")
    Call<ApiResponse> createUser(@Body UserRegisterRequest body);

    @POST("api/v1/users/register/nid")
    Call<ApiResponse> registerUsingNid(@Body UserRegisterRequest body);

}
