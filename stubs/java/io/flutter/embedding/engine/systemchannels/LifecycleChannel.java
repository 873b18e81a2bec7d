// Stand-in for Flutter's engine (not served by any registry): tells the Dart side the app's lifecycle
// state over the "flutter/lifecycle" channel.
package io.flutter.embedding.engine.systemchannels;

import io.flutter.embedding.engine.dart.DartExecutor;

public class LifecycleChannel {
    private final DartExecutor executor;

    public LifecycleChannel(DartExecutor executor) {
        this.executor = executor;
    }

    public void appIsResumed() {
        executor.sendToDart("flutter/lifecycle", "AppLifecycleState.resumed", null);
    }

    public void appIsDetached() {
        executor.sendToDart("flutter/lifecycle", "AppLifecycleState.detached", null);
    }
}
