/*
 * Integer message type codes. Values 0 to 7 are result statuses. Request and response pairs use
 * consecutive numbers, with the response one above its request, for example 101/102 and 1301/1302.
 */
package com.obreria.constant;

public class MessageType {
    public static final int Unknow = 0;
    public static final int Completed = 1;
    public static final int TooLong = 2;
    public static final int RemoteError = 3;
    public static final int TargetUnavilable = 4;
    public static final int Transitted = 5;
    public static final int NonExisted = 6;
    public static final int CanNotResolve = 7;

    // 获取服务器时间
    public static final int RequestTime = 101;
    public static final int ResponseTime = 102;
    // 透传信息
    public static final int RequestTransit = 301;
    public static final int ResponseTransit = 302;
    // 测试
    public static final int Test = 201;
    // 申请Token
    public static final int RequestToken = 1301;
    public static final int ResponseToken = 1302;

    /**
     * RequestFetch stands alone, with no paired response code in this class.
     */
    public static final int RequestFetch = 501;

    /**
     * This follows the same pairing: 701 is the request and 702 the response.
     */
    public static final int RequestWebServerInformation = 701;
    public static final int ResponseWebServerInformation = 702;

}
