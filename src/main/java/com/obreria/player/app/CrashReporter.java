/*
 * Installs a process-wide uncaught-exception handler. When a thread dies with a throwable, it
 * stops the player service, writes a text report under the settings data directory, and kills the
 * process. The report holds the package version, the android.os.Build fields and the stack traces.
 * install and uninstall share one static instance under the class lock. install must run with a
 * Context before any crash, because the handler uses that Context. The handler that was the
 * default before install is kept so that uninstall can put it back.
 */
package com.obreria.player.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.obreria.player.data.PlayerSettings;
import com.obreria.player.runtime.ServiceLocator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

	private static final String TAG = CrashReporter.class.getSimpleName();
	/**
	 * This is restored by uninstall. It is called only when the throwable passed in is null,
	 * because a non-null throwable is always handled here.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;
	private static CrashReporter instance;

	private CrashReporter() {
	}

	public synchronized static void uninstall() {
		if (instance != null) {
			CrashReporter reporter = CrashReporter.instance;
			Thread.setDefaultUncaughtExceptionHandler(reporter.defaultHandler);
			reporter.context = null;
			CrashReporter.instance = null;
		}
	}

	public synchronized static void install(final Context context) {
		// A second install is ignored, so the first Context and the first saved handler are kept.
		if (CrashReporter.instance == null) {
			CrashReporter.instance = new CrashReporter();
			CrashReporter.instance.context = context;
			CrashReporter.instance.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(CrashReporter.instance);
		}
	}

	private static String saveCrashReport(final Throwable throwable,
			final Map<String, String> deviceInfo) {
		String fileName = null;

		// The report starts with one key=value line per device-info entry, in HashMap order, so
		// the key order can change between reports. The stack traces follow.
		final StringBuffer buffer = new StringBuffer();
		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			buffer.append(entry.getKey() + "=" + entry.getValue() + "\n");
		}

		final StringWriter result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		throwable.printStackTrace(printWriter);

		// printStackTrace already prints the Caused by chain, so each cause appears a second time
		// here as its own full trace.
		Throwable cause = throwable.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}

		printWriter.close();
		final String stacktrace = result.toString();

		Log.i(TAG, "throwable:" + stacktrace);
		buffer.append(stacktrace);

		try {
			final String time = new SimpleDateFormat("yyyyMMddHHmmss",
					Locale.getDefault()).format(new Date());
			// The name is debug-, then the 14-digit yyyyMMddHHmmss local time, then Crash.txt. Two
			// crashes in the same second share a name, and FileOutputStream overwrites the earlier
			// file.
			fileName = "debug" + "-" + time + "Crash" + ".txt";
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				String path = getCrashDirectory();
				// No report is written when the data directory is null, empty or exactly
				// "/obreria_player".
				if (path != null && !path.equals("") && !path.equals("/obreria_player")) {
					path = path + "/debug/Crash/";
					File dir = new File(path);
					if (!dir.exists()) {
						dir.mkdirs();
					}

					FileOutputStream fos = new FileOutputStream(path + fileName);
					try {
						fos.write(buffer.toString().getBytes());
					} finally {
						fos.close();
					}
				}
			}

			// The name is returned even when storage is not mounted or the directory was rejected
			// and nothing was written.
			return fileName;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "an error occured while writing file...", e);
		}

		return null;
	}

	private static String getCrashDirectory() {
		try {
			// Service 2 is PlayerSettings in ServiceLocator. Any exception here, such as a failed
			// cast, gives null, and then no report is written.
			PlayerSettings settings = (PlayerSettings) ServiceLocator.getService(2);
			if (settings != null) {
				return settings.getDataDir();
			}			
		} catch(Exception e) {
			// no data directory available
		}
				
		return null;
	}
	
	private Map<String, String> collectDeviceInfo() {
		final Map<String, String> infos = new HashMap<String, String>();
		try {
			final PackageManager pm = this.context.getPackageManager();
			final PackageInfo pi = pm.getPackageInfo(
					this.context.getPackageName(), PackageManager.GET_ACTIVITIES);

			if (pi != null) {
				final String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				final String versionCode = pi.versionCode + "";
				infos.put("versionName", versionName);
				infos.put("versionCode", versionCode);
			}
		} catch (final PackageManager.NameNotFoundException e) {
			Log.e(TAG, "an error occured when collect package info", e);
		}
		// Reads every declared field of Build by reflection with a null receiver. A field whose
		// value is null, or that cannot be read statically, throws; that field is logged and
		// skipped.
		final Field[] fields = Build.class.getDeclaredFields();
		for (final Field field : fields) {
			try {
				field.setAccessible(true);
				infos.put(field.getName(), field.get(null).toString());
				Log.d(TAG, field.getName() + " : " + field.get(null));
			} catch (final Exception e) {
				Log.e(TAG, "an error occured when collect crash info", e);
			}
		}
		return infos;
	}

	@Override
	public void uncaughtException(final Thread t, final Throwable e) {
		boolean handled = false;
		if (e != null) {
			// 终止服务
			Intent serviceIntent = new Intent("com.obreria.player.service.PlayerService");
			serviceIntent.setPackage(this.context.getPackageName());
			this.context.stopService(serviceIntent);

			// 保存崩溃日志
			saveCrashReport(e, collectDeviceInfo());
			handled = true;
		}

		// The earlier handler runs only for a null throwable. In every other case the process is
		// killed, and exit(1) follows in case killProcess returns.
		if (!handled && this.defaultHandler != null) {
			this.defaultHandler.uncaughtException(t, e);
		} else {

			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

}
