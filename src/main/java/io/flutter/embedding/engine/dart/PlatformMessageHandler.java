/*
 * Two callbacks a messenger implements: one for replies to messages it sent, one for incoming
 * channel messages.
 */
package io.flutter.embedding.engine.dart;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface PlatformMessageHandler {
  void handlePlatformMessageResponse(int replyId, @Nullable byte[] reply);
  void handleMessageFromDart(@NonNull String channel, @Nullable byte[] message, int replyId);
}
