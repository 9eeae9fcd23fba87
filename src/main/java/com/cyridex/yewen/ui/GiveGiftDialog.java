/*
 * Dialog for giving a gift, built through the nested Builder. Setters store values, and create()
 * inflates the layout, fills the image and text rows, and wires the minus and plus buttons to a
 * count kept in the builder. It also hooks the confirm and cancel buttons to the supplied
 * listeners. Because the count lives in the Builder, the chosen quantity is read from that same
 * Builder, not from the dialog.
 */
package com.cyridex.yewen.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyridex.yewen.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 送礼物对话框：礼物图片、名称、价格、会员优惠、积分、亲密度，以及选择数量的加减按钮
 */
public class GiveGiftDialog extends Dialog {

	/**
	 * create() passes the translucent dialog style as the theme.
	 */
	public GiveGiftDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The setters take effect in create(); getGiftNumber() reads the count chosen in the dialog,
	 * at least 1.
	 */
	public static class Builder {
		private Context context;
		private String imageUrl, title, giftPrice, giftUnit, giftVip, giftIntegral, giftIntimacy;
		/**
		 * Starts at 1, and create() does not reset it, so a second dialog from the same builder
		 * starts at the last chosen count.
		 */
		private int giftNumber = 1;
		private TextView numberText;
		/**
		 * Kept as fields so the click handlers made in create() update and report the dialog from
		 * the latest create() call.
		 */
		GiveGiftDialog dialog;
		DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setGiftPrice(String giftPrice) {
			this.giftPrice = giftPrice;
			return this;
		}

		public Builder setGiftUnit(String giftUnit) {
			this.giftUnit = giftUnit;
			return this;
		}

		public Builder setGiftVip(String giftVip) {
			this.giftVip = giftVip;
			return this;
		}

		public Builder setGiftIntegral(String giftIntegral) {
			this.giftIntegral = giftIntegral;
			return this;
		}

		public Builder setGiftIntimacy(String giftIntimacy) {
			this.giftIntimacy = giftIntimacy;
			return this;
		}

		public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
			positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
			negativeButtonClickListener = listener;
			return this;
		}

		public int getGiftNumber() {
			return giftNumber;
		}

		public GiveGiftDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog = new GiveGiftDialog(context, R.style.Translucent_Dialog);
			View layout = inflater.inflate(R.layout.give_gift_dialog, null);
			// The image is loaded by Universal Image Loader into gift_image. The text rows below
			// join labels and values: giftPrice "10" with giftUnit "币" shows "价格：10币". A value
			// that was never set appears as the text null.
			ImageLoader.getInstance().displayImage(imageUrl, (ImageView) layout.findViewById(R.id.gift_image));
			((TextView) layout.findViewById(R.id.gift_title)).setText(title);
			((TextView) layout.findViewById(R.id.gift_price)).setText("价格：" + giftPrice + giftUnit);
			((TextView) layout.findViewById(R.id.gift_vip)).setText("会员优惠：" + giftVip + giftUnit);
			((TextView) layout.findViewById(R.id.gift_integral)).setText("积分：+" + giftIntegral);
			((TextView) layout.findViewById(R.id.gift_intimacy)).setText("亲密度：+" + giftIntimacy);
			numberText = (TextView) layout.findViewById(R.id.gift_number);
			// Shows the builder's current count, which is 1 unless an earlier dialog changed it.
			numberText.setText(String.valueOf(giftNumber));
			layout.findViewById(R.id.gift_minus).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The guard keeps the count at least 1, so a tap at 1 does nothing. The plus
					// button has no upper limit.
					if (giftNumber > 1) {
						giftNumber--;
						numberText.setText(String.valueOf(giftNumber));
					}
				}
			});
			layout.findViewById(R.id.gift_plus).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					giftNumber++;
					numberText.setText(String.valueOf(giftNumber));
				}
			});
			// Without a listener, no click handler is set on the confirm button here. The dialog
			// is never dismissed in this code; the listener receives it as its first argument.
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
			// Full width, with the height wrapping the content.
			dialog.setContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}
	}
}
