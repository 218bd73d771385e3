/*
 * Request body for getAppInfo; Gson serializes app_name and app_version by name.
 */
package com.pelrivik.reminder.model.Request;

public class AppInfo {
    public String app_name;
    public String app_version;
}
