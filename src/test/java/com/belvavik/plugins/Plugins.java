/*
 * Shared helpers for plug-in tests. One returns the manifest meta-data bundle that Robolectric
 * holds, so tests can add or remove keys before building a plug-in; the other filters the engine
 * journal down to one plug-in's calls.
 */
package com.belvavik.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import engine.standin.EngineJournal;

import java.util.ArrayList;
import java.util.List;

public final class Plugins {
    /** The manifest meta-data, for the plug-ins' keys. */
    public static Bundle metaData(Context context) {
        return shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
    }

    /** A plug-in's native calls as "method[args]". */
    public static List<String> journal(String plugin) {
        List<String> calls = new ArrayList<>();
        for (EngineJournal.Call call : EngineJournal.calls()) {
            if (call.name.startsWith(plugin + ".")) {
                // The trailing dot in startsWith keeps out a plug-in whose name merely begins with
                // this one. The substring relies on toString starting with the same name, so
                // "EngineAppsFlyer.onInstallData[7, ...]" becomes "onInstallData[7, ...]".
                calls.add(call.toString().substring(plugin.length() + 1));
            }
        }
        return calls;
    }
}
