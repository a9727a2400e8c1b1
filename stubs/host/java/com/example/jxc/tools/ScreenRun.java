// Host glue (Robolectric is the app's host here): the start runner of the README.
package com.example.jxc.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.example.jxc.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Host glue, not part of the app: Robolectric is the app's host here.
 * Starts the app under Robolectric (not a unit test: its name is outside surefire's default includes; run it with
 * Launch.main or `mvn -q test-compile exec:exec@run-app`). It launches the launcher activity of
 * the manifest (or -Dscreen.activity=FQCN), optionally calls a no-arg method on it
 * (-Dscreen.call=showCompatDialog), prints every window's view tree and draws each window to a
 * PNG in -Dscreen.out (default target/screen), plus screen.png with all windows composed in their
 * stacking order (activities, the shown one last, then its dialogs over their dim layer).
 * -Dscreen.qualifiers=w360dp-h640dp-xhdpi changes the device (Robolectric qualifiers).
 * -Dscreen.language=en|tw|zh sets the app's own language setting (as General settings does) first;
 * -Dscreen.click=btn_set taps the view of that id (e.g. the scan screens' settings drawer) before drawing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenRun {

    @Test
    @SuppressWarnings("unchecked")
    public void launchAndCapture() throws Exception {
        String qualifiers = System.getProperty("screen.qualifiers", "");
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        File out = new File(System.getProperty("screen.out", "target/screen"));
        out.mkdirs();

        String language = System.getProperty("screen.language", "");
        if (!language.isEmpty()) SPUtil.putAndApply(RuntimeEnvironment.getApplication(), "language", language);
        // the launcher starts the app (folders, MMKV, database, settings) and decides where to go
        Class<? extends Activity> cls = launcherClass();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), cls.getName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String name = System.getProperty("screen.activity", "");
        if (!name.isEmpty()) {
            // -Dscreen.activity: open that screen next instead, as tests do behind the registration check
            while (shadowOf(activity).getNextStartedActivity() != null) { }
            cls = (Class<? extends Activity>) Class.forName(name);
            activity = Robolectric.buildActivity(cls, new Intent().setClassName(RuntimeEnvironment.getApplication(), name)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // follow the activities it starts, as the device would
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null; ) {
            cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(cls, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }

        String call = System.getProperty("screen.call", "");
        if (!call.isEmpty()) {
            Method m = cls.getMethod(call);
            m.invoke(activity);
            shadowOf(Looper.getMainLooper()).idle();
        }

        String click = System.getProperty("screen.click", "");
        if (!click.isEmpty()) {
            activity.findViewById(activity.getResources().getIdentifier(click, "id", activity.getPackageName())).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        WindowManagerGlobal wmg = WindowManagerGlobal.getInstance();
        String[] names = wmg.getViewRootNames();
        View decor = activity.getWindow().getDecorView();
        int screenW = decor.getWidth(), screenH = decor.getHeight();
        Bitmap screen = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888);
        Canvas sc = new Canvas(screen);
        sc.drawColor(Color.WHITE);
        StringBuilder tree = new StringBuilder();
        // names come in the order the windows were added; a dialog shown in onCreate/onStart is added
        // before its activity's window, so draw them in stacking order instead (stable sort)
        Integer[] order = new Integer[names.length];
        for (int i = 0; i < order.length; i++) order[i] = i;
        Arrays.sort(order, Comparator.comparingInt(i -> layer(wmg.getRootView(names[i]), decor)));
        for (int i : order) {
            View root = wmg.getRootView(names[i]);
            if (root == null || root.getWidth() == 0 || root.getHeight() == 0) continue;
            tree.append("=== window ").append(i).append(": ").append(names[i]).append('\n');
            tree.append(ViewTree.dump(root));
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            try (FileOutputStream fos = new FileOutputStream(new File(out, "window-" + i + ".png"))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            // compose: activity at 0,0; other windows (dialogs) centered over a dim layer
            if (root != decor) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    sc.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                }
                sc.drawBitmap(b, (screenW - b.getWidth()) / 2f, (screenH - b.getHeight()) / 2f, null);
            } else {
                sc.drawBitmap(b, 0, 0, null);
            }
        }
        File png = new File(out, "screen.png");
        try (FileOutputStream fos = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        Files.write(new File(out, "viewtree.txt").toPath(), tree.toString().getBytes(StandardCharsets.UTF_8));
        System.out.print(tree);
        System.out.println("screen " + screenW + "x" + screenH + " (" + RuntimeEnvironment.getQualifiers() + ") -> " + png.getAbsolutePath());
    }

    /** Stacking layer: other activities' windows, the shown activity, then the rest by type (dialogs, toasts). */
    private static int layer(View root, View decor) {
        if (root == null || !(root.getLayoutParams() instanceof WindowManager.LayoutParams)) return 0;
        int type = ((WindowManager.LayoutParams) root.getLayoutParams()).type;
        return type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? (root == decor ? 1 : 0) : type;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcherClass() throws ClassNotFoundException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        if (found.isEmpty()) throw new IllegalStateException("no LAUNCHER activity in the manifest");
        String name = found.get(0).activityInfo.name;
        return (Class<? extends Activity>) Class.forName(name, true, ScreenRun.class.getClassLoader());
    }
}
