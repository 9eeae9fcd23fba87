/*
 * Shows three on/off switches for private messages: receiving, sound, and one kept through the
 * lcon accessors. Each switch is drawn as an open or off drawable beside its label. Values are "0"
 * or "1" strings in SaveHelpUtil, and a missing value counts as on. Each tap reads the stored
 * value, flips it, redraws the icon and stores the new value, with no server call.
 */
package com.cyridex.yewen.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.utils.SaveHelpUtil;

public class Privateletter_activity extends BaseFragmentActivity implements View.OnClickListener {

	TextView title;
	ImageView back;
	TextView letter_receive;
	TextView letter_sound;
	TextView letter_lcon;
	private Context context = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_letter);
		initWidget();
		setupWidget();
	}

	@Override
	public void initWidget() {
		title = (TextView) findViewById(R.id.title);
		letter_receive = (TextView) findViewById(R.id.letter_receive);
		letter_sound = (TextView) findViewById(R.id.letter_sound);
		letter_lcon = (TextView) findViewById(R.id.letter_lcon);
	}

	@Override
	public void setupWidget() {
		title.setText("私信设置");
		// back is looked up here rather than in initWidget, so its listener at the end of this
		// method depends on this line running first.
		back = (ImageView) findViewById(R.id.back);
		letter_receive.setOnClickListener(this);
		letter_sound.setOnClickListener(this);
		letter_lcon.setOnClickListener(this);
		
		String receive = SaveHelpUtil.getAcceptDms(context);
		setData(receive, letter_receive);
		String sound = SaveHelpUtil.getRemindWayShengYin(context);
		setData(sound, letter_sound);
		String lcon = SaveHelpUtil.getAcceptlcon(context);
		setData(lcon,letter_lcon);
		
		back.setOnClickListener(this);
	}

	/**
	 * Draws the state as the right-hand compound drawable: "0" gives off, "1" or null gives open,
	 * and any other string leaves the icon unchanged. The view is matched by id against the three
	 * fields.
	 */
	public void setData(String data,TextView textView) {
		if(data!=null)
		{
			if ("0".equals(data)) {
				if(textView.getId() == letter_receive.getId()){
					letter_receive.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off, 0);
				}else if(textView.getId() == letter_sound.getId()){
					letter_sound.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off, 0);
				}else if(textView.getId() == letter_lcon.getId()){
					letter_lcon.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off, 0);
				}
			} else if("1".equals(data)){
				if(textView.getId() == letter_receive.getId()){
					letter_receive.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.open, 0);
				}else if(textView.getId() == letter_sound.getId()){
					letter_sound.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.open, 0);
				}else if(textView.getId() == letter_lcon.getId()){
					letter_lcon.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.open, 0);
				}
			}
		}else{
			if(textView.getId() == letter_receive.getId()){
				letter_receive.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.open, 0);
			}else if(textView.getId() == letter_sound.getId()){
				letter_sound.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.open, 0);
			}else if(textView.getId() == letter_lcon.getId()){
				letter_lcon.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.open, 0);
			}
		}
	}
	
	/**
	 * Null is treated as on, matching setData, so the first tap turns a never-set switch off. Null
	 * or "1" gives "0"; anything else gives "1".
	 */
	private String negateData(String data) {
		return (data == null || "1".equals(data)) ? "0" : "1";
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
			
		case R.id.letter_receive:
			// The redraw and the save use the same flipped value, so the icon and the stored
			// setting stay in step.
			String receive = SaveHelpUtil.getAcceptDms(context);
			receive=negateData(receive);
			setData(receive, letter_receive);
			SaveHelpUtil.setAcceptDms(context, receive);
			break;
			
		case R.id.letter_sound:
			String sound = SaveHelpUtil.getRemindWayShengYin(context);
			sound=negateData(sound);
			setData(sound, letter_sound);
			SaveHelpUtil.setRemindWayShengYin(context, sound);
			break;
			
		case R.id.letter_lcon:
			String lcon = SaveHelpUtil.getAcceptlcon(context);
			lcon=negateData(lcon);
			setData(lcon, letter_lcon);
			SaveHelpUtil.setAcceptlcon(context, lcon);
			break;
		}
	}
}
