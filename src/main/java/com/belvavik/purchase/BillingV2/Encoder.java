/*
 * Turns bytes into Base64 text through one static call, and the class keeps no state.
 */
package com.belvavik.purchase.BillingV2;

import android.util.Base64;

/**
 * Encodes purchase tokens for the engine's receipt check.
 */
public class Encoder {
    /**
     * Base64 on one line, with no line breaks.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
