/*
 * Gson model of a response holding a Result object and a Param object, whose only field,
 * good_word, maps the JSON key of the same name.
 */
package com.pelrivik.reminder.model.Response;

import com.google.gson.annotations.SerializedName;

public class RGoodWord {
    @SerializedName("Result")
    Result result = null;
    @SerializedName("Param")
    Param param = null;

    public Result getResult() {
        return result;
    }

    public Param getParam() {
        return param;
    }

    public class Param{
        public String good_word;

        public String getGood_word() {
            return good_word;
        }
    }
}
