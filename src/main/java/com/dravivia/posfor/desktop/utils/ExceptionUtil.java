/*
 * Turns a Throwable's full stack trace into text and writes it to the error log through MLog,
 * between two marker lines and after an optional prefix line. The output appears only while MLog
 * printing is enabled. A null throwable logs nothing, and if formatting fails a placeholder
 * message is logged instead of the trace.
 */
package com.dravivia.posfor.desktop.utils;

import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {

    private static final String TAG = "ExceptionUtil";

    /**
     * 将异常的完整堆栈信息转换成String
     * @param throwable 异常对象
     */
    public static String getStackTraceMessage(Throwable throwable){
        if (throwable == null){
            return null;
        }

        try {
            StringWriter strWriter = new StringWriter();
            // The PrintWriter writes into an in-memory StringWriter, so the buffer holds the
            // complete trace once printStackTrace returns.
            PrintWriter printWriter = new PrintWriter(strWriter, true);
            throwable.printStackTrace(printWriter);
            return strWriter.getBuffer().toString();
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 打印异常完整堆栈信息
     */
    public static void printExceptionMessage(Throwable throwable){
        printExceptionMessage(null, throwable);
    }

    /**
     * 打印异常完整堆栈信息
     */
    public static void printExceptionMessage(String prefixMessage, Throwable throwable){
        if (throwable == null){
            return;
        }

        try {
            if (StringUtil.isNotEmpty(prefixMessage)){
                MLog.e(TAG, prefixMessage);
            }
            String exceptionMessage = getStackTraceMessage(throwable);
            // getStackTraceMessage returns null when formatting fails, so a fixed placeholder is
            // logged instead of an empty line.
            if(TextUtils.isEmpty(exceptionMessage)) exceptionMessage = "getStackTraceMessage is exception";
            MLog.e(TAG, "异常堆栈信息=========================================》");
            MLog.e(TAG, exceptionMessage);
            MLog.e(TAG, "异常堆栈信息=========================================》");
        } catch (Exception e){
            e.printStackTrace();
        }

    }

}
