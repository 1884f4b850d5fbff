// Stand-in for the Helpshift SDK 7.x (not served): the type of the reason an authentication failed
// (the plug-in names it only in a callback it leaves empty).
package com.helpshift.delegate;

public enum AuthenticationFailureReason {
}
