/*
 * Builds a dialog showing a phone number with confirm and cancel buttons. Callers set the phone
 * and button listeners on the Builder, then call create(), which inflates the layout, fills in the
 * number and attaches a click handler to each button that has a listener. show() then displays the
 * built dialog. The Builder keeps that dialog and its views in fields that stay null until
 * create() runs.
 */
package com.cyridex.yewen.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyridex.yewen.R;

public class RegisteSendDialog extends Dialog {

	public RegisteSendDialog(Context context) {
		super(context);
	}

	/**
	 * create() uses this constructor with the translucent dialog style.
	 */
	public RegisteSendDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		private Context context;
		private int giftNumber;
		/**
		 * Read only when create() runs, so a listener set afterwards is not attached to a dialog
		 * already built.
		 */
		DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;
		private String phone;
		/**
		 * Set by create() and read by show() and by the click handlers when clicked, so after a
		 * second create() both handlers pass the newest dialog.
		 */
		RegisteSendDialog dialog;
		public Button cancle;
		public Button confirm;
		public View layout;
		private TextView registe_phone;
		public EditText edit_title;
		public EditText edit_content;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setPhone(String phone) {
			this.phone = phone;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonBg,
				DialogInterface.OnClickListener onClickListener) {
			this.positiveButtonClickListener = onClickListener;
			return this;
		}

		public Builder setPositiveButton(Drawable positiveButtonBg,
				DialogInterface.OnClickListener onClickListener) {
			this.positiveButtonClickListener = onClickListener;
			return this;
		}

		public Builder setPositiveButton(
				DialogInterface.OnClickListener onClickListener) {
			this.positiveButtonClickListener = onClickListener;
			return this;
		}
		
		public int getGiftNumber() {
			return giftNumber;
		}

		public Builder setNegativeButton(int negativeButtonBg,
				DialogInterface.OnClickListener onClickListener) {
			this.negativeButtonClickListener = onClickListener;
			return this;
		}

		public Builder setNegativeButton(Drawable negativeButtonBg,
				DialogInterface.OnClickListener onClickListener) {
			this.negativeButtonClickListener = onClickListener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonBg,
				DialogInterface.OnClickListener onClickListener) {
			this.negativeButtonClickListener = onClickListener;
			return this;
		}

		public Builder setNegativeButton(
				DialogInterface.OnClickListener onClickListener) {
			this.negativeButtonClickListener = onClickListener;
			return this;
		}

		

		public RegisteSendDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog = new RegisteSendDialog(context, R.style.Translucent_Dialog);
			layout = inflater.inflate(R.layout.registe_send_dialog, null);

			// Attached at full width and content height, then set again below as the dialog's
			// whole content view.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			registe_phone = ((TextView) layout.findViewById(R.id.registe_phone));
			confirm = ((Button) layout.findViewById(R.id.confirm));
			cancle = ((Button) layout.findViewById(R.id.cancle));
			registe_phone.setText(this.phone);
			// A button without a listener gets no click handler, and neither handler dismisses the
			// dialog, so a listener must do that through the dialog it receives.
			if (positiveButtonClickListener != null) {
				((Button) layout.findViewById(R.id.confirm))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								positiveButtonClickListener.onClick(dialog,
										DialogInterface.BUTTON_POSITIVE);
							}
						});
			}
			if (negativeButtonClickListener != null) {
				((Button) layout.findViewById(R.id.cancle))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
							}
						});
			}
			dialog.setContentView(layout);
			return dialog;
		}
		
		/**
		 * Does nothing until create() has run.
		 */
		public void show() {
			if (dialog != null) {
				dialog.show();
			}
		}
	}
}
