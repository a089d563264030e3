/*
 * Stand-in for the Flutter embedding's Log (Flutter's engine is not served by any registry here):
 * hands each call on to android.util.Log.
 */
package io.flutter;

public final class Log {
    private Log() {
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
