/*
 * Lists the SSIDs from the phone's last Wi-Fi scan, with empty and repeated names dropped and a
 * Disconnect entry added last. Picking Disconnect calls SettingsActivity.DisableConnect. Picking a
 * network asks for its key, sends the join request through SettingsActivity's WebView, and passes
 * the name to SettingsActivity.ChangeSSID. Both paths close the list, and the join path needs
 * SettingsActivity.webview to be set.
 */
package com.caltefen.dinoconnect;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi model 200: the networks that the phone sees, for the box to join, and Disconnect last.
 */
public class WifiList extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> networks = new ArrayList<>();
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getScanResults returns the last scan's results and starts no new scan, so the list may
        // be stale or empty.
        for (ScanResult result : wifi.getScanResults()) {
            // One name seen from several access points appears once, in the order it was first
            // seen.
            if (result.SSID != null && !result.SSID.isEmpty() && !networks.contains(result.SSID))
                networks.add(result.SSID);
        }
        // Added last so the click handler can find it by position.
        networks.add("Disconnect");
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, networks));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // Tested by position, not by name, so a real network named Disconnect still opens the key
        // dialog.
        if (position == list.getCount() - 1) {
            SettingsActivity.DisableConnect();
            finish();
            return;
        }
        final String ssid = (String) list.getItemAtPosition(position);
        final EditText key = new EditText(this);
        // Masks the key as it is typed.
        key.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(this).setTitle(ssid).setMessage("Key").setView(key)
                .setPositiveButton("Connect", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sent on the settings screen's WebView, as SettingsActivity.DisableConnect does.
                        SettingsActivity.webview.getSettings().setJavaScriptEnabled(true);
                        // Uri.encode escapes spaces and characters such as &, so a name or key
                        // cannot break the query; "My Net" is sent as My%20Net.
                        SettingsActivity.webview.loadUrl("http://10.10.10.254:8080/?action=connect&assoc=1&ssid="
                                + Uri.encode(ssid) + "&key=" + Uri.encode(key.getText().toString()));
                        // Runs right after the load is started, without waiting for the box's
                        // answer.
                        SettingsActivity.ChangeSSID(ssid);
                        finish();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
