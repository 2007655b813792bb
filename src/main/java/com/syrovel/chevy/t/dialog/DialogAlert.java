/*
 * Shows a confirmation dialog whose two hint lines and button labels depend on the flag passed in.
 * A tap on either button dismisses it, and only the confirm button calls AlertListener.onConfirm.
 */
package com.syrovel.chevy.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.syrovel.chevy.R;
import com.syrovel.chevy.core.Constants;

public class DialogAlert extends Dialog implements View.OnClickListener {
    private AlertListener listener;
    private int flag; //10=清除缓存, 11=保险车检资讯, 12=版本更新
    /**
     * Text used only in the ALERT_MY_CAR_HINT case; it is set by the four-argument constructor.
     */
    private String hintTxt;

    /**
     * Leaves listener null and flag at 0 and uses the default theme, so a button tap only
     * dismisses the dialog.
     */
    public DialogAlert(Context context) {
        super(context);
    }

    public DialogAlert(Context context, AlertListener listener, int flag) {
        super(context, R.style.dialog);
        this.listener = listener;
        this.flag = flag;

        // dimAmount 0 together with FLAG_DIM_BEHIND keeps the dim flag set while drawing no
        // darkening behind the dialog.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.0f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public DialogAlert(Context context, AlertListener listener, int flag, String hint) {
        // Chains to the three-argument constructor, so the window setup runs before hintTxt is
        // stored.
        this(context, listener, flag);
        hintTxt = hint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert);

        TextView alertHint0 = (TextView) findViewById(R.id.alert_hint0_txt);
        TextView alertHint1 = (TextView) findViewById(R.id.alert_hint1_txt);
        TextView leftBtn = (TextView) findViewById(R.id.cancel_txt);
        TextView rightBtn = (TextView) findViewById(R.id.confirm_txt);

        // Any flag other than these three leaves the texts from the layout unchanged.
        if (flag == Constants.ALERT_SET_CLEAR_CACHE) {
            alertHint0.setText("您确定要清除");
            alertHint1.setText("所有缓存数据吗?");
        } else if (flag == Constants.ALERT_MY_CAR_BAOXIAN_ZIXUN_HINT) {
            alertHint0.setText("您对最新的保险车检资讯了解吗? 点我查看哦!");
            alertHint1.setVisibility(View.INVISIBLE);
            leftBtn.setText("知道了");
            rightBtn.setText("立即了解");
        } else if (flag == Constants.ALERT_MY_CAR_HINT) {
            alertHint0.setText(hintTxt);
            alertHint1.setVisibility(View.INVISIBLE);
            leftBtn.setText("知道了");
            rightBtn.setText("立即更新");
        }

        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The callback fires only for confirm_txt when a listener is set, but dismiss runs after
        // every click.
        if (v.getId() != R.id.cancel_txt && R.id.confirm_txt == v.getId() && listener != null) {
            listener.onConfirm();
        }
        dismiss();
    }

    public interface AlertListener {
        public void onConfirm();

        public void onCancel();
    }
}
