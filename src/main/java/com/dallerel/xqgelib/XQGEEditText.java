/*
 * Turns keyboard input into calls to XQGEActivity.editInputEvent: while the watcher is bound, each
 * text change sends the whole current text, and the Back and Enter keys send fixed two-character
 * markers. The view draws nothing and only serves as a target for the soft keyboard. getInstance
 * keeps one shared view built with the first context passed.
 */
package com.dallerel.xqgelib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class XQGEEditText extends EditText {
	public static final String ENGINE_TAG = "XQGE_LIB";
	private Context mContext=null;
	private TextWatcher myTextWatcher=null;

	private static XQGEEditText instance;

	public static XQGEEditText getInstance(Context context) {
		if (instance == null) {
			instance = new XQGEEditText(context);
		}
		return instance;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends "\n\r" and Enter "\n\n"; both still go on to the default key handling
		// afterwards.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Log.i(ENGINE_TAG, "onKeyDown requestFocus");
			XQGEActivity.editInputEvent("\n\r");
		}
		if(event.getKeyCode()==KeyEvent.KEYCODE_ENTER){
			Log.i(ENGINE_TAG, "我点了回车");
			XQGEActivity.editInputEvent("\n\n");
		}
		return super.onKeyDown(keyCode, event);
	}

	public XQGEEditText(Context context) {
		super(context);
		mContext=context;
		myTextWatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				Log.i(ENGINE_TAG, "afterTextChanged");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.i(ENGINE_TAG, "beforeTextChanged:" + s + "-" + start + "-"
						+ count + "-" + after);
			}

			@SuppressLint("DefaultLocale")
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.i(ENGINE_TAG, "onTextChanged:" + s + "--" + start + "-"
						+ before + "-" + count);
				try {
					// Sends the full text, not just the changed range; an exception from the
					// receiver is swallowed so typing goes on.
					XQGEActivity.editInputEvent(s.toString());
				} catch (Exception e) {
					
				}
			}
		};

	}

	/**
	 * Text changes are forwarded only between bindListener and removeListener, so pair the calls.
	 */
	public void bindListener() {
		this.addTextChangedListener(myTextWatcher);
	}

	public void removeListener() {
		this.removeTextChangedListener(myTextWatcher);
	}

	public void openIMEKeyboard() {
		// Focus is taken first so the forced keyboard targets this view.
		this.requestFocusFromTouch();
		InputMethodManager manager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(this, InputMethodManager.SHOW_FORCED);
		Log.i(ENGINE_TAG, "openIMEKeyboard");
	}

	public void closeIMEKeyboard() {
		InputMethodManager manager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(this.getWindowToken(), 0);
		Log.i(ENGINE_TAG, "closeIMEKeyboard");
	}

	// 输入框本身不绘制，只用于接收输入
	@Override
	public void draw(Canvas canvas) {
	}


}
