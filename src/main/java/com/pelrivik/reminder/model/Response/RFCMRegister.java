/*
 * Gson model for the registerFCM response: a Result under "Result" and, under "Param", a single
 * int complete_flag that stays 0 when the key is absent.
 */
package com.pelrivik.reminder.model.Response;

import com.google.gson.annotations.SerializedName;

public class RFCMRegister {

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
        int complete_flag;

        public int getComplete_flag() {
            return complete_flag;
        }
    }
}
