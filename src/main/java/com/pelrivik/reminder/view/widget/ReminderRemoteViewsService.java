/*
 * Gives the widget's list its row source: each request gets a new ReminerRemoteViewFactory built
 * on the application context.
 */
package com.pelrivik.reminder.view.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class ReminderRemoteViewsService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ReminerRemoteViewFactory(this.getApplicationContext());
    }
}
