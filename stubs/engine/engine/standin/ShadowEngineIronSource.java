// Engine stand-in: records the native calls of EngineIronSource in the EngineJournal.
package engine.standin;

import com.belvavik.plugins.ironsource.EngineIronSource;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EngineIronSource.class)
public class ShadowEngineIronSource {
    @Implementation
    protected static void onRewardedVideoRequestResult(long nativePointer, int status) {
        EngineJournal.record("EngineIronSource.onRewardedVideoRequestResult", nativePointer, status);
    }

    @Implementation
    protected static void onRewardedVideoShowResult(long nativePointer, int status) {
        EngineJournal.record("EngineIronSource.onRewardedVideoShowResult", nativePointer, status);
    }

    @Implementation
    protected static void onRewardedVideoAdClosed(long nativePointer) {
        EngineJournal.record("EngineIronSource.onRewardedVideoAdClosed", nativePointer);
    }

    @Implementation
    protected static void onRewardedVideoAdOpened(long nativePointer) {
        EngineJournal.record("EngineIronSource.onRewardedVideoAdOpened", nativePointer);
    }
}
