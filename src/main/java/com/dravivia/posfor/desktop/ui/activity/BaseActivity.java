/*
 * Base activity that serves every resource lookup through a LanguageWrapResources built around the
 * normal resources, and stores the activity itself in mContext once onCreate runs, for subclasses
 * to use.
 */
package com.dravivia.posfor.desktop.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dravivia.posfor.desktop.language.LanguageWrapResources;

public class BaseActivity extends AppCompatActivity {

    /***
     * 上下文
     */
    protected Context mContext;

    private LanguageWrapResources wrapResources = null;

    @Override
    public Resources getResources() {
        // The wrapper is built on the first call and then reused for every later lookup.
        if (wrapResources == null) {
            wrapResources = new LanguageWrapResources(super.getResources());
        }
        return wrapResources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }
}
