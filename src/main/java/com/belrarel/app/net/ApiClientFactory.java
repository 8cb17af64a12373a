/*
 * Builds Retrofit service proxies for the user, course, funding and admin services, each with its
 * own base URL read from string resources and a shared Gson date format. getInstance creates the
 * single instance and stores the Context whose language each new client reads. Each endpoint
 * getter builds a fresh OkHttpClient whose interceptor adds Accept-Language, X-User-Type and, when
 * a token is given, an Authorization bearer header. It then wraps that client in a new Retrofit
 * for the matching service and returns the generated proxy.
 */
package com.belrarel.app.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belrarel.app.R;
import com.belrarel.app.helpers.LocaleManager;
import com.belrarel.app.net.apiEndPoints.AdminEndpoint;
import com.belrarel.app.net.apiEndPoints.CourseEndpoint;
import com.belrarel.app.net.apiEndPoints.FundingEndpoint;
import com.belrarel.app.net.apiEndPoints.UserEndpoint;
import com.belrarel.app.net.apiEndPoints.UserLoginEndpoint;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Creates the retrofit client instance
 */

public class ApiClientFactory {

    /**
     * Static and replaced on every getInstance call, so the language header follows the most
     * recently passed Context, read at the moment a client is built.
     */
    private static Context mContext;

    private String userServiceBaseUrl;

    private String courseServiceBaseUrl;

    private String fundingServiceBaseUrl;

    private String adminServiceBaseUrl;

    /**
     * Shared by every converter, so Date fields are parsed and written with the pattern yyyy-MM-dd
     * HH:mm:ss, which carries no time zone.
     */
    private Gson GSON;

    private static ApiClientFactory instance = null;

    /**
     * Base URLs are read once here from the first Context; later getInstance calls with another
     * Context do not read them again.
     */
    private ApiClientFactory(Context context) {
        this.GSON =  new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();

        this.userServiceBaseUrl = context.getString(R.string.user_service_base_url);
        this.courseServiceBaseUrl = context.getString(R.string.course_service_base_url);
        this.fundingServiceBaseUrl = context.getString(R.string.funding_service_base_url);
        this.adminServiceBaseUrl = context.getString(R.string.admin_service_base_url);

    }

    /**
     * Only the first call constructs the factory; every call returns that same object.
     */
    public static ApiClientFactory getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClientFactory(context);
        }
        mContext = context;
        return instance;
    }

    /**
     * Passes a null token, so login-endpoint requests get the language and user-type headers but
     * no Authorization header.
     */
    public UserLoginEndpoint getUserLoginEndpoint() {
        OkHttpClient httpClient = getClientWithAuthInterceptor(null);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(userServiceBaseUrl)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .client(httpClient)
                .build();

        return retrofit.create(UserLoginEndpoint.class);
    }

    /**
     * Builds a new client and Retrofit on each call with the token fixed into its interceptor, so
     * after the token changes a new endpoint must be fetched.
     */
    public UserEndpoint getUserEndpoint(final String token) {
        OkHttpClient httpClient = getClientWithAuthInterceptor(token);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(userServiceBaseUrl)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .client(httpClient)
                .build();

        return retrofit.create(UserEndpoint.class);
    }

    public AdminEndpoint getAdminEndpoint(final String token) {
        OkHttpClient httpClient = getClientWithAuthInterceptor(token);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(adminServiceBaseUrl)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .client(httpClient)
                .build();

        return retrofit.create(AdminEndpoint.class);
    }


    public CourseEndpoint getCourseEndpoint(final String token) {
        OkHttpClient httpClient = getClientWithAuthInterceptor(token);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(courseServiceBaseUrl)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .client(httpClient)
                .build();

        return retrofit.create(CourseEndpoint.class);
    }


    public FundingEndpoint getFundingEndpoint(final String token) {
        OkHttpClient httpClient = getClientWithAuthInterceptor(token);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(fundingServiceBaseUrl)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .client(httpClient)
                .build();

        return retrofit.create(FundingEndpoint.class);
    }

    private OkHttpClient getClientWithAuthInterceptor(final String token) {

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Captured once per client; a language change after this point does not reach requests
        // sent through an endpoint that was already built.
        final String lang = LocaleManager.getLanguage(mContext);

        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request;
                // Both branches add the same two headers; only a non-null token adds
                // Authorization: Bearer followed by the token.
                if (token != null) {
                    request = chain.request().newBuilder()
                            .addHeader("Authorization", "Bearer " + token)
                            .addHeader("Accept-Language", lang)
                            .addHeader("X-User-Type", "appuser")
                            .build();

                } else {
                    request = chain.request().newBuilder()
                            .addHeader("Accept-Language", lang)
                            .addHeader("X-User-Type", "appuser")
                            .build();
                }

                return chain.proceed(request);
            }
        });

        // Added after the header interceptor, so it would see the added headers, but Level.NONE
        // makes it log nothing.
        httpClient.addInterceptor(getLoggingInterceptor());

        // Connecting or reading that takes longer than 15 seconds fails the call with an
        // IOException.
        httpClient.connectTimeout(15, TimeUnit.SECONDS);
        httpClient.readTimeout(15, TimeUnit.SECONDS);
        return httpClient.build();
    }

    private HttpLoggingInterceptor getLoggingInterceptor(){
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return loggingInterceptor;
    }
}
