/*
 * Handles the broadcasts from LocalNotificationHelper's alarms by passing the receiving context
 * and the intent's extras, unchanged, to EngineJNIActivity.deliverNotification.
 */
package com.belvavik.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms that LocalNotificationHelper sets and hands each notification to the
 * activity, which sends it to the engine or to the tray.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        EngineJNIActivity.deliverNotification(context, intent.getExtras());
    }
}
