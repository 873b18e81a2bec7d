/*
 * RelativeLayout that inflates view_ai_self into itself and shows camera frames in its ivPreview
 * image view. onCameraFrameChanged takes each new bitmap and hands the update to
 * MainHandler.runOnUiThread instead of setting the image directly.
 */
package com.dravivia.posfor.desktop.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravivia.posfor.desktop.R;
import com.dravivia.posfor.desktop.common.thread.MainHandler;

public class AiSelfView extends RelativeLayout implements View.OnClickListener {

    private Context mContext;

    public AiSelfView(Context context) {
        this(context, null);
    }

    public AiSelfView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AiSelfView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initViews();
    }


    private ImageView ivPreview;

    private void initViews() {
        // With this layout passed as root, the inflated views are attached to it and inflate
        // returns the root, so view is this layout itself.
        View view =   LayoutInflater.from(mContext).inflate(R.layout.view_ai_self, this);
        ivPreview = view.findViewById(R.id.ivPreview);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {

    }

    public void onCameraFrameChanged(Bitmap bitmap) {
        MainHandler.runOnUiThread(() -> ivPreview.setImageBitmap(bitmap));
    }
}
