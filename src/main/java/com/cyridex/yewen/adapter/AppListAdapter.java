/*
 * Lists ApkInfo items as app rows, each with an icon, a name, reward text and an action control
 * whose behaviour depends on a numeric state. On each bind, displayAppState writes that state onto
 * the ApkInfo itself, using the installed-app snapshot and the DownloadSupport records.
 * handlerApp's click listener later reads the state to pause, resume or launch. The installed list
 * is read once in the constructor, so apps installed afterwards are not seen until a new adapter
 * is built.
 */
package com.cyridex.yewen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cyridex.yewen.R;
import com.cyridex.yewen.model.ApkInfo;
import com.cyridex.yewen.model.EntityInfo;
import com.cyridex.yewen.support.download.DownloadSupport;
import com.cyridex.yewen.support.download.modle.DownloadingItem;
import com.cyridex.yewen.utils.AndroidUtils;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.TextUtils;
import com.cyridex.yewen.widget.TextProgressBar;
import com.cyridex.yewen.widget.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseObjectListAdapter {

	private List<ApkInfo> mInstallApp = new ArrayList<ApkInfo>();
	private DownloadSupport mDownloadSupport;

	/**
	 * Uses a DownloadSupport created with "YeWen" and null; the three-argument form lets callers
	 * pass one in.
	 */
	public AppListAdapter(Context context, List<? extends EntityInfo> datas) {
		this(context, datas, new DownloadSupport(context, "YeWen", null));
	}

	public AppListAdapter(Context context, List<? extends EntityInfo> datas,
			DownloadSupport downloadSupport) {
		super(context, datas);
		this.mDownloadSupport = downloadSupport;
		mInstallApp = AndroidUtils.getInstalledApp();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.app_list_item, null);

			holder.icon = (RoundedImageView) convertView
					.findViewById(R.id.app_icon);
			holder.company = (TextView) convertView
					.findViewById(R.id.app_company);
			holder.name = (TextView) convertView.findViewById(R.id.app_name);
			holder.earn = (TextView) convertView.findViewById(R.id.app_earn);
			holder.handler = (TextProgressBar) convertView
					.findViewById(R.id.app_handler);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ApkInfo apkInfo = (ApkInfo) getItem(position);
		displayAppIcon(holder.icon, apkInfo.getIcon());
		displayAppName(holder.name, apkInfo.getName());
		displayAppEarn(holder.earn, apkInfo.getPrice());
		displayAppState(holder.handler, apkInfo);
		handlerApp(holder.handler, apkInfo);
		return convertView;
	}

	private void displayAppIcon(ImageView imageView, String iconurl) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				// 设置图片下载期间显示的图片
				.showImageOnLoading(R.drawable.ic_launcher)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.vip)
				// 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnFail(R.drawable.icon_call_small)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true)
				.considerExifParams(true)
				// 设置图片类型
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		displayimage(imageView, iconurl, options);
	}

	/**
	 * An empty name leaves the view's current text in place, which on a recycled row is the
	 * previous item's name.
	 */
	private void displayAppName(TextView name, String appName) {
		if (!TextUtils.isEmpty(appName)) {
			name.setText(appName);
		}
	}

	/**
	 * The price is a double appended as text, so 1.5 reads 获得1.5问币 and 2 reads 获得2.0问币.
	 */
	private void displayAppEarn(TextView earn, double appEarn) {
		earn.setText("获得" + appEarn + "问币");
	}

	/**
	 * The checks run in order, and each later match overwrites the earlier state. Installed sets
	 * 7, a finished download sets 2, and an active download sets 1, 4 or 6 from its
	 * DownloadingItem state. For example, an installed app whose URL is also downloading ends at
	 * 1.
	 */
	private void displayAppState(TextProgressBar handler, ApkInfo apkInfo) {
		// 是否已安装
		for (ApkInfo apk : mInstallApp) {
			if (apk.getPkg().equals(apkInfo.getPkg())) {
				LogUtils.i("apkInfo.getPkg()>已安装,检测更新");
				apkInfo.setState(7);
			}
		}
		// 是否已下载
		if (mDownloadSupport.hasDownloaded(apkInfo.getDownloadurl())) {
			LogUtils.i("apkInfo.getDownloadurl()>去安装");
			apkInfo.setState(2);
		}
		// 是否在下载中
		if (mDownloadSupport.hasDownloading(apkInfo.getDownloadurl())) {
			DownloadingItem iteming = null;
			List<DownloadingItem> items = mDownloadSupport
					.getAllDownloadings();
			// When several downloads share the URL, the last one in the list decides the state.
			for (DownloadingItem item : items) {
				if (item.getUrl().equals(apkInfo.getDownloadurl())) {
					iteming = item;
				}
			}
			// Download states other than downloading, paused or pending leave the state set by the
			// earlier checks.
			switch (iteming.getState()) {
			case DownloadingItem.STATE_DOWNLOADING:
				LogUtils.i("DownloadingItem.STATE_DOWNLOADING>下载中");
				apkInfo.setState(1);
				break;
			case DownloadingItem.STATE_PAUSED:
				LogUtils.i("DownloadingItem.STATE_PAUSED>暂停中");
				apkInfo.setState(4);
				break;
			case DownloadingItem.STATE_PENDING:
				LogUtils.i("DownloadingItem.STATE_PENDING>等待中");
				apkInfo.setState(6);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The listener is replaced on every bind. States 1 and 6 pause, 4 resumes and 7 launches the
	 * package; any other state, including 2, does nothing on click.
	 */
	private void handlerApp(TextProgressBar handler, final ApkInfo apkInfo) {

		handler.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (apkInfo.getState()) {
				// 下载中或等待中：暂停
				case 1:
				case 6:
					mDownloadSupport.pauseDownloading(apkInfo.getDownloadurl());
					break;
				// 暂停中：继续下载
				case 4:
					mDownloadSupport
							.resumeDownloading(apkInfo.getDownloadurl());
					break;
				// 已安装：打开应用
				case 7:
					AndroidUtils.startApp(mContext, apkInfo.getPkg());
					break;
				default:
					break;
				}
			}
		});

	}

	class ViewHolder {
		RoundedImageView icon;
		TextView company;
		TextView name;
		TextView earn;
		TextProgressBar handler;
	}
}
