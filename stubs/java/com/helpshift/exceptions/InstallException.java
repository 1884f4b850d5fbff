// Stand-in for the Helpshift SDK 7.x (not served): thrown when the install credentials are refused.
package com.helpshift.exceptions;

public class InstallException extends Exception {
    public InstallException(String message) {
        super(message);
    }
}
