/*
 * Home ranking tabs built on RadioTabsFragment, with three pages and the charm ranking checked at
 * first.
 */
package com.cyridex.yewen.activity.rank;

import android.support.v4.app.Fragment;

import com.cyridex.yewen.R;
import com.cyridex.yewen.fragment.RadioTabsFragment;
import com.cyridex.yewen.fragment.rank.CharmRankFragment;
import com.cyridex.yewen.fragment.rank.RookieRankFragment;
import com.cyridex.yewen.fragment.rank.WealthRankFragment;

/**
 * 首页排行榜: 魅力榜、财富榜、新人榜
 */
public class RankFragment extends RadioTabsFragment {

	public RankFragment() {
		super(R.layout.fragment_home_rank, R.id.rank_radiogroup, R.id.rank_charm_radiobtn, R.id.rank_fragment_container);
	}

	@Override
	protected Fragment newPage(int checkedId) {
		// 每次切换都新建页面, 旧页面的列表数据不会带到新建的视图里
		switch (checkedId) {
		case R.id.rank_wealth_radiobtn:
			return new WealthRankFragment();
		case R.id.rank_rookie_radiobtn:
			return new RookieRankFragment();
		// Any unknown id, and the initially checked charm button, reaches this case.
		default:
			return new CharmRankFragment();
		}
	}
}
