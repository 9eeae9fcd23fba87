/*
 * Shows a dialog of five tappable text items and reports which one was tapped. create inflates
 * phoneobject_dialog, looks up the five text views and makes the Builder itself their click
 * handler. onClick maps the tapped view's id to one of five optional DialogInterface listeners and
 * passes the dialog with a fixed index from 0 to 4. Listeners are looked up at click time, so they
 * may be set before or after create. create must still run before show, and before any click can
 * happen.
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

public class PhoneObjectDialog extends Dialog{
	
	public PhoneObjectDialog(Context context) {
		super(context);
	}

	public PhoneObjectDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Implementing View.OnClickListener lets one onClick method serve all five items, told apart
	 * by view id.
	 */
	public static class Builder implements View.OnClickListener{

		private Context context;
		private TextView forget_account;
		private TextView message_verification;
		private TextView help_center;
		private TextView aimei,qinmi;

		/**
		 * The five listener fields, in the order declared, handle forget_account,
		 * message_verification, help_center, aimei and qinmi, reporting indexes 0 to 4.
		 */
		private DialogInterface.OnClickListener youshanonClickListener;
		private DialogInterface.OnClickListener qinglaionClickListener;
		private DialogInterface.OnClickListener xiyinonClickListener;
		private DialogInterface.OnClickListener aimeionClickListener;
		private DialogInterface.OnClickListener qinmionClickListener;
		
		public View layout;

		PhoneObjectDialog dialog;
		public Builder(Context context) {
			this.context = context;
		}
		
		/**
		 * Create and return the styled Dialog
		 */
		@SuppressWarnings("deprecation")
		public PhoneObjectDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 这里我们会自定义dialog的样式
			dialog = new PhoneObjectDialog(context, R.style.Translucent_Dialog);
			layout = inflater.inflate(R.layout.phoneobject_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			 forget_account = (TextView) layout.findViewById(R.id.forget_account);
			 message_verification = (TextView) layout.findViewById(R.id.message_verification);
			 help_center = (TextView) layout.findViewById(R.id.help_center);
			 aimei = (TextView) layout.findViewById(R.id.aimei);
			 qinmi = (TextView) layout.findViewById(R.id.qinmi);
			dialog.setContentView(layout);
			// Each of these views must exist in the layout, because findViewById returns null for
			// a missing id and this call would then throw.
			forget_account.setOnClickListener(this);
			message_verification.setOnClickListener(this);
			help_center.setOnClickListener(this);
			aimei.setOnClickListener(this);
			qinmi.setOnClickListener(this);
			return dialog;
		}
		
		public void show() {
			if (dialog != null)
				dialog.show();
		}

		@Override
		public void onClick(View v) {
			// Each test checks both the listener and the id, so a tap on an item whose listener is
			// unset is ignored.
			if (youshanonClickListener != null&&v.getId() == R.id.forget_account) {
				// The second argument is the item's position index, not a DialogInterface button
				// constant.
				youshanonClickListener.onClick(dialog, 0);
			}
			if (qinglaionClickListener != null&&v.getId() == R.id.message_verification) {
				qinglaionClickListener.onClick(dialog, 1);
			}
			if (xiyinonClickListener != null&&v.getId() == R.id.help_center) {
				xiyinonClickListener.onClick(dialog, 2);
			}
			// aimei reports index 3 and qinmi index 4, matching their order of lookup in create
			// rather than the order of their setters below.
			if (aimeionClickListener != null&&v.getId() == R.id.aimei) {
				aimeionClickListener.onClick(dialog, 3);
			}
			if (qinmionClickListener != null&&v.getId() == R.id.qinmi) {
				qinmionClickListener.onClick(dialog, 4);
			}
		}
		
		/**
		 * Sets the handler for the forget_account item, index 0; like the other setters it returns
		 * the builder for chaining.
		 */
		public Builder setyoushanonClickListener(DialogInterface.OnClickListener
                forgetAccountonClickListener) {
            this.youshanonClickListener = forgetAccountonClickListener;
            return this;
        }
        /**
         * 为第二个按钮设置点击监听器
         * @param messageVerificationonClickListener
         * @return
         */
        public Builder setqinglaionClickListener(DialogInterface.OnClickListener
                messageVerificationonClickListener) {
            this.qinglaionClickListener = messageVerificationonClickListener;
            return this;
        }
        /**
         * 为第三个按钮设置点击监听器
         * @param helpCenterononClickListener
         * @return
         */
        public Builder setxiyinonClickListener(DialogInterface.OnClickListener
                helpCenterononClickListener) {
            this.xiyinonClickListener = helpCenterononClickListener;
            return this;
        }
        
        /**
         * 为第五个按钮设置点击监听器
         * @param qinmionClickListener
         * @return
         */
        public Builder setqinmionClickListener(DialogInterface.OnClickListener
                qinmionClickListener) {
            this.qinmionClickListener = qinmionClickListener;
            return this;
        }
        /**
         * 为第四个按钮设置点击监听器
         * @param aimeionClickListener
         * @return
         */
        public Builder setaimeionClickListener(DialogInterface.OnClickListener
                aimeionClickListener) {
            this.aimeionClickListener = aimeionClickListener;
            return this;
        }
		
	}
}
