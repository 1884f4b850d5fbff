// Engine stand-in: records the native calls of EngineJNINativeEdit in the EngineJournal.
package engine.standin;

import com.belvavik.application.EngineJNINativeEdit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EngineJNINativeEdit.class)
public class ShadowEngineJNINativeEdit {
    @Implementation
    protected static void onEditEnd(long nativeHandle) {
        EngineJournal.record("EngineJNINativeEdit.onEditEnd", nativeHandle);
    }

    @Implementation
    protected static void onFocusChanged(long nativeHandle, boolean hasFocus) {
        EngineJournal.record("EngineJNINativeEdit.onFocusChanged", nativeHandle, hasFocus);
    }

    @Implementation
    protected static void onTextChanged(long nativeHandle) {
        EngineJournal.record("EngineJNINativeEdit.onTextChanged", nativeHandle);
    }
}
