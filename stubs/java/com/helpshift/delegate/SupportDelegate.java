// Stand-in for the Helpshift SDK (not served): the app's delegate, which may open attachment files the
// device has no app for.
package com.helpshift.delegate;

import java.io.File;

public interface SupportDelegate {
    void displayAttachmentFile(File file);
}
