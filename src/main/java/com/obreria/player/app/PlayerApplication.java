package com.obreria.player.app;

import android.app.Application;

/**
 * 播放器应用程序，用于安装崩溃捕获
 */
public class PlayerApplication extends Application {
	
	/**
	 * 应用程序创建时执行
	 */
    @Override
    public void onCreate() {
    	super.onCreate();
    	
    	// Installed once per process, so an uncaught exception on any thread is reported.
    	CrashReporter.install(getApplicationContext());
    }
    
    /**
     * 应用程序关闭时执行
     */
    @Override
    public void onTerminate() {
    	CrashReporter.uninstall();
    	super.onTerminate();
    }
}
