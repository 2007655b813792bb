/*
 * Dialog with a title, one EditText and Cancel and Confirm buttons. The EditText takes the
 * caller's hint, input type and optional starting text. Confirm trims the text and hands it to the
 * listener with the caller's flag, so one listener can serve several dialogs. Cancel only
 * dismisses.
 */
package com.syrovel.chevy.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.syrovel.chevy.R;
import com.syrovel.chevy.util.ToastUtil;

import org.apache.commons.lang.StringUtils;

/**
 * One-line input: the text confirmed goes back to the listener with the caller's flag.
 */
public class DialogInput extends Dialog implements View.OnClickListener {
    private InputCallBackListener listener;
    private String title;
    private String hint;
    /** android.text.InputType, e.g. 1 text, 3 phone. */
    private int inputType;
    /**
     * Returned unchanged with the text, so the listener can tell which field the answer belongs
     * to.
     */
    private int flag;
    private String defaultText;
    private EditText inputEdit;

    public DialogInput(Context context, InputCallBackListener listener, String title, String hint,
            int inputType, int flag, String defaultText) {
        super(context, R.style.dialog);
        this.listener = listener;
        this.title = title;
        this.hint = hint;
        this.inputType = inputType;
        this.flag = flag;
        this.defaultText = defaultText;

        // The keyboard comes up with the dialog.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input);

        ((TextView) findViewById(R.id.input_title_txt)).setText(title);
        inputEdit = (EditText) findViewById(R.id.input_edit);
        inputEdit.setHint(hint);
        inputEdit.setInputType(inputType);
        if (defaultText != null) {
            inputEdit.setText(defaultText);
            // Puts the cursor after the starting text, so typing continues from the end instead of
            // from the start.
            inputEdit.setSelection(defaultText.length());
        }

        findViewById(R.id.cancel_txt).setOnClickListener(this);
        findViewById(R.id.confirm_txt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_txt) {
            String text = inputEdit.getText().toString().trim();
            // A blank input keeps the dialog open.
            if (StringUtils.isBlank(text)) {
                // The hint is reused in the prompt. For example, hint 手机号 gives 请输入手机号.
                ToastUtil.centerToast(getContext(), "请输入" + hint);
                return;
            }
            // The listener only ever gets non-blank, trimmed text, and it is called before the
            // dialog dismisses.
            listener.refreshInput(flag, text);
        }
        // Reached on cancel, and on confirm after a valid entry has been passed on.
        dismiss();
    }

    public interface InputCallBackListener {
        public void refreshInput(int flag, String result);
    }
}
