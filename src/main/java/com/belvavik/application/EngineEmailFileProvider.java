/*
 * Shares the app's files with mail clients as content URIs; getAuthority builds the authority from
 * the package name, e.g. "com.example.game.emailfileprovider", and it must match the manifest
 * entry.
 */
package com.belvavik.application;

import android.content.Context;

import androidx.core.content.FileProvider;

/**
 * Serves files of the engine's data folders as content URIs, so an e-mail client can read the
 * attachments. Its authority is declared in the manifest with the paths file.
 */
public class EngineEmailFileProvider extends FileProvider {
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".emailfileprovider";
    }
}
