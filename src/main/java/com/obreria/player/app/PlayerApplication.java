/*
 * At startup, hands the application context to the shared PlayerContext (service 1) and installs
 * the crash reporter. onTerminate removes the reporter again.
 */
package com.obreria.player.app;

import android.app.Application;

import com.obreria.player.data.PlayerContext;
import com.obreria.player.runtime.ServiceLocator;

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
    	((PlayerContext) ServiceLocator.getService(1)).setContext(getApplicationContext());
    	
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
