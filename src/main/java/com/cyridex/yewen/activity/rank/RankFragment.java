package com.cyridex.yewen.activity.rank;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyridex.yewen.R;
import com.cyridex.yewen.fragment.BaseFrgment;
import com.cyridex.yewen.fragment.rank.CharmRankFragment;
import com.cyridex.yewen.fragment.rank.RookieRankFragment;
import com.cyridex.yewen.fragment.rank.WealthRankFragment;

/**
 * 首页排行榜: 魅力榜、财富榜、新人榜
 */
public class RankFragment extends BaseFrgment implements RadioGroup.OnCheckedChangeListener {

	private View mContentView;
	private RadioGroup rank_radiogroup;
	private RadioButton rank_charm_radiobtn;
	private FragmentManager fgManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_home_rank, null);
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initWidget();
		setupWidget();
	}

	public void initWidget() {
		fgManager = getActivity().getSupportFragmentManager();
		rank_radiogroup = (RadioGroup) mContentView.findViewById(R.id.rank_radiogroup);
		rank_charm_radiobtn = (RadioButton) mContentView.findViewById(R.id.rank_charm_radiobtn);
	}

	public void setupWidget() {
		rank_radiogroup.setOnCheckedChangeListener(this);
		rank_charm_radiobtn.setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 每次切换都新建页面, 旧页面的列表数据不会带到新建的视图里
		switch (checkedId) {
		case R.id.rank_charm_radiobtn:
			changeFragment(new CharmRankFragment());
			break;
		case R.id.rank_wealth_radiobtn:
			changeFragment(new WealthRankFragment());
			break;
		case R.id.rank_rookie_radiobtn:
			changeFragment(new RookieRankFragment());
			break;
		}
	}

	private void changeFragment(Fragment fragment) {
		FragmentTransaction fragmentTransaction = fgManager.beginTransaction();
		fragmentTransaction.replace(R.id.rank_fragment_container, fragment);
		fragmentTransaction.commit();
	}
}
