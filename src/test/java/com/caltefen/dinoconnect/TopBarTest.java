/*
 * Drives the app's top bar through the AppTest helpers (launch with a camera PID, tap, touch,
 * idle) and then reads back what reached the box's I2C and GPIO registers, the icons the buttons
 * show, and MjpegActivity's static fields. The LED button behaves differently by PID: one camera
 * cycles a GPIO pin and another opens a dialog of LED switches and brightness. The exposure tests
 * slide the vertical seek bar, which first claims the exclusive control and then writes the value.
 * The last test checks that a phone facing another owner is greyed out and shown a toast.
 */
package com.caltefen.dinoconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** LED, exposure and exclusive control. */
public class TopBarTest extends AppTest {

    /**
     * Gives the resource id the button's current drawable was created from, so the tests can
     * compare icons against R.drawable constants.
     */
    static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void ledCyclesItsStatesOverGpio() throws Exception {
        launch("0x0970", false);                          // AM7x15_3: pin 7, on, off, auto
        // Each tap moves on from the previous state, so three taps walk the pin through 2, 0 and
        // 1, each paired with its own icon.
        tap(TopFragment.imgButtonLED);
        assertEquals(2, box.gpio(0, 7));
        assertEquals(R.drawable.led145, icon(TopFragment.imgButtonLED));
        tap(TopFragment.imgButtonLED);
        assertEquals(0, box.gpio(0, 7));
        assertEquals(R.drawable.ledoff45, icon(TopFragment.imgButtonLED));
        tap(TopFragment.imgButtonLED);
        assertEquals(1, box.gpio(0, 7));
        assertEquals(R.drawable.led245, icon(TopFragment.imgButtonLED));
    }

    @Test
    public void flcSeriesOpensTheDialogWhoseLedsAndBrightnessReachTheBox() throws Exception {
        launch("0x0960", false);                          // AM7x15_2: I2C registers 98/3 and 98/4
        tap(TopFragment.imgButtonLED);
        assertEquals(16, box.i2c(98, 4));                 // no LED chosen yet
        assertEquals(13, box.i2c(98, 3));
        assertEquals(R.drawable.led_flc, icon(TopFragment.imgButtonLED));
        // The LED tap on this PID opened a DialogFragment under the tag "dialog_fragment", and the
        // switches and slider live in its dialog.
        Dialog dialog = ((DialogFragment) app.getSupportFragmentManager().findFragmentByTag("dialog_fragment")).getDialog();
        ((Switch) dialog.findViewById(R.id.led1)).setChecked(true);
        ((Switch) dialog.findViewById(R.id.led3)).setChecked(true);
        // Lets the switch listeners' writes reach the box before its registers are read.
        idle(100);
        assertEquals(5, box.i2c(98, 4));
        assertEquals(1, MjpegActivity.m_LED3Status);
        SeekBar brightness = dialog.findViewById(R.id.brightness);
        brightness.setProgress(40);
        // setProgress alone delivers no touch release, so the test calls the stop-tracking
        // callback itself to make the app send the brightness.
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        idle(100);
        assertEquals(40, box.i2c(98, 3));
        assertEquals(40, MjpegActivity.nProgress);
    }

    @Test
    public void exposureOfAnAM7x13R4MasterRunsTheFourRegisterChain() throws Exception {
        launch("0x0930", false);
        slide(0.5f);                                      // the first release settles the control and writes
        assertEquals(1, MjpegActivity.nMaster);
        // Math.round(127.5f) is 128, so this checks 130, 144, 130 and 142.
        assertChain(Math.round(255 * 0.5f));
        slide(0.25f);
        // The touch now lands a quarter of the way down, so the value rises to Math.round(191.25f)
        // = 191.
        assertChain(Math.round(255 * 0.75f));
    }

    /**
     * Checks that all four registers at I2C address 120 hold n plus their own offset.
     */
    private void assertChain(int n) {
        assertEquals(n + 2, box.i2c(120, 14878));
        assertEquals(n + 16, box.i2c(120, 14875));
        assertEquals(n + 2, box.i2c(120, 14864));
        assertEquals(n + 14, box.i2c(120, 14863));
    }

    /**
     * Touches the bar at x 10 and a fraction of its height from the top, then idles 600 ms so the
     * release and the box write finish.
     */
    private void slide(float fromTop) {
        android.widget.VerticalSeekBar bar = app.findViewById(R.id.verticalSeekBar1);
        touch(bar, 10, bar.getHeight() * fromTop);
        idle(600);
    }

    @Test
    public void firstPhoneClaimsTheControlAndThenSendsItsExposure() throws Exception {
        launch("0x0870", false);                          // AM4xxx: register 72/910
        slide(0.5f);
        assertEquals(0x3F, box.i2c(98, 16));              // this phone's last MAC bytes
        assertEquals(0x0A, box.i2c(98, 17));
        assertEquals(3, box.i2c(98, 18));
        assertEquals(1, MjpegActivity.nMaster);
        // 128 plus 2 gives 130 in register 72/910.
        assertEquals(Math.round(255 * 0.5f) + 2, box.i2c(72, 910));
    }

    @Test
    public void aPhoneFacingAnotherOwnerIsGreyedOutAndToldTheOwnersName() throws Exception {
        launch("0x0870", false);
        box.ownedBy("LabTablet", "11:22:33:44:55:66");
        tap(TopFragment.imgButtonLED);
        // After the tap the phone still has no control, so nMaster is -1 and the buttons are set
        // to half alpha.
        assertEquals(-1, MjpegActivity.nMaster);
        assertEquals(0.5f, TopFragment.imgButtonLED.getAlpha(), 0);
        assertEquals(0.5f, TopFragment.imgButtonLuma.getAlpha(), 0);
        assertEquals(0.5f, BottomFragment.imgButtonSetting.getAlpha(), 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("LabTablet owns the exclusive control"));
        assertEquals(0x55, box.i2c(98, 16));              // the owner keeps it

        box.removeClient("11:22:33:44:55:66");            // an owner that left the list goes unnamed
        tap(TopFragment.imgButtonLED);
        assertEquals(-1, MjpegActivity.nMaster);
        // The owner's MAC no longer matches any client, so the name is empty and the toast starts
        // with a space.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(" owns the exclusive control"));
    }
}
