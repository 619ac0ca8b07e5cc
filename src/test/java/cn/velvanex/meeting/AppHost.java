/*
 * Drives the app's activities under Robolectric as a stack of controllers. start launches the
 * first activity, and the run methods advance the main looper while follow picks up activities the
 * app started or finished. launch applies the clear-task and clear-top flags. screen, texts and
 * savePng let tests inspect whatever is on top, a dialog or an activity.
 */
package cn.velvanex.meeting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the part of Android's activity manager for the app under Robolectric: starts the activities that the
 * app asks for, finishes the ones that it finishes, and lets the main looper run beside the app's own threads.
 */
public class AppHost {

    /**
     * The last element is the top, resumed activity. The ones below are stopped.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public Activity start(Class<? extends Activity> activityClass) {
        launch(new Intent(RuntimeEnvironment.getApplication(), activityClass));
        return top();
    }

    public Activity top() {
        // Null when nothing is running, for example after every activity has finished.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper in step with the clock for the given time, following the app's activity changes. */
    public Activity run(long millis) {
        // The time limit is real time. The looper advances 20 ms of virtual time per step and the
        // thread sleeps 20 ms, so the app's background threads get real time to post work that the
        // next step runs. The loop runs at least once, so run(0) still takes one step.
        long end = System.nanoTime() + millis * 1000000L;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.nanoTime() < end);
        // A final idle runs tasks already due that the last step left behind.
        shadowOf(Looper.getMainLooper()).idle();
        follow();
        return top();
    }

    /** Runs until the top activity is of the given class, or the time is up. */
    public Activity runUntil(Class<? extends Activity> activityClass, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Polls in steps of 100 ms, so the call can return up to about 100 ms after the limit. It
        // returns the top activity, which may be of another class when time runs out.
        while (!activityClass.isInstance(top()) && System.currentTimeMillis() < end) {
            run(100);
        }
        return top();
    }

    /** Re-creates the top activity, as Android does on a configuration change the activity does not handle itself. */
    public Activity recreate() {
        stack.get(stack.size() - 1).recreate();
        return run(300);
    }

    public void click(View view) {
        view.performClick();
        run(300);
    }

    private void follow() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            launch(next);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            // Walks from the top down, so removing entries does not shift the indices still to be
            // visited.
            if (c.get().isFinishing() || c.get().isDestroyed()) {
                stack.remove(i);
                // An activity that is finishing but not yet destroyed is taken through pause, stop
                // and destroy, as the system would do.
                if (!c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
                if (i == stack.size() && i > 0) {
                    // The activity below is resumed only when the removed activity was the top.
                    // Example: with [A, B] and B finishing, i = 1, and after removal size = 1, so
                    // A restarts. If A finishes instead, B stays resumed.
                    stack.get(i - 1).restart().resume();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        // FLAG_ACTIVITY_CLEAR_TASK empties the whole stack. FLAG_ACTIVITY_CLEAR_TOP acts only when
        // the target class is already on the stack, and otherwise the intent starts a new activity
        // on top like any other.
        if (clearTask || ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && holds(intent))) {
            while (!stack.isEmpty()) {
                ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
                boolean same = c.get().getClass().getName().equals(intent.getComponent().getClassName());
                // With clear-top, the activities above the matching one are destroyed, and the
                // existing instance gets the intent through newIntent and is resumed instead of
                // being re-created.
                if (same && !clearTask) {
                    c.newIntent(intent);
                    c.resume();
                    return;
                }
                stack.remove(stack.size() - 1);
                c.pause().stop().destroy();
            }
        }
        if (!stack.isEmpty()) {
            // The old top is paused and stopped before the new one is built, following the order
            // of a real launch.
            stack.get(stack.size() - 1).pause().stop();
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup takes the new activity through create, start and resume until it is visible.
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean holds(Intent intent) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** The shown dialog, if any, else the top activity's window. */
    public View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // A dialog still showing covers the activity, so its window is read first.
            return dialog.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    /** The visible texts of the screen, one per line. */
    public String texts() {
        StringBuilder sb = new StringBuilder();
        collect(screen(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // A hidden or gone view is skipped with all its children, so texts lists only what can be
        // seen.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                sb.append(t).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    /** Draws the screen into a PNG file. */
    public void savePng(File file) throws IOException {
        View v = screen();
        // Bitmap.createBitmap rejects a zero width or height, so an unlaid-out view still yields a
        // 1x1 image.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        // The parent directories are created first so the stream can open the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
