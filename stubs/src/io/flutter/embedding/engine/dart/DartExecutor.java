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

    public boolean isExecutingDart() {
        return executingDart;
    }

    public BinaryMessenger getBinaryMessenger() {
        return messenger;
    }

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("flutter_assets", "main");
        }
    }
}
