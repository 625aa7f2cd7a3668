/*
 * Tests the rating prompt and the share row. The first test counts uses by restarting the screen
 * light and toggling its power. usesUntilAsked calls RateDialog.show directly and counts the calls
 * until a dialog is showing, and started reads the next activity the application launched.
 */
package com.evmeRen.superlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evmeRen.rate.RateDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class RateShareTest extends AppTest {
    static final String PAGE = "https://play.google.com/store/apps/details?id=com.evmeRen.superlight";

    @Test
    public void switchingTheLightOnOftenOffersRatingAndRateOpensTheStorePage() {
        // Five uses, each one a fresh start with the power tapped twice. No dialog may appear at
        // start during these uses.
        for (int use = 1; use <= 5; use++) {
            close();
            start("ScreenLight");
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            SettingsPanelTest.tapPower(activity);
            SettingsPanelTest.tapPower(activity);
        }
        // After the fifth use the prompt is showing, and its positive button opens PAGE with
        // ACTION_VIEW.
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        ExitTest.click(rate, DialogInterface.BUTTON_POSITIVE);
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(PAGE, store.getDataString());
    }

    @Test
    public void laterAsksAgainTenUsesOnAndNeverStopsAsking() {
        start("MorseCode");
        SharedPreferences prefs = SettingsPanelTest.prefs("");
        // On fresh preferences the prompt shows on the fifth call. The neutral button then moves
        // it ten calls off, and the negative button stops it, so 20 calls never show it and -1
        // comes back.
        assertEquals(5, usesUntilAsked(prefs));
        ExitTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(10, usesUntilAsked(prefs));
        ExitTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(-1, usesUntilAsked(prefs));
    }

    @Test
    public void shareRowSendsTitleAndLinkThroughAChooser() {
        start("ScreenLight");
        SettingsPanelTest.openPanel(activity);
        SettingsPanelTest.tapRow(activity, R.string.set_sha);
        // Clicking the view with this id in the share dialog opens the list of channels.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(998877661).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog channels = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, shadowOf(channels).getItems().length);
        // Item 4 is the last of the five channels, and it is the one that sends a chooser.
        shadowOf(channels).clickOnItem(4);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the subject, a space, PAGE, a space and a '#', followed by whatever
        // comes after.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(send.getStringExtra(Intent.EXTRA_SUBJECT) + " " + PAGE + " #"));
    }

    int usesUntilAsked(SharedPreferences prefs) {
        for (int use = 1; use <= 20; use++) {
            // The last argument fails the test if that callback ever runs.
            RateDialog.show(activity, prefs, "App", null, c -> fail());
            AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
            if (asked != null && asked.isShowing()) return use;
        }
        return -1;
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
