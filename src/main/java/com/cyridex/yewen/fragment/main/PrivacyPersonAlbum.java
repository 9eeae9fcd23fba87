/*
 * Shows the signed-in user's private photo album as a paged grid. The first grid slot is always a
 * placeholder that opens the upload screen. Tapping any other slot hands the whole list to the
 * application object and opens the detail viewer. Pull-down reloads from page 1, pull-up appends
 * the next page, and a shared toolbar button switches between selecting photos and deleting them.
 * All of these paths read and change the same albumlist, adapter and pageIndex fields, and every
 * server call is asynchronous.
 */
package com.cyridex.yewen.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.YeWenApplication;
import com.cyridex.yewen.activity.main.AlbumActivity;
import com.cyridex.yewen.activity.main.PictureDetailFragmentActivity;
import com.cyridex.yewen.activity.utils.UploadeImageActivity;
import com.cyridex.yewen.adapter.Albumadapter;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.fragment.BaseFrgment;
import com.cyridex.yewen.model.Pictrue;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.ui.PullToRefreshView;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.SaveHelpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Listens for both refresh gestures and the retry button. Grid item clicks and adapter image
 * clicks lead to the same upload-or-view branch.
 */
public class PrivacyPersonAlbum extends BaseFrgment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
		View.OnClickListener {
	/**
	 * 返回结果码
	 */
	public static final int RESULT_CODE = 4;
	ProgressBar m_progressBar;
	private View PrivacyPersonView;
	Button shuaxin;
	LinearLayout empty;
	Bundle bundle;
	LinearLayout hide;
	TextView introduction;

	/**
	 * Whether the adapter is in selection mode. It flips on every press of the toolbar delete
	 * button and can also be set from outside.
	 */
	private boolean isdetele;
	GridView gravity;
	Albumadapter adapter;
	/**
	 * Backs the adapter directly, so index 0 is always the placeholder and server photos start at
	 * index 1.
	 */
	List<Pictrue> albumlist = new ArrayList<Pictrue>();
	boolean reletion = true;
	LinearLayout competence;
	TextView relationship;
	TextView bar_text;
	SeekBar seekbar;
	TextView quanxian;
	PullToRefreshView mPullToRefreshView;
	/**
	 * 1-based page number of the last requested page. It is raised before a footer fetch and
	 * stepped back when that fetch fails.
	 */
	private int pageIndex = 1;
	/**
	 * Page size sent as pagecount, so page 3 asks for photos 29 to 42.
	 */
	private final int pagecount = 14;
	/**
	 * Sent to the upload screen as its flags extra and also used in the upload file name.
	 */
	String ordinary = "_1";
	private static final String IMAGE_FILE_NAME = ".jpg";
	/**
	 * Stays empty until onActivityCreated confirms a valid login, so uploads started before that
	 * carry an empty userid.
	 */
	String userid = "";

	/**
	 * Builds the views and seeds the list with the placeholder. Data loading is left to
	 * onActivityCreated, which runs after this.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		PrivacyPersonView = inflater.inflate(R.layout.fragment_ordinarys, null);
		gravity = (GridView) PrivacyPersonView
				.findViewById(R.id.ordinary_list);
		competence = (LinearLayout) PrivacyPersonView
				.findViewById(R.id.competence);
		mPullToRefreshView = (PullToRefreshView) PrivacyPersonView
				.findViewById(R.id.refreshView);
		mPullToRefreshView.setOnHeaderRefreshListener(this); // 设置头部下拉监听
		mPullToRefreshView.setOnFooterRefreshListener(this); // 设置底部下拉监听
		m_progressBar = (ProgressBar) PrivacyPersonView
				.findViewById(R.id.progressbar);
		shuaxin = (Button) PrivacyPersonView.findViewById(R.id.shuaxin);
		shuaxin.setOnClickListener(this);
		empty = (LinearLayout) PrivacyPersonView.findViewById(R.id.empty);
		hide = (LinearLayout) PrivacyPersonView.findViewById(R.id.hide);
		introduction = (TextView) PrivacyPersonView
				.findViewById(R.id.introduction);
		relationship = (TextView) PrivacyPersonView
				.findViewById(R.id.relationship);
		bar_text = (TextView) PrivacyPersonView.findViewById(R.id.bar_text);
		seekbar = (SeekBar) PrivacyPersonView.findViewById(R.id.seekBar);
		quanxian = (TextView) PrivacyPersonView.findViewById(R.id.quanxian);
		// 隐私权限显示
		String wxxian_string = SaveHelpUtil.getalbum(getActivity());
		setData(wxxian_string, quanxian);

		// 第一个条目是上传入口的占位
		Pictrue kongpictrue = new Pictrue();
		kongpictrue.setSurl("kong");
		albumlist.add(kongpictrue);
		// The adapter is only created while attached, because it needs the Activity as its
		// context.
		if (isAdded()) {
			adapter = new Albumadapter(getActivity(), albumlist);
			gravity.setAdapter(adapter);

			adapter.setOnImageClickListener(new Albumadapter.onImageClickListener() {

				@Override
				public void onClick(int postion) {
					// Position 0 is the placeholder, so it starts the upload screen for a result
					// and routes back through onActivityResult.
					if (postion == 0) {
						Intent intent = new Intent();
						intent.putExtra("flags", ordinary);
						intent.putExtra("userid", userid);
						intent.setClass(getActivity(),
								UploadeImageActivity.class);
						startActivityForResult(intent, RESULT_CODE);
					} else {
						YeWenApplication.getInstance().setAlbumlist(albumlist);
						Intent intent = new Intent();
						// 当前点击第i个
						intent.putExtra("i", postion);
						intent.setClass(getActivity(),
								PictureDetailFragmentActivity.class);
						startActivity(intent);
					}

				}
			});
		}
		return PrivacyPersonView;
	}

	/**
	 * Without a valid login it only shows the login screen, and no data, grid listener or delete
	 * handler is set up.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		competence.setVisibility(android.view.View.VISIBLE);

		if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
				AccountManager.getAccountManager().getUserId())) {
			UiHelper.showLogin(getActivity());
		} else {
			userid = AccountManager.getAccountManager().getUserId();
			obtainData();
			gravity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View convertView,
						int postion, long arg3) {
					if (postion == 0) {
						Intent intent = new Intent();
						intent.putExtra("flags", ordinary);
						intent.putExtra("userid", userid);
						intent.setClass(getActivity(),
								UploadeImageActivity.class);
						startActivityForResult(intent, RESULT_CODE);
					} else {
						YeWenApplication.getInstance().setAlbumlist(albumlist);
						Intent intent = new Intent();
						// 当前点击第i个
						intent.putExtra("i", postion);
						intent.setClass(getActivity(),
								PictureDetailFragmentActivity.class);
						startActivity(intent);
					}
				}
			});

			// The button's tag records its current icon and acts as a two-state switch: the trash
			// icon enters selection and the delete icon performs the delete.
			AlbumActivity.deteleimagetwo
					.setTag(R.drawable.selector_lajitong);
			AlbumActivity.deteleimagetwo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The cast needs the tag set just above; a button with no tag would fail here.
					int id = (Integer) v.getTag();
					String weizhi = "";
					String ch = "";
					if (id == R.drawable.selector_lajitong) {
						v.setBackgroundResource(R.drawable.selector_shanchu);
						v.setTag(R.drawable.selector_shanchu);
					} else if (id == R.drawable.selector_shanchu) {

						// 点击删除方法
						if (adapter == null)
							return;
						v.setBackgroundResource(R.drawable.selector_lajitong);
						v.setTag(R.drawable.selector_lajitong);
						for (int i = 0; i < adapter.getCount(); i++) {

							// Checked positions are collected in ascending order, so the reverse
							// loop below removes, for checked 2 and 5, index 5 first and then 2.
							// Picture ids are joined with a trailing comma, e.g. "a,b,".
							if (adapter.getChecked().get(i)) {
								// 取出position点中的Photoid
								weizhi = weizhi + i + ",";
								ch = ch + albumlist.get(i).getPictureid() + ",";
							}
						}
						// split drops the trailing empty piece, so "2,5," gives two entries.
						String[] weizhi_shuzu = weizhi.split(",");
						if (!TextUtils.isEmpty(weizhi)) {
							// 从后往前删除，避免下标错位
							for (int i = weizhi_shuzu.length - 1; i >= 0; i--) {
								int aa = Integer.valueOf(weizhi_shuzu[i]);
								LogUtils.i(String.valueOf(albumlist.size())
										+ "changdu" + aa);
								albumlist.remove(aa);
								LogUtils.i(String.valueOf(weizhi_shuzu.length));
							}

							adapter.setData(albumlist);
							// The rows are removed locally before the server answers, and a failed
							// delete only shows a message.
							detele(ch);
						}

					}
					// Runs on both clicks, so selection mode is on after the first click and off
					// after the delete.
					isdetele = !isdetele;
					adapter.setdetele(isdetele);
					adapter.notifyDataSetChanged();

				}
			});

		}
	}

	/**
	 * Fetches one page for pageIndex. Both refresh spinners are closed on every outcome, so either
	 * gesture can call this.
	 */
	private void obtainData() {
		HttpUtils.post("http://api.example/yewen4s/service/android",
				"pictureprivacy", new ApiParams().with("userid", userid)
						.with("pageindex", pageIndex + "")
						.with("pagecount", pagecount + "")
						.with("selfid", userid),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						m_progressBar.setVisibility(View.GONE);
						mPullToRefreshView
								.setVisibility(android.view.View.VISIBLE);
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();
						int msgCode = EntityUtils.getResCode(responseBody);
						if (msgCode == ResponseInfo.CODE_SUCESS) {
							List<Pictrue> list = (List<Pictrue>) EntityUtils
									.analyzeDataToList(
											responseBody,
											new TypeToken<List<Pictrue>>() {
											}.getType());
							// An empty page leaves the list untouched, so later pull-ups keep
							// raising pageIndex past the end.
							if (list.size() > 0) {
								refreshAdapter(list);
							}
						} else {
							UiHelper.show(EntityUtils.getMsg(responseBody));
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						m_progressBar.setVisibility(View.GONE);
						// 第一页之后的失败保留已显示的照片，失败的那一页由下一次上拉重新请求
						if (pageIndex <= 1) {
							empty.setVisibility(View.VISIBLE);
						} else {
							pageIndex--;
						}
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();

					}
				});

	}

	/**
	 * Appends in server order after the existing items and keeps the placeholder at the front. It
	 * does not check for duplicates.
	 */
	private void refreshAdapter(List<Pictrue> tempuserList) {
		if (tempuserList == null || tempuserList.size() == 0) {
			return;
		}
		for (Pictrue user : tempuserList) {

			albumlist.add(user);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result except cancel triggers an upload, including non-OK codes from the upload
		// screen.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}

		switch (requestCode) {

		case RESULT_CODE:
			uploadImage();
			break;

		default:
			break;
		}
	}

	/**
	 * Uploads the file at external storage root + "/" + userid + "_1.jpg", e.g. userid 42 gives
	 * …/42_1.jpg, and appends any pictures the server returns.
	 */
	private void uploadImage() {
		File tempFile = new File(Environment.getExternalStorageDirectory()
				+ "/" + userid + ordinary + IMAGE_FILE_NAME);
		HttpUtils.post("http://api.example/yewen4s/uploadpicture", new ApiParams()
				.withFile("pic", tempFile), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				LogUtils.i("msgcodessss");
				int msgcode = EntityUtils.getResCode(responseBody);
				if (msgcode == ResponseInfo.CODE_SUCESS) {
					List<Pictrue> list = (List<Pictrue>) EntityUtils.analyzeDataToList(
							responseBody, new TypeToken<List<Pictrue>>() {
							}.getType());
					if (list.size() > 0) {

						refreshAdapter(list);
					} else {
						UiHelper.show(EntityUtils.getMsg(responseBody));
					}

				} else {
					UiHelper.show(EntityUtils.getMsg(responseBody));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				LogUtils.i("msgcode11111111111111");
			}
		});
	}

	/**
	 * These accessors expose the live fields, so outside changes to the list or flag affect this
	 * fragment directly.
	 */
	public Albumadapter getadapter() {
		return adapter;
	}

	public List<Pictrue> getlist() {
		return albumlist;
	}

	public boolean getisdetele() {
		return isdetele;
	}

	public void setisdetele(boolean is) {
		isdetele = is;
	}

	/**
	 * The page is advanced before the request, so a failed load has to undo it in onFailure.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pageIndex++;
		obtainData();

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Puts the placeholder back so that index 0 still opens the upload screen after a reload.
		albumlist.clear();
		Pictrue kongpictrue = new Pictrue();
		kongpictrue.setSurl("kong");
		albumlist.add(kongpictrue);
		adapter.notifyDataSetChanged();
		// Resets the page to 0 and then increments it, which always requests page 1.
		pageIndex = 0;
		pageIndex++;
		obtainData();

	}

	// 删除方法
	private void detele(String pictureids) {
		// Sends the comma-joined picture ids in one request and shows the server message whether
		// it succeeds or fails.
		HttpUtils.post("http://api.example/yewen4s/service/android", "picturedelete",
				new ApiParams().with("userid", userid).with("pictureids",
						pictureids), new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// 删除成功

						UiHelper.show(EntityUtils.getMsg(responseBody));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						UiHelper.show(EntityUtils.getMsg(responseBody));
					}
				});
	}

	/**
	 * 根据后台会员关系值显示
	 * 
	 * @param data
	 * @param textView
	 */
	public void setData(String data, TextView textView) {
		// A null value shows the same label as "0". Values outside "0" to "4" leave the current
		// text unchanged.
		if (data == null || "0".equals(data)) {
			textView.setText("友善");
		} else if ("1".equals(data)) {
			textView.setText("青睐");
		} else if ("2".equals(data)) {
			textView.setText("吸引");
		} else if ("3".equals(data)) {
			textView.setText("暧昧");
		} else if ("4".equals(data)) {
			textView.setText("亲密");
		}
	}

	/**
	 * The retry button shows the spinner and hides the empty view again, requesting the current
	 * pageIndex.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shuaxin:
			obtainData();
			m_progressBar.setVisibility(android.view.View.VISIBLE);
			empty.setVisibility(android.view.View.GONE);
			break;
		}

	}

}
