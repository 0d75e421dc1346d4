// Stand-in for the Flutter engine's messenger: messages from Dart enter through e(), their replies and
// the messages that Java sends leave through the engine's Dart side.
package io.flutter.embedding.engine;

import c.a.d.a.d_2;
import io.flutter.embedding.engine.e.c_2;

import java.util.HashMap;
import java.util.Map;

public class DartMessenger implements d_2, c_2 {
    private final Map<String, d_2.a_2> handlers = new HashMap<>();
    private final Map<Integer, d_2.b_2> pending = new HashMap<>();
    private int nextRequestId = 1;
    private FlutterEngine.Dart dart;

    void setDart(FlutterEngine.Dart dart) {
        this.dart = dart;
    }

    @Override
    public void a(String channel, d_2.a_2 handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void b(String channel, byte[] message, d_2.b_2 reply) {
        int requestId = nextRequestId++;
        if (reply != null) {
            pending.put(requestId, reply);
        }
        if (dart != null) {
            dart.onMessage(channel, message, requestId);
        }
    }

    /** Dart's answer to a message that Java sent. */
    @Override
    public void c(int requestId, byte[] message) {
        d_2.b_2 reply = pending.remove(requestId);
        if (reply != null) {
            reply.a(message);
        }
    }

    /** A message from Dart; a channel without a handler answers with no reply. */
    @Override
    public void e(String channel, byte[] message, int replyId) {
        d_2.b_2 reply = bytes -> {
            if (dart != null) {
                dart.onReply(replyId, bytes);
            }
        };
        d_2.a_2 handler = handlers.get(channel);
        if (handler == null) {
            reply.a(null);
        } else {
            handler.a(message, reply);
        }
    }
}
