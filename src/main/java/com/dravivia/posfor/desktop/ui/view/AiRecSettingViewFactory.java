/*
 * Creates an AiRecSettingView for each Flutter platform view request; the creation arguments,
 * decoded by StandardMessageCodec, are cast to a map and passed on, though AiRecSettingView does
 * not read them.
 */
package com.dravivia.posfor.desktop.ui.view;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class AiRecSettingViewFactory extends PlatformViewFactory {

    public AiRecSettingViewFactory() {
        super(StandardMessageCodec.INSTANCE);
    }

    @NonNull
    @Override
    public PlatformView create(@NonNull Context context, int id, @Nullable Object args) {
        final Map<String, Object> creationParams = (Map<String, Object>) args;
        return new AiRecSettingView(context, id, creationParams);
    }

}
