/*
 * TextureView used as the AI camera preview; the shorter constructors chain to the four-argument
 * one with null attributes and zero styles, and detaching from the window passes the view to
 * AiService.disposeView after the normal detach.
 */
package com.dravivia.posfor.desktop.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.dravivia.posfor.desktop.AiService;

public class AiCameraPreview extends TextureView {

    public AiCameraPreview(Context context) {
        this(context, null);
    }

    public AiCameraPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AiCameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AiCameraPreview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AiService.getInstance().disposeView(this);
    }

}
