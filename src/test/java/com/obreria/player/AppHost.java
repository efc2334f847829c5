package com.obreria.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.obreria.player.activity.WelcomeActivity;
import com.obreria.player.data.PlayerSettings;
import com.obreria.player.runtime.ServiceLocator;
import com.obreria.stubs.DisplayProvider;
import com.obreria.stubs.LedControlProvider;
import com.obreria.stubs.QHProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Android's part, for the start and the tests: Robolectric has created the Application from the
 * manifest; this launches the launcher activity and runs each activity and service the app starts
 * (Robolectric records them and does not run them), and pumps the main looper in real time.
 */
public final class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Activity> activities = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    /**
     * Registers the device's provider stand-ins: the system provider with the given mount folder
     * and device id, the LED controller and the display control.
     */
    public AppHost(File mount, String deviceId) {
        mount.mkdirs();
        QHProvider.workDirectory = mount.getAbsolutePath();
        QHProvider.deviceId = deviceId;
        Robolectric.setupContentProvider(QHProvider.class, QHProvider.AUTHORITY);
        Robolectric.setupContentProvider(LedControlProvider.class, LedControlProvider.AUTHORITY);
        Robolectric.setupContentProvider(DisplayProvider.class, DisplayProvider.AUTHORITY);
    }

    /** Points the player's server setting at the given address. */
    public AppHost server(String ip, int port) {
        PlayerSettings settings = (PlayerSettings) ServiceLocator.getService(2);
        settings.setServerIp(ip);
        settings.setServerPort(port);
        return this;
    }

    public WelcomeActivity launch() {
        return (WelcomeActivity) run(WelcomeActivity.class, null);
    }

    private Activity run(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        Activity activity = controller.get();
        // Android's window manager reports a new app window visible (ADD_FLAG_APP_VISIBLE);
        // Robolectric's window session does not, so the window is told as the window manager would.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        activities.add(activity);
        controllers.add(controller);
        return activity;
    }

    /** The last activity started that is not finishing. */
    public Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /**
     * Builds and runs each activity and service the app has started since the last call, and
     * pauses, stops and destroys each activity that is finishing, and destroys each service it
     * has stopped, as Android does.
     */
    public void runStarted() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            if (controller.get().isFinishing()) {
                controllers.remove(controller);
                activities.remove(controller.get());
                controller.pause().stop().destroy();
            }
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            Class<? extends Activity> cls = componentClass(intent, Activity.class);
            if (cls != null) {
                run(cls, intent);
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> cls = componentClass(intent, Service.class);
            if (cls != null) {
                Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 0).get();
                services.add(service);
            }
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            Class<? extends Service> cls = componentClass(intent, Service.class);
            for (Service service : services.toArray(new Service[0])) {
                if (service.getClass() == cls) {
                    services.remove(service);
                    service.onDestroy();
                }
            }
        }
    }

    private <T> Class<? extends T> componentClass(Intent intent, Class<T> kind) {
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (name == null) {
            ResolveInfo info = kind == Service.class ? app.getPackageManager().resolveService(intent, 0)
                    : app.getPackageManager().resolveActivity(intent, 0);
            name = info == null ? null
                    : info.serviceInfo != null ? info.serviceInfo.name : info.activityInfo.name;
        }
        try {
            return Class.forName(name).asSubclass(kind);
        } catch (Exception e) {
            System.out.println("host: cannot run " + intent + " (" + e + ")");
            return null;
        }
    }

    /**
     * Pumps the main looper for up to millis of real time, keeping its clock in step, and runs
     * what the app starts; returns as soon as done holds (done may be null).
     */
    public boolean pump(long millis, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            runStarted();
            if (done != null && done.getAsBoolean()) {
                return true;
            }
            if (now >= deadline) {
                return false;
            }
            Thread.sleep(20);
        }
    }
}
