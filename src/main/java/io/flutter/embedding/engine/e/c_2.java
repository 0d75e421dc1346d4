package io.flutter.embedding.engine.e;

import androidx.annotation.h0;
import androidx.annotation.i0;

public interface c_2 {
  /**
   * Both methods take a byte array message paired with an int id.
   */
  void c(int requestId, @i0 byte[] message);
  void e(@h0 String channel, @i0 byte[] message, int replyId);
}
