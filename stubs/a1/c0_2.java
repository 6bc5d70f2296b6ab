// Stand-in for the Flutter embedding's method call: the method name and its arguments.
package a1;

import java.util.Map;

public final class c0_2 {
    public final String h;
    private final Object arguments;

    public c0_2(String method, Object arguments) {
        this.h = method;
        this.arguments = arguments;
    }

    /** The argument under key, or null when there is none; the arguments are a map. */
    public final Object y(String key) {
        return arguments == null ? null : ((Map<?, ?>) arguments).get(key);
    }
}
