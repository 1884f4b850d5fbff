// Engine stand-in: records the native call of EngineJNIActivity in the EngineJournal. It extends
// ShadowActivity so that the activity keeps Robolectric's own activity shadow.
package engine.standin;

import com.belvavik.application.EngineJNIActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(EngineJNIActivity.class)
public class ShadowEngineJNIActivity extends ShadowActivity {
    @Implementation
    protected static void onMessageBoxButtonClicked(long callbackId, int button) {
        EngineJournal.record("EngineJNIActivity.onMessageBoxButtonClicked", callbackId, button);
    }
}
