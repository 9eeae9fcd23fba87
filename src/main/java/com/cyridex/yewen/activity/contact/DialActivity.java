/*
 * Runs a dial pad that builds a phone number in a non-focusable field and starts a call with it.
 * Keypad buttons append their digit or symbol through keyPressed. The delete button removes the
 * character before the cursor, or clears the whole number on a long press. The call button passes
 * the number to CallManager, and the contact button simply closes the screen.
 */
package com.cyridex.yewen.activity.contact;

import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.utils.StringUtils;
import com.cyridex.yewen.utils.TextUtils;
import com.cyridex.yewen.voip.CallManager;
import com.cyridex.yewen.widget.HeaderLayout;

public class DialActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnLongClickListener {

	private EditText mInputPhone;
	private HeaderLayout mTitleBar;
	private ImageButton mContactBtn, mCallBtn, mDelBtn;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_dial);
		initWidget();
		setupWidget();
	}

	@Override
	public void initWidget() {

		mTitleBar = (HeaderLayout) findViewById(R.id.dial_header);
		mInputPhone = (EditText) findViewById(R.id.dial_input);
		// Not focusable, so the soft keyboard does not open and the text only changes through the
		// keypad handlers.
		mInputPhone.setFocusable(false);
		
		// The keypad layout's own number field is disabled, and setupKeypad hides its row; digits
		// go to dial_input instead.
		EditText inputPhone = (EditText) findViewById(R.id.diaerpad_phone_input);
		inputPhone.setEnabled(false);

		mContactBtn = (ImageButton) findViewById(R.id.call_handler_contact);
		mContactBtn.setOnClickListener(this);

		mCallBtn = (ImageButton) findViewById(R.id.call_handler_call);
		mCallBtn.setOnClickListener(this);

		findViewById(R.id.call_handler_del_ly).setVisibility(View.VISIBLE);

		mDelBtn = (ImageButton) findViewById(R.id.call_handler_del);
		mDelBtn.setOnClickListener(this);
		mDelBtn.setOnLongClickListener(this);
	}

	@Override
	public void setupWidget() {

		mTitleBar.init(HeaderLayout.HeaderStyle.TITLE_BACK);
		mTitleBar.setTitleBackButton("网络电话", new HeaderLayout.OnLeftBackClickListener() {
			
			@Override
			public void onClick() {
				finish() ;
			}
		});
		setupKeypad();
	}

	private void setupKeypad() {
		findViewById(R.id.diaerpad_phone_ly).setVisibility(View.GONE);
		
		findViewById(R.id.diaerpad_zero).setOnClickListener(this);
		findViewById(R.id.diaerpad_one).setOnClickListener(this);
		findViewById(R.id.diaerpad_two).setOnClickListener(this);
		findViewById(R.id.diaerpad_three).setOnClickListener(this);
		findViewById(R.id.diaerpad_four).setOnClickListener(this);
		findViewById(R.id.diaerpad_five).setOnClickListener(this);
		findViewById(R.id.diaerpad_six).setOnClickListener(this);
		findViewById(R.id.diaerpad_seven).setOnClickListener(this);
		findViewById(R.id.diaerpad_eight).setOnClickListener(this);
		findViewById(R.id.diaerpad_nine).setOnClickListener(this);
		findViewById(R.id.diaerpad_star).setOnClickListener(this);
		findViewById(R.id.diaerpad_pound).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Each digit and symbol key maps to a KeyEvent key code, so keyPressed can take the
		// character from the framework's label.
		switch (v.getId()) {

		case R.id.diaerpad_one:
			keyPressed(KeyEvent.KEYCODE_1);
			break;

		case R.id.diaerpad_two:
			keyPressed(KeyEvent.KEYCODE_2);
			break;

		case R.id.diaerpad_three:
			keyPressed(KeyEvent.KEYCODE_3);
			break;

		case R.id.diaerpad_four:
			keyPressed(KeyEvent.KEYCODE_4);
			break;

		case R.id.diaerpad_five:
			keyPressed(KeyEvent.KEYCODE_5);
			break;

		case R.id.diaerpad_six:
			keyPressed(KeyEvent.KEYCODE_6);
			break;

		case R.id.diaerpad_seven:
			keyPressed(KeyEvent.KEYCODE_7);
			break;

		case R.id.diaerpad_eight:
			keyPressed(KeyEvent.KEYCODE_8);
			break;

		case R.id.diaerpad_nine:
			keyPressed(KeyEvent.KEYCODE_9);
			break;

		case R.id.diaerpad_star:
			keyPressed(KeyEvent.KEYCODE_STAR);
			break;

		case R.id.diaerpad_zero:
			keyPressed(KeyEvent.KEYCODE_0);
			break;

		case R.id.diaerpad_pound:
			keyPressed(KeyEvent.KEYCODE_POUND);
			break;

		case R.id.call_handler_contact:
			// Closes this screen, going back to whatever launched it.
			finish();
			break;

		case R.id.call_handler_call:
			startCall();
			break;

		case R.id.call_handler_del:
			delLastChar();
			break;

		}
	}

	@Override
	public boolean onLongClick(View v) {

		switch (v.getId()) {

		case R.id.call_handler_del:
			// Clears the whole number in one step; returning false below leaves the long press
			// unconsumed.
			mInputPhone.setText("");
			break;
		}
		return false;
	}

	private void startCall() {
		String phone = mInputPhone.getText().toString();
		// An empty field shows a prompt instead of calling; any non-empty text is passed on after
		// StringUtils.checkPhoneNum, under the key userPhone.
		if(TextUtils.isEmpty(phone)) {
			UiHelper.show("请输入正确的手机号!");
		} else {
			Bundle bundle = new Bundle() ;
			bundle.putString("userPhone", StringUtils.checkPhoneNum(phone));
			CallManager.startCallAuto(this, "contact", bundle);
		}
	}

	void keyPressed(int keyCode) {
		// A throwaway key-down event used only for its display label, e.g. KEYCODE_7 gives 7 and
		// KEYCODE_POUND gives #; the label is always appended at the end.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		mInputPhone.setText(mInputPhone.getText().toString()
				+ event.getDisplayLabel());
		// setText resets the cursor, so it is moved back to the end for the next delete.
		mInputPhone.setSelection(mInputPhone.getText().length());
	}

	private void delLastChar() {

		// Deletes at the cursor, not at the end; a cursor at 0 (empty field, or before the first
		// character) does nothing.
		int start = mInputPhone.getSelectionStart();
		if (start > 0) {

			String content = mInputPhone.getText().toString();
			if (content != null && content.length() > 0) {

				String startContent = content.substring(0, start);
				String endContent = content.substring(start, content.length());
				// Example: content 13800 with the cursor at 5 gives startContent 13800, endContent
				// empty and temp 1380.
				String temp = startContent.substring(0, start - 1);
				mInputPhone.setText(temp + endContent);

				// setText moved the cursor, so it is put back one place left of where it was: 4 in
				// the example.
				CharSequence info = mInputPhone.getText();
				if (info instanceof Spannable) {
					Spannable spanText = (Spannable) info;
					Selection.setSelection(spanText, (start - 1));
				}
			}
		}
	}
}
