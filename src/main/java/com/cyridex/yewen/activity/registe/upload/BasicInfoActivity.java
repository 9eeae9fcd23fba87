/*
 * Collects a new account's nickname, birthday, gender and head picture, and posts them as one
 * multipart request. initWidget and setupWidget run from onCreate: they bind views, resolve the
 * user id and wire every click to onClick. Tapping the head opens PickImageDialog, and
 * onActivityResult hands the chosen path to uploadImage, which makes a local copy in imageFile.
 * Submitting validates the fields, reads gender from the two text views' content descriptions,
 * then goes through registe to uploadProfile. The shared isClicked flag marks a pending request
 * and is restored by the success callback or the failure dialog.
 */
package com.cyridex.yewen.activity.registe.upload;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.YeWenApplication;
import com.cyridex.yewen.activity.BaseActivity;
import com.cyridex.yewen.activity.registe.CompleteRegActivity;
import com.cyridex.yewen.activity.utils.PickImageDialog;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.ui.MessageDialog;
import com.cyridex.yewen.utils.FileUtils;
import com.cyridex.yewen.utils.ImageUtils;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.PreferencesUtils;
import com.cyridex.yewen.utils.StringUtils;
import com.cyridex.yewen.widget.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Calendar;

import org.apache.http.Header;

public class BasicInfoActivity extends BaseActivity implements View.OnClickListener {

	public static final int RESULT_CODE = 4;

	private Handler handler = null;

	private RoundedImageView user_head;

	private EditText nickname;

	private TextView birthday, male, female;

	private String nickNameString;

	private String birthdayString;

	/**
	 * Default matching the male view being preselected in initWidget; onClick overwrites it from
	 * the content descriptions at each submit.
	 */
	private String genderString = "男";

	private Button completeRegistration;

	private HttpRequestForm form;

	/**
	 * Filled in initWidget; when it is still empty, a submit returns without any message.
	 */
	private String userId = "";

	private String urlPath = "http://app.example/api/uploadreg";

	/**
	 * Suffix appended to the account's user id to name the copied picture, so id 42 gives "42.jpg"
	 * inside a "42" folder under the DCIM path.
	 */
	private static final String IMAGE_FILE_NAME = ".jpg";// 头像文件名称

	/**
	 * Local copy of the picked picture; it stays null until a pick succeeds, and a submit is
	 * refused while it is null or its file is gone.
	 */
	private File imageFile;
	private File file;

	/**
	 * True when no request is pending; uploadProfile flips it to false, and onSuccess or
	 * showDialog flips it back.
	 */
	private boolean isClicked = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic_info);
		initWidget();
		setupWidget();
	}

	@Override
	protected void onDestroy() {
		YeWenApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == completeRegistration.getId()) {
			nickNameString = nickname.getText().toString();
			birthdayString = birthday.getText().toString();

			if (StringUtils.isEmpty(nickNameString)) {
				UiHelper.show("昵称不能为空");
				return;
			}

			if (StringUtils.isEmpty(birthdayString)) {
				UiHelper.show("生日不能为空");
				return;
			}

			if (StringUtils.isEmpty(genderString)) {
				UiHelper.show("性别不能为空");
				return;
			}

			if (imageFile == null) {
				UiHelper.show("头像不能为空");
				return;
			}

			// Catches a copy that existed at pick time but has since been removed, with the same
			// message as the null case.
			if (imageFile != null && imageFile.exists() == false) {
				UiHelper.show("头像不能为空");
				return;
			}

			if (StringUtils.isEmpty(userId)) {
				return;
			}

			// A content description of "1" marks the selected view; if neither holds "1",
			// genderString keeps its previous value.
			if ("1".equalsIgnoreCase(male.getContentDescription().toString())) {
				genderString = "男";
			} else if ("1".equalsIgnoreCase(female.getContentDescription()
					.toString())) {
				genderString = "女";
			}

			// Blocks a second post while the first is still waiting for a response.
			if (isClicked == false) {
				Toast.makeText(this, "正在提交数据，请耐心等待!", Toast.LENGTH_SHORT).show();
				return;
			} else {
				registe();
			}
		} else if (v.getId() == birthday.getId()) {
			// Opens on the last picked date, or on today as seeded in setupWidget.
			new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay)
					.show();
		} else if (v.getId() == user_head.getId()) {
			Intent dialogIntent = new Intent(this, PickImageDialog.class);
			// Request code 0; onActivityResult does not check the code, so any RESULT_OK reply
			// with a URI is treated as a picture.
			startActivityForResult(dialogIntent, 0);

		} else if (v.getId() == male.getId()) {
			// Tapping male flips the pair: an unselected male becomes selected and female is
			// cleared, otherwise female takes the selection. Since initWidget starts with male "1"
			// and female "0", exactly one of the two holds "1" after every tap.
			if ("0".equalsIgnoreCase(male.getContentDescription().toString())) {
				male.setContentDescription("1");
				male.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.gender_pressed), null, null,
						null);
				female.setContentDescription("0");
				female.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.gender_normal), null, null,
						null);
			} else {
				male.setContentDescription("0");
				male.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.gender_normal), null, null,
						null);
				female.setContentDescription("1");
				female.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.gender_pressed), null, null,
						null);
			}

		} else if (v.getId() == female.getId()) {
			// Mirror of the male branch with the roles swapped.
			if ("0".equalsIgnoreCase(female.getContentDescription().toString())) {
				female.setContentDescription("1");
				female.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.gender_pressed), null, null,
						null);
				male.setContentDescription("0");
				male.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.gender_normal), null, null,
						null);
			} else {
				female.setContentDescription("0");
				female.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.gender_normal), null, null,
						null);
				male.setContentDescription("1");
				male.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.gender_pressed), null, null,
						null);
			}
		}
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Stored so that reopening the picker starts on the chosen date.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the previous picture and imageFile untouched.
		if (resultCode == RESULT_OK && data.getData() != null) {
			Uri photoUri = data.getData();
			// Shows the URI at once; uploadImage later also sets the copied bitmap as the view's
			// background.
			user_head.setImageURI(photoUri);
			String imagePath = ImageUtils.getAbsoluteImagePath(this,
					photoUri);
			LogUtils.i(imagePath);
			uploadImage(imagePath);
		}
	}

	/**
	 * Makes no network call: it copies the picture into the DCIM path under a folder named by
	 * AccountManager's user id, which can differ from the userId field taken from preferences.
	 */
	private void uploadImage(String path) {
		file = new File(path);
		// A missing or zero-length source leaves imageFile as it was.
		if (file.exists() && file.length() > 0) {
			String imagePath = FileUtils.getDcimPath()
					+ AccountManager.getAccountManager().getUserId()
					+ File.separator;
			imagePath += AccountManager.getAccountManager().getUserId()
					+ IMAGE_FILE_NAME;
			FileUtils.copyFile(path, imagePath);
			imageFile = new File(imagePath);
			if (imageFile.exists()) {
				Bitmap bm = BitmapFactory.decodeFile(imageFile
						.getAbsolutePath());
				user_head.setBackgroundDrawable(ImageUtils
						.bitmapToDrawable(bm));
			}
		}

	}

	/**
	 * A FileNotFoundException from uploadProfile is only printed, and no dialog or message is
	 * shown.
	 */
	private void registe() {
		try {
			uploadProfile();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void uploadProfile() throws FileNotFoundException {
		// Marks the request as pending so onClick refuses further taps until a callback restores
		// the flag.
		isClicked = !isClicked;
		// If the copy has vanished, no request is sent.
		if (imageFile.exists()) {
			// The fields travel as pic, userid, sex, birthday and nickname, taken from the values
			// captured at the last submit.
			HttpUtils.post(
					urlPath,
					new ApiParams().withFile("pic", imageFile)
							.with("userid", userId).with("sex", genderString)
							.with("birthday", birthdayString)
							.with("nickname", nickNameString),
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// Clears the pending mark before looking at the body, so a failed code
							// still allows a new submit.
							isClicked = !isClicked;
							int mCode = EntityUtils.getResCode(responseBody);
							if (mCode == ResponseInfo.CODE_SUCESS) {
								// Restores the button's clickability and its big-button
								// background.
								completeRegistration.setClickable(true);
								completeRegistration
										.setBackgroundResource(R.drawable.selector_btn_big_bg);
								UiHelper.show(EntityUtils
										.getMsg(StringUtils
												.bytes2String(responseBody)));
								Intent intent = new Intent();
								intent.setClass(BasicInfoActivity.this,
										CompleteRegActivity.class);
								startActivity(intent);
								// The activity was registered with the application in initWidget,
								// and exit is called only after the next screen has been started.
								BasicInfoActivity.this.finish();
								YeWenApplication.getInstance().exit();
							} else {
								UiHelper.show(EntityUtils
										.getMsg(StringUtils
												.bytes2String(responseBody)));
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Any transport or HTTP failure ends in the retry dialog rather than a
							// toast.
							showDialog();
						}
					});
		}
	}

	private void showDialog() {
		// Clears the pending mark so that either a retry or a later tap can post again.
		isClicked = !isClicked;
		MessageDialog.Builder builder = new MessageDialog.Builder(this);
		String content = "数据上传失败，是否重新上传？";
		builder.setTitle(content);
		builder.setNegativeButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				return;
			}
		});
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Retry resends the same stored field values without validating them again.
				registe();
			}
		});

		final MessageDialog dialog = builder.create();
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int mScreenWidth = metric.widthPixels;
		// Dialog width is seven eighths of the screen: 1080 pixels gives 1080 - 135 = 945.
		lp.width = mScreenWidth - mScreenWidth / 8;
		lp.alpha = 1.0f; // 透明度
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	@Override
	public void initWidget() {
		// Paired with removeActivity in onDestroy.
		YeWenApplication.getInstance().addActivity(BasicInfoActivity.this);
		user_head = (RoundedImageView) findViewById(R.id.user_head);
		nickname = (EditText) findViewById(R.id.nickname);
		birthday = (TextView) findViewById(R.id.birthday);
		male = (TextView) findViewById(R.id.male);
		female = (TextView) findViewById(R.id.female);
		completeRegistration = (Button) findViewById(R.id.complete_registration);
		userId = AccountManager.getAccountManager().getUserId();
		// fall back to the stored user id when the account manager has none
		if (StringUtils.isEmpty(userId)) {
			userId = PreferencesUtils.getString(BasicInfoActivity.this,
					"userid");
		}
		LogUtils.d(userId + "userid");
		// Male starts selected, matching the default genderString.
		male.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.gender_pressed), null, null, null);
		male.setContentDescription("1");
		female.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.gender_normal), null, null, null);
		female.setContentDescription("0");
	}

	/**
	 * mMonth is zero-based, as in Calendar.MONTH and DatePicker.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	@Override
	public void setupWidget() {
		// Seeds the picker with today's date until the user picks one.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		male.setOnClickListener(this);
		female.setOnClickListener(this);
		completeRegistration.setOnClickListener(this);
		birthday.setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("账户注册");

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		user_head.setOnClickListener(this);
	}

	private void updateDisplay() {
		// Month index 0 shows as 1, parts are not zero-padded, and a trailing space is appended;
		// this exact text is what gets posted as birthday.
		birthday.setText(new StringBuilder().append(mYear).append("-")
				.append(mMonth + 1).append("-").append(mDay).append(" "));
	}

	/**
	 * Posts form to urlPath through SocketHttpRequestUtils and passes the reply string to handler
	 * as msg.obj. After an exception it sends an empty string, along with an empty data bundle.
	 */
	class UploadRunnable implements Runnable {
		@Override
		public void run() {
			String menuMsg = "";
			try {
				menuMsg = SocketHttpRequestUtils.post2(urlPath, form);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.obj = menuMsg;
			Bundle data = new Bundle();
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
