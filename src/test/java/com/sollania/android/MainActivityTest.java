/*
 * Drives MainActivity against the server from ServerTest. Tapping the first row opens the recharge
 * dialog: OK dials and stores the pending row, and cancel neither dials nor stores anything. The
 * single menu item opens SettingDialog. With the amount missing it already saves the new code but
 * stays open, and it calls its listener and closes only once an amount is given.
 */
package com.sollania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sollania.android.model.AppDialog;
import com.sollania.android.model.PrefApp;
import com.sollania.android.model.SettingDialog;
import com.sollania.android.recharge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {

    /**
     * Starts user 1, checks the permission request made in onCreate, then taps row 0 once it has
     * been drawn and returns the dialog that opened.
     */
    AppDialog tapFirstRow() throws Exception {
        start(1);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Clears the activities started so far, so a later getNextStartedActivity sees only the
        // call.
        shadowOf(activity).clearNextStartedActivities();
        await(() -> tel(0) != null);
        list().getLayoutManager().findViewByPosition(0).performClick();
        return (AppDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void okOnATappedRowDialsItsRecharge() throws Exception {
        // Stored before start so that the dialog's OK reads 155 as the recharge code.
        PrefApp.setCoderecharge(RuntimeEnvironment.getApplication(), "155");
        AppDialog dialog = tapFirstRow();
        assertTrue(dialog.isShowing());
        // The first row of user 1 in the server's data has number 55100012 and amount 5, which
        // preset the dialog.
        assertEquals("55100012", ((TextView) dialog.findViewById(R.id.txt_dialog)).getText().toString());
        assertEquals("5", dialog.editText.getText().toString());
        dialog.editText.setText("7");
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The scheme-specific part comes back decoded, so the %23 from Uri.encode reads as #
        // again.
        assertEquals("*155*55100012*7#", call.getData().getSchemeSpecificPart());
        // 4 and PORTABILITE are the id and type of that first row, now kept as the pending row.
        assertEquals(4, PrefApp.getUssdid(activity));
        assertEquals("PORTABILITE", PrefApp.getUssdtype(activity));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelOnATappedRowClosesWithoutDialing() throws Exception {
        AppDialog dialog = tapFirstRow();
        dialog.findViewById(R.id.dialog_btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // 0 is the PrefApp default, so cancel stored no pending row.
        assertEquals(0, PrefApp.getUssdid(activity));
    }

    @Test
    public void theSettingsItemEditsCodeAndAmount() throws Exception {
        PrefApp.setCoderecharge(RuntimeEnvironment.getApplication(), "155");
        start(1);
        assertTrue(shadowOf(activity).clickMenuItem(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SettingDialog);
        EditText code = dialog.findViewById(R.id.edit_code);
        EditText montant = dialog.findViewById(R.id.edit_montant);
        assertEquals("155", code.getText().toString());
        // No amount has been stored yet, so the field starts empty.
        assertEquals("", montant.getText().toString());

        code.setText("177");
        dialog.findViewById(R.id.btn_ok_recharge).performClick();
        // An empty amount is refused with this toast and the dialog stays open, yet the new code
        // is already saved.
        assertEquals("code vide !", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("177", PrefApp.getCoderecharge(activity));

        // A one-element array lets the lambda record that it was called.
        final boolean[] called = new boolean[1];
        ((SettingDialog) dialog).setOnValidOkClickListner(view -> called[0] = true);
        montant.setText("20");
        dialog.findViewById(R.id.btn_ok_recharge).performClick();
        assertTrue(called[0]);
        assertFalse(dialog.isShowing());
        assertEquals("20", PrefApp.getMontantrecharge(activity));
    }
}
