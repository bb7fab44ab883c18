// Stand-in for the Flutter engine's embedding API (stubs/): the engine's side of every channel.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/** Keeps the handler that each channel sets, under the channel's name, for the engine to reach. */
public class BinaryMessenger {
  private final Map<String, Object> handlers = new HashMap<>();

  /** A null handler removes the channel's handler. */
  public void setMessageHandler(String channel, Object handler) {
    if (handler == null) {
      handlers.remove(channel);
    } else {
      handlers.put(channel, handler);
    }
  }

  /**
   * Flutter's real BinaryMessenger offers no way to read a handler back.
   */
  public Object getMessageHandler(String channel) {
    return handlers.get(channel);
  }
}
