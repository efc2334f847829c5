/*
 * String tags for notification kinds. Unknow holds the fallback value "unknow", spelled exactly as
 * written.
 */
package com.obreria.constant;

public class NotifyType {
    public static final String Broadcast = "broadcast";
    public static final String MessageArrived = "messagearrived";
    public static final String ReplyMessageArrived = "replymessagearrived";
    public static final String Beat = "beat";
    public static final String OK = "ok";
    public static final String Unknow = "unknow";
}
