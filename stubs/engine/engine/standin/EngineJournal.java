// Engine stand-in (the native engine library is not part of this repository): the journal of every
// native call the Java side makes. The shadows beside this file record each call here, with its
// arguments, and log it; tests and the start read it.
package engine.standin;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EngineJournal {
    private static final String TAG = "EngineJournal";
    private static final List<Call> calls = new ArrayList<>();

    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            return name + Arrays.deepToString(args);
        }
    }

    private EngineJournal() {
    }

    public static void record(String name, Object... args) {
        Call call = new Call(name, args);
        synchronized (calls) {
            calls.add(call);
            calls.notifyAll();
        }
        Log.i(TAG, call.toString());
    }

    public static List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public static List<Call> calls(String name) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls()) {
            if (call.name.equals(name)) {
                found.add(call);
            }
        }
        return found;
    }

    public static int count(String name) {
        return calls(name).size();
    }

    public static Call last(String name) {
        List<Call> found = calls(name);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Waits until a call of that name is recorded; returns the latest one, or null on time-out. */
    public static Call await(String name, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (calls) {
            while (true) {
                Call call = last(name);
                long left = end - System.currentTimeMillis();
                if (call != null || left <= 0) {
                    return call;
                }
                calls.wait(left);
            }
        }
    }

    public static void clear() {
        synchronized (calls) {
            calls.clear();
        }
    }
}
