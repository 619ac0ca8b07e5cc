/*
 * Tracks whether any activity of the app is started and tells listeners when that changes. init
 * registers the single instance with the Application once. After that, onActivityStarted and
 * onActivityStopped keep a set of started activities, and the app counts as background only when
 * that set becomes empty. Listeners live in a copy-on-write list, so one may add or remove itself
 * inside a callback without breaking the loop.
 */
package cn.velvanex.meeting.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用前后台切换监听：最后一个界面停止时进入后台，再有界面启动时回到前台
 */
public class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Set by init; get returns null until init has run.
     */
    private static ForegroundCallbacks instance;
    /**
     * Keyed by activity instance, so a stop without a matching start is ignored.
     */
    private final Set<Activity> started = new HashSet<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Starts false, so the first start after init never reports foreground.
     */
    private boolean background = false;

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    public static ForegroundCallbacks init(Application application) {
        if (instance == null) {
            instance = new ForegroundCallbacks();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ForegroundCallbacks get() {
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started.add(activity);
        // Foreground is reported only after a background change, so starting a second activity
        // while one is running stays silent.
        if (background) {
            background = false;
            for (Listener l : listeners) {
                l.onBecameForeground();
            }
        }
    }

    /**
     * Moving between two of the app's activities starts the new one before the old one stops, so
     * the set never empties and no background is reported.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        // 只统计注册后启动的界面
        if (started.remove(activity) && started.isEmpty()) {
            background = true;
            for (Listener l : listeners) {
                l.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
