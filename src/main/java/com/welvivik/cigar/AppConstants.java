package com.welvivik.cigar;

import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Request methods handed to HttpUtils.send. The API calls put their values in the query string
 * and the uploads add body parts (files, token), so every call is a POST.
 */
public class AppConstants {
    public static final HttpRequest.HttpMethod HTTP_METHOD = HttpRequest.HttpMethod.POST;
    public static final HttpRequest.HttpMethod POST = HttpRequest.HttpMethod.POST;
    public static final HttpRequest.HttpMethod REQUEST_METHOD = HttpRequest.HttpMethod.POST;
}
