// Engine stand-in: records the native calls of EngineHelpshift in the EngineJournal.
package engine.standin;

import com.belvavik.plugins.helpshift.EngineHelpshift;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EngineHelpshift.class)
public class ShadowEngineHelpshift {
    @Implementation
    protected static void onReceiveUnreadMessagesCount(long handle, int count) {
        EngineJournal.record("EngineHelpshift.onReceiveUnreadMessagesCount", handle, count);
    }

    @Implementation
    protected static void onSessionEnded(long handle) {
        EngineJournal.record("EngineHelpshift.onSessionEnded", handle);
    }
}
