// Stand-in for the Flutter activity and its engine's method channels. The Flutter engine and the Dart
// side are not rebuilt: send() is the Dart side's part, carrying a call to the channel's handler and
// its reply back through MethodChannel.Result.
package embedding;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class ActivityResultHost extends Activity {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureChannels();
    }

    /** Where the activity registers its channels once it is created. */
    protected void configureChannels() {
    }

    public final void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** Sends a call on a channel; a channel without a handler answers notImplemented. */
    public final void send(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            // Runs the handler at once on the calling thread; in Flutter, a call from Dart reaches
            // its handler on the platform thread.
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }
}
