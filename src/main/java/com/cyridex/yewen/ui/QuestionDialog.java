/*
 * Shows a three-option dialog and reports which option was tapped. Optional label strings and
 * listeners are stored on the Builder. create inflates question_dialog, applies any labels and
 * makes the Builder the click handler for all three text views. onClick matches the view id and
 * calls the matching DialogInterface listener with index 0, 1 or 2. Labels are read only in
 * create, so setOneString and its siblings must come first, while listeners are looked up on each
 * click and may be set later.
 */
package com.cyridex.yewen.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyridex.yewen.R;

public class QuestionDialog extends Dialog {

	public QuestionDialog(Context context) {
		super(context);
	}

	public QuestionDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder implements View.OnClickListener {

		private Context context;
		private TextView forget_account;
		private TextView message_verification;
		private TextView help_center;

		/**
		 * Labels for the three items in layout order; each stays null unless its setter runs
		 * before create.
		 */
		private String oneString;
		private String twoString;
		private String threeString;

		private DialogInterface.OnClickListener forgetAccountonClickListener;
		private DialogInterface.OnClickListener messageVerificationonClickListener;
		private DialogInterface.OnClickListener helpCenterononClickListener;
		public View layout;

		QuestionDialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * These setters return void, unlike the listener setters, so they cannot sit in a builder
		 * chain.
		 */
		public void setOneString(String oneString) {
			this.oneString = oneString;
		}

		public void setTwoString(String twoString) {
			this.twoString = twoString;
		}

		public void setThreeString(String threeString) {
			this.threeString = threeString;
		}

		/**
		 * Create and return the styled Dialog
		 */
		@SuppressWarnings("deprecation")
		public QuestionDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 这里我们会自定义dialog的样式
			dialog = new QuestionDialog(context, R.style.Translucent_Dialog);
			layout = inflater.inflate(R.layout.question_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			forget_account = (TextView) layout
					.findViewById(R.id.forget_account);
			// The null check keeps the text from the layout when no label was given.
			if (oneString != null) {
				forget_account.setText(oneString);
			}
			message_verification = (TextView) layout
					.findViewById(R.id.message_verification);
			if (twoString != null) {
				message_verification.setText(twoString);
			}
			help_center = (TextView) layout.findViewById(R.id.help_center);
			if (threeString != null) {
				help_center.setText(threeString);
			}
			dialog.setContentView(layout);
			// Click handlers are attached after setContentView, on the same view objects found
			// above.
			forget_account.setOnClickListener(this);
			message_verification.setOnClickListener(this);
			help_center.setOnClickListener(this);
			return dialog;
		}

		public void show() {
			if (dialog != null)
				dialog.show();
		}

		@Override
		public void onClick(View v) {
			if (forgetAccountonClickListener != null
					&& v.getId() == R.id.forget_account) {
				// Index 0 is the item's position, not a DialogInterface button constant; an item
				// with no listener set does nothing when tapped.
				forgetAccountonClickListener.onClick(dialog, 0);
			}
			if (messageVerificationonClickListener != null
					&& v.getId() == R.id.message_verification) {
				messageVerificationonClickListener.onClick(dialog, 1);
			}
			if (helpCenterononClickListener != null
					&& v.getId() == R.id.help_center) {
				helpCenterononClickListener.onClick(dialog, 2);
			}
		}

		/**
		 * 为第一个按钮设置点击监听器
		 * 
		 * @param forgetAccountonClickListener
		 * @return
		 */
		public Builder setForgetAccountonClickListener(
				DialogInterface.OnClickListener forgetAccountonClickListener) {
			this.forgetAccountonClickListener = forgetAccountonClickListener;
			return this;
		}

		/**
		 * 为第二个按钮设置点击监听器
		 * 
		 * @param messageVerificationonClickListener
		 * @return
		 */
		public Builder setMessageVerificationonClickListener(
				DialogInterface.OnClickListener messageVerificationonClickListener) {
			this.messageVerificationonClickListener = messageVerificationonClickListener;
			return this;
		}

		/**
		 * 为第三个按钮设置点击监听器
		 * 
		 * @param helpCenterononClickListener
		 * @return
		 */
		public Builder setHelpCenterononClickListener(
				DialogInterface.OnClickListener helpCenterononClickListener) {
			this.helpCenterononClickListener = helpCenterononClickListener;
			return this;
		}

	}
}
