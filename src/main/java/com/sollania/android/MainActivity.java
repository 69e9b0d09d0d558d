/*
 * Adds WatchFragment as the whole content on first creation and asks for the CALL_PHONE
 * permission. When a tapped row is confirmed, showRechargeDialog stores the row's id and type in
 * PrefApp as the pending row. It then starts an ACTION_CALL for a USSD code built from the stored
 * recharge code, the number and the chosen amount.
 */
package com.sollania.android;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sollania.android.fragment.WatchFragment;
import com.sollania.android.model.AppDialog;
import com.sollania.android.model.PrefApp;
import com.sollania.android.model.SettingDialog;
import com.sollania.android.recharge.R;

/**
 * Shows WatchFragment for the stored user, opens SettingDialog from its menu, and dials the
 * recharge of a tapped row.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only when the activity is not being restored, because after recreation the
        // fragment manager brings back the existing fragment and adding another would stack a
        // second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new WatchFragment())
                    .commit();
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This is the only item, so onOptionsItemSelected does not check which item was chosen.
        menu.add(R.string.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        new SettingDialog(this).show();
        return true;
    }

    /**
     * Opens AppDialog on a row; OK keeps the row as pending and dials its recharge USSD.
     */
    public void showRechargeDialog(final String tel, String montant, final int id, final String type) {
        final AppDialog dialog = new AppDialog(this);
        dialog.setMessage(tel);
        dialog.editText.setText(montant);
        dialog.setOnPositiveClickLietener(new AppDialog.OnPositiveClickLietener() {
            @Override
            public void onClick(View view, String amount) {
                PrefApp.setUssdid(MainActivity.this, id);
                PrefApp.setUssdtype(MainActivity.this, type);
                // With code 155, number 55100012 and amount 7, this gives *155*55100012*7#.
                String ussd = "*" + PrefApp.getCoderecharge(MainActivity.this) + "*" + tel + "*" + amount + "#";
                // Uri.encode escapes the # as %23; left as it is, the # would end the number and
                // start a URI fragment.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(ussd))));
                dialog.dismiss();
            }
        }).setOnNegativeClickLietener(new AppDialog.OnNegativeClickLietener() {
            // Left empty; setting any listener makes the cancel button visible, as ModelTest
            // checks.
            @Override
            public void onClick(View view) {
            }
        });
        dialog.show();
    }
}
