/*
 * Retrofit endpoint definitions whose POST and GET calls target the base URL itself through the
 * "." path, sending parameters as form fields, query strings, a raw body or multipart parts,
 * optionally with extra headers. Each call returns an unparsed ResponseBody.
 */
package com.SoldeLor.nl100.net;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * 说明：使用接口的形式定义每一个 请求的详细配置
 * - method:请求的方法
 * - headers：请求头
 * - path: 请求的path。由于接口的baseUrl中已经配置了接口地址，因此这里可以不用配置
 */
public interface HttpService {
    /**
     * Form-encoded POST; each map entry becomes one name=value field of the body.
     */
    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> post(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> post(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    /**
     * GET with each map entry appended as a query parameter.
     */
    @GET(".")
    Call<ResponseBody> get(@QueryMap Map<String, String> params);

    @GET(".")
    Call<ResponseBody> get(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET
    Call<ResponseBody> downloadFile(@Url String downloadUrl);

    /**
     * 使用RequestBody作为请求体
     */
    @POST(".")
    Call<ResponseBody> postWithJson(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * 上传多个文件
     */
    @Multipart
    @POST(".")
    Call<ResponseBody> uploadFilesMultipartBody(@HeaderMap Map<String, String> headers, @PartMap Map<String, RequestBody> params, @Part List<MultipartBody.Part> parts);

    /**
     * Same multipart upload without extra headers; each params entry adds one named part next to
     * the given parts.
     */
    @Multipart
    @POST(".")
    Call<ResponseBody> uploadFilesMultipartBody(@PartMap Map<String, RequestBody> params, @Part List<MultipartBody.Part> parts);

}
