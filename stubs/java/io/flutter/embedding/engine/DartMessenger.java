// Stand-in for the Flutter engine's messenger: messages from Dart enter through handleMessageFromDart, their replies and
// the messages that Java sends leave through the engine's Dart side.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.PlatformMessageHandler;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.HashMap;
import java.util.Map;

public class DartMessenger implements BinaryMessenger, PlatformMessageHandler {
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private final Map<Integer, BinaryReply> pending = new HashMap<>();
    private int nextRequestId = 1;
    private FlutterEngine.Dart dart;

    void setDart(FlutterEngine.Dart dart) {
        this.dart = dart;
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, byte[] message, BinaryReply reply) {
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
    public void handlePlatformMessageResponse(int replyId, byte[] reply) {
        BinaryReply callback = pending.remove(replyId);
        if (callback != null) {
            callback.reply(reply);
        }
    }

    /** A message from Dart; a channel without a handler answers with no reply. */
    @Override
    public void handleMessageFromDart(String channel, byte[] message, int replyId) {
        BinaryReply reply = bytes -> {
            if (dart != null) {
                dart.onReply(replyId, bytes);
            }
        };
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }
}
