/*
 * Shows a three-button rating prompt. Rate, feedback and cancel each call the matching
 * RateListener method and then dismiss the dialog.
 */
package com.syrovel.chevy.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.syrovel.chevy.R;

public class DialogRate extends Dialog implements View.OnClickListener {
    private RateListener listener;

    /**
     * The listener stays null here, but onClick calls it without a check, so build the dialog with
     * the two-argument constructor.
     */
    public DialogRate(Context context) {
        super(context);
    }

    public DialogRate(Context context, RateListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;

        // Zero dimAmount with FLAG_DIM_BEHIND set means nothing behind the dialog is darkened.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.0f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);

        findViewById(R.id.rate_btn).setOnClickListener(this);
        findViewById(R.id.feedback_btn).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rate_btn) {
            listener.onRate();
        } else if (R.id.feedback_btn == v.getId()) {
            listener.onFeedBack();
        } else if (R.id.cancel_btn == v.getId()) {
            listener.onCancel();
        }
        // Dismiss runs after the callback for every click.
        dismiss();
    }

    public interface RateListener {
        public void onRate();

        public void onFeedBack();

        public void onCancel();
    }
}
