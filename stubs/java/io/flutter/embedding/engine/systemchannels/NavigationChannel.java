// Stand-in for Flutter's engine (not served by any registry): tells the Dart side its initial route
// over the "flutter/navigation" channel.
package io.flutter.embedding.engine.systemchannels;

import io.flutter.embedding.engine.dart.DartExecutor;

public class NavigationChannel {
    private final DartExecutor executor;

    public NavigationChannel(DartExecutor executor) {
        this.executor = executor;
    }

    public void setInitialRoute(String initialRoute) {
        executor.sendToDart("flutter/navigation", "setInitialRoute", initialRoute);
    }
}
