// Stand-in for the Flutter embedding's method call: the method name and its arguments.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    private final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument under key, or null when there is none; the arguments are a map. */
    @SuppressWarnings("unchecked")
    public final <T> T argument(String key) {
        // This stub reads only map arguments, unlike Flutter's, which also reads JSONObject.
        return arguments == null ? null : (T) ((Map<?, ?>) arguments).get(key);
    }
}
