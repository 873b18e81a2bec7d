/*
 * Connects to a scale through the shared PosManager and turns its status and data callbacks into
 * listener events. init must run before openScale, because it creates the ScaleBean and fetches
 * the PosManager instance. The constructor starts a dedicated HandlerThread whose handler is used
 * only to run this object as a five-second connect timeout. Status and data callbacks are handled
 * directly on the thread that delivers them; a connect status cancels the timeout. Weight frames
 * are scaled by the bean's decimal count and sent to the listener, while overload frames are only
 * logged.
 */
package com.dravivia.posfor.desktop.aclas;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.rt.printerlibrary.bean.ScaleBean;
import com.rt.printerlibrary.cmd.ScaleCmd;
import com.rt.printerlibrary.connect.PosInterface;
import com.rt.printerlibrary.connect.SerialPortInterface;
import com.rt.printerlibrary.utils.ScaleUtils;
import com.dravivia.posfor.desktop.aclas.rongda.PosManager;
import com.dravivia.posfor.desktop.aclas.rongda.RdConstant;
import com.dravivia.posfor.desktop.aclas.rongda.RdPosListener;
import com.dravivia.posfor.desktop.utils.MLog;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class RongDaScale extends BaseScale implements Handler.Callback, Runnable, RdPosListener {

    private static final String TAG = RongDaScale.class.getSimpleName();
    private final AtomicBoolean connectStatus = new AtomicBoolean(false);
    private PosManager posManager;
    private ScaleBean scaleBean;

    /**
     * Created and started per instance in the constructor; closeScale quits it, so this object's
     * timeout cannot be posted again after that.
     */
    private final HandlerThread thread = new HandlerThread("rd_timer");
    private final Handler handler;

    public RongDaScale() {
        thread.start();
        handler = new Handler(thread.getLooper(), this);
    }

    @Override
    public void init() {
        scaleBean = new ScaleBean();
        posManager = PosManager.getInstance();
    }

    @Override
    public void openScale() {
        // The listener is registered before connecting, so the connect status callback is not
        // missed; the timeout is then armed for five seconds.
        posManager.addPosListener(this);
        posManager.connectScalePos(devicePath, baudrate);
        handler.postDelayed(this, 5000);
    }

    @Override
    public void closeScale() {
        // quitSafely drops delayed messages that are not yet due, so closing within five seconds
        // also cancels the pending timeout.
        thread.quitSafely();
        posManager.removePosListener(this);
        posManager.disconnectScale();
    }

    @Override
    public void zero() {
        byte[] zeroCmd = new ScaleCmd().getZeroCmd();
        posManager.sendMsgToScale(zeroCmd);
    }

    @Override
    public void tarePre(String preTare) {
    }

    @Override
    public void tare() {
        byte[] tareCmd = new ScaleCmd().getTareCmd();
        posManager.sendMsgToScale(tareCmd);
    }

    @Override
    public boolean isConnectSuccess() {
        // Reports PosManager's own connection state rather than connectStatus.
        return posManager.isScaleConnect();
    }

    @Override
    public void posStatusCallback(PosInterface posInterface, int status) {
        handlePosStatus(posInterface, status);
    }

    @Override
    public void posMsgCallback(PosInterface posInterface, byte[] bytes) {
        handlePosMsg(posInterface, bytes);
    }

    private void handlePosStatus(PosInterface posInterface, int status) {
        Message handleMessage = Message.obtain();
        // A status code other than 1 or 0, or a non-serial interface, leaves what unset, so the
        // message reaches handlePos with the default what value.
        handleMessage.obj = posInterface.getConfigObject().toString();
        if (status == 1) {
            if (posInterface instanceof SerialPortInterface) {
                handleMessage.what = RdConstant.STATUS_SCALE_CONNECT;
            }
        } else if (status == 0) {
            if (posInterface instanceof SerialPortInterface) {
                handleMessage.what = RdConstant.STATUS_SCALE_DISCONNECT;
            }
        }
        handlePos(handleMessage);
    }

    private void handlePosMsg(PosInterface posInterface, byte[] bytes) {
        scaleBean.InitScaleBean();
        // An 11-byte frame is treated as a version reply; it is logged with a timestamp and
        // produces no weight event.
        if (bytes.length == 11) {
            String scaleVersion = ScaleUtils.getInstance().parseVersion(bytes);
            String time = new SimpleDateFormat("HH:mm:ss:SSS", Locale.getDefault())
                    .format(new Date(System.currentTimeMillis()));
            MLog.d(TAG,"time:" + time + " scaleVersion=" + scaleVersion);
            return;
        } else {
            scaleBean = ScaleUtils.getInstance().parseWeight(bytes);
        }
        Message handleMessage = Message.obtain();
        handleMessage.what = RdConstant.MSG_SCALE_PARSE;
        handlePos(handleMessage);
    }

    /**
     * Called synchronously rather than through handler, so listeners run on the thread that
     * delivered the PosManager callback.
     */
    private void handlePos(Message message) {
        switch (message.what) {
            case RdConstant.STATUS_SCALE_CONNECT:
                MLog.d(TAG, "connected");
                // Removing this Runnable cancels the pending connect timeout.
                handler.removeCallbacks(this);
                connectStatus.set(true);
                if (onConnectStatusListener != null) {
                    onConnectStatusListener.onConnected();
                }
                break;
            case RdConstant.STATUS_SCALE_DISCONNECT:
                MLog.d(TAG, "disconnected");
                connectStatus.set(false);
                if (onConnectStatusListener != null) {
                    onConnectStatusListener.onDisConnected();
                }
                break;
            case RdConstant.MSG_SCALE_PARSE:
                boolean stable = scaleBean.getStableSign() == 1;
                int divisor = 10;
                // The divisor is 10 raised to the decimal count. For example, 3 decimals give
                // 1000, so a raw weight of 1250 becomes 1.25 and is formatted as "1.250". With a
                // count of 0 or less the loop does not run and the divisor stays 10.
                for (int i = 1; i < scaleBean.getDotNumbers(); i++) {
                    divisor *= 10;
                }
                float wValue = scaleBean.getWeight() * 1.0f / divisor;
                // Overloaded readings are only logged, and the listener hears nothing for them.
                if (scaleBean.getOverLoad() == 1) {
                    MLog.d(TAG, "- - OverLoad - -");
                } else {
                    // The sign comes from isPlus. The decimal separator is always '.', whatever the
                    // default locale, since the text is parsed as a number.
                    String valueStr = (scaleBean.isPlus()? "" : "-") + String.format(Locale.US, "%." + scaleBean.getDotNumbers() + "f", wValue);
                    if (onWeightInfoListener != null) {
                        onWeightInfoListener.onWeightInfoChanged(stable, valueStr);
                    }
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Returning true consumes every message; the handler is only used to run the timeout
        // Runnable.
        return true;
    }

    @Override
    public void run() {
        MLog.d(TAG, "connecting time out");
        if (onConnectStatusListener != null) {
            onConnectStatusListener.onError(0, "电子秤连接失败");
        }
    }
}
