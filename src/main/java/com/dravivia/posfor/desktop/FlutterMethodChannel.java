/*
 * Bridges a Flutter UI to Android-side features of a point-of-sale app over one named method
 * channel. registerWith binds the channel to a Flutter engine and routes every incoming call
 * through receivedFromFlutter, which dispatches on the method name. Most sub-screen handlers wrap
 * a numeric code and the call's arguments in a SubScreenMessage, serialize it with Gson and
 * broadcast it to TransformReceiver.ACTION_MESSAGE inside this app's package. Other handlers call
 * singleton managers for the scale, speech, push, AI learning and language settings, while
 * push2Flutter sends data the other way. registerWith must run before push2Flutter or any handler
 * that touches the application or handler fields, and onDestroy clears the handler and the AI
 * flag.
 */
package com.dravivia.posfor.desktop;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravivia.ai.sdk.aidl.AiGoodsBean;
import com.dravivia.posfor.desktop.aclas.ScaleManager;
import com.dravivia.posfor.desktop.language.LanguagePack;
import com.dravivia.posfor.desktop.model.SubScreenMessage;
import com.dravivia.posfor.desktop.receiver.TransformReceiver;
import com.dravivia.posfor.desktop.service.AdScreenService;
import com.dravivia.posfor.desktop.service.SunMiPrintService;
import com.dravivia.posfor.desktop.speech.VoiceSpeakManager;
import com.dravivia.posfor.desktop.utils.AdScreenUtil;
import com.dravivia.posfor.desktop.utils.AppLanguageManager;
import com.dravivia.posfor.desktop.utils.AppUtil;
import com.dravivia.posfor.desktop.utils.ButtonSoundManager;
import com.dravivia.posfor.desktop.utils.MLog;
import com.dravivia.posfor.desktop.utils.SpUtil;
import com.umeng.message.PushAgent;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Type;
import java.util.Map;

public class FlutterMethodChannel {

    private static final String TAG = "FlutterMethodChannel";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile FlutterMethodChannel singleton = null;
    /**
     * Channel name that the Dart side must use verbatim, or no calls reach receivedFromFlutter.
     */
    private static String CHANNEL = "FlutterNativeChannel";
    /**
     * Alias type passed with every alias set in setupUmengPushSetAlias.
     */
    private static final String UMENG_ALIAS_TYPE = "pos_desktop";
    /**
     * Null until registerWith runs, so push2Flutter before that point throws a
     * NullPointerException.
     */
    private MethodChannel methodChannel;
    private Application application;
    /**
     * Supplied by registerWith and nulled by onDestroy; initAiSDK checks it for null before
     * posting.
     */
    private Handler myHandler;
    /**
     * Set by setAiInited and reset by onDestroy; while true, initAiSDK posts nothing.
     */
    private boolean isAiInited;

    private FlutterMethodChannel() {

    }

    /**
     * The outer null check skips locking once the instance exists, and the inner check stops two
     * threads that both passed the outer check from creating two instances.
     */
    public static FlutterMethodChannel getInstance() {
        if (singleton == null) {
            synchronized (FlutterMethodChannel.class) {
                if (singleton == null) {
                    singleton = new FlutterMethodChannel();
                }
            }
        }

        return singleton;
    }

    /**
     * Limits each broadcast to receivers in this app's own package, so other apps never get
     * sub-screen messages such as the shop id or access token.
     */
    private void wrapIntent(Intent intent) {
        intent.setPackage(application.getPackageName());
    }

    /**
     * Calling this again replaces the stored application, handler and channel, so later pushes go
     * to the most recently registered engine.
     */
    public void registerWith(
            @NonNull FlutterEngine flutterEngine,
            @NonNull Application application,
            @NonNull Handler handler) {

        this.application = application;
        myHandler = handler;

        // Listens on the engine's Dart executor under CHANNEL; the lambda only forwards to
        // receivedFromFlutter, which owns all dispatch.
        methodChannel = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL);
        methodChannel.setMethodCallHandler(
                (call, result) -> {
                    receivedFromFlutter(call, result);
                });
    }

    /**
     * 推送消息给 Flutter 侧
     *
     * @param method 方式
     * @param data   数据
     */
    public void push2Flutter(String method, String data) {
        MLog.d(TAG, "push2Flutter ::: method = " + method);
        MLog.d(TAG, "push2Flutter ::: data = " + data);
        // Fire-and-forget: no result callback is passed, so replies or errors from Dart are not
        // seen here.
        methodChannel.invokeMethod(method, data);
    }

    /**
     * A null call or an empty method name returns without touching result, so the Dart caller
     * never gets a reply. Names matching no branch get notImplemented.
     */
    private void receivedFromFlutter(MethodCall call, MethodChannel.Result result) {
        if (call == null) {
            return;
        }

        String method = call.method;
        if (TextUtils.isEmpty(method)) {
            return;
        }

        if (method.equals("isSupportDoubleScreen")) {
            isSupportDoubleScreen(result);
        } else if (method.equals("checkPresentationPermission")) {
            checkPresentationPermission(result);
        } else if (method.equals("startSubScreenService")) {
            startSubScreenService(result);
        } else if (method.equals("stopSubScreenService")) {
            stopSubScreenService();
        } else if (method.equals("showSubScreen")) {
            showSubScreen();
        } else if (method.equals("dismissSubScreen")) {
            dismissSubScreen();
        } else if (method.equals("dispatchBusinessMessageToSubScreen")) {
            dispatchBusinessMessageToSubScreen(call);
        } else if (method.equals("saveShowSubScreenStatus")) {
            saveShowSubScreenStatus(call);
        } else if (method.equals("getShowSubScreenStatus")) {
            getShowSubScreenStatus(result);
        } else if (method.equals("isSubScreenServiceRunning")) {
            isSubScreenServiceRunning(result);
        } else if (method.equals("saveShopId")) {
            saveShopId(call);
        } else if (method.equals("saveAccessToken")) {
            saveAccessToken(call);
        } else if (method.equals("setSubScreenDirection")) {
            setSubScreenDirection(call);
        } else if (method.equals("initTextToSpeechSdk")) {
            initTextToSpeechSdk();
        } else if (method.equals("startTextToSpeech")) {
            // The "message" argument is read from a map payload, unlike most other branches, which
            // read call.arguments as a whole.
            startTextToSpeech(call.argument("message"));
        } else if (method.equals("getUmengPushDeviceToken")) {
            getUmengPushDeviceToken(result);
        } else if (method.equals("setupUmengPushSetAlias")) {
            setupUmengPushSetAlias(call);
        } else if (method.equals("syncGoodsAndLearn")) {
            syncGoodsAndLearn(call);
        } else if (method.equals("scaleClearZero")) {
            scaleClearZero();
        } else if (method.equals("scaleTare")) {
            scaleTare();
        } else if (method.equals("initAiSdk")) { // 初始化 AI SDK
            initAiSDK();
        } else if (method.equals("changeAppLanguage")) { // 切换语言
            changeAppLanguage(call);
        } else if (method.equals("setLanguagePack")) { // 同步语言包到平台
            setLanguagePack(call);
        } else if (method.equals("setSunMiLcdDigital")) {
            // Among void-style handlers, only this branch answers the caller, always with true
            // once the digital display call returns.
            setSunMiLcdDigital(call, result);
        } else {
            result.notImplemented();
        }
    }

    /**
     * 初始化 AI SDK
     */
    public void initAiSDK() {
        MLog.d(TAG, "initAiSDK 》》》");
        // 如果没有初始化，则初始化
        if (!isAiInited) {
            // Removing any pending message 1 before sending a fresh one leaves at most one queued,
            // so repeated calls before the flag is set do not pile up.
            if (myHandler != null) {
                myHandler.removeMessages(1);
                myHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * 称归零
     */
    protected void scaleClearZero() {
        // Plays the button sound before the scale command, the same order as in scaleTare.
        ButtonSoundManager.getInstance().play();
        ScaleManager.getInstance().zero();
    }

    /**
     * 称去皮
     */
    protected void scaleTare() {
        ButtonSoundManager.getInstance().play();
        ScaleManager.getInstance().tare();
    }

    private void isSupportDoubleScreen(MethodChannel.Result result) {
        result.success(AdScreenUtil.isSupportDoubleScreen(application));
    }

    private void checkPresentationPermission(MethodChannel.Result result) {
        result.success(AdScreenUtil.checkPresentationPermission(application));
    }

    /**
     * Returns whatever AppUtil.startSubScreenService reports to Flutter unchanged.
     */
    private void startSubScreenService(MethodChannel.Result result) {
        result.success(AppUtil.startSubScreenService(application, 2));
    }

    /**
     * The show, dismiss and stop sub-screen methods share the same broadcast pattern; only the
     * code differs, and they carry no data.
     */
    private void stopSubScreenService() {
        SubScreenMessage msg = new SubScreenMessage();
        msg.setCode(1004);
        Intent stopIntent = new Intent(TransformReceiver.ACTION_MESSAGE);
        wrapIntent(stopIntent);
        stopIntent.putExtra("data", new Gson().toJson(msg));
        application.sendBroadcast(stopIntent);
    }

    private void showSubScreen() {
        SubScreenMessage msg = new SubScreenMessage();
        msg.setCode(1001);
        Intent intent = new Intent(TransformReceiver.ACTION_MESSAGE);
        wrapIntent(intent);
        intent.putExtra("data", new Gson().toJson(msg));
        application.sendBroadcast(intent);
    }

    private void dismissSubScreen() {
        SubScreenMessage msg = new SubScreenMessage();
        msg.setCode(1002);
        Intent intent = new Intent(TransformReceiver.ACTION_MESSAGE);
        wrapIntent(intent);
        intent.putExtra("data", new Gson().toJson(msg));
        application.sendBroadcast(intent);
    }

    private void dispatchBusinessMessageToSubScreen(MethodCall call) {
        // Casts arguments to String, so a non-string payload from Dart throws ClassCastException
        // here before any broadcast.
        String arguments = (String) call.arguments;
        Log.d(TAG, "arguments = " + arguments);

        SubScreenMessage msg = new SubScreenMessage();
        msg.setCode(1003);
        msg.setData(arguments);
        Intent intent = new Intent(TransformReceiver.ACTION_MESSAGE);
        wrapIntent(intent);
        intent.putExtra("data", new Gson().toJson(msg));
        application.sendBroadcast(intent);
    }

    private void saveShowSubScreenStatus(MethodCall call) {
        Object arguments = call.arguments;

        // Non-Boolean or missing arguments are ignored silently, so neither the stored flag nor
        // the broadcast changes.
        if (arguments != null && arguments instanceof Boolean) {
            // Persists the choice so getShowSubScreenStatus can return it after a restart, then
            // broadcasts it so the running sub-screen picks it up at once.
            SpUtil.getInstance().put(SpUtil.showSubScreenUi, call.arguments);

            SubScreenMessage msg = new SubScreenMessage();
            msg.setCode(1005);
            msg.setData(arguments);
            Intent intent = new Intent(TransformReceiver.ACTION_MESSAGE);
            wrapIntent(intent);
            intent.putExtra("data", new Gson().toJson(msg));
            application.sendBroadcast(intent);
        }
    }

    private void getShowSubScreenStatus(MethodChannel.Result result) {
        // Defaults to true when nothing has been saved, so the sub-screen UI counts as shown until
        // Flutter saves false.
        result.success((boolean) SpUtil.getInstance().get(SpUtil.showSubScreenUi, true));
    }

    private void isSubScreenServiceRunning(MethodChannel.Result result) {
        // Checks by AdScreenService's class name, so this reports that service only, not any other
        // sub-screen component.
        boolean isServiceRunning = AppUtil.isServiceRunning(application, AdScreenService.class.getName());
        Log.d(TAG, "isServiceRunning = " + isServiceRunning);
        result.success(isServiceRunning);
    }

    /**
     * Unlike saveShowSubScreenStatus, this and the next two handlers forward any argument type,
     * including null, in the broadcast.
     */
    private void saveShopId(MethodCall call) {
        Object arguments = call.arguments;

        SubScreenMessage msg = new SubScreenMessage();
        msg.setCode(1006);
        msg.setData(arguments);

        Intent intent = new Intent(TransformReceiver.ACTION_MESSAGE);
        wrapIntent(intent);
        intent.putExtra("data", new Gson().toJson(msg));
        application.sendBroadcast(intent);
    }

    private void saveAccessToken(MethodCall call) {
        Object arguments = call.arguments;

        SubScreenMessage msg = new SubScreenMessage();
        msg.setCode(1007);
        msg.setData(arguments);

        Intent intent = new Intent(TransformReceiver.ACTION_MESSAGE);
        wrapIntent(intent);
        intent.putExtra("data", new Gson().toJson(msg));
        application.sendBroadcast(intent);
    }

    private void setSubScreenDirection(MethodCall call) {
        Object arguments = call.arguments;

        SubScreenMessage msg = new SubScreenMessage();
        msg.setCode(1008);
        msg.setData(arguments);

        Intent intent = new Intent(TransformReceiver.ACTION_MESSAGE);
        wrapIntent(intent);
        intent.putExtra("data", new Gson().toJson(msg));
        application.sendBroadcast(intent);
    }

    /**
     * Uses the application context so the speech manager does not hold an activity.
     */
    private void initTextToSpeechSdk() {
        VoiceSpeakManager.getInstance().initSdk(application.getApplicationContext());
    }

    private void startTextToSpeech(String message) {
        VoiceSpeakManager.getInstance().startSpeak(message);
    }

    /**
     * Expected to be called with true by the code that handles message 1, which stops further
     * initAiSDK posts.
     */
    public void setAiInited(boolean aiInited) {
        isAiInited = aiInited;
    }

    /**
     * 转发云推送的 DeviceToken 给 flutter 侧
     *
     * @param deviceToken 推送返回的 DeviceToken
     */
    public void sendUmengDeviceToken(String deviceToken) {
        push2Flutter("sendUmengDeviceToken", deviceToken);
    }

    /**
     * 推送消息给 flutter 侧
     *
     * @param message 推送的消息
     */
    public void sendUmengPushMessage(String message) {
        push2Flutter("sendUmengPushMessage", message);
    }

    private void getUmengPushDeviceToken(MethodChannel.Result result) {
        // Replies with the push registration id as the SDK reports it at this moment.
        result.success(PushAgent.getInstance(application).getRegistrationId());
    }

    private void setupUmengPushSetAlias(MethodCall call) {
        // The cast requires a String alias; the outcome is only logged, and Flutter gets no reply
        // for this call.
        PushAgent.getInstance(application).setAlias((String) call.arguments, UMENG_ALIAS_TYPE,
                (isSuccess, message) -> MLog.d(TAG, "setupUmengPushSetAlias ::: isSuccess = " + isSuccess + " message = " + message));
    }

    private void syncGoodsAndLearn(MethodCall call) {
        if (call.arguments != null) {
            try {
                // A non-string argument or malformed JSON throws, is caught below and only
                // printed, so nothing is sent to the AI service and Flutter is not told.
                String json = (String) call.arguments;
                AiGoodsBean aiGoodsBean = new Gson().fromJson(json, AiGoodsBean.class);
                AiService.getInstance().executeAiLearn(aiGoodsBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the handler so later initAiSDK calls post nothing, and resets the flag so a later
     * registerWith can start AI setup again.
     */
    public void onDestroy() {
        myHandler = null;
        isAiInited = false;
    }

    private void changeAppLanguage(MethodCall call) {
        Object arguments = call.arguments;
        MLog.d(TAG, "changeAppLanguage 》》》arguments = " + arguments);
        // Only String arguments are saved; anything else is logged and dropped.
        if (arguments != null && arguments instanceof String) {
            AppLanguageManager.saveAppLanguageSetting((String) arguments);
        }
    }

    private void setLanguagePack(MethodCall call) {
        Object arguments = call.arguments;
        MLog.d(TAG, "设置平台的语言包 》》》setLanguagePack 》》》languagePack = " + arguments);

        if (arguments != null && arguments instanceof String) {
            String strLanguagePack = (String) arguments;

            // The anonymous TypeToken keeps the generic Map<String, String> type at runtime for
            // Gson.
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            Map<String, String> languagePack = new Gson().fromJson(strLanguagePack, type);
            // An empty JSON object such as {} parses to an empty map and returns early, so the
            // pack is left as it was and the final log line is skipped.
            if (languagePack.isEmpty()) {
                return;
            }
            // Adds to the existing pack instead of replacing it; how duplicate keys are merged
            // depends on LanguagePack.add.
            LanguagePack.getInstance().add(languagePack);
        }

        // Logs the total pack size after the merge, not the number of entries received in this
        // call.
        MLog.d(TAG, "设置平台的语言包 》》》语言包更新完成 》》》语言包字段数量 = " + LanguagePack.getInstance().getLanguagePack().size());
    }

    /**
     * Passes the string argument to the digital display.
     */
    private void setSunMiLcdDigital(MethodCall call, MethodChannel.Result result) {
        String arguments = (String) call.arguments;
        SunMiPrintService.getInstance().showDigital(arguments);
        result.success(true);
    }
}
