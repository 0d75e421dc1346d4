package io.lorvoza.kiw.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import io.flutter.embedding.engine.DartMessenger;
import io.flutter.embedding.engine.FlutterEngine;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the Dart side of the app: sends method calls into the engine's messenger, lets the virtual
 * clock run until the reply comes, and keeps what the plugins send to Dart.
 */
public class DartSide implements FlutterEngine.Dart {
    /** How long, on the virtual clock, a call may wait for its reply. */
    private static final long REPLY_WAIT_MS = 120_000;

    private final DartMessenger messenger;
    private final Map<Integer, String> replies = new HashMap<>();
    /** Calls that the plugins made on Dart, as "channel method args". */
    public final List<String> received = new ArrayList<>();
    private int nextReplyId = 1;
    /** Runs while a call waits for its reply, e.g. the user at a system prompt. */
    public Runnable whileWaiting;

    public DartSide(FlutterEngine engine) {
        messenger = engine.getDartExecutor();
        engine.setDart(this);
    }

    @Override
    public synchronized void onReply(int replyId, byte[] reply) {
        replies.put(replyId, reply == null ? "null" : new String(reply, StandardCharsets.UTF_8));
    }

    @Override
    public synchronized void onMessage(String channel, byte[] message, int requestId) {
        try {
            JSONObject call = new JSONObject(new String(message, StandardCharsets.UTF_8));
            received.add(channel + " " + call.getString("method") + " " + call.opt("args"));
        } catch (JSONException e) {
            received.add(channel + " ? " + new String(message, StandardCharsets.UTF_8));
        }
    }

    /**
     * Calls a method on a channel with JSON arguments (null for none) and answers the reply as JSON:
     * [result] on success, [code, message, details] on error, "null" when not implemented, and
     * "no reply" when none came in time.
     */
    public String call(String channel, String method, String argsJson) throws JSONException {
        JSONObject call = new JSONObject().put("method", method);
        if (argsJson != null && !argsJson.isEmpty()) {
            call.put("args", new JSONObject("{\"a\":" + argsJson + "}").get("a"));
        }
        int replyId = nextReplyId++;
        messenger.handleMessageFromDart(channel, call.toString().getBytes(StandardCharsets.UTF_8), replyId);
        long deadline = SystemClock.uptimeMillis() + REPLY_WAIT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (whileWaiting != null) {
                whileWaiting.run();
            }
            synchronized (this) {
                if (replies.containsKey(replyId)) {
                    return replies.remove(replyId);
                }
            }
            if (SystemClock.uptimeMillis() >= deadline) {
                return "no reply";
            }
            pause(10);
        }
    }

    /** Lets the app run for a while on the virtual clock; work on other threads gets real time too. */
    public void pause(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
