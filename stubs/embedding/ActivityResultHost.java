// Stand-in for the Flutter activity and its engine's method channels. The Flutter engine and the Dart
// side are not rebuilt: send() is the Dart side's part, carrying a call to the channel's handler and
// its reply back through k1.j_2.
package embedding;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import a1.c0_2;
import l1.k_2;

public class ActivityResultHost extends Activity {
    private final Map<String, k_2> handlers = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureChannels();
    }

    /** Where the activity registers its channels once it is created. */
    protected void configureChannels() {
    }

    public final void setMethodCallHandler(String channel, k_2 handler) {
        handlers.put(channel, handler);
    }

    /** Sends a call on a channel; a channel without a handler answers notImplemented. */
    public final void send(String channel, String method, Object arguments, k1.j_2 result) {
        k_2 handler = handlers.get(channel);
        if (handler == null) {
            result.b();
        } else {
            handler.n(new c0_2(method, arguments), result);
        }
    }
}
