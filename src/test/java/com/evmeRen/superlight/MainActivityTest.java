/*
 * Checks which light opens first. With only the "off" flash mode, the screen light shows and its
 * menu button is visible. When "torch" is offered, the LED light shows, and a name passed to start
 * opens that view directly.
 */
package com.evmeRen.superlight;

import static org.junit.Assert.*;

import com.evmeRen.light.FlashControllerTest;
import com.evmeRen.superlight.views.LEDLight;
import com.evmeRen.superlight.views.MorseCode;
import com.evmeRen.superlight.views.ScreenLight;

import org.junit.Test;

public class MainActivityTest extends AppTest {
    @Test
    public void startShowsScreenLightWithoutTorch() {
        FlashControllerTest.setFlashModes("off");
        start(null);
        assertTrue(shown() instanceof ScreenLight);
        assertTrue(activity.getViewManager().getMenuButton().isShown());
    }

    @Test
    public void startShowsLedLightWhereCameraOffersTorch() {
        FlashControllerTest.setFlashModes("off", "torch");
        start(null);
        assertTrue(shown() instanceof LEDLight);
    }

    @Test
    public void tfLoadOpensTheNamedView() {
        start("MorseCode");
        assertTrue(shown() instanceof MorseCode);
    }
}
