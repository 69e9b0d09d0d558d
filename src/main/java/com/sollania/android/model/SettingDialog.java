/*
 * Shows a title-less dialog on a transparent background for editing the recharge code and amount,
 * prefilled from PrefApp. OK saves each non-empty field to preferences; only when both are filled
 * does it dismiss and then notify the optional listener, otherwise it shows a toast and stays
 * open. Cancel dismisses without saving anything.
 */
package com.sollania.android.model;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sollania.android.recharge.R;

public class SettingDialog extends Dialog {
    Button ok,cancel;
    EditText code,montant;
    OnValidOkListner mOnValidOkListner;



    /**
     * Callback run after a successful OK, receiving the clicked button view.
     */
    public interface OnValidOkListner {
        void onClick(View view);
    }

    public void setOnValidOkClickListner(OnValidOkListner onValidOkClickListner) {
        this.mOnValidOkListner = onValidOkClickListner;
    }

    public SettingDialog(@NonNull Context context) {
    super(context);
    // Must run before setContentView, since Android rejects window feature requests once content
    // is added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    setContentView(R.layout.dialog_setting);
    ok =  findViewById(R.id.btn_ok_recharge);
    cancel = findViewById(R.id.btn_cancel_recharge);
    code = findViewById(R.id.edit_code);
    montant = findViewById(R.id.edit_montant);
    // The getter returns "" when unset, so the field keeps its layout default in that case.
    if(!PrefApp.getCoderecharge(getContext()).isEmpty()){
        code.setText(PrefApp.getCoderecharge(getContext()));
    }
    if(!PrefApp.getMontantrecharge(getContext()).isEmpty()){
        montant.setText(PrefApp.getMontantrecharge(getContext()));
    }
    ok.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean setCode = false;
            boolean setMontant = false;
            // Each field is saved on its own, so a partly filled form still persists the filled
            // value.
            if(!code.getText().toString().isEmpty()){
                PrefApp.setCoderecharge(getContext(),code.getText().toString());
                setCode = true;
            }
            if(!montant.getText().toString().isEmpty()){
                PrefApp.setMontantrecharge(getContext(),montant.getText().toString());
                setMontant = true;
            }
            // Example: code "123" and empty amount saves the code, leaves setMontant false, shows
            // the toast and keeps the dialog open.
            if(setCode && setMontant) {
                dismiss();
                if (mOnValidOkListner != null) {
                    mOnValidOkListner.onClick(view);
                }
            }else {
                Toast.makeText(getContext(),"code vide !",Toast.LENGTH_SHORT).show();
            }

        }
    });
    cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    });
}
    }
