// Stand-in for the Flutter engine's obfuscated MethodChannel. Calls and replies travel as JSON, the
// way Flutter's JSON method codec lays them out: {"method", "args"}; [result]; [code, message, details];
// no reply for not-implemented.
package c.a.d.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class m {
    private final c.a.d.a.d_2 messenger;
    private final String name;

    public m(c.a.d.a.d_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the handler of calls from Dart; null removes it. */
    public void f(c_2 handler) {
        messenger.a(name, handler == null ? null : (message, reply) -> {
            try {
                JSONObject call = new JSONObject(new String(message, StandardCharsets.UTF_8));
                handler.onMethodCall(new l(call.getString("method"), fromJson(call.opt("args"))), new d_2() {
                    @Override
                    public void b(Object result) {
                        reply.a(encode(new JSONArray().put(JSONObject.wrap(result))));
                    }

                    @Override
                    public void a(String code, String errorMessage, Object details) {
                        reply.a(encode(new JSONArray().put(code).put(JSONObject.wrap(errorMessage))
                                .put(JSONObject.wrap(details))));
                    }

                    @Override
                    public void c() {
                        reply.a(null);
                    }
                });
            } catch (JSONException e) {
                throw new IllegalArgumentException("not a method call: " + e.getMessage(), e);
            }
        });
    }

    /** Calls a method on the Dart side of this channel. */
    public void c(String method, Object arguments) {
        try {
            messenger.b(name, encode(new JSONObject().put("method", method)
                    .put("args", JSONObject.wrap(arguments))), null);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static byte[] encode(Object json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** JSON values as plain Java ones: maps, lists, strings, numbers, booleans and null. */
    static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return JSONObject.NULL.equals(json) ? null : json;
    }

    /** Handles calls from Dart (MethodCallHandler). */
    public interface c_2 {
        void onMethodCall(l call, d_2 result);
    }

    /** Answers one call (Result): b success, a error, c not implemented. */
    public interface d_2 {
        void b(Object result);

        void a(String code, String message, Object details);

        void c();
    }
}
