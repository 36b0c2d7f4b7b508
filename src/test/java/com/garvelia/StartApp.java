package com.garvelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start runner (not a test: its name does not end in Test, so the normal suite skips it).
 * Starts the server stand-in, starts the app as the launcher does (SoltadexSplashActivity),
 * follows the started screens until one stays, prints that screen's class and the text seen on
 * it and saves a picture of it as target/start-screen.png (720x1280).
 * Run: mvn -B -q -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static final int WIDTH = 720;
    private static final int HEIGHT = 1280;

    @Test
    public void start() throws Exception {
        TestHost.startServer();
        Activity screen = Robolectric.buildActivity(SoltadexSplashActivity.class).setup().get();
        // a screen that finishes (the splash) hands over to the one it started
        while (screen instanceof SoltadexSplashActivity || screen.isFinishing()) {
            final Activity from = screen;
            final Intent[] started = new Intent[1];
            if (!TestHost.idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null)) {
                break;
            }
            screen = (Activity) Robolectric.buildActivity(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]).setup().get();
        }
        // let the landed screen load its lists, then the pictures of the items laid out; the
        // clock moves on, as Picasso hands over its pictures after a short delay
        final View decor = screen.getWindow().getDecorView();
        for (int i = 0; i < 200 && (i < 40 || !picturesShown(decor)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            layOut(decor);
            Thread.sleep(25);
        }
        layOut(decor);
        StringBuilder text = new StringBuilder();
        visibleText(decor, text);
        System.out.println("Landed on " + screen.getClass().getName() + text);

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void layOut(View decor) {
        decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, WIDTH, HEIGHT);
    }

    /** True when every shown ImageView has its picture. */
    private static boolean picturesShown(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return true;
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() == null && view.getBackground() == null) {
            return false;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!picturesShown(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void visibleText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
