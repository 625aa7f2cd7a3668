/*
 * Builds and resumes MainActivity under Robolectric as a launcher would, then reports which
 * overlay is on screen and saves the whole window as a PNG. The flash modes are set before the
 * activity exists. The tf_load system property becomes an intent extra only when it is set. After
 * setup the decor view is searched depth-first for the first shown BaseOverlayView, then drawn
 * into a bitmap of its own laid-out size.
 */
package com.evmeRen.superlight;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.evmeRen.light.FlashControllerTest;
import com.evmeRen.superlight.views.BaseOverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: does the host's part (builds and resumes MainActivity, with the view named by
 * -Dtf_load and, with -Dtorch=true, a camera that offers torch mode), prints the view that shows
 * and saves a screenshot to target/screen.png. Run: mvn -B test -Dtest=Start [-Dtf_load=MorseCode]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Pre-order depth-first search: a view counts only when it is a BaseOverlayView and isShown(),
     * otherwise its children are tried in index order. It returns null when nothing matches, and
     * then the print in start() throws a NullPointerException.
     */
    static BaseOverlayView shown(View v) {
        if (v instanceof BaseOverlayView && v.isShown()) return (BaseOverlayView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                BaseOverlayView found = shown(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean is true only when the system property torch equals "true", ignoring
        // case; any other value gives a camera with just "off".
        FlashControllerTest.setFlashModes(Boolean.getBoolean("torch") ? new String[] {"off", "torch"} : new String[] {"off"});
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (System.getProperty("tf_load") != null) intent.putExtra("tf_load", System.getProperty("tf_load"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Shown: " + shown(root).getClass().getSimpleName());
        // A zero decor width or height makes createBitmap throw, so this needs a laid-out window.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // The path is relative, so target/ must already exist under the working directory or the
        // stream fails to open.
        try (FileOutputStream o = new FileOutputStream("target/screen.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
