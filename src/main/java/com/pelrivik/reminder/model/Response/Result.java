/*
 * Status code and message; the no-arg constructor starts them at 0 and empty.
 */
package com.pelrivik.reminder.model.Response;

public class Result {
    public int code;
    public String msg;

    public Result() {
        code = 0;
        msg = "";
    }
}
