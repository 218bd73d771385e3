/*
 * Gson model for the getWisesaying response: a Result under "Result" plus a Param holding the
 * wisesaying text and its who and keyword strings.
 */
package com.pelrivik.reminder.model.Response;

import com.google.gson.annotations.SerializedName;

public class RWisesaying {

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

    /**
     * The fields are public and also have getters; any missing key leaves its field null.
     */
    public class Param {
        public String wisesaying;
        public String who;
        public String keyword;

        public String getWisesaying() {
            return wisesaying;
        }

        public String getWho() {
            return who;
        }

        public String getKeyword() {
            return keyword;
        }
    }
}
