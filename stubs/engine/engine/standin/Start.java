// Engine stand-in: the start. It launches the real EngineJNIActivity in Robolectric with the engine
// stand-in, waits until the engine thread has created the game view and the splash is gone, and
// prints the content frame's children and the engine journal. Run it with
// `mvn -q test-compile exec:exec@start` (see README.md).
package engine.standin;

import android.view.View;
import android.view.ViewGroup;

import com.belvavik.application.EngineJNIActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

public class Start {
    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws InterruptedException {
            EngineJNIActivity activity = EngineHost.start();
            System.out.println("Game view: " + activity.getGameView());
            ViewGroup content = activity.findViewById(android.R.id.content);
            System.out.println("Content frame children after the first frame: " + content.getChildCount());
            for (int i = 0; i < content.getChildCount(); i++) {
                View child = content.getChildAt(i);
                System.out.println("  " + child + (child == activity.getRootLayout() ? " (the root layout)" : ""));
            }
            System.out.println("Engine journal:");
            for (EngineJournal.Call call : EngineJournal.calls()) {
                System.out.println("  " + call);
            }
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
