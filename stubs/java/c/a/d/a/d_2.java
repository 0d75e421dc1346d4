// Stand-in for the Flutter engine's obfuscated BinaryMessenger: raw messages between Java and Dart.
package c.a.d.a;

public interface d_2 {
    /** Sets the handler of messages from Dart on a channel; null removes it. */
    void a(String channel, a_2 handler);

    /** Sends a message to Dart on a channel; Dart's answer, if any, goes to reply. */
    void b(String channel, byte[] message, b_2 reply);

    interface a_2 {
        void a(byte[] message, b_2 reply);
    }

    interface b_2 {
        void a(byte[] reply);
    }
}
