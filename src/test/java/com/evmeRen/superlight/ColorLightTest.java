/*
 * Tests ColorLight's gestures and colour dialog by dispatching raw touch events to the decor view
 * and reading the colour of the latest RippleView ripple. drag sends a down at the first point, a
 * move per later pair with 300 ms of looper time after each, and an up at the last pair.
 */
package com.evmeRen.superlight;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.evmeRen.superlight.views.colorpicker.RippleView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class ColorLightTest extends AppTest {
    static final int BLUE = 0xFF0066FF, CYAN = 0xFF00DDFF, GRAY = 0xFF555555, BLACK = 0xFF000000;

    void touch(int action, float x, float y) {
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * xy must hold at least one x, y pair; with an empty array the final index is negative.
     */
    void drag(float x0, float y0, float... xy) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 0; i < xy.length; i += 2) {
            touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        }
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    int color() {
        return ((RippleView) find(shown(), RippleView.class)).getLatest().color;
    }

    @Test
    public void swipeChangesColourAndVerticalDragChangesBrightness() {
        start("ColorLight");
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        assertTrue((attrs.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(BLUE, color());
        // A leftward swipe from 220 to 100 moves from blue to cyan, and the matching rightward
        // swipe returns to blue.
        drag(220, 200, 180, 200, 100, 200);
        assertEquals(CYAN, color());
        drag(100, 200, 140, 200, 220, 200);
        assertEquals(BLUE, color());
        // Mostly vertical, from 100 down to 300, so it changes brightness rather than colour;
        // screenBrightness ends near 0.3625.
        drag(160, 100, 160, 140, 160, 150, 160, 300);
        assertEquals(0.3625f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    ListView openColourDialog() {
        activity.getViewManager().getSecondaryButton().performClick();
        // Idles two seconds so whatever the secondary button posts has run before the view with
        // the cl_cn text is looked up and clicked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.cl_cn), View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v.isClickable()) v.performClick();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    @Test
    public void colourDialogKeepsOneColourAndTheChoiceIsSaved() throws Exception {
        start("ColorLight");
        ListView list = openColourDialog();
        // The test expects that clicking all nine items in order leaves only positions 7 and 8
        // checked, and the saved list gray then black.
        for (int i = 0; i < 9; i++) list.performItemClick(null, i, i);
        for (int i = 0; i < 9; i++) assertEquals(i >= 7, list.isItemChecked(i));
        // The file is written on worker threads, so it is polled up to 100 times 20 ms before the
        // activity closes.
        for (int i = 0; i < 100 && !Arrays.asList(GRAY, BLACK).equals(saved()); i++) Thread.sleep(20);
        close();
        start("ColorLight");
        int first = color();
        drag(220, 200, 180, 200, 100, 200);
        // After a restart the swipe alternates between the two saved colours, starting from
        // whichever is shown first.
        assertEquals(first == GRAY ? BLACK : GRAY, color());
        drag(220, 200, 180, 200, 100, 200);
        assertEquals(first, color());
    }

    /** The colour list as the app stores it (written on worker threads). */
    Object saved() {
        try (ObjectInputStream in = new ObjectInputStream(activity.openFileInput("color_light_colors_db"))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
