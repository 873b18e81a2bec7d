// Stand-in for Flutter's engine (not served by any registry): an engine's link to the Dart side.
// The Dart side is the host here: it sends calls into a named channel through sendFromDart and
// hears every call the app sends through its DartListener.
package io.flutter.embedding.engine.dart;

import android.util.Log;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DartExecutor {

    public static class DartEntrypoint {
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String dartEntrypointFunctionName) {
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("main");
        }
    }

    /** Host side: hears what the app sends to the Dart side of an engine. */
    public interface DartListener {
        void onMessageToDart(DartExecutor executor, String channel, String method, Object arguments);
    }

    public static volatile DartListener dartListener;

    // Executors of live engines, oldest first.
    private static final List<DartExecutor> live = new CopyOnWriteArrayList<>();

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private volatile DartEntrypoint entrypoint;

    public DartExecutor() {
        live.add(this);
    }

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        entrypoint = dartEntrypoint;
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    /** Called when the engine is destroyed: the Dart side stops. */
    public void onDetachedFromJNI() {
        live.remove(this);
        handlers.clear();
        entrypoint = null;
    }

    public void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public void sendToDart(String channel, String method, Object arguments) {
        DartListener listener = dartListener;
        if (listener != null) {
            listener.onMessageToDart(this, channel, method, arguments);
        }
    }

    /**
     * Host side: the Dart program of the newest running engine with a handler on the channel calls
     * the app; the answer goes to result. False when no running engine handles that channel.
     */
    public static boolean sendFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        for (int i = live.size() - 1; i >= 0; i--) {
            DartExecutor executor = live.get(i);
            MethodChannel.MethodCallHandler handler = executor.handlers.get(channel);
            if (handler != null && executor.isExecutingDart()) {
                try {
                    handler.onMethodCall(new MethodCall(method, arguments), result);
                } catch (RuntimeException e) {
                    // As the engine does: a failing handler answers an error to the Dart side.
                    Log.e("MethodChannel#" + channel, "Failed to handle method call", e);
                    result.error("error", e.getMessage(), Log.getStackTraceString(e));
                }
                return true;
            }
        }
        return false;
    }
}
