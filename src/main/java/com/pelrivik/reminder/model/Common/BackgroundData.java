/*
 * Plain data holder pairing a background's integer bg_id with its bg_name.
 */
package com.pelrivik.reminder.model.Common;

public class BackgroundData {
    public int bg_id;
    public String bg_name;
}
