/*
 * Collects a prepaid-card payment: the card type and amount are picked from dialogs, the card
 * number and password are typed, and then all four go to PaySupport.pay. The MODE_PAY_TYPE extra
 * picks the type list (the games or cards tables in PaySupport), and cards is used when the extra
 * is missing or empty. Picking a type maps its display text back to a type code, and submitting
 * validates the fields before paying. The pay listener refreshes the coin balance and shows the
 * returned message.
 */
package com.cyridex.yewen.activity.pay;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.annotation.AnnotationUtils;
import com.cyridex.yewen.annotation.ViewInject;
import com.cyridex.yewen.support.PaySupport;
import com.cyridex.yewen.support.WenbiManagerSupport;
import com.cyridex.yewen.utils.TextUtils;
import com.cyridex.yewen.widget.HeaderLayout;
import com.cyridex.yewen.widget.SpinnerDialog;

import java.util.ArrayList;
import java.util.List;

public class CardsPayActivity extends BaseFragmentActivity implements View.OnClickListener {
	@ViewInject(R.id.pay_header) private HeaderLayout pay_header;//标题
	@ViewInject(R.id.pay_wraning_tips) private TextView pay_warning_tips;//提示
	@ViewInject(R.id.pay_type) private Button pay_type;//充值卡类型
	@ViewInject(R.id.pay_money) private Button pay_money;//充值金额
	@ViewInject(R.id.card_no) private EditText card_no;//卡号
	@ViewInject(R.id.card_pwd) private EditText card_pwd;//卡密码
	@ViewInject(R.id.pay_submit) private Button pay_submit;//提交按钮
	
	/**
	 * Extra key read by initData; PayActivity sends VALUE_PAY_CARDS or VALUE_PAY_GAMES under it.
	 */
	public static String MODE_PAY_TYPE = "MODE_PAY_TYPE";//接受的参数ID
	public static String VALUE_PAY_CARDS = "CARDS";//接受的参数值为卡充值
	public static String VALUE_PAY_GAMES = "GAMES";//接受的参数值为游戏联合
	
	private String text ="选择充值卡类型";
	private String price ="选择充值金额";
	/**
	 * Type code for the chosen card; null until a dialog pick matches an entry, and paySubmit
	 * refuses to pay while it is null.
	 */
	private String payType =null; 
	/**
	 * Amount picked in the money dialog, null until one is picked.
	 */
	private String value;
	
	private String cardNO;//卡号
	private String cardPwd;//密码
	
	private String type;//接受的参数

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// initData reads getExtras() directly, so the launching intent must carry extras, as both
		// launches in PayActivity do.
		initData();
		setContentView(R.layout.activity_pay_detail);
		initWidget();
		setupWidget();
	}

	@Override
	public void initWidget() {
		AnnotationUtils.inject(this);
	}

	@Override
	public void setupWidget() {
		pay_header.init(HeaderLayout.HeaderStyle.TITLE_BACK);
		pay_header.setTitleBackButton("会员与充值", new HeaderLayout.OnLeftBackClickListener() {
			@Override
			public void onClick() {
				CardsPayActivity.this.finish();
			}
		});
		// The format string is filled with 30 twice, and both occurrences are found so each can be
		// coloured red. The span end is start+2 because "30" has two characters.
		String wranningTips = String.format(getResources().getString(R.string.pay_warning_tips),30,30);
		int s[] = new int[]{wranningTips.indexOf("30"),wranningTips.lastIndexOf("30")};
		SpannableStringBuilder style=new SpannableStringBuilder(wranningTips);
		// SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the end of a span take its colour.
		style.setSpan(new ForegroundColorSpan(Color.RED),s[0],s[0]+2,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new ForegroundColorSpan(Color.RED),s[1],s[1]+2,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		pay_warning_tips.setText(style);
		pay_type.setText(text);
		pay_money.setText(price);
		pay_type.setOnClickListener(this);
		pay_money.setOnClickListener(this);
		pay_submit.setOnClickListener(this);
	}
	
	private void initData(){
		Bundle bundle = this.getIntent().getExtras();
		type = bundle.getString(MODE_PAY_TYPE);
		if(TextUtils.isEmpty(type)){
			type =VALUE_PAY_CARDS;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_type:
			showPayTypeDialog();
			break;
		case R.id.pay_money:
			showPayMoneyDialog();
			break;
		case R.id.pay_submit:
			paySubmit();
			break;
		default:
			break;
		}
	}

	private void showPayTypeDialog() {
		List<Object> arrays = new ArrayList<Object>();
		// Only the two known modes fill the list; any other type value leaves the dialog empty.
		if (type.equals(VALUE_PAY_GAMES)) {
			for (int i = 0; i < PaySupport.Pay_Games_Text.length; i++)
				arrays.add(new String(PaySupport.Pay_Games_Text[i]));
		}
		if (type.equals(VALUE_PAY_CARDS)) {
			for (int i = 0; i < PaySupport.Pay_Cards_Text.length; i++)
				arrays.add(PaySupport.Pay_Cards_Text[i]);
		}
		SpinnerDialog spinnerDialog = new SpinnerDialog(CardsPayActivity.this, R.style.AppDialog, arrays);
		spinnerDialog.setmSpinnerItemAction(new SpinnerDialog.SpinnerItemAction() {
			@Override
			public void actionItem(Object object) {
				text = object.toString();
				pay_type.setText(text);
				// Maps the picked text to a code by position, pairing Text[i] with Type[i]. If no
				// text matches, payType keeps its previous value.
				if (type.equals(VALUE_PAY_GAMES)) {
					for (int i = 0; i < PaySupport.Pay_Games_Type.length; i++) {
						if (text.equals(PaySupport.Pay_Games_Text[i]))
							payType = PaySupport.Pay_Games_Type[i];
					}
				} else if (type.equals(VALUE_PAY_CARDS)) {
					for (int i = 0; i < PaySupport.Pay_Cards_Type.length; i++) {
						if (text.equals(PaySupport.Pay_Cards_Text[i]))
							payType = PaySupport.Pay_Cards_Type[i];
					}
				}
				
			}
		});
		spinnerDialog.show();
	}
	
	private void showPayMoneyDialog(){
		List<Object> arrays = new ArrayList<Object>();
		for(int i=0;i<PaySupport.Pay_Value.length;i++)
			arrays.add(new String(PaySupport.Pay_Value[i]));
		SpinnerDialog spinnerDialog = new SpinnerDialog(CardsPayActivity.this, R.style.AppDialog, arrays);
		spinnerDialog.setmSpinnerItemAction(new SpinnerDialog.SpinnerItemAction() {
			@Override
			public void actionItem(Object object) {
				value = object.toString();
				// value keeps the bare amount that pay receives; the 元 suffix is only for the
				// button label.
				pay_money.setText(value+"元");
			}
		});
		spinnerDialog.show();
	}
	
	private void paySubmit(){
		PaySupport paySupport = new PaySupport();
		paySupport.setPayListener(new PaySupport.PayListener() {
			@Override
			public void payResult(PaySupport.PayStatus payStatus, String msg) {
				// The coin balance is refreshed on every result, success or failure, before the
				// message is shown.
				WenbiManagerSupport.getInstance().getCoin();//更新闻币
				switch(payStatus){
				case Sucess:
					UiHelper.show(msg);
					break;
				case Failed:
					UiHelper.show(msg);
					break;
				default:
					break;
				}
			}
		});
		cardNO = card_no.getText().toString();
		// The card number is checked first, then the password, the card type and the amount, so
		// each is reported only once the ones before it are present.
		if(TextUtils.isBlank(cardNO)){
			UiHelper.show("请输入卡序列号!");
		}else{
			cardPwd = card_pwd.getText().toString();
			if(TextUtils.isBlank(cardPwd)){
				UiHelper.show("请输入卡密码!");
			}else if(payType == null){
				UiHelper.show("请选择充值卡类型!");
			}else if(value == null){
				UiHelper.show("请选择充值金额!");
			}else{
				// The result comes back asynchronously through the listener set above, not from
				// this call.
				paySupport.pay(value, payType, cardNO, cardPwd);
			}
		}
	}
}
