/*
 * Lists each PayRecharge package with an icon, a name, a quantity and a buy button labelled with
 * the price. Pressing buy hands that row's PayRecharge to the PayAction set with setPayAction. The
 * press does nothing while no PayAction is set.
 */
package com.cyridex.yewen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.model.EntityInfo;
import com.cyridex.yewen.model.PayRecharge;
import com.cyridex.yewen.utils.StringUtils;

import java.util.List;

public class PayRechargeAdapter extends BaseObjectListAdapter {

	private PayAction mPayAction;

	public PayRechargeAdapter(Context context,
			List<? extends EntityInfo> datas) {
		super(context, datas);
	}

	public void setPayAction(PayAction action) {
		this.mPayAction = action;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.recharge_list_item, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.recharge_img);
			holder.buy = (Button) convertView.findViewById(R.id.recharge_buy);
			holder.title = (TextView) convertView
					.findViewById(R.id.recharge_title);
			holder.value = (TextView) convertView
					.findViewById(R.id.recharge_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// final so the buy listener captures the package bound now.
		final PayRecharge payRecharge = (PayRecharge) getItem(position);
		displayimage(holder.icon, payRecharge.getIcon());
		displayText(holder.title, payRecharge.getName());
		// The quantity and the price on the button both pass through StringUtils.subZeroAndDot
		// before their labels are prepended.
		displayText(holder.value,
				"数量：" + StringUtils.subZeroAndDot(payRecharge.getWenbi()));
		holder.buy.setText("￥" + StringUtils.subZeroAndDot(payRecharge.getMoney()));
		// Replaced on each bind, so a recycled button pays for the package it currently shows.
		holder.buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPayAction != null)
					mPayAction.pay(payRecharge);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		Button buy;
		TextView title;
		TextView value;
	}

	/**
	 * Receives the exact PayRecharge item of the pressed row.
	 */
	public interface PayAction {
		void pay(PayRecharge payRecharge);
	}
}
