/*
 * Static device checks: one detects an emulator by matching the lowercased build model, the other
 * reports a device clock set earlier than a fixed date.
 */
package com.obreria.common.android;

import java.util.Date;

/**
 * Android帮助类
 */
public class AndroidHelper {
    /**
     * 返回是否是模拟器
     */
    public static boolean isEmulator() {
        return android.os.Build.MODEL.toLowerCase().equals("sdk");
    }

    public static boolean wrongTime() {
        // 2015年6月18日
        return new Date().before(new Date(115, 5, 18));
    }
}
