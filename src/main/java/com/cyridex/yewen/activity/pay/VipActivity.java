/*
 * A fragment that switches between gold and platinum membership pages through a radio group,
 * swapping the matching page into its container. Views are bound in onActivityCreated, and
 * checking gold there triggers the first swap. The gold page is created once and reports a status
 * text back through the UpdateUI callback, which rewrites the header and hides the hint.
 */
package com.cyridex.yewen.activity.pay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.fragment.BaseFrgment;
import com.cyridex.yewen.fragment.pay.VipGoldFragment;
import com.cyridex.yewen.fragment.pay.VipPlatinumFragment;

/**
 * 会员充值中心
 * 
 * 
 */
public class VipActivity extends BaseFrgment implements RadioGroup.OnCheckedChangeListener {
	
	private View mContentView;
	private TextView vip_status;
	private TextView vip_status_hint;
	private RadioGroup vip_radiogroup;
	private RadioButton vip_platium_radiobtn,vip_gold_radiobtn;
	private FrameLayout vip_fragment_container;
	private FragmentManager fgManager;
	private VipGoldFragment vipGoldFragment;
	private VipPlatinumFragment vipPlatinumFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in mContentView because initWidget looks up every view from it.
		mContentView = inflater.inflate(
				R.layout.activity_member, null);
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initWidget();
		setupWidget();
	}

	public void initWidget() {
		// Transactions go through the hosting activity's fragment manager rather than a child
		// manager of this fragment.
		fgManager = getActivity().getSupportFragmentManager(); 
		vip_status = (TextView) mContentView.findViewById(R.id.vip_status);
		vip_status_hint = (TextView) mContentView.findViewById(R.id.vip_status_hint);
		vip_radiogroup = (RadioGroup) mContentView.findViewById(R.id.vip_radiogroup);
		vip_gold_radiobtn = (RadioButton) mContentView.findViewById(R.id.vip_gold_radiobtn);
		vip_platium_radiobtn = (RadioButton) mContentView.findViewById(R.id.vip_platium_radiobtn);
		vip_fragment_container = (FrameLayout) mContentView.findViewById(R.id.vip_fragment_container);
	}

	public void setupWidget() {
		// The listener is registered before setChecked so that checking gold can reach
		// onCheckedChanged and load the first page.
		vip_radiogroup.setOnCheckedChangeListener(this);
		vip_gold_radiobtn.setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.vip_gold_radiobtn:
			// The gold page and its callback are built only once and reused on later switches, so
			// its status callback stays attached.
			if(vipGoldFragment == null){
				vipGoldFragment = new VipGoldFragment();
				vipGoldFragment
						.setUpdateUI(new UpdateUI() {

							@Override
							public void refresh(String text) {
								vip_status.setText("你当前是："
										+ text);
								vip_status_hint
										.setVisibility(View.GONE);
							}
						});
			}
			changeFragment(vipGoldFragment);
			break;
		case R.id.vip_platium_radiobtn:
		    // A new platinum page is made on every selection, so it is never already added and
		    // always goes through replace.
		    vipPlatinumFragment = new VipPlatinumFragment();
			changeFragment(vipPlatinumFragment);
			break;
		}
	}
	
	  /**
	   * Shows a fragment that is already added, and otherwise replaces the container's content
	   * with it. A null fragment commits an empty transaction.
	   */
	  private void changeFragment(Fragment fragment) {
		    FragmentTransaction fragmentTransaction = fgManager.beginTransaction();
		    if (fragment != null) {
		      if (fragment.isAdded()) {
		        fragmentTransaction.show(fragment);
		      } else {
		        fragmentTransaction.replace(R.id.vip_fragment_container, fragment);
		      }
		    }
		    fragmentTransaction.commit();
		  }
	  
	  /**
	   * Lets a child page hand a status text back to this fragment for display.
	   */
	  public interface UpdateUI {
	    void refresh(String text);
	  }
	}
