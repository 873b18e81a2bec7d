/*
 * Flutter platform view that wraps a new RecWeightSettingView; the view id and creation parameters
 * are not used, and dispose does nothing.
 */
package com.dravivia.posfor.desktop.ui.view;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

public class AiRecSettingView implements PlatformView {

    @NonNull
    private final View view;

    AiRecSettingView(@NonNull Context context, int id, @Nullable Map<String, Object> creationParams) {
        view = new RecWeightSettingView(context);
    }

    @NonNull
    @Override
    public View getView() {
        return view;
    }

    @Override
    public void dispose() {
    }
}
