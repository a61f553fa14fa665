// Stand-in for Flutter's NavigationChannel: the Dart side here (DartSide) reads no route, so the
// initial route is not kept.
package io.flutter.embedding.engine.systemchannels;

public class NavigationChannel {

    public void setInitialRoute(String initialRoute) {
    }
}
