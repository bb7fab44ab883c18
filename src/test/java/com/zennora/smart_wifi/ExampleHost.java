/*
 * Drives one attached SmartWifiPlugin: call() looks up the handler registered on "smart_wifi",
 * hands it a MethodCall with the shared result and returns what that result recorded. listen()
 * opens the "event_channel" stream for a device and collects what it emits. Replies and events are
 * also printed to out, which stays silent until run() points it at System.out and replays a file
 * of calls.
 */
package com.zennora.smart_wifi;

import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel.StreamHandler;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The example host: does the Flutter engine's and the Dart app's part for a real SmartWifiPlugin,
 * under Robolectric. Run as `mvn -q test -Dtest=ExampleHost -Dcalls=FILE`, it sends the calls
 * that FILE holds, one a line, and prints every reply and event. The tests call it the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
  final BinaryMessenger messenger = new BinaryMessenger();
  final FlutterPluginBinding binding =
      new FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger);
  final SmartWifiPlugin plugin = new SmartWifiPlugin();
  final List<Object> events = new ArrayList<>();
  /**
   * Output is discarded by default, so hosts made by tests print nothing; only run() switches it
   * to System.out.
   */
  private PrintStream out = new PrintStream(OutputStream.nullOutputStream());
  private boolean listening;

  /**
   * Cleared by call() and set by result. A handler that answers later still writes here, which is
   * how a test reads a reply after call() has returned.
   */
  String reply;
  /** Keeps the reply as the host prints it. */
  final Result result = new Result() {
    @Override
    public void success(Object value) {
      reply = "success " + value;
    }

    @Override
    public void error(String code, String message, Object details) {
      reply = "error " + code + ", " + message + ", " + details;
    }

    @Override
    public void notImplemented() {
      reply = "notImplemented";
    }
  };

  public ExampleHost() {
    plugin.onAttachedToEngine(binding);
  }

  /** Sends a call on "smart_wifi"; answers its reply as the host prints it, or null for none. */
  String call(String method, Map<String, String> arguments) {
    reply = null;
    MethodCallHandler handler = (MethodCallHandler) messenger.getMessageHandler("smart_wifi");
    // A throw becomes an error with code "error" and null details; a NumberFormatException, for
    // example, turns into: error error, For input string: "long", null.
    try {
      // The arguments go in as a new HashMap, so the handler gets a mutable map even from Map.of.
      // A null map stays null for calls that take none.
      handler.onMethodCall(
          new MethodCall(method, arguments == null ? null : new HashMap<>(arguments)), result);
    } catch (RuntimeException e) {
      // The engine answers a handler that throws with an error that carries the message.
      result.error("error", e.getMessage(), null);
    }
    // Printed as "<method>: <reply>", such as "logout: success true", or "no reply" when nothing
    // answered before onMethodCall returned.
    out.println(method + ": " + (reply == null ? "no reply" : reply));
    return reply;
  }

  /**
   * Listens on "event_channel" for a device's events, which go to events as they come. Like the
   * engine, it first cancels the stream that is listening.
   */
  void listen(String devId) {
    StreamHandler handler = (StreamHandler) messenger.getMessageHandler("event_channel");
    if (listening) {
      handler.onCancel(null);
    }
    listening = true;
    // Each event is kept as the Object the plugin emitted, so a test can compare the list with
    // List.of(true, false).
    handler.onListen(devId, event -> {
      events.add(event);
      out.println("event: " + event);
    });
    out.println("listen " + devId + ": listening");
  }

  @Test
  public void run() throws IOException {
    out = System.out;
    ShadowLog.stream = System.out;
    try (BufferedReader calls = new BufferedReader(new FileReader(System.getProperty("calls")))) {
      for (String line; (line = calls.readLine()) != null; ) {
        // Splits on the first space only. 'login {"countryCode":"86",...}' gives "login" and its
        // JSON; "logout" alone gives one word and null arguments; a blank line gives "" and is
        // skipped.
        String[] words = line.trim().split(" ", 2);
        if (words[0].equals("listen")) {
          listen(words[1].trim());
        } else if (!words[0].isEmpty()) {
          try {
            call(words[0], words.length < 2 ? null : arguments(new JSONObject(words[1])));
          } catch (JSONException e) {
            out.println("not a call: " + line);
          }
        }
      }
    }
    plugin.onDetachedFromEngine(binding);
  }

  /** Every value of the object as a string, as the Dart side sends them. */
  private static Map<String, String> arguments(JSONObject object) throws JSONException {
    Map<String, String> arguments = new HashMap<>();
    for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
      String key = keys.next();
      // Non-string values are turned into text, so {"homeId":3} arrives as "3" and true as "true";
      // a nested object arrives as its JSON text.
      arguments.put(key, object.get(key).toString());
    }
    return arguments;
  }
}
