/*
 * Hosts the Flutter UI and connects it to native services: when the engine is configured it
 * registers the method channel with myHandler, push registration, two native view factories, the
 * scale, an AI SDK retry hook, a barcode broadcast receiver and the printer. AI SDK setup starts
 * either from a message on myHandler or from the AiService retry callback. Results come from the
 * SDK callback, the scale listener and the broadcast receiver, and each is posted to the UI thread
 * before FlutterMethodChannel.push2Flutter sends it to Flutter. AiService.isAiSdkInitSuccess is
 * shared state: set on init success, checked by myHandler, cleared in onDestroy.
 */
package com.dravivia.posfor.desktop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.blankj.utilcode.util.SPUtils;
import com.dravivia.ai.sdk.aidl.AiErrorMessage;
import com.dravivia.ai.sdk.aidl.AiRecognitionResult;
import com.dravivia.ai.sdk.aidl.ErrorCode;
import com.dravivia.ai.sdk.aidl.DraviviaAiConfig;
import com.dravivia.ai.sdk.client.DraviviaAiSDK;
import com.dravivia.ai.sdk.client.callback.IDraviviaAIServiceCallback;
import com.dravivia.ai.sdk.client.commons.enums.RecognitionSpeedMode;
import com.dravivia.ai.sdk.client.utils.ListUtils;
import com.dravivia.ai.sdk.common.NV21ToBitmap;
import com.dravivia.posfor.desktop.aclas.IWeightInfoListener;
import com.dravivia.posfor.desktop.aclas.ScaleManager;
import com.dravivia.posfor.desktop.common.thread.MainHandler;
import com.dravivia.posfor.desktop.common.SpKey;
import com.dravivia.posfor.desktop.common.TaskRunner;
import com.dravivia.posfor.desktop.language.LanguageWrapResources;
import com.dravivia.posfor.desktop.service.SunMiPrintService;
import com.dravivia.posfor.desktop.speech.VoiceSpeakManager;
import com.dravivia.posfor.desktop.ui.view.AiRecSettingViewFactory;
import com.dravivia.posfor.desktop.ui.view.AiViewFactory;
import com.dravivia.posfor.desktop.utils.MLog;
import com.dravivia.posfor.desktop.utils.StringUtil;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;

public class MainActivity extends FlutterActivity {

    private static final String TAG = "MainActivity";
    /**
     * Created lazily on the first getResources call, then reused for the life of the activity.
     */
    private LanguageWrapResources wrapResources = null;

    @Override
    public Resources getResources() {
        if (wrapResources == null) {
            wrapResources = new LanguageWrapResources(super.getResources());
        }
        // On every call, AutoSize adaptation is cancelled on the wrapper through a post to the UI
        // thread, whatever the SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            MainHandler.runOnUiThread(() -> AutoSizeCompat.cancelAdapt(wrapResources));
        } else {
            MainHandler.runOnUiThread(() -> AutoSizeCompat.cancelAdapt(wrapResources));
        }
        return wrapResources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands AiService a converter bound to this activity for turning NV21 camera frames into
        // bitmaps.
        AiService.getInstance().setNv21ToBitmap(new NV21ToBitmap(this));
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // 设置全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.configureFlutterEngine(flutterEngine);
        //用于 flutter 与 android 端进行交互的插件
        FlutterMethodChannel.getInstance().registerWith(flutterEngine, getApplication(), myHandler);
        // 云推送：通道注册后注册设备
        App.application.registerUmengPush();
        // 注册Android原生视图组件（供Flutter组件使用）
        PlatformViewRegistry viewRegistry = flutterEngine.getPlatformViewsController().getRegistry();
        viewRegistry.registerViewFactory("com.flutter_to_native_ai_view", new AiViewFactory());
        viewRegistry.registerViewFactory("com.flutter_to_native_ai_rec_setting_textview", new AiRecSettingViewFactory());
        // 初始化秤
        initScale();
        // Retries call initAiSDK directly with a fresh config, without the already-initialised
        // check that myHandler makes.
        AiService.getInstance().setOnAiSDKInitRetryCallback(() -> initAiSDK());
        // 注册接收AI识别商品条码传送的广播接收器
        registerAiGoodsTransferReceiver();
        initSunMiPrinterSDK();
    }

    /**
     * Any message, whatever its what, starts AI SDK init unless AiService already records success;
     * onDestroy removes only queued messages whose what is 1.
     */
    private final Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (AiService.getInstance().isAiSdkInitSuccess.get()) {
                MLog.d(TAG, "AI SDK已经初始化完成，不要重复调用初始化 》》》");
                return;
            }
            initAiSDK();
        }
    };

    /**
     * 初始化AI Sdk
     */
    private void initAiSDK() {
        // Makes sure the SDK singleton exists before its own logging is switched off.
        DraviviaAiSDK.getInstance();
        com.dravivia.ai.sdk.client.utils.MLog.setPrint(false);
        DraviviaAiConfig config = buildSDKConfig();
        // The outcome arrives asynchronously through aiServiceCallback, not as a return value.
        DraviviaAiSDK.getInstance().initAiService(this, config, aiServiceCallback);
    }

    /**
     * Asks for five results, single-target recognition and real-time learning. Turbo is chosen
     * only when the SDK reports support and the stored preference is exactly 2; a missing
     * preference reads as 1. Example: stored 2 on a supported device gives MODE_TURBO, stored 3
     * gives MODE_NORMAL, and an unsupported device always gets MODE_NORMAL.
     */
    public DraviviaAiConfig buildSDKConfig() {
        DraviviaAiConfig config = new DraviviaAiConfig();
        //设置底部输出的结果集个数
        config.setOutputResultNumber(5);
        //设置是否支持识别多个商品
        config.setEnableMultipleTarget(false);
        config.setEnableRealTimeLearning(true);
        if (DraviviaAiSDK.getInstance().isSupportTurboMode()) {
            int recognitionSpeedModeValue = SPUtils.getInstance().getInt(SpKey.keyAiRecSpeedMode, 1);
            if (recognitionSpeedModeValue == 2) {
                //设置识别速度的，可选极速模式，默认是普通模式
                config.setRecognitionSpeedMode(RecognitionSpeedMode.MODE_TURBO.name());
            } else {
                config.setRecognitionSpeedMode(RecognitionSpeedMode.MODE_NORMAL.name());
            }
        } else {
            config.setRecognitionSpeedMode(RecognitionSpeedMode.MODE_NORMAL.name());
        }
        return config;
    }

    private IDraviviaAIServiceCallback aiServiceCallback = new IDraviviaAIServiceCallback() {
        @Override
        public void onInitSuccess() {
            MLog.e(TAG, "银歌AI识别SDK初始化成功");
            // Flutter is told first; the shared flag that myHandler checks is set last, so a
            // message handled before that point could start another init.
            FlutterMethodChannel.getInstance().setAiInited(true);
            AiService.getInstance().updateCropSize();
            AiService.getInstance().isAiSdkInitSuccess.set(true);
        }

        @Override
        public void onMessage(AiErrorMessage message) {
            MLog.e(TAG, "onMessage 》》》message = " + message);
            // Each code is tested in its own if, so only the branch whose code matches does
            // anything.
            int code = message.getCode();
            if (code == ErrorCode.SDK_PLUGIN_NOT_INSTALL.code) {
                MLog.d(TAG, "AI插件未安装");
                DraviviaAiSDK.getInstance().showPluginInstallDialog(MainActivity.this);
                FlutterMethodChannel.getInstance().push2Flutter("sdkPluginNotInstall", "");
            }
            if (code == ErrorCode.SDK_PLUGIN_INSTALL_SUCCESS.code) {
                MLog.d(TAG, "AI插件安装成功");
                // After the plugin installs, init is run again with the same callback so
                // onInitSuccess can still complete setup.
                DraviviaAiSDK.getInstance().initAiService(MainActivity.this, buildSDKConfig(), aiServiceCallback);
            }
            if (code == ErrorCode.ACTIVE_SUCCESS.code) {
                MLog.d(TAG, "银歌AI激活成功");
            }
            // Optional upgrade is only logged; Flutter is not told.
            if (code == ErrorCode.PLUGIN_CAN_UPGRADE.code) {
                MLog.d(TAG, "银歌AI识别插件有新版可以更新，建议更新插件后再使用，非强制更新");
            }
            if (code == ErrorCode.PLUGIN_MUST_UPGRADE.code) {
                MLog.d(TAG, "银歌AI识别插件有新版，必须更新后才能进行识别相关操作，需要强制更新，否则无法识别商品");
                DraviviaAiSDK.getInstance().showPluginUpgradeDialog(MainActivity.this);
                FlutterMethodChannel.getInstance().push2Flutter("pluginMustUpgrade", "");
            }
        }

        @Override
        public void onProgress(int current, int total) {

        }

        @Override
        public void onAiRecognitionResult(List<AiRecognitionResult> resultItems) {
            MLog.d(TAG, "AI识别回调");
            // Goods codes are joined with a trailing comma, e.g. codes A1 and B2 give "A1,B2,". An
            // empty or null list sends nothing to Flutter.
            StringBuilder resultIds = new StringBuilder();
            if (ListUtils.isEmpty(resultItems)) {
                MLog.d(TAG, "AI未识别到结果");
            } else {
                for (AiRecognitionResult item : resultItems) {
                    resultIds.append(item.getGoodsCode()).append(",");
                }
                MainHandler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FlutterMethodChannel.getInstance().push2Flutter("onAiRecognitionResult", resultIds.toString());
                    }
                });
            }
        }

        @Override
        public void onAiModelProgress(String planCode, int progress) {

        }

        @Override
        public void onFaceRecognitionResult(String resultCode) {

        }
    };

    /**
     * Scale init and listener registration run off the UI thread through TaskRunner.async, so
     * weight events can only start after init returns.
     */
    void initScale() {
        TaskRunner.async(new Runnable() {
            @Override
            public void run() {
                //初始化天平
                ScaleManager.getInstance().init();
                //注册天平监听回调
                ScaleManager.getInstance().addWeightInfoListener(new IWeightInfoListener() {
                    @Override
                    public void onWeightInfoChanged(boolean isStable, String weight) {
                        MainHandler.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FlutterMethodChannel.getInstance().push2Flutter("onWeightInfoChanged", weight);
                            }
                        });
                        // Unlike the Flutter push above, AiService gets each weight change
                        // directly on the listener's thread.
                        AiService.getInstance().weightInfoChanged(isStable, weight);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        ScaleManager.getInstance().closeScale();
        // Clearing the flag before uninit means a later handler message would run init again.
        AiService.getInstance().isAiSdkInitSuccess.set(false);
        DraviviaAiSDK.getInstance().unInitAiService();
        // Drops any pending init request so it cannot fire on a destroyed activity.
        myHandler.removeMessages(1);
        unregisterAiGoodsTransferReceiver();
        FlutterMethodChannel.getInstance().onDestroy();
        VoiceSpeakManager.getInstance().destroySdk();
        SunMiPrintService.getInstance().destroy();
        super.onDestroy();
    }

    private void initSunMiPrinterSDK() {
        SunMiPrintService.getInstance().init(this);
    }

    // ###################################################################################
    //                           AI识别数据传送相关
    // ###################################################################################
    private AiGoodsTransferReceiver aiGoodsTransferReceiver;

    /**
     * Unregisters any existing receiver first so only one instance is ever registered.
     */
    private void registerAiGoodsTransferReceiver() {
        if (aiGoodsTransferReceiver != null) {
            unregisterAiGoodsTransferReceiver();
        }
        aiGoodsTransferReceiver = new AiGoodsTransferReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AiGoodsTransferReceiver.ACTION_TRANSFER_GOODS_BARCODE);

        // From API 33 the flag overload is used; RECEIVER_EXPORTED lets broadcasts sent by other
        // apps reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(aiGoodsTransferReceiver, intentFilter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(aiGoodsTransferReceiver, intentFilter);
        }
    }

    /**
     * Nulling the field makes a second call do nothing instead of unregistering twice.
     */
    private void unregisterAiGoodsTransferReceiver() {
        if (aiGoodsTransferReceiver != null) {
            unregisterReceiver(aiGoodsTransferReceiver);
            aiGoodsTransferReceiver = null;
        }
    }

    /**
     * Declared as an inner class, so each instance holds a reference to this activity; it is
     * registered only at runtime in registerAiGoodsTransferReceiver.
     */
    public class AiGoodsTransferReceiver extends BroadcastReceiver {

        public static final String ACTION_TRANSFER_GOODS_BARCODE = "ACTION.TRANSFER.GOODS.BARCODE";
        private final String TAG = AiGoodsTransferReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            MLog.d(TAG, "接收到银歌Ai商品传送广播 》》》");
            // Ignores intents with any other action; the barcode is read from the "barcode" string
            // extra.
            if (ACTION_TRANSFER_GOODS_BARCODE.equals(intent.getAction())) {
                String barcode = intent.getStringExtra("barcode");
                MLog.d(TAG, "AiGoodsBarcodeTransfer ::: barcode = " + barcode);
                // Barcodes that StringUtil.isEmpty rejects are logged and dropped without reaching
                // Flutter.
                if (StringUtil.isEmpty(barcode)) {
                    MLog.d(TAG, "AiGoodsBarcodeTransfer ::: 数据为空");
                    return;
                }
                // Posted to the UI thread like the other push2Flutter calls in this class.
                MainHandler.runOnUiThread(() -> {
                    FlutterMethodChannel.getInstance().push2Flutter("onAiBroadcastTransferBarcode", barcode);
                });
            }
        }
    }
}
