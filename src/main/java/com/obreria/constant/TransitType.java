/*
 * Integer command codes carried in pass-through messages. The hundreds digit loosely groups them:
 * 1xx screen capture, 2xx program sync and listing, 5xx/8xx device settings, 3xx and 6xx
 * application control. Unknow is -1, so it never collides with any positive code.
 */
package com.obreria.constant;

public class TransitType {
    public static final int Unknow = -1;

    // 请求屏幕截图
    public static final int Screenshot = 101;
    /**
     * This shares the 10x screen-capture block with Screenshot.
     */
    public static final int ReadLEDText = 102;

    // 请求同步广告内容
    public static final int SynchronizeProgram = 201;
    // 启动紧急插播
    public static final int EmergencyProgram = 203;

    // 请求本地所有广告列表信息
    public static final int ListAllPrograms = 211;
    // 请求本地等待下载广告列表
    public static final int ListDownloadInfo = 212;
    // 请求本地正在播放的广告
    public static final int ListCurrentProgram = 213;

    /*------------------------------设备相关------------------------------*/
    // 请求获取系统音量
    public static final int GetVolume = 502;
    // 请求设置系统音量
    public static final int SetVolume = 501;
    // 请求控制屏幕的开启与关闭
    public static final int ControlDisplay = 8801;
    // 请求设置屏幕的开启\关闭时间
    public static final int SetDisplay = 801;


    // 请求重新启动设备
    public static final int Reboot = 406;
    // 请求查看设备信息
    public static final int PlayerInfo = 409;

    /**
     * ApiV1 codes start at 10001, above every other code here.
     */
    public static final int ApiV1Replay = 10001;
    public static final int ApiV1Select = 10002;


    /*------------------------------配置相关------------------------------*/
    // 请求更新本地播放列表
    public static final int Update = 601;
    // 请求重新启动应用程序
    public static final int Reset = 307;
    // 请求关闭应用程序
    public static final int Exit = 306;
    // 请求使用新广告列表播放
    public static final int Play = 304;
    /**
     * Pause and Stop share the 30x block with Play, Exit and Reset, which covers 303 through 307.
     */
    public static final int Pause = 305;
    public static final int Stop = 303;
    // 请求关闭设备
    public static final int Shutdown = 407;

}
