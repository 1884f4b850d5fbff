/*
 * Reads the advertising id and the limit-ad-tracking flag by binding to the Play services service
 * and speaking its binder protocol by hand. getAdvertisingIdInfo binds, then blocks until
 * onServiceConnected hands over the binder through a one-slot queue. It makes two transact calls
 * and always unbinds, even when one of them throws. Each private helper writes the interface token
 * into a request Parcel, reads any remote exception before the result, and recycles both parcels.
 */
package com.belvavik.application;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Reads the advertising id straight from Play services' advertising-id service, for when
 * AdvertisingIdClient gives no info. It binds to the service and asks it over the binder, so it
 * must not run on the UI thread, where the connection is delivered.
 */
public class AdIdProvider {
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int TRANSACTION_GET_ID = 1;
    private static final int TRANSACTION_IS_LIMIT_AD_TRACKING_ENABLED = 2;

    /**
     * Throws when the service cannot be bound or the call over the binder fails.
     */
    public static AdIdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // Capacity one keeps only the first binder delivered; a later onServiceConnected finds the
        // queue full, and offer drops it without blocking.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        // A false return means nothing will connect, so throwing here keeps take below from
        // waiting.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new Exception("Can't bind to the advertising id service");
        }

        try {
            // Blocks until the connection is delivered on the main thread; an InterruptedException
            // from take still passes through the finally block.
            IBinder binder = binders.take();
            return new AdIdInfo(getId(binder), isLimitAdTrackingEnabled(binder));
        } finally {
            // Unbinding in finally runs whether both calls succeed or one throws.
            context.unbindService(connection);
        }
    }

    private static String getId(IBinder binder) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(TRANSACTION_GET_ID, data, reply, 0);
            // Must come before reading the result: it rethrows an exception the service wrote into
            // the reply.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private static boolean isLimitAdTrackingEnabled(IBinder binder) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // The call takes one boolean argument, written as an int and sent as true.
            data.writeInt(1);
            binder.transact(TRANSACTION_IS_LIMIT_AD_TRACKING_ENABLED, data, reply, 0);
            reply.readException();
            // Any non-zero int reads as true.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public static class AdIdInfo {
        private final String id;
        private final boolean limitAdTracking;

        public AdIdInfo(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
