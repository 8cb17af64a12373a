/*
 * Retrofit interface for the course service; ApiClientFactory builds it with the course base URL
 * and a bearer token, so every path is relative and sent authenticated.
 */
package com.belrarel.app.net.apiEndPoints;

import com.belrarel.app.net.model.ApiResponse;
import com.belrarel.app.net.model.CourseDownloadResponse;
import com.belrarel.app.net.model.CoursePreviewResponse;
import com.belrarel.app.net.model.CourseRatingRequest;
import com.belrarel.app.net.model.CoursesDownloadResponse;
import com.belrarel.app.net.model.SyncDataRequest;
import com.belrarel.app.net.model.UploadedCoursesResponse;
import com.belrarel.app.net.model.UserCoursesDownloadResponse;
import com.belrarel.app.net.model.UserCoursesResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CourseEndpoint {

    @GET("api/v1/users/me/courses/download")
    Call<UserCoursesDownloadResponse> downloadUserCourses();

    @GET("api/v1/courses/download")
    Call<CoursesDownloadResponse> downloadCourses();

    /**
     * The {id} segment is filled from courseId, so 42 gives api/v1/courses/42/download.
     */
    @GET("api/v1/courses/{id}/download")
    Call<CourseDownloadResponse> downloadCourse(@Path("id") int courseId);

    /**
     * lang is sent as an integer query parameter, so 2 gives api/v1/courses?lang=2.
     */
    @GET("api/v1/courses")
    Call<UploadedCoursesResponse> getCourses(@Query("lang") int lang);

    @GET("api/v1/courses/{id}")
    Call<CoursePreviewResponse> getCourse(@Path("id") int courseId);

    /**
     * The request object is serialized to JSON by the factory's Gson converter, with any dates in
     * yyyy-MM-dd HH:mm:ss form.
     */
    @POST("api/v1/users/me/courses/uploadstudyhistory")
    Call<ApiResponse> syncData(@Body SyncDataRequest body);

    @GET("api/v1/users/me/courses")
    Call<UserCoursesResponse> getUserCourses();

    @PUT("api/v1/users/me/courses/{id}/rating")
    Call<ApiResponse> rateCourse(@Path("id") int courseId, @Body CourseRatingRequest body);

    /**
     * Returns the raw ResponseBody with no conversion, and takes the id as a String, unlike the
     * other course calls.
     */
    @GET("api/v1/users/me/courses/{id}/assessmentresults")
    Call<ResponseBody> getUserAssessments(@Path("id") String courseId);


}
