/*
 * Shows three on/off switches for encounter settings. Each switch is backed by a text flag in
 * SaveHelpUtil, where "0" means off and "1" or a missing value means on. setupWidget paints each
 * row from its stored flag. A tap reads the flag, flips it, repaints that row and saves the new
 * value; nothing is sent over the network.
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

/**
 * 
 * 偶遇设置界面
 * 
 * 
 */
public class EncounterActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	ImageView back;
	TextView title;
	TextView encounter_receive,encounter_sound,encounter_lcon;
	private Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_encounter);
		initWidget();
		setupWidget();
	}

	@Override
	public void initWidget() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		encounter_receive=(TextView) findViewById(R.id.encounter_receive);
		encounter_sound=(TextView) findViewById(R.id.encounter_sound);
		encounter_lcon=(TextView) findViewById(R.id.encounter_lcon);
	}

	@Override
	public void setupWidget() {
		title.setText("偶遇设置");
		back.setOnClickListener(this);
		encounter_receive.setOnClickListener(this);
		encounter_sound.setOnClickListener(this);
		encounter_lcon.setOnClickListener(this);
		String receive=SaveHelpUtil.getEncounterDms(context);
		setData(receive, encounter_receive);
		String sound=SaveHelpUtil.getEncounterShengYin(context);
		setData(sound, encounter_sound);
		String lcon=SaveHelpUtil.getEncounterlcon(context);
		setData(lcon,encounter_lcon);
		
	}
	/**
	 * Picks the row by comparing view ids, so the three rows need distinct ids. "0" shows the off
	 * icon, and null or "1" shows the open icon. Any other text, such as "2", leaves the icon
	 * unchanged.
	 */
	public void setData(String data,TextView textView){
		if("0".equals(data)){
			if(textView.getId()==encounter_receive.getId()){
				encounter_receive.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off, 0);
			}else if(textView.getId()==encounter_sound.getId()){
				encounter_sound.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off, 0);
			}else if(textView.getId()==encounter_lcon.getId()){
				encounter_lcon.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off, 0);
			}
		}else if(data==null||"1".equals(data)){
			if(textView.getId()==encounter_receive.getId()){
				encounter_receive.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.open, 0);
			}else if(textView.getId()==encounter_sound.getId()){
				encounter_sound.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.open, 0);
			}else if(textView.getId()==encounter_lcon.getId()){
				encounter_lcon.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.open, 0);
			}
		}
		
	}
	/**
	 * Inverts a flag, with null counted as on. Null becomes "0" and "1" becomes "0". Anything
	 * else, whether "0" or unexpected text, becomes "1".
	 */
	private String negateData(String data) {
		if(data==null||"1".equals(data)){
			return "0";
		}else{
			return "1";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:

			finish();
			break;
		case R.id.encounter_receive:
			// Each toggle rereads storage instead of keeping state in fields, so the saved value
			// stays the single source. For example, a flag that was never set reads null and shows
			// open, and the first tap stores "0".
			String receive=SaveHelpUtil.getEncounterDms(context);
			receive=negateData(receive);
			setData(receive, encounter_receive);
			SaveHelpUtil.setEncounterDms(context, receive);
			break;
		case R.id.encounter_sound:
			String sound=SaveHelpUtil.getEncounterShengYin(context);
			sound=negateData(sound);
			setData(sound, encounter_sound);
			SaveHelpUtil.setEncounterShengYin(context, sound);
			break;
		case R.id.encounter_lcon:
			String lcon=SaveHelpUtil.getEncounterlcon(context);
			lcon=negateData(lcon);
			setData(lcon, encounter_lcon);
			SaveHelpUtil.setEncounterlcon(context, lcon);
			break;
		default:
			break;
		}
		
	}

}
