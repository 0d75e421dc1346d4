// Stand-in for the Flutter engine: no Dart VM runs; its messenger talks to whatever Dart side is set.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.plugins.PluginRegistry;

public class FlutterEngine {
    private final Context context;
    private final DartMessenger messenger = new DartMessenger();
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        this.context = context;
        plugins = new PluginRegistry(this);
    }

    public Context getContext() {
        return context;
    }

    public DartMessenger getDartExecutor() {
        return messenger;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public void setDart(Dart dart) {
        messenger.setDart(dart);
    }

    public void destroy() {
        plugins.removeAll();
    }

    /** The Dart side: replies to its messages, and messages sent to it. */
    public interface Dart {
        void onReply(int replyId, byte[] reply);

        void onMessage(String channel, byte[] message, int requestId);
    }
}
