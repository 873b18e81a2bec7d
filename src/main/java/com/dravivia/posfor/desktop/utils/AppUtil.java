/*
 * Wraps ActivityManager queries about the current process and running services, and starts
 * AdScreenService and then polls until it appears. startSubScreenService blocks the calling
 * thread: it sleeps 100 ms per attempt and checks isServiceRunning with the service's fully
 * qualified class name until the service is found or the attempt limit is reached.
 */
package com.dravivia.posfor.desktop.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.dravivia.posfor.desktop.service.AdScreenService;

import java.util.List;

public class AppUtil {

    /**
     * 获取当前应用的进程名
     * @param context 上下文对象
     * @return 返回进程名
     */
    public static String getAppProcessName(Context context) {
        // 当前应用pid
        int pid = android.os.Process.myPid();

        // 任务管理类
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // 遍历所有应用
        List<ActivityManager.RunningAppProcessInfo> infos = manager
                .getRunningAppProcesses();
        // Entries are matched by pid, and null is returned when none matches.
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.pid == pid)// 得到当前应用
            {
                return info.processName;// 返回进程名
            }
        }
        return null;
    }

    /**
     * 检查某个服务是否启动运行
     *
     * @param serviceName 是包名+服务的类名
     * @return true代表正在运行，false代表服务没有正在运行
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 200 running services are examined, so a service beyond that count is
        // reported as not running.
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(200);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName();
            // Only the class name is compared, so serviceName must be fully qualified, as with
            // AdScreenService.class.getName().
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    /**
     * 启动副屏客显业务服务
     * @param timeoutSeconds 最大等待秒数
     * @return 服务是否已运行
     */
    public static boolean startSubScreenService(Context mContext, int timeoutSeconds){
        //启动副屏展示服务
        AdScreenService.start(mContext);
        boolean isServiceRunning = false;
        int attempts = 0;
        while (!isServiceRunning) {
            //检查副屏展示服务是否启动
            isServiceRunning = isServiceRunning(mContext, AdScreenService.class.getName());
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // 限制指定的最大尝试秒数
            ++attempts;
            // Each attempt takes at least 100 ms, so timeoutSeconds 3 allows 30 attempts. A
            // timeout of zero or less still makes one check, because the limit is tested only
            // after the first attempt.
            if (attempts >= timeoutSeconds * 10){
                break;
            }
        }
        return isServiceRunning;
    }

}
