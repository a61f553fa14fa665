// Stand-in for Flutter's DartExecutor: executeDartEntrypoint starts the Java replacement of this
// app's Dart side (DartSide) once, on the engine's messenger.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {

    private final DartMessenger messenger = new DartMessenger();
    private boolean executingDart;

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        if (executingDart) {
            return;
        }
        executingDart = true;
        DartSide.main(messenger);
    }

    public BinaryMessenger getBinaryMessenger() {
        return messenger;
    }

    /** The bundle's default entrypoint, main(); DartSide stands in for it. */
    public static class DartEntrypoint {

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }
}
