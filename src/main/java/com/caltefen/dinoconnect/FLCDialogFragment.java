/*
 * Builds the LED dialog from the flc_dialog layout, starting each switch and the slider from
 * MjpegActivity's static fields. Each change is written back to those fields and then sent as an
 * I2C write URL loaded into MjpegActivity.webview2. The four switches share one listener that
 * rebuilds the whole mask from all four fields, so the fields must match the switches. Brightness
 * is sent only once a drag ends.
 */
package com.caltefen.dinoconnect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;

/**
 * The FLC LED dialog: LED1 to LED4 and the brightness. Each change is kept in MjpegActivity and
 * written to the camera at once, as TopFragment's FLC step writes it: register 4 the LED bits
 * (16 for none), register 3 the brightness.
 */
public class FLCDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.flc_dialog, null);
        CompoundButton.OnCheckedChangeListener leds = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean on) {
                // 1 or 0, the form the mask sum below needs.
                int status = on ? 1 : 0;
                // Any switch other than led1 to led3 is taken to be led4.
                if (button.getId() == R.id.led1)
                    MjpegActivity.m_LED1Status = status;
                else if (button.getId() == R.id.led2)
                    MjpegActivity.m_LED2Status = status;
                else if (button.getId() == R.id.led3)
                    MjpegActivity.m_LED3Status = status;
                else
                    MjpegActivity.m_LED4Status = status;
                // LED1 is bit 0 and LED4 bit 3. With LED1 and LED3 on, the mask is 1 + 4 = 5.
                int iGPIO = MjpegActivity.m_LED4Status * 8 + MjpegActivity.m_LED3Status * 4 + MjpegActivity.m_LED2Status * 2 + MjpegActivity.m_LED1Status;
                if (iGPIO == 0) iGPIO = 16;
                // Address 98, register 4, with nLen 1 and nGroup 1 becoming the id's ports. The
                // value word is 4 << 16 | mask, so mask 5 gives 262149.
                MjpegActivity.webview2.loadUrl(MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 4, 1, iGPIO, 1));
            }
        };
        bind(view, R.id.led1, MjpegActivity.m_LED1Status, leds);
        bind(view, R.id.led2, MjpegActivity.m_LED2Status, leds);
        bind(view, R.id.led3, MjpegActivity.m_LED3Status, leds);
        bind(view, R.id.led4, MjpegActivity.m_LED4Status, leds);

        SeekBar brightness = view.findViewById(R.id.brightness);
        // Starts from the last brightness that was sent.
        brightness.setProgress(MjpegActivity.nProgress);
        brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the end of a drag saves and sends the value, so a drag costs one command
                // instead of one per step.
                MjpegActivity.nProgress = seekBar.getProgress();
                // Register 3. The value word is 3 << 16 | progress, so progress 50 gives 196658.
                MjpegActivity.webview2.loadUrl(MjpegActivity.CMD_I2C_W(MjpegActivity.s_mainhttp, 98, 3, 1, MjpegActivity.nProgress, 1));
            }
        });
        // OK has no listener and only closes the dialog; every change has already been sent.
        return new AlertDialog.Builder(getActivity()).setTitle("FLC").setView(view)
                .setPositiveButton("OK", null).create();
    }

    private static void bind(View view, int id, int status, CompoundButton.OnCheckedChangeListener listener) {
        Switch led = view.findViewById(id);
        // The switch is set before its listener is attached, so restoring its state sends no
        // command.
        led.setChecked(status == 1);
        led.setOnCheckedChangeListener(listener);
    }
}
