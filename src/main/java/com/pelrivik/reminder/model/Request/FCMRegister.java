/*
 * Request body for registerFCM, carrying app_name, language and the fcm string.
 */
package com.pelrivik.reminder.model.Request;

public class FCMRegister {
    public String app_name;
    public String language;
    public String fcm;
}
