// Stand-in for the Flutter engine's MethodChannel. Calls and replies travel as JSON, the
// way Flutter's JSON method codec lays them out: {"method", "args"}; [result]; [code, message, details];
// no reply for not-implemented.
package io.flutter.plugin.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the handler of calls from Dart; null removes it. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            try {
                JSONObject call = new JSONObject(new String(message, StandardCharsets.UTF_8));
                handler.onMethodCall(new MethodCall(call.getString("method"), fromJson(call.opt("args"))), new Result() {
                    @Override
                    public void success(Object result) {
                        reply.reply(encode(new JSONArray().put(JSONObject.wrap(result))));
                    }

                    @Override
                    public void error(String code, String errorMessage, Object details) {
                        reply.reply(encode(new JSONArray().put(code).put(JSONObject.wrap(errorMessage))
                                .put(JSONObject.wrap(details))));
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply(null);
                    }
                });
            } catch (JSONException e) {
                throw new IllegalArgumentException("not a method call: " + e.getMessage(), e);
            }
        });
    }

    /** Calls a method on the Dart side of this channel. */
    public void invokeMethod(String method, Object arguments) {
        try {
            messenger.send(name, encode(new JSONObject().put("method", method)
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

    /** Handles calls from Dart. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** Answers one call. */
    public interface Result {
        void success(Object result);

        void error(String code, String message, Object details);

        void notImplemented();
    }
}
