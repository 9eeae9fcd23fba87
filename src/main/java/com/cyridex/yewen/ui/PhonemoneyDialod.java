/*
 * Builds a rate-picking dialog. create inflates phone_money_dialog, fills the money wheel with
 * twenty fixed per-minute rate labels and wires the confirm and cancel buttons to DialogInterface
 * listeners stored beforehand. The builder stores no choice itself, so the selected label has to
 * be read from the public money wheel. Listeners must be set before create, and show needs create
 * to have run first.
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
import com.cyridex.yewen.widget.time_dialog.ArrayWheelAdapter;
import com.cyridex.yewen.widget.time_dialog.WheelView;

public class PhonemoneyDialod extends Dialog {

	public PhonemoneyDialod(Context context) {
		super(context);
	}

	public PhonemoneyDialod(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		public View layout;
		public Button confirm, cancle;
		public String start_time, end_time;
		PhonemoneyDialod dialog;
		OnClickListener positiveButtonClickListener,
				negativeButtonClickListener;
		/**
		 * money is null until create finds it in the inflated layout.
		 */
		public WheelView money, mins;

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
		 * Returns the public start_time field as it stands.
		 */
		public String getStartTime() {
			return start_time;
		}

		public String getEndTime() {
			return end_time;
		}

		@SuppressWarnings("deprecation")
		public PhonemoneyDialod create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 这里我们会自定义dialog的样式
			dialog = new PhonemoneyDialod(context, R.style.Translucent_Dialog);
			layout = inflater.inflate(R.layout.phone_money_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			money = (WheelView) layout.findViewById(R.id.money);
			money.settextsize(24);
			// The labels rise in steps of 10.0 from 10.0 to 200.0, so array index i holds rate
			// 10.0 × (i + 1); for example index 4 is 50.0 and index 19 is 200.0.
			String rates[] = new String[] { "10.0问币/分钟", "20.0问币/分钟",
					"30.0问币/分钟", "40.0问币/分钟", "50.0问币/分钟", "60.0问币/分钟",
					"70.0问币/分钟", "80.0问币/分钟", "90.0问币/分钟", "100.0问币/分钟",
					"110.0问币/分钟", "120.0问币/分钟", "130.0问币/分钟", "140.0问币/分钟","150.0问币/分钟", "160.0问币/分钟",
					"170.0问币/分钟", "180.0问币/分钟", "190.0问币/分钟","200.0问币/分钟" };
			money.setAdapter(new ArrayWheelAdapter<String>(rates));
			confirm = (Button) layout.findViewById(R.id.confirm);
			cancle = (Button) layout.findViewById(R.id.cancle);
			// With no positive listener set before create, confirm gets no click handler from this
			// builder.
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
			if (dialog != null)
				dialog.show();
		}

	}
}
