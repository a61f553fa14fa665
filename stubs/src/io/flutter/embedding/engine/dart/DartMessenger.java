// Stand-in for Flutter's DartMessenger: a registry of the Dart side's channel handlers. A call runs
// the handler at once; its reply (or notImplemented when nothing answers) is posted to the main Looper.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartMessenger implements BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();

    @Override
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.Result onMain = new MainThreadResult(reply);
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            onMain.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, onMain);
        } catch (RuntimeException e) {
            onMain.error("error", e.getMessage(), null);
        }
    }

    /** Delivers a reply on the main Looper, once. */
    private static final class MainThreadResult implements MethodChannel.Result {
        private final MethodChannel.Result target;
        private final Handler main = new Handler(Looper.getMainLooper());
        private boolean replied;

        MainThreadResult(MethodChannel.Result target) {
            this.target = target;
        }

        private synchronized boolean first() {
            if (replied) {
                return false;
            }
            replied = true;
            return target != null;
        }

        @Override
        public void success(final Object result) {
            if (first()) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        target.success(result);
                    }
                });
            }
        }

        @Override
        public void error(final String errorCode, final String errorMessage, final Object errorDetails) {
            if (first()) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        target.error(errorCode, errorMessage, errorDetails);
                    }
                });
            }
        }

        @Override
        public void notImplemented() {
            if (first()) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        target.notImplemented();
                    }
                });
            }
        }
    }
}
