/*
 * Gson model for the getAppInfo response: the JSON keys "Result" and "Param" fill the two fields,
 * and the fields inside Param bind by their exact names. Any key missing from the JSON leaves its
 * field null or 0, so callers reading getParam() or its getters must allow for that.
 */
package com.pelrivik.reminder.model.Response;

import com.google.gson.annotations.SerializedName;

public class RAppInfo {

    @SerializedName("Result")
    Result result;

    @SerializedName("Param")
    Param param;

    public Result getResult() {
        return result;
    }

    public Param getParam() {
        return param;
    }

    public class Param {
        String latest_version;
        String update_msg;
        String update_url;
        String notice_msg;
        int notice_enable;
        /**
         * Public, and also readable through getAd_enable.
         */
        public int ad_enable;

        public String getLatest_version() {
            return latest_version;
        }

        public String getUpdate_msg() {
            return update_msg;
        }

        public String getUpdate_url() {
            return update_url;
        }

        public String getNotice_msg() {
            return notice_msg;
        }

        public int getNotice_enable() {
            return notice_enable;
        }

        public int getAd_enable() {
            return ad_enable;
        }
    }
}
