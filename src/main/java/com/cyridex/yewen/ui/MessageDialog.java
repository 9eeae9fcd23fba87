/*
 * Builds a styled yes/no message dialog. A Builder collects a title and two DialogInterface click
 * listeners. Then create inflates the balance_not_enough_dialog layout, puts the title into its
 * message text view and wires the confirm and cancel buttons to the stored listeners. The title
 * and the listeners are read only inside create, so every setting must come before it. show does
 * nothing until create has stored a dialog in the builder.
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

public class MessageDialog  extends Dialog{

	public MessageDialog(Context context) {
		super(context);
	}

	public MessageDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public static class Builder {
		private Context context;
		/**
		 * layout, confirm and cancle stay null until create fills them from the inflated view.
		 */
		public View layout;
		private String title;
		public Button confirm, cancle;
		MessageDialog dialog;
		/**
		 * OnClickListener here resolves to DialogInterface.OnClickListener, inherited through
		 * Dialog, so a handler receives the dialog and a button constant rather than a View.
		 */
		OnClickListener positiveButtonClickListener, negativeButtonClickListener;
		private TextView titleText;
		public EditText edit_title,edit_content;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title string resource id
		 * @return this builder
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title title text
		 * @return this builder
		 */

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		

		/**
		 * Set the positive button listener; the background argument is ignored
		 */
		public Builder setPositiveButton(int positiveButtonBgId,
				OnClickListener listener) {
			// Only the listener is kept, and a later call to any setPositiveButton overload
			// replaces it; a call made after create does not reach the dialog already built.
			positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(Drawable positiveButtonBg,
				OnClickListener listener) {
			positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(OnClickListener listener) {
			positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button listener; the background or text argument is ignored
		 */
		public Builder setNegativeButton(int negativeButtonBgId,
				OnClickListener listener) {
			negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(Drawable negativeButtonBg,
				OnClickListener listener) {
			negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(OnClickListener listener) {
			negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Create and return the styled Dialog
		 */
		@SuppressWarnings("deprecation")
		public MessageDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 这里我们会自定义dialog的样式
			dialog = new MessageDialog(context, R.style.Translucent_Dialog);
			layout = inflater.inflate(R.layout.balance_not_enough_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			titleText = (TextView) layout.findViewById(R.id.balance_message);
			// If no setTitle call came first, title is still null when it reaches the text view.
			titleText.setText(title);
			confirm = (Button) layout.findViewById(R.id.confirm);
			cancle = (Button) layout.findViewById(R.id.cancle);
			// A null listener leaves the button without a click handler from this builder, so
			// tapping it runs no caller code.
			if (positiveButtonClickListener != null) {
				((Button) layout.findViewById(R.id.confirm))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// The dialog field is read at click time, so if create runs again
								// the listener receives the newest dialog.
								positiveButtonClickListener.onClick(dialog,
										DialogInterface.BUTTON_POSITIVE);
							}
						});
			}
			if (negativeButtonClickListener != null) {
				((Button) layout.findViewById(R.id.cancle))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								negativeButtonClickListener.onClick(dialog,
										DialogInterface.BUTTON_NEGATIVE);
							}
						});
			}
			dialog.setContentView(layout);
			return dialog;
		}

		public void show() {
			// Before create, dialog is null and show returns without effect.
			if (dialog != null)
				dialog.show();
		}

	}

}
