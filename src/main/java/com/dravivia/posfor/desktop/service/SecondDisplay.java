/*
 * A Presentation for a secondary display that runs its own Flutter engine, starts it at the route
 * "adScreenApp" and renders it in the layout's FlutterView. One MethodChannel carries traffic both
 * ways. The provider pushes messages through getMethodChannel, and Flutter calls back here to read
 * the shop id, access token and UI direction saved in SpUtil, to get a proxied video URL, or to
 * write log lines. show and dismiss also report the resumed and detached lifecycle states to the
 * engine.
 */
package com.dravivia.posfor.desktop.service;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;

import com.dravivia.posfor.desktop.App;
import com.dravivia.posfor.desktop.R;
import com.dravivia.posfor.desktop.utils.MLog;
import com.dravivia.posfor.desktop.utils.SpUtil;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class SecondDisplay extends Presentation {
    private static final String TAG = "SecondDisplay";
    private static final String METHOD_CHANNEL_NAME = "sub_screen_method_channel";
    /**
     * Both fields are created in onCreate, which runs on the first show, so getMethodChannel
     * returns null before the presentation has been shown once.
     */
    private FlutterEngine flutterEngine;
    private MethodChannel methodChannel;

    public SecondDisplay(Context outerContext, Display display) {
        super(outerContext, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flutter_presentation_view);
        // Back presses and outside touches cannot close the screen; only an explicit dismiss does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        FlutterView flutterView = findViewById(R.id.flutter_presentation_view);
        // 创建独立的flutter引擎
        Context context = getContext();
        flutterEngine = new FlutterEngine(context);
        // The initial route must be set before the Dart entrypoint runs, otherwise the engine
        // starts at its default route.
        flutterEngine.getNavigationChannel().setInitialRoute("adScreenApp");
        flutterEngine.getDartExecutor().executeDartEntrypoint(
                DartExecutor.DartEntrypoint.createDefault()
        );
        methodChannel = new MethodChannel(flutterEngine.getDartExecutor(), METHOD_CHANNEL_NAME);
        // The handler is registered before the view attaches, so calls from Dart can be answered
        // from the start.
        methodChannel.setMethodCallHandler((call, result) -> receivedFromFlutter(call, result));
        flutterView.attachToFlutterEngine(flutterEngine);
    }

    @Override
    public void show() {
        // On the first call, super.show() runs onCreate, so flutterEngine already exists when the
        // next line uses it.
        super.show();
        // 通知flutter引擎进入 resume 状态
        flutterEngine.getLifecycleChannel().appIsResumed();
    }

    @Override
    public void dismiss() {
        // 通知flutter引擎进入 detached 状态
        flutterEngine.getLifecycleChannel().appIsDetached();
        super.dismiss();
    }

    public MethodChannel getMethodChannel() {
        return methodChannel;
    }

    private void receivedFromFlutter(MethodCall methodCall, MethodChannel.Result result) {
        if (methodCall == null) {
            return;
        }
        String method = methodCall.method;
        if (TextUtils.isEmpty(method)) {
            return;
        }
        // Each handled method answers through result once, and names not listed here get
        // notImplemented.
        if (method.equals("getCurrentShopId")) {
            getCurrentShopId(result);
        } else if (method.equals("getAccessToken")) {
            getAccessToken(result);
        } else if (method.equals("getVideoProxyUrl")) {
            String url = methodCall.argument("url");
            getVideoProxyUrl(url, result);
        } else if (method.equals("subScreenUiDirection")) {
            subScreenUiDirection(result);
        } else if (method.equals("printLoggerMessage")) {
            // The whole call argument is expected to be a String.
            printLoggerMessage((String) methodCall.arguments);
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    private void getCurrentShopId(MethodChannel.Result result) {
        // Returns an empty string when no shop id has been saved through message 1006.
        String shopId = (String) SpUtil.getInstance().get(SpUtil.bindShopId, "");
        result.success(shopId);
    }

    private void getAccessToken(MethodChannel.Result result) {
        String token = (String) SpUtil.getInstance().get(SpUtil.accessToken, "");
        result.success(token);
    }

    private void getVideoProxyUrl(String url, MethodChannel.Result result) {
        // The URL is handed to the proxy that App.getProxy returns for the application context,
        // and its result goes back to Flutter.
        String proxyUrl = App.getProxy(getContext().getApplicationContext()).getProxyUrl(url);
        result.success(proxyUrl);
    }

    private void subScreenUiDirection(MethodChannel.Result result) {
        // Returns 0 when no direction has been saved through message 1008.
        int direction = (int) SpUtil.getInstance().get(SpUtil.subScreenUiDirection, 0);
        result.success(direction);
    }

    private void printLoggerMessage(String msg) {
        MLog.d("SubScreenLogger", msg);
    }

}
