/*
 * Checks the model classes without the server: what AppDialog shows and reports, and the 1 to 99
 * limit on its amount field. It also checks the values PrefApp keeps along with their defaults,
 * and when AdapterStat adds its footer row. Each test works on the application context directly,
 * with no activity.
 */
package com.sollania.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollania.android.recharge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    Context context = RuntimeEnvironment.getApplication();

    String text(AppDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void appDialogShowsWhatItIsGiven() {
        // A new dialog hides its message and both buttons and presets the amount to 1.
        AppDialog dialog = new AppDialog(context);
        assertEquals(View.GONE, dialog.findViewById(R.id.txt_dialog).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_btn_ok).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_btn_cancel).getVisibility());
        assertEquals("1", dialog.editText.getText().toString());

        dialog.setMessage("plain");
        assertEquals("plain", text(dialog, R.id.txt_dialog));
        // The gravity overload also makes the message visible and applies the given gravity.
        dialog.setMessage("centred", Gravity.CENTER);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txt_dialog).getVisibility());
        assertEquals(Gravity.CENTER, ((TextView) dialog.findViewById(R.id.txt_dialog)).getGravity());
        dialog.setImageResource(android.R.drawable.ic_dialog_info);
        assertEquals(android.R.drawable.ic_dialog_info,
                shadowOf(((ImageView) dialog.findViewById(R.id.gifImageView)).getDrawable()).getCreatedFromResId());

        // isProgress returns the dialog, so setProgress can be chained; 42 shows as 42 %.
        dialog.isProgress(true).setProgress(42);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.relProgress).getVisibility());
        assertEquals(42, ((ProgressBar) dialog.findViewById(R.id.dialog_progress)).getProgress());
        assertEquals("42 %", text(dialog, R.id.dialog_txt_progerss));
        // The indeterminate flag swaps the percent for Trait., and clearing the flag leaves the
        // text empty.
        dialog.setIndeterminateProgress(true);
        assertEquals("Trait.", text(dialog, R.id.dialog_txt_progerss));
        dialog.setIndeterminateProgress(false);
        assertEquals("", text(dialog, R.id.dialog_txt_progerss));
        dialog.isProgress(false);
        assertEquals(View.GONE, dialog.findViewById(R.id.relProgress).getVisibility());

        final String[] given = new String[1];
        // Setting the positive listener is what shows OK, and a click passes the current amount
        // text, here the preset 1.
        dialog.setOnPositiveClickLietener(new AppDialog.OnPositiveClickLietener() {
            @Override
            public void onClick(View view, String montant) {
                given[0] = montant;
            }
        });
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_btn_ok).getVisibility());
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        assertEquals("1", given[0]);
        // Even a null listener makes the cancel button visible.
        dialog.setOnNegativeClickLietener(null);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_btn_cancel).getVisibility());
    }

    @Test
    public void theAmountStaysWithinOneAndNinetyNine() {
        AppDialog dialog = new AppDialog(context);
        // Each pair is the input and then the expected text; 0 and 100 fall outside 1 to 99 and
        // leave the field empty.
        String[][] cases = {{"1", "1"}, {"99", "99"}, {"0", ""}, {"100", ""}};
        for (String[] c : cases) {
            dialog.editText.setText(c[0]);
            assertEquals(c[0], c[1], dialog.editText.getText().toString());
        }
        dialog.editText.setText("10");
        // An edit is refused when its result would leave the range, so deleting the 1 keeps 10.
        // Replacing the text with 5 and then inserting 2 to make 25 are both allowed.
        dialog.editText.getText().delete(0, 1);
        assertEquals("deleting the 1 of 10 would leave 0", "10", dialog.editText.getText().toString());
        dialog.editText.getText().replace(0, 2, "5");
        assertEquals("5", dialog.editText.getText().toString());
        dialog.editText.getText().insert(0, "2");
        assertEquals("25", dialog.editText.getText().toString());
    }

    @Test
    public void prefAppKeepsTheUserAndTheSettings() {
        // These are the defaults before anything is stored: no user, empty strings and 0.
        assertNull(PrefApp.getUser(context));
        assertEquals("", PrefApp.getCoderecharge(context));
        assertEquals("", PrefApp.getMontantrecharge(context));
        assertEquals(0, PrefApp.getUssdid(context));
        assertEquals("", PrefApp.getUssdtype(context));

        PrefApp.setUser(context, new User(7));
        assertEquals(7, PrefApp.getUser(context).getId());
        // deletUser removes the stored user, so getUser gives null again.
        PrefApp.deletUser(context);
        assertNull(PrefApp.getUser(context));

        PrefApp.setCoderecharge(context, "155");
        PrefApp.setMontantrecharge(context, "20");
        PrefApp.setUssdid(context, 4);
        PrefApp.setUssdtype(context, "VENTE");
        assertEquals("155", PrefApp.getCoderecharge(context));
        assertEquals("20", PrefApp.getMontantrecharge(context));
        assertEquals(4, PrefApp.getUssdid(context));
        assertEquals("VENTE", PrefApp.getUssdtype(context));
    }

    @Test
    public void theFooterShowsWhileRowsRemainOverTen() {
        List<ModelStat> rows = new ArrayList<>();
        // The adapter keeps this list, so rows added later change its count without a new adapter.
        AdapterStat adapter = new AdapterStat(context, rows);
        // With no rows there is no footer, even though the total is 12.
        adapter.setLengthTotalItem(12);
        assertEquals("no rows, no footer", 0, adapter.getItemCount());
        for (int i = 0; i < 10; i++) {
            rows.add(new ModelStat(new Date(), i, "VENTE", "22100000", 5, "G"));
        }
        // 10 of 12 loaded gives the ten rows plus a footer of view type 1 at position 10; the rows
        // have type 0.
        assertEquals(11, adapter.getItemCount());
        assertEquals(0, adapter.getItemViewType(9));
        assertEquals(1, adapter.getItemViewType(10));
        // When the total equals the loaded count, no footer is added.
        adapter.setLengthTotalItem(10);
        assertEquals("ten in all, no footer", 10, adapter.getItemCount());
        adapter.setLengthTotalItem(25);
        // Adding the first ten rows again and then the first five brings the list to 25 of 25, so
        // there is no footer and the last position is a row.
        rows.addAll(rows.subList(0, 10));
        rows.addAll(rows.subList(0, 5));
        assertEquals("all loaded, no footer", 25, adapter.getItemCount());
        assertEquals(0, adapter.getItemViewType(24));
    }
}
