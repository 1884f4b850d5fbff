// Engine stand-in: records the native calls of EngineJNISoftKeyboardEdit in the EngineJournal.
package engine.standin;

import com.belvavik.application.EngineJNISoftKeyboardEdit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EngineJNISoftKeyboardEdit.class)
public class ShadowEngineJNISoftKeyboardEdit {
    @Implementation
    protected static void onEditEnd(long nativeHandle, int action, String text, int selectionStart, int selectionEnd) {
        EngineJournal.record("EngineJNISoftKeyboardEdit.onEditEnd", nativeHandle, action, text, selectionStart, selectionEnd);
    }
}
