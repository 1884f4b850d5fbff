// Stand-in for the Helpshift SDK (not served): the delegate that may also open attachment URIs.
package com.helpshift.support;

import android.net.Uri;

public class SupportApi {
    public interface AttachmentDelegate {
        void displayAttachment(Uri uri);
    }
}
