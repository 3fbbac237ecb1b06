/*
 * Walks the whole app from the splash screen as a first-time user would: agree to the protocol,
 * pass three guide pages, log in with a phone number and password, then switch to the "发现" tab,
 * with a BackendServer on port 8765. Between steps, settle runs the main looper, and started
 * builds each activity the app asked for and closes finished ones. show prints the shown windows'
 * texts and writes a PNG of them. Controls are found by visible text or hint across all shown
 * windows, topmost first, so each step names what a user sees.
 */
package com.evtevel.dianwu.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.evtevel.dianwu.activity.AppSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;

/**
 * The start command (README): runs the real App from its launcher activity under Robolectric,
 * with the backend stand-in, the way a first-time user goes through it. Each screen's texts and
 * dialogs are printed and a PNG of it is written under target/screens.
 * Not a test (no *Test name): run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Count of screenshots written so far; it numbers the PNG files in order.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        // The server is stopped in finally, so the port is released even when a step fails.
        BackendServer server = BackendServer.start(8765);
        try {
            controllers.add(Robolectric.buildActivity(AppSplashActivity.class).setup());
            Activity activity;
            settle();
            show("splash with the protocol dialog");
            click("同意");
            settle();
            activity = started();
            show("guide");
            // Three taps: "下一步" on the first two guide pages and "立即体验" on the last.
            for (int i = 0; i < 3; i++) {
                click(i < 2 ? "下一步" : "立即体验");
                settle();
            }
            activity = started();
            show("login");
            type("手机号码", "13800000001");
            type("密码", "dianwu123");
            System.out.println("> tick the protocol box");
            activity.findViewById(com.evtevel.dianwu.R.id.cb_protocol).performClick();
            click("登录");
            settle();
            activity = started();
            show("tabs");
            click("发现");
            settle();
            show("look tab");
        } finally {
            server.stop();
        }
    }

    /**
     * Each of the 30 rounds sleeps 50 ms of real time for background threads and advances the main
     * looper 200 ms. In total that is 1.5 s of real time and 6 s of looper time.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /**
     * Live activities in launch order, the last being on top; each is kept so it can be closed
     * once it finishes.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** Starts what the app asked to start, as the system would, and closes what finished. */
    private Activity started() throws Exception {
        Intent next;
        // Loops because an activity being set up or settled may itself start another one.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("> open " + cls.getSimpleName());
            controllers.add(Robolectric.buildActivity(cls, next).setup());
            settle();
        }
        // Iterates over a copy, because finished controllers are removed from the list inside the
        // loop.
        for (ActivityController<?> controller : new ArrayList<>(controllers)) {
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                controllers.remove(controller);
            }
        }
        // Returns the newest remaining activity; this fails if every one has finished.
        return controllers.get(controllers.size() - 1).get();
    }

    /**
     * Collects each shown root view by calling WindowManagerGlobal through reflection, in the
     * order it reports them. show treats the first as the base window, and find searches the later
     * ones first as lying on top.
     */
    private List<View> roots() {
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> roots = new ArrayList<>();
        for (String name : (String[]) ReflectionHelpers.callInstanceMethod(global, "getViewRootNames")) {
            View view = ReflectionHelpers.callInstanceMethod(global, "getRootView",
                    ReflectionHelpers.ClassParameter.from(String.class, name));
            if (view != null && view.isShown()) {
                roots.add(view);
            }
        }
        return roots;
    }

    private void show(String title) throws Exception {
        System.out.println("\n=== " + title + " ===");
        List<View> roots = roots();
        for (View root : roots) {
            System.out.println("-- window " + root.getClass().getSimpleName());
            print(root);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The first window sets the bitmap size; this fails if no window is shown.
        View top = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < roots.size(); i++) {
            View root = roots.get(i);
            // Each later window, such as a dialog, gets a black wash at alpha 120 of 255 beneath
            // it and is centred. For example, a 600 px wide dialog over a 1080 px window is
            // shifted (1080-600)/2 = 240 px; the first window is drawn unshifted at the top.
            if (i > 0) {
                canvas.drawColor(Color.argb(120, 0, 0, 0));
            }
            canvas.save();
            canvas.translate((top.getWidth() - root.getWidth()) / 2f, i == 0 ? 0 : (top.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // Names files by count and the title's first word, so the first show, "splash with the
        // protocol dialog", writes "01-splash.png".
        File file = new File(dir, String.format("%02d-%s.png", ++shot, title.split(" ")[0]));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }

    /**
     * Prints the shown tree depth first: a WebView as its URL, an EditText as its hint and text,
     * and a non-empty TextView as its text, marked "[x]" or "[ ]" when it is checkable. A hidden
     * view is skipped together with its children.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof android.webkit.WebView) {
            if (((android.webkit.WebView) view).getUrl() != null) {
                System.out.println("[web page " + ((android.webkit.WebView) view).getUrl() + "]");
            }
        } else if (view instanceof EditText) {
            EditText edit = (EditText) view;
            System.out.println("[input " + edit.getHint() + "] " + edit.getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof Checkable ? (((Checkable) view).isChecked() ? "[x] " : "[ ] ") : "")
                    + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Depth-first search for the first shown TextView whose text equals the given string, or whose
     * hint does when hint is true. String.valueOf turns a missing hint into "null", which matches
     * only that string.
     */
    private View find(View view, String text, boolean hint) {
        if (view instanceof TextView && view.isShown()
                && text.contentEquals(hint ? String.valueOf(((TextView) view).getHint()) : ((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Searches windows from last to first, so a dialog's control wins over one with the same text
     * beneath it. It throws AssertionError when nothing matches.
     */
    private View find(String text, boolean hint) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), text, hint);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("not on screen: " + text);
    }

    private void click(String text) {
        System.out.println("> click " + text);
        View view = find(text, false);
        // The matched view is often a label inside a clickable container, so the click climbs to
        // the nearest clickable ancestor, or to the outermost view if none is clickable.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * The view whose hint matches is cast to EditText, so a matching TextView of another kind
     * fails here.
     */
    private void type(String hint, String text) {
        System.out.println("> type " + text + " into " + hint);
        ((EditText) find(hint, true)).setText(text);
    }
}
