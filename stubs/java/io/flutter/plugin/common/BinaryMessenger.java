// Stand-in for the Flutter engine's BinaryMessenger: raw messages between Java and Dart.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets the handler of messages from Dart on a channel; null removes it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    /** Sends a message to Dart on a channel; Dart's answer, if any, goes to reply. */
    void send(String channel, byte[] message, BinaryReply reply);

    interface BinaryMessageHandler {
        void onMessage(byte[] message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(byte[] reply);
    }
}
