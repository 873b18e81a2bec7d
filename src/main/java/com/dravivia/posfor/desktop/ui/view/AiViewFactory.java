/*
 * Creates an AiView for each Flutter platform view request, passing on the creation arguments
 * decoded by StandardMessageCodec as a map; null arguments reach AiView as null, which keeps the
 * preview's default id.
 */
package com.dravivia.posfor.desktop.ui.view;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class AiViewFactory extends PlatformViewFactory {

    public AiViewFactory() {
        super(StandardMessageCodec.INSTANCE);
    }

    @NonNull
    @Override
    public PlatformView create(@NonNull Context context, int id, @Nullable Object args) {
        final Map<String, Object> creationParams = (Map<String, Object>) args;
        return new AiView(context, id, creationParams);
    }

}
