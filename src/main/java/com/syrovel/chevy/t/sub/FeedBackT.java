/*
 * Feedback screen: a text box with a live counter of characters left out of 200, and a Submit
 * action in the navigation bar. Submit checks the text, hides the keyboard and starts the base
 * class task. doTask sends the text through HttpService.feedBack, and taskDone reports the result,
 * closing the screen on success.
 */
package com.syrovel.chevy.t.sub;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.t.BaseT;

import org.apache.commons.lang.StringUtils;

public class FeedBackT extends BaseT implements TextWatcher {

    @ViewInject(R.id.feedback_char_num_txt)
	private TextView charNumTxt;
	
    @ViewInject(R.id.feedback_content_input)
	private EditText contentEt;
	
    /**
     * Upper limit used both by the counter (remaining = 200 - length) and by the submit length
     * check.
     */
    private final int charNum = 200;
	
    @Override
    protected void initNaviHeadView() {
    	super.initNaviHeadView();
    	addTextViewByIdAndStr(R.id.navi_title_txt, "软件反馈");
    	showViewById(R.id.navi_right_layout);
    	addTextViewByIdAndStr(R.id.navi_right_txt, "提交");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.feedback);
	initNaviHeadView();
	// The listener is registered before the first feedBackInput call, so the counter shows 200 at
	// start and then follows every edit.
	contentEt.addTextChangedListener(this);
	feedBackInput();
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
	    int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
	feedBackInput();

    }

    @Override
    public void afterTextChanged(Editable s) {
    }
    @Override
    public boolean shouldIgnoreCheckRateState() {
    	return true;
    }
    @Override
    public void onNaviRightClick(View v) {  	
    	super.onNaviRightClick(v);
		String content = contentEt.getText().toString();
		// Blank text (empty or only whitespace) is rejected first and text longer than charNum
		// next, so only 1 to 200 characters reach doTask.
		if (StringUtils.isBlank(content)) 
			toast("请输入反馈内容");
		else if (content.length() > charNum)
			toast("您的反馈内容过长，请调整");
		else {
			hideKb();
			doTask();
		}
    }
    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
    	// The box is read again when the task runs, so the text sent is whatever the box holds at
    	// that moment.
    	return HttpService.feedBack(contentEt.getText().toString());
    }

    @Override
	public void taskDone(int flag, HttpResult result) {
		if (result == null )
			toast("访问失败，请稍后重试！");
		else {
			if (result.isSuccess()) {
				toast("反馈成功");
				goBack();
			}else
				toast(result.returnMsg);
			// Base handling runs only for a non-null result; on null only the failure toast is
			// shown.
			super.taskDone(flag, result);
		}
	}
    
    private void feedBackInput() {
	String fd = contentEt.getText().toString();
	// Example: 150 characters typed gives 50; 210 characters gives -10, which the submit check
	// turns away.
	int num = charNum - fd.length();
	charNumTxt.setText(String.valueOf(num));
    }

}
