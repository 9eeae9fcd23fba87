/*
 * Builds a time-picking dialog with two wheel views and confirm and cancel buttons. create
 * inflates phone_time_dialog and gives each wheel a numeric adapter: the hour wheel is built with
 * 0 and 23, the second wheel with 1 and 24, and both are made cyclic. It then wires the buttons to
 * listeners stored beforehand. The public hours and mins fields expose the wheels after create,
 * since the builder keeps no selection of its own.
 */
package com.cyridex.yewen.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyridex.yewen.R;
import com.cyridex.yewen.widget.time_dialog.NumericWheelAdapter;
import com.cyridex.yewen.widget.time_dialog.WheelView;

public class PhoneTimeDialod extends Dialog {

	public PhoneTimeDialod(Context context) {
		super(context);
	}

	public PhoneTimeDialod(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		public View layout;
		public Button confirm, cancle;
		public String start_time, end_time;
		PhoneTimeDialod dialog;
		OnClickListener positiveButtonClickListener,
				negativeButtonClickListener;
		/**
		 * Both wheels are null until create assigns them from the inflated layout.
		 */
		public WheelView hours, mins;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setPositiveButton(
				OnClickListener listener) {
			positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(
				OnClickListener listener) {
			negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Returns the public start_time field, which holds whatever a caller last assigned to it.
		 */
		public String getStartTime() {
			return start_time;
		}

		public String getEndTime() {
			return end_time;
		}

		@SuppressWarnings("deprecation")
		public PhoneTimeDialod create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 这里我们会自定义dialog的样式
			dialog = new PhoneTimeDialod(context,
					R.style.Translucent_Dialog);
			layout = inflater.inflate(R.layout.phone_time_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			hours = (WheelView) layout.findViewById(R.id.hour);
			hours.setAdapter(new NumericWheelAdapter(0, 23,"ww"));
			hours.setLabel(" -- ");
			hours.setCyclic(true);
			hours.getAdapter().getItem(hours.getCurrentItem());

			mins = (WheelView) layout.findViewById(R.id.mins);
			mins.setAdapter(new NumericWheelAdapter(1, 24,":HH"));
			mins.setCyclic(true);
			mins.getAdapter().getItem(mins.getCurrentItem());
			confirm = (Button) layout.findViewById(R.id.confirm);
			cancle = (Button) layout.findViewById(R.id.cancle);
			// Listeners are read here, so setPositiveButton or setNegativeButton must be called
			// before create to take effect.
			if (positiveButtonClickListener != null) {
				((Button) layout.findViewById(R.id.confirm))
						.setOnClickListener(new View.OnClickListener() {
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
								negativeButtonClickListener.onClick(dialog,
										DialogInterface.BUTTON_NEGATIVE);
							}
						});
			}
			dialog.setContentView(layout);
			return dialog;
		}

		public void show() {
			// show does nothing until create has stored a dialog.
			if (dialog != null)
				dialog.show();
		}

	}
}
