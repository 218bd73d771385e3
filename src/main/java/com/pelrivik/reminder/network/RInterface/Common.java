/*
 * Retrofit endpoint declarations for the main API, each POSTing a Gson-serialized body. The paths
 * begin with a slash, so they resolve from the host root and ignore any path in the base URL.
 */
package com.pelrivik.reminder.network.RInterface;

import com.pelrivik.reminder.model.Request.AppInfo;
import com.pelrivik.reminder.model.Request.FCMRegister;
import com.pelrivik.reminder.model.Response.RAppInfo;
import com.pelrivik.reminder.model.Response.RFCMRegister;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface Common {
    @POST("/tm_timer/app_info")
    Call<RAppInfo> getAppInfo(@Body AppInfo appInfo);

    @POST("/tm_timer/fcm_register_reminder")
    Call<RFCMRegister> registerFCM(@Body FCMRegister fcmRegister);
}
