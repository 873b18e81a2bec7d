/*
 * Builds a settings panel for recognition and weighing. It shows whether the scale is connected,
 * toggles the AI section, selects a recognition speed, and configures the scale's brand, device
 * address and baud rate. Choices are persisted through SharedCacheUtil or SpUtil. Scale changes
 * trigger an address scan and a reconnect, both run through TaskRunner.async, with UI work posted
 * back through MainHandler. The scale callbacks rely on pdcvScaleAddress and layoutScaleBaudRate
 * being assigned during initialization, before any user selection can fire.
 */
package com.dravivia.posfor.desktop.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.CollectionUtils;
import com.suke.widget.SwitchButton;
import com.dravivia.ai.sdk.client.DraviviaAiSDK;
import com.dravivia.ai.sdk.client.commons.enums.AiSettingType;
import com.dravivia.posfor.desktop.AiService;
import com.dravivia.posfor.desktop.FlutterMethodChannel;
import com.dravivia.posfor.desktop.R;
import com.dravivia.posfor.desktop.aclas.OnConnectStatusListener;
import com.dravivia.posfor.desktop.aclas.ScaleManager;
import com.dravivia.posfor.desktop.common.thread.MainHandler;
import com.dravivia.posfor.desktop.common.TaskRunner;
import com.dravivia.posfor.desktop.domain.enums.WeightScaleBrand;
import com.dravivia.posfor.desktop.ui.activity.CameraSettingActivity;
import com.dravivia.posfor.desktop.utils.AppLanguageManager;
import com.dravivia.posfor.desktop.utils.ButtonSoundManager;
import com.dravivia.posfor.desktop.utils.MLog;
import com.dravivia.posfor.desktop.utils.SafeUtil;
import com.dravivia.posfor.desktop.utils.SharedCacheUtil;
import com.dravivia.posfor.desktop.utils.SpUtil;
import com.dravivia.posfor.desktop.utils.StringUtil;
import com.dravivia.posfor.desktop.utils.ToastMan;

import java.util.ArrayList;
import java.util.List;

public class RecWeightSettingView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = RecWeightSettingView.class.getSimpleName();
    private Context                mContext;
    private Resources              mRes;
    private TextView tv_electronic_status;
    private LinearLayout ai_set_line;
    private LinearLayout jichushezhi;
    private LinearLayout ai_learn_ll;
    private LinearLayout ai_fix_error;
    private SwitchButton      aiSwitchButton;
    private View btnRecSpeedStable;
    private View btnRecSpeedFast;
    private View btnRecSpeedTopSpeed;
    private View layoutScaleBaudRate;
    /**
     * Kept as a field because both the brand callback and findDeviceAddress rewrite its text and
     * items after initialization.
     */
    private PullDownCheckView pdcvScaleAddress;

    public RecWeightSettingView(Context context) {
        this(context, null);
    }

    public RecWeightSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecWeightSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // Runs before mRes is read and the layout is inflated, so any locale change it makes
        // applies to both.
        AppLanguageManager.switchLanguage(mContext, AppLanguageManager.getAppSettingLanguage());
        mRes = mContext.getResources();
        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout's children here, which is what lets
        // the findViewById calls below find them.
        LayoutInflater.from(mContext).inflate(R.layout.fragment_setting_rec_weight, this);
        tv_electronic_status = findViewById(R.id.tv_electronic_status);
        ai_set_line = findViewById(R.id.ai_set_line);
        // Reads ScaleManager's state once at startup. Afterwards the label is refreshed only from
        // the connect listener in switchScaleConnect.
        updateScaleConnectStatus();
        aiSwitchButton = findViewById(R.id.swicthAiSelf);
        jichushezhi = findViewById(R.id.jichushezhi);
        ai_learn_ll = findViewById(R.id.ai_learn_ll);
        ai_fix_error = findViewById(R.id.ai_fix_error);
        View btnCameraSetting = findViewById(R.id.btnCameraSetting);
        jichushezhi.setOnClickListener(this);
        ai_learn_ll.setOnClickListener(this);
        ai_fix_error.setOnClickListener(this);
        btnCameraSetting.setOnClickListener(this);
        // aiSwitch needs aiSwitchButton and ai_set_line, which are looked up above, so it must
        // stay after those lookups.
        aiSwitch();
        initRecSpeed();
        initWeightScaleSetting();
    }

    private void updateScaleConnectStatus() {
        if (ScaleManager.getInstance().isConnectSuccess()) {
            tv_electronic_status.setText(R.string.electronic_conected);

        } else {
            tv_electronic_status.setText(R.string.electronic_not_conected);
        }
    }

    private void initWeightScaleSetting() {
        layoutScaleBaudRate = findViewById(R.id.layoutScaleBaudRate);
        WeightScaleBrand scaleBrand = SharedCacheUtil.getInstance().getScaleBrand();
        // INVISIBLE keeps the baud-rate row's space in the layout, unlike GONE. The DING_JIAN_USB
        // brand hides the row; every other brand shows it.
        layoutScaleBaudRate.setVisibility(scaleBrand == WeightScaleBrand.DING_JIAN_USB ? INVISIBLE : VISIBLE);

        PullDownCheckView pdcvScaleBrand = findViewById(R.id.pdcvScaleBrand);
        WeightScaleBrand[] brands = WeightScaleBrand.values();
        // Each item's id is the enum's index and its name is the localized description. The
        // selection callback maps the id back to a brand by that index.
        long[] ids = new long[brands.length];
        String[] names = new String[brands.length];
        for (int i = 0, length = brands.length; i < length; i++) {
            ids[i] = brands[i].index;
            names[i] = brands[i].getDescriptionWithINTL(mContext);
        }
        pdcvScaleBrand.setCheckItemDatas(ids, names);
        pdcvScaleBrand.setContentDefaultText(scaleBrand.getDescriptionWithINTL(mContext));
        pdcvScaleBrand.setSelectedTextColor(Color.parseColor("#454A4E"));
        pdcvScaleBrand.setContentDefaultTextColor(Color.parseColor("#454A4E"));
        pdcvScaleBrand.onReset();
        pdcvScaleBrand.setOnSelectCallback(new PullDownCheckView.OnSelectCallback() {
            @Override
            public void onSelected(PullDownCheckView.CheckViewModel model) {
                MLog.d(TAG, "选择电子秤品牌 ::: " + model);
                WeightScaleBrand brand = null;
                for (WeightScaleBrand scaleBrand : WeightScaleBrand.values()) {
                    // Linear search comparing the model id's int value with each brand's index;
                    // the first match wins. If nothing matches, brand stays null and the callback
                    // returns without changes.
                    if (model.getId().intValue() == scaleBrand.index) {
                        brand = scaleBrand;
                        break;
                    }
                }
                MLog.d(TAG, "选择电子秤品牌 ::: brand = " + brand);
                if (brand == null) {
                    return;
                }
                // Re-selecting the brand already saved does nothing, so it causes no rescan and no
                // reconnect.
                if (SharedCacheUtil.getInstance().getScaleBrand() == brand) {
                    return;
                }
                layoutScaleBaudRate.setVisibility(brand == WeightScaleBrand.DING_JIAN_USB ? INVISIBLE : VISIBLE);
                SharedCacheUtil.getInstance().saveScaleBrand(brand);
                // Clearing the saved path means the switchScaleConnect call below finds an empty
                // path, closes the scale and stops. The user must then pick an address from the
                // new scan before any connection is attempted.
                SharedCacheUtil.getInstance().saveScaleDevicePath("");
                pdcvScaleAddress.setContentText("");
                findDeviceAddress();
                switchScaleConnect();
            }
        });


        String scaleDevicePath = SharedCacheUtil.getInstance().getScaleDevicePath();
        pdcvScaleAddress = findViewById(R.id.pdcvScaleAddress);
        pdcvScaleAddress.setContentDefaultText(SafeUtil.toString(scaleDevicePath));
        pdcvScaleAddress.setSelectedTextColor(Color.parseColor("#454A4E"));
        pdcvScaleAddress.setContentDefaultTextColor(Color.parseColor("#454A4E"));
        pdcvScaleAddress.onReset();
        pdcvScaleAddress.setOnSelectCallback(new PullDownCheckView.OnSelectCallback() {
            @Override
            public void onSelected(PullDownCheckView.CheckViewModel model) {
                // The item name is the address itself. findDeviceAddress gives every address item
                // id 0, so the id cannot identify the choice.
                SharedCacheUtil.getInstance().saveScaleDevicePath(model.getItemName());
                switchScaleConnect();
            }
        });
        // The initial scan fills the address items for the brand saved at startup.
        findDeviceAddress();


        long scaleDeviceBaudrate = SharedCacheUtil.getInstance().getScaleDeviceBaudrate();
        PullDownCheckView pdcvScaleBaudrate = findViewById(R.id.pdcvScaleBaudrate);
        // Ids equal the baud rates, so the callback can save the id directly. The largest value,
        // 115200, fits easily in an int.
        pdcvScaleBaudrate.setCheckItemDatas(new long[]{9600, 19200, 38400, 115200}, new String[]{"9600", "19200", "38400", "115200"});
        // -1 marks that no baud rate has been saved, and it is shown as empty text.
        pdcvScaleBaudrate.setContentDefaultText(scaleDeviceBaudrate == -1 ? "" : String.valueOf(scaleDeviceBaudrate));
        pdcvScaleBaudrate.setSelectedTextColor(Color.parseColor("#454A4E"));
        pdcvScaleBaudrate.setContentDefaultTextColor(Color.parseColor("#454A4E"));
        pdcvScaleBaudrate.onReset();
        pdcvScaleBaudrate.setOnSelectCallback(new PullDownCheckView.OnSelectCallback() {
            @Override
            public void onSelected(PullDownCheckView.CheckViewModel model) {
                SharedCacheUtil.getInstance().saveScaleDeviceBaudrate(model.getId().intValue());
                switchScaleConnect();
            }
        });
    }

    private void aiSwitch() {
        // Defaults to true when nothing is saved, so the AI section is visible on first run.
        boolean aiSwitchState = SpUtil.getInstance().getBool(SpUtil.aiSwitchFlag, true);
        aiSwitchButton.setChecked(aiSwitchState);
        ai_set_line.setVisibility(aiSwitchState ? View.VISIBLE : View.GONE);
        aiSwitchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                ButtonSoundManager.getInstance().play();
                ai_set_line.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                SpUtil.getInstance().put(SpUtil.aiSwitchFlag, isChecked);
                // Sends the new state to the Flutter side as the string "true" or "false" under
                // the key "AiSwitchFlag".
                FlutterMethodChannel.getInstance().push2Flutter("AiSwitchFlag", String.valueOf(isChecked));
            }
        });
    }

    private void initRecSpeed() {
        btnRecSpeedStable = findViewById(R.id.btnRecSpeedStable);
        btnRecSpeedFast = findViewById(R.id.btnRecSpeedFast);
        btnRecSpeedTopSpeed = findViewById(R.id.btnRecSpeedTopSpeed);
        btnRecSpeedStable.setOnClickListener(this);
        btnRecSpeedFast.setOnClickListener(this);
        btnRecSpeedTopSpeed.setOnClickListener(this);
        // Passing null loads the saved mode instead of choosing one, so the buttons reflect
        // persisted state.
        updateRecSpeedStatus(null);
    }

    /**
     * Holds the last scan's addresses; findDeviceAddress clears and refills it.
     */
    private List<String> deviceAddressList = new ArrayList<>();

    /**
     * This scans on a pool thread for the currently saved brand, then rebuilds the address
     * drop-down on the UI thread. An empty or null result leaves the drop-down with no items.
     * deviceAddressList is only touched on the UI thread, so scans that overlap can't mix their
     * addresses, and the result of a scan for a brand no longer saved is dropped.
     */
    private void findDeviceAddress() {
        MLog.d(TAG, "查询串口设备地址 》》》");
        TaskRunner.async(() -> {
            WeightScaleBrand brand = SharedCacheUtil.getInstance().getScaleBrand();
            List<String> deviceList = ScaleManager.getInstance().findDeviceList(brand);
            MainHandler.runOnUiThread(() -> {
                if (brand != SharedCacheUtil.getInstance().getScaleBrand()) {
                    return;
                }
                deviceAddressList.clear();
                if (CollectionUtils.isNotEmpty(deviceList)) {
                    deviceAddressList.addAll(deviceList);
                    for (String device : deviceAddressList) {
                        MLog.d(TAG, "device ::: " + device);
                    }
                }
                List<PullDownCheckView.CheckViewModel> datas = new ArrayList<>();
                if (CollectionUtils.isNotEmpty(deviceAddressList)) {
                    for (String deviceAddress : deviceAddressList) {
                        datas.add(new PullDownCheckView.CheckViewModel(0, deviceAddress));
                    }
                } else {
                    MLog.d(TAG, "关闭连接");
                }
                pdcvScaleAddress.setCheckItemDatas(datas);
            });
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jichushezhi://基础设置
                // Only the basic-settings entry checks SDK initialization first; the learn and
                // fix-error entries call openAiSetting directly.
                if (!checkAiSdkInitSuccess()) {
                    return;
                }
                DraviviaAiSDK.getInstance().openAiSetting(AiSettingType.SETTING, null);
                break;
            case R.id.ai_learn_ll://智能学习设置
                DraviviaAiSDK.getInstance().openAiSetting(AiSettingType.LEARN, null);
                break;
            case R.id.ai_fix_error://纠错
                DraviviaAiSDK.getInstance().openAiSetting(AiSettingType.FIX_ERROR, null);
                break;
            case R.id.btnCameraSetting:
                Intent cameraSettingIntent = new Intent(mContext, CameraSettingActivity.class);
                mContext.startActivity(cameraSettingIntent);
                break;
            case R.id.btnRecSpeedStable:
                ButtonSoundManager.getInstance().play();
                // Mode numbers 1, 2 and 3 are the ones updateRecSpeedStatus compares against to
                // highlight stable, fast and top speed.
                updateRecSpeedStatus(1);
                break;
            case R.id.btnRecSpeedFast:
                ButtonSoundManager.getInstance().play();
                updateRecSpeedStatus(2);
                break;
            case R.id.btnRecSpeedTopSpeed:
                ButtonSoundManager.getInstance().play();
                updateRecSpeedStatus(3);
                break;
        }
    }

    /**
     * When the SDK is not ready, it shows a wait message, asks the Flutter channel to initialize
     * the SDK, and returns false. The user must tap again once initialization finishes.
     */
    private boolean checkAiSdkInitSuccess() {
        if (AiService.getInstance().isAiSdkInitSuccess.get()) {
            return true;
        }

        ToastMan.show(mRes.getString(R.string.ai_rec_sdk_init_and_wait));
        FlutterMethodChannel.getInstance().initAiSDK();
        return false;
    }

    /**
     * A null argument means the saved mode is used. A mode outside 1 to 3 leaves all three buttons
     * unselected. The mode is saved on every call, including the initial one with null.
     */
    private void updateRecSpeedStatus(Integer speedMode) {
        if (speedMode == null) {
            speedMode = SharedCacheUtil.getInstance().getRecSpeedMode();
        }
        btnRecSpeedStable.setSelected(speedMode == 1);
        btnRecSpeedFast.setSelected(speedMode == 2);
        btnRecSpeedTopSpeed.setSelected(speedMode == 3);
        SharedCacheUtil.getInstance().saveRecSpeedMode(speedMode);
    }

    /**
     * Always closes the current connection first, on a pool thread. If no device path is saved,
     * the scale stays closed. Otherwise the method waits one second, then reconnects; an interrupt
     * during the wait is only printed and the reconnect still proceeds.
     */
    private void switchScaleConnect() {
        TaskRunner.async(() -> {
            MLog.e(TAG, "关闭电子秤连接");
            ScaleManager.getInstance().closeScale();

            if (StringUtil.isEmpty(SharedCacheUtil.getInstance().getScaleDevicePath())) {
                MLog.e(TAG, "电子秤设备地址为空，不做连接设备操作");
                return;
            }

            ToastMan.show("正在连接...");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            MLog.d(TAG, "重新连接电子秤");

            // The listener removes itself on its first onConnected or onError, so each attempt
            // reports once and listeners do not pile up across repeated switches. Disconnect
            // events are ignored.
            OnConnectStatusListener onConnectStatusListener = new OnConnectStatusListener() {
                @Override
                public void onError(int code, String message) {
                    ScaleManager.getInstance().removeConnectStatusListener(this);
                    // The toast and status label are updated through MainHandler because they
                    // touch views.
                    MainHandler.runOnUiThread(() -> {
                        ToastMan.show("电子秤连接失败", true);
                        updateScaleConnectStatus();
                    });

                }

                @Override
                public void onDisConnected() {
                }

                @Override
                public void onConnected() {
                    ScaleManager.getInstance().removeConnectStatusListener(this);
                    MainHandler.runOnUiThread(() -> {
                        ToastMan.show("电子秤连接成功", true);
                        updateScaleConnectStatus();
                    });
                }
            };
            // The listener is registered before switchScale is called, so a result reported during
            // that call is not missed.
            ScaleManager.getInstance().addConnectStatusListener(onConnectStatusListener);
            ScaleManager.getInstance().switchScale();
        });
    }
}
