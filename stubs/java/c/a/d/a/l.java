// Stand-in for the Flutter engine's obfuscated MethodCall: a method name and its arguments.
package c.a.d.a;

import java.util.Map;

public final class l {
    public final String a;
    public final Object b;

    public l(String method, Object arguments) {
        a = method;
        b = arguments;
    }

    /** The argument of that name, when the arguments are a map. */
    @SuppressWarnings("unchecked")
    public <T> T a(String key) {
        return b instanceof Map ? (T) ((Map<?, ?>) b).get(key) : null;
    }
}
