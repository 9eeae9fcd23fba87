/*
 * A fragment that shows six share targets and, when one is tapped, opens a follow-up screen
 * carrying a prepared ShareBean, the chosen platform type and a display title. onCreateView
 * inflates the layout and finds the six TextViews. onActivityCreated then wires the clicks, copies
 * the launcher icon into the cache directory and builds the bean, so the bean is ready before any
 * click can reach onClick. The two WeChat targets go to WXEntryActivity, and the other four go to
 * ShareDetailActivity.
 */
package com.cyridex.yewen.activity.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.share.wxapi.WXEntryActivity;
import com.cyridex.yewen.fragment.BaseFrgment;
import com.cyridex.yewen.support.AppConfig;
import com.cyridex.yewen.support.share.ShareBean;
import com.cyridex.yewen.utils.FileUtils;
import com.cyridex.yewen.utils.ImageUtils;
import com.cyridex.yewen.utils.TextUtils;

public class ShareActivity extends BaseFrgment implements View.OnClickListener {
	private View mContentView;

	private TextView shareSinaWeibo;
	private TextView shareTencentWeibo;
	private TextView shareWechat;
	private TextView shareWechatGroup;
	private TextView shareQzone;
	private TextView shareRenRen;

	private ShareBean mShareBean;
	/**
	 * Computed once at construction as the cache path plus "/icon.png". It is the destination of
	 * the icon copy, the bean's local picture path and the file its bitmap is read from.
	 */
	private String defaultPath = FileUtils.getCachePath() + "/icon.png";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.activity_share, null);

		// Must follow the inflate, because initWidget searches mContentView for the six views.
		initWidget();
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Relies on the views found in onCreateView, which runs before onActivityCreated in the
		// fragment lifecycle.
		setupWidget();

		// Has to come before initBean, which reads the bitmap back from defaultPath.
		ImageUtils.copyToSD(getActivity(), R.drawable.ic_launcher, defaultPath);
		initBean();
	}

	public void initWidget() {
		shareSinaWeibo = (TextView) mContentView.findViewById(R.id.share_sina);
		shareTencentWeibo = (TextView) mContentView.findViewById(R.id.share_tencentWeibo);
		shareWechat = (TextView) mContentView.findViewById(R.id.share_wechat);
		shareWechatGroup = (TextView) mContentView.findViewById(R.id.share_wechat_group);
		shareQzone = (TextView) mContentView.findViewById(R.id.share_qzone);
		shareRenRen = (TextView) mContentView.findViewById(R.id.share_renren);
	}

	public void setupWidget() {
		shareSinaWeibo.setOnClickListener(this);
		shareTencentWeibo.setOnClickListener(this);
		shareWechat.setOnClickListener(this);
		shareWechatGroup.setOnClickListener(this);
		shareQzone.setOnClickListener(this);
		shareRenRen.setOnClickListener(this);
	}

	private void initBean() {
		mShareBean = new ShareBean();
		// Stays null when there is no config info, and then the bean gets an empty friendly text.
		String friendy = null;
		if (AppConfig.getConfigInfo() != null) {
			friendy = AppConfig.getConfigInfo().getBlog();
		}
		// An empty or missing blog yields "". Otherwise the blog is joined to the to-friend URL,
		// so blog B and URL U give B followed by U. ShareDetailActivity pre-fills its edit box
		// with this text.
		mShareBean.setFriendy(TextUtils.isEmpty(friendy) ? "" : friendy + AppConfig.getToFriendUrl());
		mShareBean.setContent("夜问电话交友社区");
		mShareBean.setSummary("分享出去赚话费哦~");
		mShareBean.setTargetUrl("http://share.example/yewen/d.jsp");
		mShareBean.setRemotePicUrl("http://share.example/yewen/images/ywlogo.png");
		mShareBean.setLocalPicUrl(defaultPath);

		// Loads the bitmap from the file copied in onActivityCreated and attaches it to the bean
		// for the platform helpers.
		mShareBean.setAvailableBmp(ImageUtils.getBitmapFromFile(defaultPath));
	}

	@Override
	public void onClick(View v) {
		// Both intents are built on every click, each with the same bean under its own activity's
		// key. Only the one matching the tapped view is started.
		Intent intent = new Intent(getActivity(), ShareDetailActivity.class);
		intent.putExtra(ShareDetailActivity.SEND_BEAN, mShareBean);

		Intent intent_wechat = new Intent(getActivity(), WXEntryActivity.class);
		intent_wechat.putExtra(WXEntryActivity.SEND_BEAN, mShareBean);
		
		// Any view id not listed here falls to default and starts nothing.
		switch (v.getId()) {
		case R.id.share_sina:
			intent.putExtra(ShareDetailActivity.SEND_MODE, ShareBean.Platform.PlatformType.Platform_Sina_Weibo);
			intent.putExtra(ShareDetailActivity.SEND_TITLE, "新浪微博");
			startActivity(intent);
			break;
		case R.id.share_tencentWeibo:
			intent.putExtra(ShareDetailActivity.SEND_MODE, ShareBean.Platform.PlatformType.Platform_Tencent_Weibo);
			intent.putExtra(ShareDetailActivity.SEND_TITLE, "腾讯微博");
			startActivity(intent);
			break;
		// The two WeChat targets use WXEntryActivity's extra keys and skip the detail screen.
		case R.id.share_wechat:
			intent_wechat.putExtra(WXEntryActivity.SEND_MODE, ShareBean.Platform.PlatformType.Platform_Wechat_Friend);
			intent_wechat.putExtra(WXEntryActivity.SEND_TITLE, "微信好友");
			startActivity(intent_wechat);
			break;
		case R.id.share_wechat_group:
			intent_wechat.putExtra(WXEntryActivity.SEND_MODE, ShareBean.Platform.PlatformType.Platform_Wechat_Group);
			intent_wechat.putExtra(WXEntryActivity.SEND_TITLE, "微信朋友圈");
			startActivity(intent_wechat);
			break;
		case R.id.share_qzone:
			intent.putExtra(ShareDetailActivity.SEND_MODE, ShareBean.Platform.PlatformType.Platform_Tencent_Qzone);
			intent.putExtra(ShareDetailActivity.SEND_TITLE, "QQ空间");
			startActivity(intent);
			break;
		case R.id.share_renren:
			intent.putExtra(ShareDetailActivity.SEND_MODE, ShareBean.Platform.PlatformType.Platform_RenRen);
			intent.putExtra(ShareDetailActivity.SEND_TITLE, "人人网");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
