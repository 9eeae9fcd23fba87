/*
 * Asks the server whether a newer app build exists, shows its version and notes, and downloads and
 * installs it on request. For a signed-in user, onCreate finds the widgets, reads the running
 * version and posts it with the user id to the update service. The reply either shows an
 * up-to-date label or fills in the new version; for update state 2 it opens the download dialog at
 * once. The downloaded file goes to the app's files directory and reaches the installer only if
 * its package name and signatures match this app.
 */
package com.cyridex.yewen.activity.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.CheckUpdate;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.provider.UpdateFileProvider;
import com.cyridex.yewen.utils.AndroidUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.apache.http.Header;

/**
 * 版本更新界面
 */
public class UpdateActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	ImageView back = null;
	TextView title = null;
	TextView button_updata = null;
	TextView new_version = null;
	TextView version, content;
	String userid = "";
	RelativeLayout Layout;
	/**
	 * Set from a non-error update reply; downloadApk takes the download URL from it.
	 */
	CheckUpdate checkupdate = null;
	/**
	 * setupWidget replaces this with AndroidUtils.getVersion(), and getdata runs only after
	 * setupWidget, so this default is never posted.
	 */
	String text_version = "3.2";

	// 下载进度条
	private ProgressBar mProgressBar;
	private Dialog mDownloadDialog;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_set_update);
		// Without a valid user, no widgets are looked up and no request is sent.
		if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
				AccountManager.getAccountManager().getUserId())) {
			UiHelper.showLogin(UpdateActivity.this);
		} else {
			userid = AccountManager.getAccountManager().getUserId();
			initWidget();
			setupWidget();
			getdata();
		}
	}

	@Override
	public void initWidget() {
		version = (TextView) findViewById(R.id.version);
		content = (TextView) findViewById(R.id.content);
		new_version = (TextView) findViewById(R.id.new_version);
		Layout = (RelativeLayout) findViewById(R.id.update);
		button_updata = (TextView) findViewById(R.id.button_updata);
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
	}

	@Override
	public void setupWidget() {
		title.setText("版本更新");
		back.setOnClickListener(this);
		button_updata.setOnClickListener(this);
		text_version = AndroidUtils.getVersion();
	}

	private void getdata() {
		Log.i("qqqq", "jinru");
		HttpUtils.post("http://app.example/api/service/android", "appupdate", new ApiParams().with(
				"userid", userid).with("version", text_version),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Log.i("qqqq", "onSuccess");
						int msgCode = EntityUtils.getResCode(responseBody);
						// An error code means no update, so the up-to-date label shows and the
						// update panel hides; any other code is parsed as CheckUpdate.
						if (msgCode == ResponseInfo.CODE_ERROR) {
							new_version.setVisibility(View.VISIBLE);
							Layout.setVisibility(View.GONE);
						} else {
							new_version.setVisibility(View.GONE);
							Layout.setVisibility(View.VISIBLE);
							checkupdate = (CheckUpdate) EntityUtils
									.analyzeDataToEntity(responseBody,
											CheckUpdate.class);
							// State 1 only shows the version and remark and waits for the update
							// button. State 2 starts the download at once. Other states leave the
							// panel empty.
							if (checkupdate.getUpdatestate() == 1) {
								version.setText("检测到最新版本:"
										+ checkupdate.getVersion());
								content.setText(checkupdate.getRemark());

							} else if (checkupdate.getUpdatestate() == 2) {
								showDownloadDialog();
							}

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Log.i("qqqq", "onFailure" + statusCode);
						UiHelper.show(EntityUtils.getMsg(responseBody));
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.button_updata:
			showDownloadDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * Accepts the file only if it parses as an archive with at least one signature and declares
	 * this app's package name. Its signature array must also equal the installed app's, element by
	 * element and in order. A NameNotFoundException returns false.
	 */
	private boolean isSignedLikeThisApp(File apkfile) {
		PackageManager pm = getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(
					apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName))
				return false;
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void installApk(File apkfile) {
		if (!isSignedLikeThisApp(apkfile)) {
			// A rejected file is deleted, so it is never offered to the installer.
			apkfile.delete();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The installer receives the UpdateFileProvider content URI rather than the file path,
		// with read permission granted for that URI.
		i.setDataAndType(UpdateFileProvider.APK,
				"application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(i);
	}

	private void downloadApk() {
		Log.i("qqqqqqq", "jiuruzhengti");
		HttpUtils.post(checkupdate.getUrl(), null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Log.i("qqqqqqq", "onSuccess");
						FileOutputStream outStream = null;
						if (mDownloadDialog != null)
							mDownloadDialog.dismiss();
						// Any earlier download under the same name is removed first, so the file
						// holds only this response body.
						File savefile = new File(getFilesDir(), UpdateFileProvider.FILE_NAME);
						if (savefile.exists())
							savefile.delete();
						try {
							savefile.createNewFile();
							outStream = new FileOutputStream(savefile);
							outStream.write(responseBody);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								if (outStream != null)
									outStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// If writing failed after the file was created, the file still exists, and
						// installApk's signature check decides whether it is used.
						if (savefile.exists())
							installApk(savefile);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Log.i("qqqqqqq", "onFailure");
						if (mDownloadDialog != null)
							mDownloadDialog.dismiss();
					}

					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						super.onProgress(bytesWritten, totalSize);
						// Example: 3,000 of 12,000 bytes gives 0.25 × 100 = 25. The float cast
						// avoids integer division, which would stay at 0 until completion.
						int progress = (int) ((float) bytesWritten / totalSize * 100.0f);
						mProgressBar.setProgress(progress);
						Log.i("onProgress", "onProgress");
					}
				});
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.updateapk_updating);
		View pview = LayoutInflater.from(this).inflate(
				R.layout.softupdate_progress, null);
		mProgressBar = (ProgressBar) pview
				.findViewById(R.id.progressBar_updatepak);
		builder.setView(pview);
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// The download starts only after mDownloadDialog and mProgressBar exist, because the
		// callbacks use both.
		downloadApk();
	}

}
