// Stand-in for Flutter's engine (not served by any registry): a named channel on an engine's
// DartExecutor that carries method calls both ways between the app and the Dart side.
package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartExecutor;

public class MethodChannel {

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final DartExecutor executor;
    private final String name;

    public MethodChannel(DartExecutor executor, String name) {
        this.executor = executor;
        this.name = name;
    }

    /** The handler receives the calls the Dart side sends on this channel. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        executor.setHandler(name, handler);
    }

    /** Sends a call to the Dart side. */
    public void invokeMethod(String method, Object arguments) {
        executor.sendToDart(name, method, arguments);
    }
}
