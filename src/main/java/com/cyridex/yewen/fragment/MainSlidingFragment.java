/*
 * Drives the left sliding menu: every menu entry goes to one click handler, which either opens a
 * page in the host through MenuSlidingAction or, for entries that need an account, shows the login
 * screen when no valid user is stored. onResume refreshes the login and exit entries and the
 * avatar from AccountManager each time the menu returns. Tapping the avatar while logged in starts
 * PickImageDialog; the chosen image is shown at once, copied under the user's id and uploaded, and
 * a successful reply stores the new avatar URL and reloads it. Logging out through the exit dialog
 * releases app state and returns to the rank page.
 */
package com.cyridex.yewen.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.YeWenApplication;
import com.cyridex.yewen.activity.appcenter.AppCenterActivity;
import com.cyridex.yewen.activity.contact.ContactActivity;
import com.cyridex.yewen.activity.friend.FriendListActivity;
import com.cyridex.yewen.activity.help.HelpActivity;
import com.cyridex.yewen.activity.main.PersonalinfoActivity;
import com.cyridex.yewen.activity.market.MarketFragment;
import com.cyridex.yewen.activity.pay.VipActivity;
import com.cyridex.yewen.activity.rank.RankFragment;
import com.cyridex.yewen.activity.settings.SettingsActivity;
import com.cyridex.yewen.activity.share.ShareActivity;
import com.cyridex.yewen.activity.task.EveryDaySignInFragment;
import com.cyridex.yewen.activity.task.TaskFragment;
import com.cyridex.yewen.activity.utils.PickImageDialog;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.fragment.main.MySpace;
import com.cyridex.yewen.fragment.pay.RechargeFragmet;
import com.cyridex.yewen.model.Pictrue;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.FileUtils;
import com.cyridex.yewen.utils.ImageUtils;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.TextUtils;
import com.cyridex.yewen.widget.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

public class MainSlidingFragment extends BaseFrgment implements View.OnClickListener {

	/**
	 * Set by the host; every page switch checks it for null, so without it the menu only handles
	 * login, avatar picking, profile editing and exit.
	 */
	public MenuSlidingAction mMenuSlidingAction;
	/**
	 * Inflated once in onCreateView; every later findViewById goes through it, so the other
	 * methods require onCreateView to have run.
	 */
	View mRootView;

	public void setMenuSlidingAction(MenuSlidingAction action) {
		this.mMenuSlidingAction = action;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.frame_left_menu, null);
		setupWidget();
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {

		// Login state comes first, then the avatar: contralLoginState resets the avatar to the
		// default drawable when logged out, and displayProfile loads the stored URL only when
		// logged in.
		contralLoginState();
		displayProfile();

		super.onResume();
	}

	private void setupWidget() {

		// Every entry uses this fragment as its listener, so a new entry needs both a line here
		// and a case in onClick.
		mRootView.findViewById(R.id.sliding_login).setOnClickListener(this);
		mRootView.findViewById(R.id.sliding_profile).setOnClickListener(this);
		mRootView.findViewById(R.id.sliding_main).setOnClickListener(this);
		mRootView.findViewById(R.id.sliding_edit).setOnClickListener(this);
		mRootView.findViewById(R.id.slidmenu_rank).setOnClickListener(this);
		mRootView.findViewById(R.id.sliding_contact).setOnClickListener(this);
		mRootView.findViewById(R.id.sliding_friend).setOnClickListener(this);
		mRootView.findViewById(R.id.sliding_recharge).setOnClickListener(this);
		mRootView.findViewById(R.id.sliding_vip).setOnClickListener(this);
		mRootView.findViewById(R.id.sliding_market).setOnClickListener(this);
		mRootView.findViewById(R.id.sliding_appcenter).setOnClickListener(this);
		mRootView.findViewById(R.id.sliding_share).setOnClickListener(this);
		mRootView.findViewById(R.id.sliding_sign).setOnClickListener(this);
		mRootView.findViewById(R.id.sliding_task).setOnClickListener(this);
		mRootView.findViewById(R.id.sliding_help).setOnClickListener(this);
		mRootView.findViewById(R.id.sliding_setting).setOnClickListener(this);
		mRootView.findViewById(R.id.sliding_exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One bundle per click carries the page title under the key "title"; the user is read once
		// here, though some cases read AccountManager again.
		Bundle bundle = new Bundle();
		UserInfo userInfo = AccountManager.getAccountManager().getUserInfo();
		switch (v.getId()) {
		case R.id.sliding_login:
			UiHelper.showLogin(getActivity());
			break;
		case R.id.sliding_profile:
			// Avatar tap: a logged-in user picks a new image, and the work continues in
			// onActivityResult.
			if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
					userInfo)) {
				// 未登陆
				UiHelper.showLogin(getActivity());
			} else {
				// 登陆了
				pick();
			}
			break;

		case R.id.sliding_main:
			if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
					userInfo)) {
				// 未登陆
				UiHelper.showLogin(getActivity());
			} else {
				// 登陆了
				if (mMenuSlidingAction != null) {
					// The title is the username, or a fixed fallback when the username is empty.
					if (TextUtils.isEmpty(AccountManager.getAccountManager()
							.getUserInfo().getUsername())) {
						bundle.putString("title", "我的空间");
					} else {
						bundle.putString("title", AccountManager
								.getAccountManager().getUserInfo()
								.getUsername());
					}
					mMenuSlidingAction.action(new MySpace(), bundle);
				}

			}
			break;

		case R.id.sliding_edit:
			if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
					userInfo)) {
				// 未登陆
				UiHelper.showLogin(getActivity());
			} else {
				// 登陆了
				Intent intent = new Intent();
				Bundle b = new Bundle();
				// Editing opens PersonalinfoActivity directly rather than through the host,
				// passing the current user id as an extra.
				b.putString(PersonalinfoActivity.VALUE_USER_ID,
						AccountManager.getAccountManager().getUserId());
				intent.putExtras(b);
				intent.setClass(getActivity(), PersonalinfoActivity.class);
				startActivity(intent);
			}
			break;
		// Rank, VIP, app center, share and help need no login; only the host action is checked.
		case R.id.slidmenu_rank:
			if (mMenuSlidingAction != null) {

				bundle.putString("title", "首页");
				// Each tap hands the host a new fragment instance, here the same rank page that
				// init shows after logout.
				mMenuSlidingAction.action(new RankFragment(), bundle);
			}
			break;
		case R.id.sliding_contact:
			if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
					userInfo)) {
				// 未登陆
				UiHelper.showLogin(getActivity());
			} else {
				// 登陆了
				if (mMenuSlidingAction != null) {
					bundle.putString("title", "我的联系人");
					mMenuSlidingAction.action(new ContactActivity(), bundle);
				}
			}
			break;
		case R.id.sliding_friend:
			if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
					userInfo)) {
				// 未登陆
				UiHelper.showLogin(getActivity());
			} else {
				// 登陆了
				if (mMenuSlidingAction != null) {
					bundle.putString("title", "我的好友");
					mMenuSlidingAction.action(new FriendListActivity(), bundle);
				}
			}
			break;
		case R.id.sliding_recharge:
			if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
					userInfo)) {
				// 未登陆
				UiHelper.showLogin(getActivity());
			} else {
				// 登陆了
				if (mMenuSlidingAction != null) {
					bundle.putString("title", "充值中心");
					mMenuSlidingAction.action(new RechargeFragmet(), bundle);
				}
			}
			break;
		case R.id.sliding_vip:
			if (mMenuSlidingAction != null) {
				bundle.putString("title", "会员服务");
				mMenuSlidingAction.action(new VipActivity(), bundle);
			}
			break;
		case R.id.sliding_market:
			if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
					userInfo)) {
				// 未登陆
				UiHelper.showLogin(getActivity());
			} else {
				// 登陆了
				if (mMenuSlidingAction != null) {
					bundle.putString("title", "积分商城");
					mMenuSlidingAction.action(new MarketFragment(), bundle);
				}
			}
			break;
		case R.id.sliding_appcenter:
			if (mMenuSlidingAction != null) {
				bundle.putString("title", "应用中心");
				mMenuSlidingAction.action(new AppCenterActivity(), bundle);
			}
			break;
		case R.id.sliding_share:
			if (mMenuSlidingAction != null) {
				bundle.putString("title", "分享有礼");
				mMenuSlidingAction.action(new ShareActivity(), bundle);
			}
			break;
		case R.id.sliding_sign:
			if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
					userInfo)) {
				// 未登陆
				UiHelper.showLogin(getActivity());
			} else {
				// 登陆了
				if (mMenuSlidingAction != null) {
					bundle.putString("title", "每日签到");
					mMenuSlidingAction.action(new EveryDaySignInFragment(),
							bundle);
				}
			}
			break;
		case R.id.sliding_task:
			if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
					userInfo)) {
				// 未登陆
				UiHelper.showLogin(getActivity());
			} else {
				// 登陆了
				if (mMenuSlidingAction != null) {
					bundle.putString("title", "任务");
					mMenuSlidingAction.action(new TaskFragment(), bundle);
				}
			}
			break;
		case R.id.sliding_help:
			if (mMenuSlidingAction != null) {
				bundle.putString("title", "玩转夜问");
				mMenuSlidingAction.action(new HelpActivity(), bundle);
			}
			break;
		case R.id.sliding_setting:

			// This entry checks the stored user id rather than the UserInfo object used by the
			// other entries.
			if (!AccountManager.getAccountManager()
					.isValideUserAndShowLogin(
							AccountManager.getAccountManager().getUserId())) {
				UiHelper.showLogin(getActivity());
			} else {
				if (mMenuSlidingAction != null) {
					bundle.putString("title", "设置");
					mMenuSlidingAction.action(new SettingsActivity(), bundle);
				}
			}
			break;

		case R.id.sliding_exit:
			// contralLoginState disables this entry while no valid user is stored, and a disabled
			// view receives no clicks.
			showExitLogin(getActivity());
			break;

		default:
			break;
		}
	}

	public void showExitLogin(Context context) {
		Dialog dialog = new AlertDialog.Builder(context)
				.setTitle("确定退出？")
				.setMessage("亲，确定不再玩会？还有好多帅锅美眉哦!")
				.setPositiveButton("忍痛离开",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 退出
								YeWenApplication.getInstance().release();
								// release runs before contralLoginState so the menu is redrawn
								// from the state release leaves; init then shows the rank page.
								contralLoginState();
								init();
							}
						})
				.setNegativeButton("多玩一会",
						new DialogInterface.OnClickListener() {
							// AlertDialog closes itself on either button, so this listener has
							// nothing to add.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		dialog.show();
	}

	/**
	 * Shows the rank page, closes the menu (or opens it when it is not showing) and scrolls the
	 * menu to the top. Does nothing when no host action is set.
	 */
	private void init() {
		if (mMenuSlidingAction != null) {
			Bundle bundle = new Bundle();

			bundle.putString("title", "首页");
			mMenuSlidingAction.action(new RankFragment(), bundle);
			mMenuSlidingAction.closeOrOpen(true, true);
			View scrollView = mRootView
					.findViewById(R.id.main_menu_scrollView);
			scrollView.scrollTo(0, 0);
		}
	}

	private void contralLoginState() {
		// Logged in: exit is enabled and the login entry hidden. Logged out: the reverse, plus the
		// avatar is reset to the default drawable so a previous user's picture is not left
		// showing.
		UserInfo userInfo = AccountManager.getAccountManager().getUserInfo();
		if (AccountManager.getAccountManager().isValideUserAndShowLogin(
				userInfo)) {
			mRootView.findViewById(R.id.sliding_exit).setEnabled(true);
			mRootView.findViewById(R.id.sliding_login).setVisibility(
					View.GONE);
		} else {
			mRootView.findViewById(R.id.sliding_exit).setEnabled(false);
			mRootView.findViewById(R.id.sliding_login).setVisibility(
					View.VISIBLE);
			mRootView.findViewById(R.id.sliding_login).setEnabled(true);
			((RoundedImageView) mRootView.findViewById(R.id.sliding_profile))
					.setImageResource(R.drawable.selector_sliding_profile);
		}
	}

	private void displayProfile() {
		UserInfo userInfo = AccountManager.getAccountManager().getUserInfo();

		if (AccountManager.getAccountManager().isValideUserAndShowLogin(
				userInfo)) {
			String profileUrl = userInfo.getAvatarsurl();
			RoundedImageView view = (RoundedImageView) mRootView
					.findViewById(R.id.sliding_profile);
			// When TextUtils.isEmpty reports no URL, "" is passed so the loader falls back to the
			// empty-URI drawable.
			if (TextUtils.isEmpty(profileUrl)) {
				profileUrl = "";
			}
			displayProfile(view, profileUrl);
		}
	}

	private void displayProfile(ImageView imageView, String avatarsurl) {
		DisplayImageOptions options;
		// Uses the default drawable for an empty URL, a distinct failure drawable, memory and disk
		// caching and EXIF orientation, and decodes as RGB_565, which takes half the memory of
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.selector_sliding_profile)
				.showImageOnFail(R.drawable.ic_sliding_profile_failed)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(avatarsurl, imageView, options,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}
				});
	}

	/**
	 * Implemented by the host. action shows the fragment with the bundle. closeOrOpen acts only
	 * when handle is set: it closes the menu if close is set and the menu is showing, and opens it
	 * otherwise.
	 */
	public interface MenuSlidingAction {

		void action(Fragment fragment, Bundle bundle);

		void closeOrOpen(boolean handle, boolean close);
	}

	// ---------------上传头像

	private void pick() {

		// Request code 0 is the one onActivityResult handles; changing it here means changing that
		// case too.
		Intent intent = new Intent(getActivity(), PickImageDialog.class);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Other request codes fall through to super, as do cancelled picks.
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				// No Uri means nothing usable came back; this branch returns without reaching
				// super.onActivityResult.
				if (data.getData() != null) {
					Uri uri = data.getData();
					RoundedImageView imgProfile = (RoundedImageView) mRootView
							.findViewById(R.id.sliding_profile);

					// The content Uri is resolved to a file path because both the preview bitmap
					// and the upload read from the file system.
					String filePath = ImageUtils.getAbsoluteImagePath(
							getActivity(), uri);
					LogUtils.i(filePath);
					Bitmap bitmap = ImageUtils.getBitmapFromFile(filePath);
					// The preview is set before the upload, so the new picture appears even if the
					// upload later fails.
					imgProfile.setImageBitmap(bitmap);

					try {
						uploadProfile(filePath);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

				} else {

					return;
				}

			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void uploadProfile(String path) throws FileNotFoundException {
		File file = new File(path);
		// Only an existing, non-empty file is copied and uploaded; otherwise nothing is sent and
		// no message appears.
		if (file.exists()) {
			if (file.length() > 0) {
				String destFilePath = FileUtils.getDcimPath();
				// The destination is the DCIM path followed by <userId>/<userId>.jpg; for user id
				// 42 the suffix is 42/42.jpg, appended directly to what getDcimPath returns.
				destFilePath += AccountManager.getAccountManager().getUserId()
						+ File.separator;
				destFilePath += AccountManager.getAccountManager().getUserId()
						+ ".jpg";
				FileUtils.copyFile(path, destFilePath);

				File destFile = new File(destFilePath);
				// The copy is checked by existence before posting, and the file goes in the
				// multipart field pic.
				if (destFile.exists()) {
					HttpUtils.post("http://yw.example/yewen4s/uploadavatar", new ApiParams()
							.withFile("pic", destFile),
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									// The server message is shown for every reply that reaches
									// onSuccess, whether or not its code is a success.
									int msgCode = EntityUtils
											.getResCode(responseBody);
									String msg = EntityUtils
											.getMsg(responseBody);
									UiHelper.show(msg);

									// Only CODE_SUCESS parses the reply as a Pictrue and refreshes
									// the avatar.
									if (msgCode == ResponseInfo.CODE_SUCESS) {
										Pictrue pricture = (Pictrue) EntityUtils
												.analyzeDataToEntity(
														responseBody,
														Pictrue.class);
										// A missing entity or an empty surl leaves the stored
										// avatar URL unchanged, and displayProfile then reloads
										// the old one.
										if (pricture != null) {
											if (!TextUtils.isEmpty(pricture
													.getSurl())) {
												AccountManager.getAccountManager()
														.getUserInfo()
														.setAvatarsurl(
																pricture.getSurl());
											}
										}

										displayProfile();
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
								}
							});
				}

			}
		}
	}

}
