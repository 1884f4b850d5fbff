// Stand-in for the Helpshift SDK (not served): the platform errors the conversation screen shows.
package com.helpshift.common.exception;

import com.helpshift.R;

public enum PlatformException implements ExceptionType {
    FILE_NOT_FOUND(R.string.hs__file_not_found_error),
    NO_APPS_FOR_OPENING_ATTACHMENT(R.string.hs__could_not_open_attachment_msg);

    private final int message;

    PlatformException(int message) {
        this.message = message;
    }

    @Override
    public int getMessage() {
        return message;
    }
}
