package com.dravivia.posfor.desktop;

import static org.junit.Assert.assertTrue;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowLooper;

/**
 * Plays Flutter's Dart side in tests: calls the app on a channel and records what the app sends back.
 */
public class Dart {

    public static final String MAIN = "FlutterNativeChannel";
    public static final String SUB = "sub_screen_method_channel";

    /** "channel method arguments" for every call the app made to Dart. */
    public static final List<String> pushed = new CopyOnWriteArrayList<>();

    public static void listen() {
        pushed.clear();
        DartExecutor.dartListener = (executor, channel, method, arguments) ->
                pushed.add(channel + " " + method + " " + arguments);
    }

    /** The reply: the value, "notImplemented" or "error CODE". */
    public static Object call(String channel, String method, Object arguments) {
        Object[] reply = {null};
        boolean handled = DartExecutor.sendFromDart(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = "error " + errorCode;
            }

            @Override
            public void notImplemented() {
                reply[0] = "notImplemented";
            }
        });
        assertTrue("no engine handles " + channel, handled);
        ShadowLooper.idleMainLooper();
        return reply[0];
    }

    public static Object call(String method, Object arguments) {
        return call(MAIN, method, arguments);
    }
}
