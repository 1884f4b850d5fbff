// Stand-in for the Helpshift SDK (not served): a kind of error, with the message shown for it.
package com.helpshift.common.exception;

public interface ExceptionType {
    int getMessage();
}
