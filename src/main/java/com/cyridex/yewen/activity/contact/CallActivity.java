/*
 * Runs one voice call screen. It reads the caller and callee from the launching Intent and fills
 * gaps from the logged-in account. It then places an outgoing call (VoIP, direct dial or callback,
 * chosen by the "mode" extra) or waits on an incoming call known by its call id. Call events
 * arrive as Messages on mCallHandler, which onCreate registers with CCPHelper; most are checked
 * against mCurrentCallId before they start the chronometer or close the screen. init must run
 * before setupWidget, which shows the user fields init fills, and initWidget must follow
 * setContentView so the views can be bound.
 */
package com.cyridex.yewen.activity.contact;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hisun.phone.core.voice.Device;
import com.hisun.phone.core.voice.Device.CallType;
import com.hisun.phone.core.voice.DeviceListener;
import com.hisun.phone.core.voice.DeviceListener.Reason;
import com.hisun.phone.core.voice.util.VoiceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.YeWenApplication;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.activity.gifts.GiveGiftsActivity;
import com.cyridex.yewen.annotation.AnnotationUtils;
import com.cyridex.yewen.annotation.ViewInject;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.TextUtils;
import com.cyridex.yewen.voip.CCPHelper;
import com.cyridex.yewen.widget.roundedimageview.RoundedImageView;

/**
 * 
 * <p>
 * Project: YeWen
 * <p>
 * 呼叫的入口Activity 可以是Phone或者VOIP或者是回拨
 */
public class CallActivity extends BaseFragmentActivity implements
		OnClickListener {

	/**
	 * Fields marked ViewInject are bound by AnnotationUtils.inject in initWidget, so they are null
	 * until initWidget has run after setContentView.
	 */
	@ViewInject(R.id.call_header)
	private RoundedImageView mHeaderView;
	@ViewInject(R.id.call_state)
	private TextView mStateView;
	@ViewInject(R.id.call_time)
	private Chronometer mTimeView;
	@ViewInject(R.id.call_mute)
	private TextView mMuteView;
	@ViewInject(R.id.call_diaerpad)
	private TextView mDiaerpadView;
	@ViewInject(R.id.call_handfree)
	private TextView mHandfreeView;
	@ViewInject(R.id.call_sendgift)
	private TextView mSendGiftView;

	@ViewInject(R.id.diaerpad_view)
	private View mDiaerpadUI;
	@ViewInject(R.id.diaerpad_phone_input)
	private EditText mDiaerpadNO;

	@ViewInject(R.id.diaerpad_hide)
	private ImageButton mDiaerpadHide;

	@ViewInject(R.id.call_handler_del)
	private ImageButton mHanderBarDel;

	@ViewInject(R.id.call_handler_call)
	private ImageButton mHanderBarCall;

	@ViewInject(R.id.call_handler_contact)
	private ImageButton mHanderBarContact;

	@ViewInject(R.id.call_hangup)
	private Button mHangupView;

	/**
	 * onCreate sets this to VOICE, but initCall passes its own call types to makeCall.
	 */
	private Device.CallType mCallType;

	/**
	 * init fills these from extras, falls back to the account's UserInfo, then turns blanks into
	 * "", so after a full init they are not null.
	 */
	private String myPhone = null;
	private String myId = null;
	private String myVoip = null;

	/**
	 * Callee details filled by init, either from a serialized "user" extra or from separate
	 * extras, and cleared again by releaseCurrCall.
	 */
	private String userPhone = null;
	private String userId = null;
	private String userNick = null;
	private String userVoip = null;
	private String userProfile = null;

	/**
	 * 启动模式 1、回拨 "back_talk" ，回拨方式需要提供： 当前用户的手机号为主叫和目标用户的手机号码为被叫
	 * 
	 * 2、直拨 "direct_talk"，直拨方式需要提供： 当前用户的手机号为主叫和目标用户的手机号码为被叫
	 * 
	 * 3、VOIP "voip_talk"， VOIP方式需要提供： 当前用件的VOIP账号为主叫和目标用户的VOIP账号信息。
	 */
	private String mType = "";
	private String mFrom = "yewen";
	/**
	 * Set from the "incoming_type" extra on each init; it picks the branch taken in the handler
	 * and in doHandUpReleaseCall.
	 */
	protected boolean isIncomingCall = false;
	/**
	 * Becomes true on the answered event for the current call; initWidget and both finishCalling
	 * methods set it false again.
	 */
	protected boolean isConnect = false;
	boolean isCallPause = false;
	/**
	 * For incoming calls this comes from the "com.ccp.phone.callid" extra, for VoIP and direct
	 * calls from makeCall; in callback mode initCall leaves it unset.
	 */
	private String mCurrentCallId;
	/**
	 * Local copies of the device's mute and speaker state, read back from the device after each
	 * toggle and in initCallTools.
	 */
	private boolean isMute = false;
	private boolean isHandsfree = false;
	private boolean isDialerShow = false;

	/**
	 * UI事件的Hander
	 */
	private Handler mCallHandler = new Handler() {
		// 呼叫ID
		String callId = null;
		// 呼叫失败的原因
		DeviceListener.Reason reason = null;
		// callId, reason and bundle are fields of the handler, so they keep their values between
		// messages; a make-call-failed message with a null bundle is checked against the callId
		// left by an earlier message.
		Bundle bundle = null;

		// Apart from the callback and disconnect events, a message changes the screen only if its
		// call id equals mCurrentCallId, so events for any other call are just logged.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CCPHelper.WHAT_ON_CALL_BACKING: // 回拨接口
				LogUtils.i("[CallActivity] voip on callback!!");
				int state = -1;
				bundle = (Bundle) msg.obj;
				if (bundle != null) {
					state = bundle.getInt("com.ccp.phone.cbstate");
					String self = bundle
							.getString("com.ccp.phone.selfphone");
					String dest = bundle
							.getString("com.ccp.phone.destphone");
					LogUtils.i("[CallActivity] voip on callback status : "
							+ state + " self : " + self + " dest : " + dest);
				}
				// state stays -1 when the bundle is null; for an outgoing call any state but
				// 170010 closes the screen 5 seconds later through the finish Runnable.
				if (!isIncomingCall && state != 170010) {
					postDelayed(finish, 5000L);
				}
				break;
			// Proceeding and alerting events are only logged; the screen does not change.
			case CCPHelper.WHAT_ON_CALL_PROCEEDING:// 电话或音频正在呼叫对方
				callId = (String) msg.obj;
				LogUtils.i("[CallActivity] voip on call proceeding!!");
				if (!isIncomingCall && !TextUtils.isEmpty(callId)
						&& !TextUtils.isEmpty(mCurrentCallId)
						&& mCurrentCallId.equals(callId)) {

				}
				break;
			case CCPHelper.WHAT_ON_CALL_ALERTING:// 呼叫处于振铃状态
				callId = (String) msg.obj;
				LogUtils.i("[CallActivity] voip alerting!!");
				if (!isIncomingCall && !TextUtils.isEmpty(callId)
						&& !TextUtils.isEmpty(mCurrentCallId)
						&& mCurrentCallId.equals(callId)) {

				}
				break;
			case CCPHelper.WHAT_ON_CALL_ANSWERED: // 呼中
				callId = (String) msg.obj;
				LogUtils.i("[CallActivity] voip on call answered!!");
				// An answered incoming call reads the parameters again from currIntent, is connected
				// and starts the timer.
				if (isIncomingCall) {
					if (!TextUtils.isEmpty(callId)
							&& !TextUtils.isEmpty(mCurrentCallId)
							&& mCurrentCallId.equals(callId)) {
						init(currIntent);
						isConnect = true;
						// Setting the base to elapsedRealtime makes the chronometer count from
						// zero at the moment of answer.
						mTimeView.setBase(SystemClock.elapsedRealtime());
						mTimeView.setVisibility(View.VISIBLE);
						mTimeView.start();
					}
				} else {
					if (!TextUtils.isEmpty(callId)
							&& !TextUtils.isEmpty(mCurrentCallId)
							&& mCurrentCallId.equals(callId)) {
						isConnect = true;
						// Reads the device's current mute and speaker state so the first toggle
						// flips the real value.
						initCallTools();
						mTimeView.setBase(SystemClock.elapsedRealtime());
						mTimeView.setVisibility(View.VISIBLE);
						mTimeView.start();

					}
				}
				break;
			// Both branches end the call the same way; finishCalling waits 3 seconds before
			// closing if the call was connected.
			case CCPHelper.WHAT_ON_CALL_RELEASED: // 通话结束
				LogUtils.i("[CallActivity] voip on call released!!");
				callId = (String) msg.obj;
				if (isIncomingCall) {
					if (!TextUtils.isEmpty(callId)
							&& !TextUtils.isEmpty(mCurrentCallId)
							&& mCurrentCallId.equals(callId)) {
						finishCalling();
					}
				} else {
					if (!TextUtils.isEmpty(callId)
							&& !TextUtils.isEmpty(mCurrentCallId)
							&& mCurrentCallId.equals(callId)) {
						finishCalling();
					}
				}
				break;
			// The failure bundle carries the call id and a DeviceListener.Reason, which picks the
			// message shown by finishCalling(Reason).
			case CCPHelper.WHAT_ON_CALL_MAKECALL_FAILED: // 呼叫失败
				LogUtils.i("[CallActivity] voip on call makecall failed!!");
				bundle = (Bundle) msg.obj;
				if (bundle != null) {
					callId = bundle.getString("com.ccp.phone.callid");
					reason = (DeviceListener.Reason) bundle
							.getSerializable("com.ccp.phone.reason");
				}
				if (!isIncomingCall && !TextUtils.isEmpty(callId)
						&& !TextUtils.isEmpty(mCurrentCallId)
						&& mCurrentCallId.equals(callId)) {
					finishCalling(reason);
				}
				break;
			// A disconnect hangs up without checking any call id.
			case CCPHelper.WHAT_ON_DISCONNECT:
				doHandUpReleaseCall();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posted on mCallHandler so that a pending close can be cancelled with removeCallbacks, as
	 * onNewIntent does.
	 */
	final Runnable finish = new Runnable() {
		public void run() {
			finish();
		}
	};
	/**
	 * The Intent of the call now shown; the answered event reads it again, and releaseCurrCall
	 * sets it to null.
	 */
	private Intent currIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currIntent = getIntent();
		init(currIntent);
		mCallType = Device.CallType.VOICE;
		// The handler is registered before initCall runs, so it is already in place when the call
		// is placed.
		CCPHelper.getInstance().setHandler(mCallHandler);
		setContentView(R.layout.activity_call);
		initWidget();
		setupWidget();
		// Outgoing calls dial as soon as the screen opens, unless init closed it. Incoming calls
		// wait for the answered event.
		if (!isIncomingCall && !isFinishing()) {
			initCall();
		}

	}

	/**
	 * A new Intent is handled only while an incoming call is still ringing; otherwise it is
	 * ignored and the current screen stays as is.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (isIncomingCall && !isConnect) {// 上一个呼叫 还没结束，又来了个新呼叫
			if (getCallHandler() != null)
				getCallHandler().removeCallbacks(finish);// 取消 上一个呼叫 结束释放资源掉，关闭页面方法。
			// false keeps mCallHandler, so the new call's events are still delivered to this
			// screen.
			releaseCurrCall(false);// 上一个呼叫进行资源释放
			currIntent = intent;
			init(currIntent);
			initWidget();
			setupWidget();
		}
	}

	@Override
	protected void onDestroy() {
		// true also sets the mCallHandler field to null, after which getCallHandler returns null.
		releaseCurrCall(true);
		super.onDestroy();
	}

	/**
	 * 页面关闭时调用，作用：如果还开着声音，那么关掉。初始化页面变量为空。
	 */
	private void releaseCurrCall(boolean releaseAll) {
		// Forgets the current Intent, call id and callee fields, and passes the local mute and
		// speaker flags to the device when they are set.
		currIntent = null;
		if (getCallHandler() != null && releaseAll) {
			setCallHandler(null);
		}
		if (isMute && checkeDeviceHelper()) {
			getDeviceHelper().setMute(isMute);
		}
		if (isHandsfree && checkeDeviceHelper()) {
			getDeviceHelper().enableLoudsSpeaker(isHandsfree);
		}

		userPhone = null;
		userVoip = null;
		userId = null;
		userNick = null;
		userProfile = null;
		mCurrentCallId = null;
	}

	@Override
	public void initWidget() {
		// Binds the ViewInject fields; onNewIntent calls it again for the same layout.
		AnnotationUtils.inject(this);
		isConnect = false;// 初始化 是否在通话中 变量

	}

	@Override
	public void setupWidget() {

		((TextView) findViewById(R.id.title)).setText("正在接通" + userNick);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		mMuteView.setOnClickListener(this);
		mHandfreeView.setOnClickListener(this);
		// The gift button is disabled when AccountManager does not accept the callee's userId; a
		// disabled view gets no clicks even with the listener set.
		if (!AccountManager.getAccountManager().isValideUser(userId)) {
			mSendGiftView.setEnabled(false);
		}
		mSendGiftView.setOnClickListener(this);
		mHangupView.setOnClickListener(this);

		// TYPE_NULL keeps the soft keyboard from opening, so digits enter the field only through
		// the keypad buttons.
		UiHelper.hideSoftKeyboard(mDiaerpadNO);
		// 设置EditText的显示方式为只读，不能修改
		mDiaerpadNO.setInputType(InputType.TYPE_NULL);

		mHanderBarContact.setOnClickListener(this);
		mHanderBarCall.setOnClickListener(this);
		mHanderBarDel.setOnClickListener(this);
		mDiaerpadHide.setOnClickListener(this);
		setupKeypad();
		// Calls placed from the contact list hide the gift button.
		if (mFrom.equals("contact")) {// 通讯录拨打的默认不显示赠送礼品按钮
			mSendGiftView.setVisibility(View.GONE);
		}
		displayHeader(mHeaderView, userProfile);
		displayNick(mStateView, userNick);
	}

	private void setupKeypad() {
		findViewById(R.id.diaerpad_zero).setOnClickListener(this);
		findViewById(R.id.diaerpad_one).setOnClickListener(this);
		findViewById(R.id.diaerpad_two).setOnClickListener(this);
		findViewById(R.id.diaerpad_three).setOnClickListener(this);
		findViewById(R.id.diaerpad_four).setOnClickListener(this);
		findViewById(R.id.diaerpad_five).setOnClickListener(this);
		findViewById(R.id.diaerpad_six).setOnClickListener(this);
		findViewById(R.id.diaerpad_seven).setOnClickListener(this);
		findViewById(R.id.diaerpad_eight).setOnClickListener(this);
		findViewById(R.id.diaerpad_nine).setOnClickListener(this);
		findViewById(R.id.diaerpad_star).setOnClickListener(this);
		findViewById(R.id.diaerpad_pound).setOnClickListener(this);

	}

	/**
	 * 校验 通话参数
	 * 
	 * @param intent
	 */
	private void init(Intent intent) {
		if (intent != null) {
			Bundle bd = intent.getExtras();
			if (bd == null) {
				finish();
				return;
			}
			// Read again on every init, so each new Intent decides whether the call is incoming.
			isIncomingCall = bd.getBoolean("incoming_type", false);// 初次进来isIncomingCall
																	// ==false
			if (isIncomingCall) {
				mCurrentCallId = bd.getString("com.ccp.phone.callid");
			}
			mFrom = bd.getString("from");
			mType = bd.getString("mode");
			myPhone = bd.getString("srcPhone");
			myId = bd.getString("srcUserId");
			myVoip = bd.getString("srcVoip");
			UserInfo myinfo = AccountManager.getAccountManager().getUserInfo();
			if (!AccountManager.getAccountManager()
					.isValideUserAndShowLogin(myinfo)) {
				UiHelper.show("登录信息无效!");
				UiHelper.showLogin(CallActivity.this);
				finish();
				return;
			}
			if (TextUtils.isEmpty(myPhone)) {
				myPhone = myinfo.getPhonenumber();
			}
			if (TextUtils.isEmpty(myId)) {
				myId = myinfo.getUserid();
			}
			if (TextUtils.isEmpty(myVoip)) {
				myVoip = myinfo.getVoipid();
			}
			// Blanks become "" so later string joins and equals calls do not meet null.
			myPhone = TextUtils.isEmpty(myPhone) ? "" : myPhone;
			myId = TextUtils.isEmpty(myId) ? "" : myId;
			myVoip = TextUtils.isEmpty(myVoip) ? "" : myVoip;
			LogUtils.e("myPhone:" + myPhone + ";myId:" + myId + ";myVoip:"
					+ myVoip);
			if (TextUtils.isEmpty(myVoip)) {// 我方VoipId不能为空。
				finish();
				return;
			}
			if (intent.hasExtra("user")) {
				UserInfo otherUser = (UserInfo) intent
						.getSerializableExtra("user");
				if (otherUser == null) {
					finish();
					return;
				}
				userId = otherUser.getUserid();
				userNick = otherUser.getUsername();
				userProfile = otherUser.getAvatarurl();
				userVoip = otherUser.getVoipid();
				if (TextUtils.isEmpty(userVoip)) {// 对方VoipId不能为空。
					finish();
					// finish does not end the call itself; doHandUpReleaseCall rejects a ringing
					// incoming call, or releases an outgoing one if it has a call id.
					doHandUpReleaseCall();
					return;
				}
				userPhone = otherUser.getPhonenumber();
				if (TextUtils.isEmpty(userPhone)) {// 对方手机号不能为空
					finish();
					doHandUpReleaseCall();
					return;
				}
			} else {
				// Without a "user" extra, the VoIP id is required only in voip_talk mode and only
				// if the "userVoIP" key is present; the phone is required only if "userPhone" is
				// present.
				userId = bd.getString("userId");
				userNick = bd.getString("userNickName");
				userProfile = bd.getString("userProfileUrl");
				if (bd != null && bd.containsKey("userVoIP")
						&& mType.equals("voip_talk")) {
					userVoip = bd.getString("userVoIP");
					if (TextUtils.isEmpty(userVoip)) {// userVoip不能为空
						finish();
						doHandUpReleaseCall();
						return;
					}
				}
				if (bd != null && bd.containsKey("userPhone")) {
					userPhone = bd.getString("userPhone");
					if (TextUtils.isEmpty(userPhone)) {// 对方手机号不能为空
						finish();
						doHandUpReleaseCall();
						return;
					}
				}
			}

			userId = TextUtils.isEmpty(userId) ? "" : userId;
			// With mFrom "contact" and no nick, the callee's phone number is shown as the nick;
			// otherwise the nick is kept as it is.
			userNick = TextUtils.isEmpty(userNick)
					&& mFrom.equals("contact") ? userPhone
					: userNick;
			userPhone = TextUtils.isEmpty(userPhone) ? "" : userPhone;
			userProfile = TextUtils.isEmpty(userProfile) ? "" : userProfile;
			userVoip = TextUtils.isEmpty(userVoip) ? "" : userVoip;
			LogUtils.e("userId:" + userId + ";userNick:" + userNick
					+ ";userPhone:" + userPhone + ";userProfile:"
					+ userProfile + ";userVoip:" + userVoip);
		}
	}

	/**
	 * 初始化呼叫
	 */
	private void initCall() {
		LogUtils.i(new StringBuilder(String.valueOf(myPhone)).append(";").append(userPhone)
				.toString());
		if (checkeDeviceHelper()) {
			try {
				// VOIP
				if (mType.equals("voip_talk")) {
					if (!TextUtils.isBlank(userVoip)) {
						mCurrentCallId = getDeviceHelper().makeCall(
								CallType.VOICEP2P, userVoip);
						LogUtils.d("[CallActivity] VoIP calll, mVoipAccount "
								+ userVoip + " currentCallId " + mCurrentCallId);
					}
				}
				// CALL
				else if (mType.equals("direct_talk")) {
					// With no own phone number the method returns here without calling and without
					// closing the screen.
					if (TextUtils.isBlank(myPhone)) {
						return;
					}
					getDeviceHelper().setSelfPhoneNumber(myPhone);
					mCurrentCallId = getDeviceHelper().makeCall(
							CallType.VOICEP2L,
							VoiceUtil.getStandardMDN("0086" + userPhone));
					LogUtils.d("[CallActivity] Direct dial, mPhoneNumber "
							+ userPhone + " currentCallId " + mCurrentCallId);

				}
				// CALL 回拨方式
				else if (mType.equals("back_talk")) {
					if (!TextUtils.isBlank(myPhone)) {
						getDeviceHelper().setSelfPhoneNumber(myPhone);
						getDeviceHelper().makeCallback(myPhone, userPhone);
						LogUtils.d("[CallActivity] call back, mPhoneNumber "
								+ userPhone);
					}
					// Callback mode returns no call id, so it returns early to skip the empty-id
					// check below.
					return;
				} else {
					finish();
					return;
				}

				// An empty id means makeCall did not start a call.
				if (TextUtils.isEmpty(mCurrentCallId)) {
					UiHelper.show(R.string.no_support_voip);
					LogUtils.e("[CallActivity] Sorry, "
							+ getString(R.string.no_support_voip)
							+ " , Call failed. ");
					finish();
				}

			} catch (Exception e) {
				finish();
				LogUtils.d("[CallActivity] Sorry, call failure leads to an unknown exception, please try again. ");
				e.printStackTrace();
			}

		}
	}

	/**
	 * Asked for anew on each call; it can be null, which checkeDeviceHelper tests before most
	 * device calls.
	 */
	protected Device getDeviceHelper() {
		return CCPHelper.getInstance().getDevice();
	}

	protected boolean checkeDeviceHelper() {
		return getDeviceHelper() != null;
	}

	public void initCallTools() {
		if (checkeDeviceHelper()) {
			try {
				isMute = getDeviceHelper().getMuteStatus();
				isHandsfree = getDeviceHelper().getLoudsSpeakerStatus();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Does nothing for an empty url; images are cached in memory and on disk and decoded as
	 * RGB_565, which uses two bytes a pixel instead of four.
	 */
	private void displayHeader(final RoundedImageView imageView, String url) {
		if (!TextUtils.isEmpty(url)) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			imageLoader.displayImage(url, imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							imageView.setImageBitmap(loadedImage);
						}
					});
		}
	}

	/**
	 * Formats the nick into the call_status string resource for the state line.
	 */
	private void displayNick(TextView nickView, String nick) {
		nickView.setText(getString(R.string.call_status, nick));
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_hangup:// 挂断电话
			doHandUpReleaseCall();
			break;
		case R.id.call_mute:// 静音开关
			setMuteUI();
			break;
		case R.id.call_diaerpad:// 键盘开关
			setDiaerpadUI();
			break;
		case R.id.call_handfree:// 扬声器开关
			setHandfreeUI();
			break;
		case R.id.call_sendgift:
			sendGift();
			break;
		case R.id.diaerpad_hide: // 键盘开关
			setDiaerpadUI();

			break;

		case R.id.diaerpad_one:
			keyPressed(KeyEvent.KEYCODE_1);
			break;

		case R.id.diaerpad_two:
			keyPressed(KeyEvent.KEYCODE_2);
			break;

		case R.id.diaerpad_three:
			keyPressed(KeyEvent.KEYCODE_3);
			break;

		case R.id.diaerpad_four:
			keyPressed(KeyEvent.KEYCODE_4);
			break;

		case R.id.diaerpad_five:
			keyPressed(KeyEvent.KEYCODE_5);
			break;

		case R.id.diaerpad_six:
			keyPressed(KeyEvent.KEYCODE_6);
			break;

		case R.id.diaerpad_seven:
			keyPressed(KeyEvent.KEYCODE_7);
			break;

		case R.id.diaerpad_eight:
			keyPressed(KeyEvent.KEYCODE_8);
			break;

		case R.id.diaerpad_nine:
			keyPressed(KeyEvent.KEYCODE_9);
			break;

		case R.id.diaerpad_star:
			keyPressed(KeyEvent.KEYCODE_STAR);
			break;

		case R.id.diaerpad_zero:
			keyPressed(KeyEvent.KEYCODE_0);
			break;

		case R.id.diaerpad_pound:
			keyPressed(KeyEvent.KEYCODE_POUND);
			break;

		case R.id.call_handler_call:
			startCall();
			break;

		case R.id.call_handler_del:
			// Deletes the one character before the cursor, but only while the cursor index is
			// above 1.
			int cursor = mDiaerpadNO.getSelectionStart();
			if (cursor > 1)
				mDiaerpadNO.getText().delete(cursor - 1, cursor);
			break;

		}

	}

	/**
	 * A KeyEvent is built only to get its display label, e.g. KEYCODE_STAR gives '*'; the label is
	 * added to the field, the cursor is moved to its end, and the same character is sent as DTMF
	 * on the current call.
	 */
	void keyPressed(int keyCode) {
		if (checkeDeviceHelper()) {
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
			mDiaerpadNO.setText(new StringBuilder(mDiaerpadNO.getText()
					.toString()).append(event.getDisplayLabel()).toString());
			mDiaerpadNO.setSelection(mDiaerpadNO.getText().length());
			getDeviceHelper().sendDTMF(mCurrentCallId, event.getDisplayLabel());
		}
	}

	/**
	 * 关闭/打开 静音
	 */
	private void setMuteUI() {
		try {
			if (checkeDeviceHelper()) {
				getDeviceHelper().setMute(!isMute);
			}
			isMute = getDeviceHelper().getMuteStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 键盘UI开关
	 */
	private void setDiaerpadUI() {
		// isDialerShow tracks the keypad's visibility so each call flips it.
		if (isDialerShow) {
			mDiaerpadUI.setVisibility(View.GONE);
			isDialerShow = false;
		} else {
			mDiaerpadUI.setVisibility(View.VISIBLE);
			isDialerShow = true;
		}

	}

	/**
	 * 免提开关
	 */
	private void setHandfreeUI() {
		try {
			if (checkeDeviceHelper()) {
				// Asks the device to flip the speaker, then reads the state back into isHandsfree.
				getDeviceHelper().enableLoudsSpeaker(!isHandsfree);
			}
			isHandsfree = getDeviceHelper().getLoudsSpeakerStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 赠送礼品
	 */
	private void sendGift() {
		Intent intent = new Intent(CallActivity.this, GiveGiftsActivity.class);
		// The callee's userId is passed to GiveGiftsActivity as "receiverid".
		intent.putExtra("receiverid", userId);
		startActivity(intent);
	}

	private void startCall() {
		Intent intent = new Intent(CallActivity.this, DialActivity.class);
		startActivity(intent);
	}

	/**
	 * 结束呼叫
	 */
	private void doHandUpReleaseCall() {
		LogUtils.i("[CallActivity] Voip talk hand up, CurrentCallId "
				+ mCurrentCallId);
		if (!isIncomingCall) {
			try {
				if (mCurrentCallId != null && checkeDeviceHelper()) {
					getDeviceHelper().releaseCall(mCurrentCallId);
				}
				if (!isConnect) {
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				if (isConnect) {
					if (checkeDeviceHelper() && mCurrentCallId != null) {
						getDeviceHelper().releaseCall(mCurrentCallId);
					}
				} else {
					if (checkeDeviceHelper() && mCurrentCallId != null) {
						getDeviceHelper().rejectCall(mCurrentCallId, 3);
					}
					finish();
				}
				LogUtils.i("[CallInActivity] call stop isConnect: "
						+ isConnect);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 暂停通话
	 */
	private void doPauseCall() {
		// Toggles between pauseCall and resumeCall on the current call and tracks the result in
		// isCallPause.
		if (checkeDeviceHelper() && !TextUtils.isEmpty(mCurrentCallId)) {
			if (isCallPause) {
				getDeviceHelper().resumeCall(mCurrentCallId);
				isCallPause = false;
			} else {
				getDeviceHelper().pauseCall(mCurrentCallId);
				isCallPause = true;
			}
		}
	}

	public Handler getCallHandler() {
		return mCallHandler;
	}

	public void setCallHandler(Handler callHandler) {
		mCallHandler = callHandler;
	}

	/**
	 * 结束通话
	 */
	private void finishCalling() {
		// A connected call stops and hides the timer and closes after 3 seconds; otherwise the
		// screen closes at once.
		try {
			if (isConnect) {
				isConnect = false;
				mTimeView.stop();
				mTimeView.setVisibility(View.GONE);
				getCallHandler().postDelayed(finish, 3000L);
			} else {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 呼叫失败后的处理
	 */
	private void finishCalling(Reason reason) {
		// Stops the timer, makes mute, keypad and hang-up unclickable, schedules a close in 3
		// seconds, then shows a message for the reason.
		try {
			isConnect = false;
			mTimeView.stop();
			mTimeView.setVisibility(View.GONE);
			mMuteView.setClickable(false);
			mDiaerpadView.setClickable(false);
			mHangupView.setClickable(false);
			mCallHandler.postDelayed(finish, 3000L);
			// For DECLINED or BUSY the scheduled close is removed again, so the screen stays open
			// after the message.
			if (reason == Reason.DECLINED || reason == Reason.BUSY) {// 拒接也表示挂断电话
				mCallHandler.removeCallbacks(finish);
				UiHelper.show("对方拒接，请稍后再试");
			} else if (reason == Reason.CALLMISSED) {
				UiHelper.show("无人应答,呼叫超时");
			} else if (reason == Reason.UNKNOWN) {
				UiHelper.show("通话结束");
			} else if (reason == Reason.NOTRESPONSE) {
				UiHelper.show("呼叫失败，请稍后重试");
			} else if (reason == Reason.VERSIONNOTSUPPORT) {
				UiHelper.show("该版本暂不不支持语音");
			} else if (reason == Reason.OTHERVERSIONNOTSUPPORT) {
				UiHelper.show("对方版本不支持音频聊天");
			} else {
				// Any other reason is reported by thirdSquareError.
				thirdSquareError(reason);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 第三错误码
	 */
	private void thirdSquareError(Reason reason) {
		// The report lists both sides' VoIP ids, user ids and phone numbers plus the reason, then
		// a description picked below; it is logged and sent through YeWenApplication.crashHandler.
		StringBuilder sbError = new StringBuilder(
				"通话问题报告：\r\n我方Voip:" + myVoip + ";" + "对方Voip:" + userVoip + "\r\n"
						+ "我方UserId:" + myId + ";" + "对方UserId:" + userId
						+ "\r\n" + "我方PhoneNum:" + myPhone + ";" + "对方PhoneNum:"
						+ userPhone + "\r\n" + "缘由:" + reason + "\r\n" + "描述:");
		if (reason == Reason.MAINACCOUNTPAYMENT) {// 余额不足
			sbError.append("呼叫失败，请查询余额");
		} else if (reason == Reason.AUTHADDRESSFAILED) {// 700
			sbError.append("700 第三方鉴权地址连接失败");
		} else if (reason == Reason.MAINACCOUNTPAYMENT) {// 701
			sbError.append("701 第三方主账号余额不足");
		} else if (reason == Reason.MAINACCOUNTINVALID) {// 702
			sbError.append("702 第三方应用ID未找到");
		} else if (reason == Reason.CALLERSAMECALLED) {// 704 第三方应用未上线限制呼叫已配置测试号码
			sbError.append("704 第三方应用未上线限制呼叫已配置测试号码");
		} else if (reason == Reason.SUBACCOUNTPAYMENT) {// 705
			sbError.append("705 第三方鉴权失败，子账号余额");
		} else {
			sbError.append("未知");
		}
		LogUtils.e("Error>" + sbError.toString());
		YeWenApplication.crashHandler.sendCCPReportsToServer(sbError
				.toString());

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming KEYCODE_BACK keeps the hardware back key from closing the call screen; the
		// title's back view still calls finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

}
