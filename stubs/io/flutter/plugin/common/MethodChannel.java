// Stand-in for the Flutter embedding's method channel: the reply handed in by the Dart side, and the
// handler of one channel's calls.
package io.flutter.plugin.common;

/**
 * This stub only holds the interfaces and cannot send or receive calls.
 */
public final class MethodChannel {
    public interface Result {
        /** Success, with a result. */
        void success(Object result);

        /** Error, with a code, a message and details. */
        void error(String errorCode, String errorMessage, Object errorDetails);

        /** The method is not implemented. */
        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
