/*
 * Tests Morse sending: the encoder's timings, rejection of text that cannot be encoded, sending on
 * the LED, and the press-to-flash modes. morse turns a list of alternating on and off durations
 * into dots, dashes and spaces, and units divides durations by the unit so timings compare as unit
 * counts. startInMode stores a mode in the MorseCode preferences before starting, and press sends
 * a touch to the middle of the window.
 */
package com.evmeRen.superlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.evmeRen.light.FlashControllerTest;
import com.evmeRen.helper.PrefsHelper;
import com.evmeRen.morse.MorseEncoder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MorseCodeTest extends AppTest {
    /** Reads on-spells of one unit as '.', of three as '-', and off-spells of three units as ' '. */
    static String morse(ArrayList<Integer> spells, int unit) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < spells.size(); i++) {
            // A duration that is not a whole number of units becomes -1 and then "?". For example,
            // at unit 150 a spell of 450 is 3 units, but a spell of 200 gives -1.
            int units = spells.get(i) % unit == 0 ? spells.get(i) / unit : -1;
            // Even indices are on-spells, because the list starts with the light turning on.
            if (i % 2 == 0) sb.append(units == 1 ? "." : units == 3 ? "-" : "?");
            else sb.append(units == 1 ? "" : units == 3 ? " " : "?");
        }
        return sb.toString();
    }

    @Test
    public void sosSentOnTheLedFlashesDotsAndDashesAtTheSetUnit() throws Exception {
        FlashControllerTest.setFlashModes("off", "torch");
        start("MorseCode");
        assertEquals("SOS", ((EditText) find(shown(), EditText.class)).getText().toString());
        ((SeekBar) find(shown(), SeekBar.class)).setProgress(100);
        ((CheckBox) find(shown(), CheckBox.class)).setChecked(false);
        ToggleButton led = (ToggleButton) find(shown(), ToggleButton.class);
        led.performClick();
        // At the 150 ms unit expected after progress 100, SOS reads as three 150 ms flashes, three
        // 450 ms flashes and three 150 ms flashes, with 450 ms gaps between the letters.
        assertEquals("... --- ...", morse(StrobeTest.torchSpells(5000), 150));
        // After one pass the toggle has reset itself and the torch is off, so sending ends without
        // a second click.
        assertFalse(led.isChecked());
        assertFalse(StrobeTest.torch());
    }

    @Test
    public void encoderTimesDotsDashesAndGapsAndTheViewRejectsUncodableText() {
        MorseEncoder encoder = new MorseEncoder();
        // At unit 10, S is on 1, off 1, on 1, off 1, on 1. The 3 after it is the gap between
        // letters, followed by O's three dashes.
        assertEquals(Arrays.asList(1, 1, 1, 1, 1, 3, 3, 1, 3, 1, 3, 3, 1, 1, 1, 1, 1), units(encoder.toTimings("SOS", 10), 10));
        // E and T are single signals, so the list is E's dot, a seven-unit gap between words, then
        // T's dash.
        assertEquals(Arrays.asList(1, 7, 3), units(encoder.toTimings("E T", 10), 10));
        assertTrue(encoder.canEncode("SOS 1?"));
        assertFalse(encoder.canEncode("SOS#"));
        start("MorseCode");
        EditText text = (EditText) find(shown(), EditText.class);
        // Appending a character that canEncode rejects leaves the text unchanged and shows a
        // dialog titled mc_it.
        text.append("#");
        assertEquals("SOS", text.getText().toString());
        assertEquals(activity.getString(R.string.mc_it), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    static ArrayList<Integer> units(ArrayList<Integer> ms, int unit) {
        ArrayList<Integer> units = new ArrayList<>();
        // Integer division: with unit 10, both 30 and 35 give 3.
        for (int t : ms) units.add(t / unit);
        return units;
    }

    void press(int action) {
        View root = activity.getWindow().getDecorView();
        // The event is placed at the centre of the decor view, and the idle that follows runs
        // whatever the touch posted.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, root.getWidth() / 2f, root.getHeight() / 2f, 0));
        ShadowLooper.idleMainLooper();
    }

    void startInMode(int mode) {
        // commit writes synchronously, so the view reads the stored mode when start creates it.
        PrefsHelper.getNamedPreferences(RuntimeEnvironment.getApplication(), "MorseCode").edit().putInt("mode", mode).commit();
        start("MorseCode");
    }

    @Test
    public void pressToFlashModesLightWhileHeldAndShowTheLegend() throws Exception {
        FlashControllerTest.setFlashModes("off", "torch");
        startInMode(3);
        ArrayList<View> legend = new ArrayList<>();
        shown().findViewsWithText(legend, "O \u2013 \u2013 \u2013", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(legend.get(0).isShown());
        press(MotionEvent.ACTION_DOWN);
        // While the press is held in mode 3 the window pixel is white, and after release it is
        // black.
        assertEquals(0xFFFFFFFF, StrobeTest.pixel(activity));
        press(MotionEvent.ACTION_UP);
        assertEquals(0xFF000000, StrobeTest.pixel(activity));
        close();
        startInMode(2);
        press(MotionEvent.ACTION_DOWN);
        // In mode 2 the same hold drives the torch instead of the screen.
        assertTrue(StrobeTest.torch());
        press(MotionEvent.ACTION_UP);
        assertFalse(StrobeTest.torch());
        // Back pressed while the flash view has the focus still leaves the app.
        ArrayList<View> flash = new ArrayList<>();
        shown().findViewsWithText(flash, activity.getString(R.string.wc_fl), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue(flash.get(0).requestFocusFromTouch());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
