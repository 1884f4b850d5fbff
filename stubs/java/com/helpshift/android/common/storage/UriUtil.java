// Stand-in for the Helpshift SDK (not served): URI helpers.
package com.helpshift.android.common.storage;

import android.content.ContentResolver;
import android.net.Uri;

public class UriUtil {
    public static boolean isContentUri(String path) {
        return ContentResolver.SCHEME_CONTENT.equals(Uri.parse(path).getScheme());
    }
}
