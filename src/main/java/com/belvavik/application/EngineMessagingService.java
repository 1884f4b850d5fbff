/*
 * Hands every Firebase message received while the service runs, unchanged, to
 * EngineJNIActivity.handleRemoteMessage; the service keeps no state of its own.
 */
package com.belvavik.application;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives Firebase push messages and hands each to the activity's remote message handlers.
 */
public class EngineMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        EngineJNIActivity.handleRemoteMessage(message);
    }
}
