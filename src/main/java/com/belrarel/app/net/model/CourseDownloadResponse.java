package com.belrarel.app.net.model;

/**
 * Named by CourseEndpoint.downloadCourse, which nothing calls yet, so nothing is read from it.
 */
public class CourseDownloadResponse {
}
