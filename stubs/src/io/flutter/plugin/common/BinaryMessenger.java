// Stand-in for Flutter's BinaryMessenger (io.flutter.plugin.common): not the real engine. Messages
// stay Java objects; the messenger keeps, per channel, the handler that the Dart side registered.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Platform → Dart: hands the call to the Dart handler of the channel; the reply comes on the main Looper. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);

    /** Called by the Dart side (io.flutter.embedding.engine.dart.DartSide) to answer a channel. */
    void setDartHandler(String channel, MethodChannel.MethodCallHandler handler);
}
