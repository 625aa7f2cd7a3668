/*
 * Tests the back-key exit path of ScreenLight: back first closes an open settings panel, then
 * finishes the activity, or, once the set_ask row is toggled, shows a confirm dialog whose
 * negative button keeps the activity and positive button finishes it.
 */
package com.evmeRen.superlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class ExitTest extends AppTest {
    @Test
    public void backClosesPanelFirstThenFinishes() {
        start("ScreenLight");
        SettingsPanelTest.openPanel(activity);
        back();
        assertFalse(shown().isPanelShown());
        assertFalse(activity.isFinishing());
        back();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void askOnExitFinishesOnlyOnYes() {
        start("ScreenLight");
        SettingsPanelTest.openPanel(activity);
        SettingsPanelTest.tapRow(activity, R.string.set_ask);
        back();
        back();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.vm_exit_t), shadowOf(ask).getTitle().toString());
        assertEquals(activity.getString(R.string.vm_exit_m), shadowOf(ask).getMessage().toString());
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        back();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    /**
     * Clicks the button and idles so the dialog's listener has run before the caller asserts.
     */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    void back() {
        activity.onBackPressed();
        // One second of looper time after each back lets delayed work, such as the panel closing
        // or the dialog appearing, complete.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }
}
