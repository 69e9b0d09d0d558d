/*
 * Dialog with an image, a message, a progress area and a number field limited to 1 through 99,
 * plus OK and cancel buttons. Its setters return the dialog so calls can be chained, and setting a
 * positive or negative listener also makes that button visible. OK hands the field's current text
 * to the positive listener without closing the dialog, while cancel closes it and then calls the
 * negative listener. MinMaxFilter checks each edit against the range before the edit is applied.
 */
package com.sollania.android.model;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollania.android.recharge.R;

public class AppDialog extends Dialog {
    ImageView imageView;
    TextView textView,txt_progress;
    RelativeLayout relProgress;
    Button btn_ok;
    Button btn_cancel;
    OnPositiveClickLietener mOnPositiveClickLietener;
    OnNegativeClickLietener mOnNegativeClickLietener;
    ProgressBar progressBar;
    public EditText editText;

    public AppDialog(@NonNull Context context) {
        super(context);
        // no title bar, transparent background
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature has to come before setContentView, so the window is set up first.
        setContentView(R.layout.app_dialog);
        btn_ok = findViewById(R.id.dialog_btn_ok);
        btn_cancel = findViewById(R.id.dialog_btn_cancel);
        imageView = findViewById(R.id.gifImageView);
        textView = findViewById(R.id.txt_dialog);
        progressBar = findViewById(R.id.dialog_progress);
        txt_progress=findViewById(R.id.dialog_txt_progerss);
        relProgress=findViewById(R.id.relProgress);
        editText=findViewById(R.id.edit_mon);
        InputFilter[] filters = new InputFilter[1];
        // The bounds 1 and 99 are parsed to ints, and the field starts at 1, inside that range.
        filters[0]=new MinMaxFilter("1","99");
        
        editText.setFilters(filters);
        editText.setText("1");
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPositiveClickLietener != null) {
                    // The amount is passed as raw text and can be empty, since the filter allows
                    // the field to be cleared.
                    mOnPositiveClickLietener.onClick(v,editText.getText().toString());
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses the dialog before its listener runs.
                dismiss();
                if (mOnNegativeClickLietener != null)
                    mOnNegativeClickLietener.onClick(v);
            }
        });
    }

    public AppDialog setImageResource(int resId) {
        imageView.setImageResource(resId);
        return this;
    }

    public AppDialog setMessage(String txt) {

        this.textView.setVisibility(View.VISIBLE);
        this.textView.setText(txt);
        return this;
    }

    public AppDialog setMessage(String txt, int gravity) {
        
        this.textView.setVisibility(View.VISIBLE);
        this.textView.setGravity(gravity);
        this.textView.setText(txt);
        return this;
    }

    /**
     * Shows or hides the whole progress block, bar and label together.
     */
    public AppDialog isProgress(boolean visible) {
           this.relProgress.setVisibility(visible?View.VISIBLE:View.GONE);
        return this;
    }

    public AppDialog setOnPositiveClickLietener(OnPositiveClickLietener onPositiveClickLietener) {
        this.btn_ok.setVisibility(View.VISIBLE);
        this.mOnPositiveClickLietener = onPositiveClickLietener;
        return this;
    }

    public AppDialog setOnNegativeClickLietener(OnNegativeClickLietener onNegativeClickLietener) {
        this.btn_cancel.setVisibility(View.VISIBLE);
        this.mOnNegativeClickLietener = onNegativeClickLietener;
        return this;
    }

    public void setProgress(int p) {
        progressBar.setProgress(p);
        // For example, 40 sets the bar to 40 and the label to "40 %".
        txt_progress.setText(p +" %");
    }

    public void setIndeterminateProgress(boolean p) {
        progressBar.setIndeterminate(p);
        // Turning indeterminate mode on shows the label Trait., and turning it off clears the
        // label.
        txt_progress.setText(p ?"Trait.":"");
    }

    public interface OnPositiveClickLietener {
        void onClick(View view,String montant);
    }

    public interface OnNegativeClickLietener {
        void onClick(View view);
    }

    /**
     * Rejects any edit that would leave the field holding a number outside the range.
     */
    private class MinMaxFilter implements InputFilter {
        private int mIntMin;
        private int mIntMax;

        public MinMaxFilter(int minValue, int maxValue) {
            this.mIntMin = minValue;
            this.mIntMax = maxValue;
        }

        public MinMaxFilter(String minValue, String maxValue) {
            this.mIntMin = Integer.parseInt(minValue);
            this.mIntMax = Integer.parseInt(maxValue);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Builds the text as it would read after the edit: the kept prefix, the inserted
                // part, then the kept suffix. For example, a field holding "9" with a 9 typed at
                // the end gives "99".
                int input = Integer.parseInt(dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()));

                // Returning null accepts the edit as typed.
                if (isInRange(mIntMin, mIntMax, input))
                    return null;
                // Out of range, the replaced span is put back, so the field stays as it was.
                // Typing 9 after "99" would make 999 and is dropped, and typing 0 into an empty
                // field would make 0, below 1, and is also dropped.
                return dest.subSequence(dstart, dend);
            } catch (NumberFormatException nfe) { 
            	
           nfe.printStackTrace(); }
            // When the result does not parse, "" is returned. A deletion that empties the field
            // goes through, while typed non-digits are dropped.
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // Accepts the bounds in either order; for example, (1, 99, 50) and (99, 1, 50) both
            // return true.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }
}
