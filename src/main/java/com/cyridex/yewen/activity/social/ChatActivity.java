/*
 * Shows a one-to-one chat between the signed-in user and one peer, each known by a VoIP id plus
 * user id, name, avatar URL and phone. onCreate works out both identities from the launching
 * intent, falling back to the account manager or a server lookup. It then loads the stored history
 * for the session id myVoip_userVoip and fills the list through a Handler, so adapter work runs on
 * the UI thread. Outgoing text and images go out through the CCPHelper device and are written to
 * the CCPSqliteManager store. Delivery updates and incoming messages arrive through an IMManager
 * listener that is installed only between onResume and onPause. The input bar toggles a plus panel
 * (picture, camera, gifts) and an emoticon panel, and picked or captured images pass through
 * onActivityResult, sometimes via a crop screen, before being sent.
 */
package com.cyridex.yewen.activity.social;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.hisun.phone.core.voice.Device;
import com.hisun.phone.core.voice.model.im.IMAttachedMsg;
import com.hisun.phone.core.voice.model.im.IMTextMsg;
import com.hisun.phone.core.voice.model.im.InstanceMsg;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.YeWenApplication;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.activity.gifts.GiveGiftsActivity;
import com.cyridex.yewen.activity.main.PersonalinfoActivity;
import com.cyridex.yewen.activity.utils.ImageFactoryActivity;
import com.cyridex.yewen.adapter.ChatAdapter;
import com.cyridex.yewen.annotation.AnnotationUtils;
import com.cyridex.yewen.annotation.ViewInject;
import com.cyridex.yewen.common.Preferences;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.IMessageInfo;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.ImageUtils;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.PreferencesUtils;
import com.cyridex.yewen.utils.TextUtils;
import com.cyridex.yewen.voip.CCPHelper;
import com.cyridex.yewen.voip.CCPNotificationManager;
import com.cyridex.yewen.voip.CCPSqliteManager;
import com.cyridex.yewen.voip.CallManager;
import com.cyridex.yewen.voip.IMManager;
import com.cyridex.yewen.widget.ChatListView;
import com.cyridex.yewen.widget.EmoticonsEditText;
import com.cyridex.yewen.widget.EmotionsInputView;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Also acts as the click listener for every input-bar and plus-panel button, and as the
 * TextWatcher that swaps the call button for the send button while the editor has text.
 */
public class ChatActivity extends BaseFragmentActivity implements View.OnClickListener, TextWatcher {

    // 输入框相关
    @ViewInject(R.id.chat_input_bar)
    private LinearLayout mChatInputLayout;
    /**
     * Views marked with ViewInject are null until AnnotationUtils.inject runs in initWidget, so
     * nothing may touch them earlier in onCreate.
     */
    @ViewInject(R.id.chat_list_veiw)
    private ChatListView mChatListView;
    @ViewInject(R.id.chat_input_plus)
    private ImageButton mChatInputPlusBtn;
    @ViewInject(R.id.chat_input_editer)
    private EmoticonsEditText mChatInputEditor;
    @ViewInject(R.id.chat_input_emote)
    private ImageButton mChatInputEmoteBtn;
    @ViewInject(R.id.chat_input_send)
    private Button mChatInputSendBtn;
    @ViewInject(R.id.chat_input_call)
    private ImageButton mChatInputCallBtn;
    // viewplus编辑
    @ViewInject(R.id.chat_editor_plus_view)
    private LinearLayout mChatPlusLayout;
    @ViewInject(R.id.chat_plus_picture)
    private TextView mChatPlusPicture;
    @ViewInject(R.id.chat_plus_camera)
    private TextView mChatPlusCamera;
    @ViewInject(R.id.chat_plus_send_gift)
    private TextView mChatPlusSendGift;
    @ViewInject(R.id.chat_plus_request_gift)
    private TextView mChatPlusRequestGift;

    @ViewInject(R.id.chat_eiv_inputview)
    private EmotionsInputView mInputView;
	@ViewInject(R.id.function)
	private ImageView mRightBtn;
	/**
	 * Intent extra keys read by initData: the INFO keys carry a whole serialized UserInfo, while
	 * the others carry the same details as separate strings, used when no UserInfo is passed.
	 */
	public static final String VALUE_MY_INFO = "MY_INFO";
    public static final String VALUE_USER_INFO = "USER_INFO";
    public static final String VALUE_MY_VOIP = "MY_VOIP";
    public static final String VALUE_MY_NAME = "MY_NAME";
    public static final String VALUE_MY_PROFILE = "MY_PROFILE";
    public static final String VALUE_MY_ID = "MY_ID";
    public static final String VALUE_MY_PHONE = "MY_PHONE";
    public static final String VALUE_USER_VOIP = "USER_VOIP";
    public static final String VALUE_USER_NAME = "USER_NAME";
    public static final String VALUE_USER_PROFILE = "USER_PROFILE";
    public static final String VALUE_USER_ID = "USER_ID";
    public static final String VALUE_USER_PHONE = "USER_PHONE";

    /**
     * Created lazily on the first refreshAdapter call and reused afterwards, so a null value means
     * the list has not been shown yet.
     */
    private ChatAdapter mChatAdapter;
    /**
     * Replaced in initMessage by the stored history before any adapter exists. After that only
     * items are added or changed in place, so the adapter keeps working on this same list.
     */
    private List<IMessageInfo> mMessages = new ArrayList<IMessageInfo>();

    /**
     * Peer (user*) and self (my*) identities filled by initData. userUserInfo also serves as the
     * flag for whether the peer profile is complete, which decides how initMessage continues.
     */
    private UserInfo myUserInfo, userUserInfo;
    private String userVoip, userName, userId, userProfile, userPhone;
    private String myVoip, myName, myId, myProfile, myPhone;
    /**
     * Attached as user data to every outgoing message; setupWidget replaces this default with
     * myName when one is known.
     */
    private String userData = "示例科技";
    /**
     * Holds the photo path returned by ImageUtils.takePic until the request-code-1 result arrives,
     * and is saved with the instance state so that result can still find it.
     */
    private String cameraPath = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: identities must exist before initMessage builds the session id, and
		// views must be injected by initWidget before setupWidget wires them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_new);
		initData();
		initWidget();
		initMessage();
		setupWidget();
	}

    private void goChatGuide() {
        // A missing preference reads as false, so the guide screen opens on every visit until
        // something stores true under FIRST_RUN_CHAT.
        boolean firstRun = PreferencesUtils.getBoolean(this, Preferences.FIRST_RUN_CHAT, false);
        if (!firstRun) {
            startActivity(new Intent(this, ChatGuideActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While this screen is in front, IM events come here so they can be shown in the open
        // conversation; onPause hands them back to the application instance.
        CCPHelper.getInstance().setListener(IMCallbackListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CCPHelper.getInstance().setListener(YeWenApplication.getInstance());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the original extras along with every resolved identity field and the pending
        // camera path, so the values survive the activity being recreated.
        outState.putBundle("bundle", getIntent().getExtras());

        outState.putSerializable("userUserInfo", userUserInfo);
        outState.putString("userVoip", userVoip);
        outState.putString("userName", userName);
        outState.putString("userProfile", userProfile);
        outState.putString("userId", userId);
        outState.putString("userPhone", userPhone);

        outState.putSerializable("myUserInfo", myUserInfo);
        outState.putString("myVoip", myVoip);
        outState.putString("myName", myName);
        outState.putString("myProfile", myProfile);
        outState.putString("myId", myId);
        outState.putString("myPhone", myPhone);

        outState.putString("userData", userData);
        outState.putString("cameraPath", cameraPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceState.getBundle("bundle");

        savedInstanceState.getSerializable("userUserInfo");
        savedInstanceState.getString("userVoip");
        savedInstanceState.getString("userName");
        savedInstanceState.getString("userProfile");
        savedInstanceState.getString("userId");
        savedInstanceState.getString("userPhone");

        savedInstanceState.getSerializable("myUserInfo");
        savedInstanceState.getString("myVoip");
        savedInstanceState.getString("myName");
        savedInstanceState.getString("myProfile");
        savedInstanceState.getString("myId");
        savedInstanceState.getString("myPhone");

        savedInstanceState.getString("userData");
        savedInstanceState.getString("cameraPath");
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs the new orientation; no layout or state is changed here.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //land
            LogUtils.i("LANDSCAPE");
        } else {
            //port
            LogUtils.i("PORTRAIT");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

	@Override
	public void initWidget() {
		// Must run before setupWidget, because that method dereferences the injected views.
		AnnotationUtils.inject(this);
        goChatGuide();
	}

	@Override
	public void setupWidget() {

		// The title-bar function button opens the peer's profile, keyed by userId as known at
		// click time, which may have been filled later by the server lookup.
		mRightBtn.setClickable(true);
		mRightBtn.setImageResource(R.drawable.selector_yewen_detail);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatActivity.this, PersonalinfoActivity.class);
                intent.putExtra(PersonalinfoActivity.VALUE_USER_ID, userId);
				startActivity(intent);
			}
		});
		// Links the emoticon panel to the editor so picked emoticons are inserted into the text
		// being typed.
		mInputView.setEditText(mChatInputEditor);
		mChatInputPlusBtn.setOnClickListener(this);
		mChatInputEmoteBtn.setOnClickListener(this);
		mChatInputSendBtn.setOnClickListener(this);
		mChatInputCallBtn.setOnClickListener(this);
		mChatInputEditor.addTextChangedListener(this);
		mChatPlusPicture.setOnClickListener(this);
		mChatPlusCamera.setOnClickListener(this);
		mChatPlusSendGift.setOnClickListener(this);
		mChatPlusRequestGift.setOnClickListener(this);
        // Example: when myName is empty, userData keeps its default string; otherwise every
        // message sent later carries myName as user data.
        userData = TextUtils.isEmpty(myName) ? userData : myName;
        ((TextView)findViewById(R.id.title)).setText(TextUtils.isEmpty(userName) ? "" : userName);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatActivity.this.finish();
            }
        });
	}

    /**
     * Peer details come from a serialized UserInfo if present, otherwise from separate string
     * extras. If id, profile or phone is then missing, a lookup by VoIP id is started. Self
     * details come from MY_INFO, then string extras, then the logged-in account. A missing peer
     * VoIP id or missing login ends the activity.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
        } else {
            // A key that is present but holds null also ends the activity, unlike a missing key,
            // which falls through to the string extras.
            if (bundle.containsKey(VALUE_USER_INFO)) {
                userUserInfo = (UserInfo) bundle.getSerializable(VALUE_USER_INFO);
                if (userUserInfo == null) {
                    finish();
                    return;
                }
                userVoip = userUserInfo.getVoipid();
                userName = userUserInfo.getUsername();
                userId = userUserInfo.getUserid();
                userProfile = userUserInfo.getAvatarsurl();
                userPhone = userUserInfo.getPhonenumber();
            } else {
                userVoip = bundle.getString(VALUE_USER_VOIP);
                userName = bundle.getString(VALUE_USER_NAME);
                userId = bundle.getString(VALUE_USER_ID);
                userProfile = bundle.getString(VALUE_USER_PROFILE);
                userPhone = bundle.getString(VALUE_USER_PHONE);
                // The lookup is asynchronous, so the missing fields are filled only when its
                // response arrives, after onCreate has gone on.
                if (userUserInfo == null && (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userProfile) || TextUtils.isEmpty(userPhone))) {
                    getUserInfoByVoip(userVoip);
                }
            }
            LogUtils.e("userVoip:" + userVoip + ";userName:" + userName + ";userId:" + userId + ";userProfile:" + userProfile + ";userPhone:" + userPhone);

            if (TextUtils.isEmpty(userVoip)) {
                finish();
            } else {
                if (bundle.containsKey(VALUE_MY_INFO)) {
                    myUserInfo = (UserInfo) bundle.getSerializable(VALUE_MY_INFO);
                    if (myUserInfo == null) {
                        finish();
                        return;
                    }
                    myVoip = myUserInfo.getVoipid();
                    myName = myUserInfo.getUsername();
                    myId = myUserInfo.getUserid();
                    myProfile = myUserInfo.getAvatarsurl();
                    myPhone = myUserInfo.getPhonenumber();
                } else {
                    myVoip = bundle.getString(VALUE_MY_VOIP);
                    myName = bundle.getString(VALUE_MY_NAME);
                    myId = bundle.getString(VALUE_MY_ID);
                    myProfile = bundle.getString(VALUE_MY_PROFILE);
                    myPhone = bundle.getString(VALUE_MY_PHONE);
                }
                // Only the VoIP id decides the fallback: when it is empty, the whole self identity
                // is reloaded from the account manager, overwriting any partial extras.
                if (TextUtils.isEmpty(myVoip)) {
                    myUserInfo = AccountManager.getAccountManager().getUserInfo();
                    if (myUserInfo == null) {
                        // Without a login there is no sender identity, so the user is sent to the
                        // login screen and this chat closes.
                        UiHelper.show("登录信息有误");
                        UiHelper.showLogin(this);
                        finish();
                        return;
                    }
                    myVoip = myUserInfo.getVoipid();
                    myName = myUserInfo.getUsername();
                    myId = myUserInfo.getUserid();
                    myProfile = myUserInfo.getAvatarsurl();
                    myPhone = myUserInfo.getPhonenumber();
                }
                LogUtils.i("myVoip:" + myVoip + ";myName:" + myName + ";myId:" + myId + ";myProfile:" + myProfile + ";myPhone:" + myPhone);

            }
        }
    }

    /**
     * Sends one userfindbyvoips request and, on a success code with a non-empty list, takes the
     * first UserInfo as the peer. HttpUtils.post takes an AsyncHttpResponseHandler, so the fields
     * change inside onSuccess. The value returned is whatever userUserInfo holds at the moment the
     * request is queued.
     */
    private UserInfo getUserInfoByVoip(String voip) {
        if (TextUtils.isEmpty(voip)) {
            finish();
        }
        HttpUtils.post("http://api.example/yewen4s/service/android", "userfindbyvoips", new ApiParams().with("voipids", voip), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                int msgCode = EntityUtils.getResCode(responseBody);
                LogUtils.i("msgCode:" + msgCode);
                if (msgCode == ResponseInfo.CODE_SUCESS) {
                    @SuppressWarnings("unchecked")
                    List<UserInfo> userList = (List<UserInfo>) EntityUtils.analyzeDataToList(responseBody, new TypeToken<List<UserInfo>>() {
                    }
                            .getType());
                    // Only the first match is used, even when several users come back for the id.
                    if (!(userList == null || userList.isEmpty())) {
                        userUserInfo = userList.get(0);
                        if (userUserInfo != null) {
                            userId = userUserInfo.getUserid();
                            userName = userUserInfo.getUsername();
                            userProfile = userUserInfo.getAvatarsurl();
                            userPhone = userUserInfo.getPhonenumber();
                        }
                    }
                }
            }

            // A failed request leaves the peer fields exactly as initData set them.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
        return userUserInfo;
    }

    /**
     * Same lookup as getUserInfoByVoip, but on success it also stamps the loaded history with the
     * resolved ids and avatars and then triggers the first list refresh. initMessage uses it when
     * the peer profile was not passed in.
     */
    private void getUserInfoByVoipAndInitMessage(String voip) {
        if (TextUtils.isEmpty(voip)) {
            finish();
        }
        HttpUtils.post("http://api.example/yewen4s/service/android", "userfindbyvoips", new ApiParams().with("voipids", voip), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                int msgCode = EntityUtils.getResCode(responseBody);
                LogUtils.i("msgCode:" + msgCode);
                if (msgCode == ResponseInfo.CODE_SUCESS) {
                    @SuppressWarnings("unchecked")
                    List<UserInfo> userList = (List<UserInfo>) EntityUtils.analyzeDataToList(responseBody, new TypeToken<List<UserInfo>>() {
                    }
                            .getType());
                    if (!(userList == null || userList.isEmpty())) {
                        userUserInfo = userList.get(0);
                        if (userUserInfo != null) {
                            userId = userUserInfo.getUserid();
                            userName = userUserInfo.getUsername();
                            userProfile = userUserInfo.getAvatarsurl();
                            userPhone = userUserInfo.getPhonenumber();
                            // Received messages get the peer as sender and self as receiver; sent
                            // messages get the reverse. Other types are left as they are.
                            for (int i = 0; i < mMessages.size(); i++) {
                                IMessageInfo im = mMessages.get(i);
                                switch (im.getType()) {
                                    case RECEIVER:
                                        im.setSenderUid(userId);
                                        im.setSenderProfile(userProfile);
                                        im.setReceiverUid(myId);
                                        im.setReceiverProfile(myProfile);
                                        mMessages.set(i, im);
                                        break;
                                    case SEND:
                                        im.setSenderUid(myId);
                                        im.setSenderProfile(myProfile);
                                        im.setReceiverUid(userId);
                                        im.setReceiverProfile(userProfile);
                                        mMessages.set(i, im);
                                        break;
                                }
                            }
                            // Posting to msgHandler instead of calling refreshAdapter directly
                            // keeps adapter work on the thread that owns the Handler.
                            msgHandler.sendEmptyMessage(0);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the history is still shown, just without the peer's uid and avatar
                // attached.
                msgHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Loads this session's history, marks it read in the database, then either fills in profiles
     * right away (when userUserInfo is known) or waits for the server lookup to do so before the
     * first refresh.
     */
    private void initMessage() {
        // Example: myVoip "a" and userVoip "b" give session "a_b"; onReceiveMessage builds the
        // same form with the local id first, so both directions of the chat share one session.
        String mSessionId = getSessionId(myVoip, userVoip); // 此处发送人为自己，接收人为对方
        mMessages = CCPSqliteManager.getInstance().queryIMMessagesBySessionId(mSessionId);
        // A null result from the query becomes an empty list so the adapter and later adds always
        // have a list to work on.
        if (mMessages == null) {
            mMessages = new ArrayList<IMessageInfo>();
        }
        try {
            CCPSqliteManager.getInstance().updateIMMessageUnreadStatusToRead(mMessages,1);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (userUserInfo != null) {
            for (int i = 0; i < mMessages.size(); i++) {
                IMessageInfo im = mMessages.get(i);
                switch (im.getType()) {
                    case RECEIVER:
                        im.setSenderUid(userId);
                        im.setSenderProfile(userProfile);
                        im.setReceiverUid(myId);
                        im.setReceiverProfile(myProfile);
                        mMessages.set(i, im);
                        break;
                    case SEND:
                        im.setSenderUid(myId);
                        im.setSenderProfile(myProfile);
                        im.setReceiverUid(userId);
                        im.setReceiverProfile(userProfile);
                        mMessages.set(i, im);
                        break;
                }
            }
            // The refresh is posted rather than run inline, so the adapter is created on a later
            // loop pass, after setupWidget has finished.
            msgHandler.sendEmptyMessage(0);
        } else {
            getUserInfoByVoipAndInitMessage(userVoip);
        }
    }

    /**
     * Created on the main thread during construction, so handleMessage runs there whatever thread
     * calls sendEmptyMessage; the message contents are ignored and any message just means refresh.
     */
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            refreshAdapter();
        }
    };

    /**
     * The first call creates the adapter and attaches it; later calls jump the list to its last
     * position and notify the adapter of changes.
     */
    private void refreshAdapter() {
        LogUtils.i("refreshAdapter" + mMessages.size());
        if (mChatAdapter == null) {
            mChatAdapter = new ChatAdapter(this, mMessages);
            mChatListView.setAdapter(mChatAdapter);
        } else {
            mChatListView.setSelection(mChatAdapter.getCount());
            mChatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Toggles the plus panel; isShown also turns false when a parent is hidden, so the toggle
     * follows what is on screen rather than only the panel's own flag.
     */
    private void showPlusLayout() {
        if (!mChatPlusLayout.isShown()) {
            mChatPlusLayout.setVisibility(View.VISIBLE);
            updatePlusBtn(true);
        } else {
            mChatPlusLayout.setVisibility(View.GONE);
            updatePlusBtn(false);
        }
    }

    /**
     * The button art switches between collapse and expand so it always shows what the next tap
     * will do.
     */
    private void updatePlusBtn(boolean isShown) {
        if (isShown) {
            mChatInputPlusBtn.setBackgroundResource(R.drawable.selector_chat_input_plus_collapse);
        } else {
            mChatInputPlusBtn.setBackgroundResource(R.drawable.selector_chat_input_plus_expand);
        }
    }

    private void showEmote() {
        if (mInputView.isShown()) {
            mInputView.setVisibility(View.GONE);
        } else {
            mInputView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sending needs both user ids, different from each other so a user cannot message themselves,
     * and both VoIP ids. The editor is cleared before the content check, so blank input is simply
     * discarded. The text is also posted to the server backup before the device is asked to send
     * it.
     */
    private void sendMessage(String content) {
        if (!TextUtils.isEmpty(myId) && !TextUtils.isEmpty(userId) && !myId.equals(userId)) {
            if (!TextUtils.isEmpty(myVoip) && !TextUtils.isEmpty(userVoip)) {
                mChatInputEditor.setText("");
                if (!TextUtils.isEmpty(content)) {
                    backupMsg(content);
                    String session = getSessionId(myVoip, userVoip);
                    // The new message is added to mMessages before the send attempt; it is sent
                    // and stored in the database only when a Device exists.
                    IMessageInfo chatMessageDetail = IMessageInfo.getIMItemMessageBySend(0, session, content);
                    chatMessageDetail.setGroupSender(myVoip);
                    chatMessageDetail.setGroupReceiver(userVoip);

                    chatMessageDetail.setSenderUid(myId);
                    chatMessageDetail.setSenderProfile(myProfile);
                    chatMessageDetail.setReceiverUid(userId);
                    chatMessageDetail.setReceiverProfile(userProfile);

                    mMessages.add(chatMessageDetail);
                    if (!checkeDeviceHelper()) {
                        LogUtils.i("device offline");
                    } else {
                        LogUtils.i("device online");

                        try {
                            // An empty returned id means the send was not accepted; the message is
                            // stored with state 2, the same value the send callback applies for
                            // status 2. Otherwise the id is kept so onSendMessage can match later
                            // delivery updates to this item.
                            String uniqueID = getDeviceHelper().sendInstanceMessage(userVoip, content, null, userData);
                            if (TextUtils.isEmpty(uniqueID)) {
                                LogUtils.i("uniqueID>null;" + userData);
                                chatMessageDetail.setImState(2);
                                CCPSqliteManager.getInstance().insertIMMessage(chatMessageDetail);
                            } else {
                                LogUtils.i("uniqueID>" + uniqueID + userData);
                                chatMessageDetail.setMessageId(uniqueID);
                                chatMessageDetail.setUserData(userData);
                                CCPSqliteManager.getInstance().insertIMMessage(chatMessageDetail);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        refreshAdapter();
                    }
                }
            }
        }
    }

    /**
     * Same checks and flow as sendMessage, but the file path goes in as the attachment and no text
     * or server backup is involved.
     */
    private void sendMediaMessage(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            if (!TextUtils.isEmpty(myId) && !TextUtils.isEmpty(userId) && !myId.equals(userId)) {
                if (!TextUtils.isEmpty(myVoip) && !TextUtils.isEmpty(userVoip)) {
                    String session = getSessionId(myVoip, userVoip);
                    IMessageInfo chatMessageDetail = IMessageInfo.getIMItemMediaMessageBySend(0, session);
                    chatMessageDetail.setFilePath(filePath);
                    chatMessageDetail.setGroupSender(myVoip);
                    chatMessageDetail.setGroupReceiver(userVoip);

                    chatMessageDetail.setSenderUid(myId);
                    chatMessageDetail.setSenderProfile(myProfile);
                    chatMessageDetail.setReceiverUid(userId);
                    chatMessageDetail.setReceiverProfile(userProfile);

                    mMessages.add(chatMessageDetail);
                    if (checkeDeviceHelper()) {
                        try {
                            String uniqueID = getDeviceHelper().sendInstanceMessage(userVoip, null, filePath, userData);
                            if (TextUtils.isEmpty(uniqueID)) {
                                chatMessageDetail.setImState(2);
                                CCPSqliteManager.getInstance().insertIMMessage(chatMessageDetail);
                            } else {
                                chatMessageDetail.setMessageId(uniqueID);
                                chatMessageDetail.setUserData(userData);
                                CCPSqliteManager.getInstance().insertIMMessage(chatMessageDetail);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        refreshAdapter();
                    }
                }
            }
        }
    }

    private void startCall() {
        // Only the peer's phone number is required; the other details are passed through to
        // CallManager as they are.
        if (TextUtils.isEmpty(userPhone)) {
            UiHelper.show("对方语音会话号没设置!");
        } else {
            CallManager.startCall(ChatActivity.this, userId, userName, userPhone, userProfile, userVoip);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_input_plus:
                showPlusLayout();
                break;
            case R.id.chat_input_emote:
                showEmote();
                break;
            case R.id.chat_input_send:
                sendMessage(mChatInputEditor.getText().toString());
                break;
            case R.id.chat_input_call:
                startCall();
                break;
            case R.id.chat_plus_picture:
                ImageUtils.selectPic(this);
                break;
            case R.id.chat_plus_camera:
                // The returned path is kept in cameraPath because the camera result may not carry
                // it back in the Intent.
                String path = ImageUtils.takePic(this);
                LogUtils.i("CAMERA_PATH" + path);
                cameraPath = path;
                break;
            case R.id.chat_plus_send_gift:
                sendGift();
                break;
            case R.id.chat_plus_request_gift:
                requestGift();
                break;
        }
    }

    /**
     * Posts the text with sender and receiver VoIP ids to the msgback action. Both callbacks are
     * empty, so the outcome never affects the chat.
     */
    private void backupMsg(String msg) {
        final String sender = myVoip;
        final String receiver = userVoip;
        HttpUtils.post("https://api.example/yewen4s/service/android", "msgback", new ApiParams().with("revvoipid", receiver).with("sendvoipid", sender)
                .with("content", msg), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Goes through sendMessage, so the request is backed up, stored and shown like any other text
     * message.
     */
    private void requestGift() {
        sendMessage("gift000");
    }

    private void sendGift() {
        Intent intent = new Intent(this, GiveGiftsActivity.class);
        intent.putExtra(GiveGiftsActivity.VALUE_RECEIVERID, userId);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (data != null) {
                    if (resultCode == this.RESULT_OK) {
                        if (data.getData() != null) {
                            Uri uri = data.getData();
                            String filePath = ImageUtils.getAbsoluteImagePath(this, uri);
                            Bitmap bitmap = ImageUtils.getBitmapFromFile(filePath);
                            boolean large = ImageUtils.bitmapIsLarge(bitmap);
                            if (large) {
                                Bundle bundle = new Bundle();
                                bundle.putString(ImageFactoryActivity.IMG_PATH, filePath);
                                bundle.putString(ImageFactoryActivity.TYPE, ImageFactoryActivity.CROP);
                                // Crop options: a square output (fixed aspect ratio) no smaller
                                // than 200 pixels.
                                bundle.putInt(ImageFactoryActivity.MIN_CROP_PX, 200);
                                bundle.putBoolean(ImageFactoryActivity.FIX_ASPECT_RATIO, true);
                                ImageUtils.cropPhoto(this, this, bundle);
                            } else {
                                if (filePath != null) {
                                    sendMediaMessage(filePath);
                                }
                            }
                        }
                    }
                }
                break;
            case 1:
                if (resultCode == this.RESULT_OK) {
                    // The path stored when the camera was launched wins; the PATH extra is used
                    // only when no path was stored, and with neither the result is dropped.
                    if (cameraPath == null) {
                        if (data != null && !TextUtils.isEmpty(data.getStringExtra("PATH"))) {
                            cameraPath = data.getStringExtra("PATH");
                        } else {
                            return;
                        }
                    }
                    LogUtils.i("cameraPath>" + cameraPath);
                    if (cameraPath != null) {
                        try {
                            // The photo is compressed against mScreenWidth with factor 2 and saved
                            // at quality 100. The new path replaces cameraPath; if saving fails,
                            // the old path goes to the crop screen.
                            cameraPath = ImageUtils.saveImage(cameraPath, ImageUtils.compressionPhoto(mScreenWidth, cameraPath, 2), 100);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString(ImageFactoryActivity.IMG_PATH, cameraPath);
                        bundle.putString(ImageFactoryActivity.TYPE, ImageFactoryActivity.CROP);
                        bundle.putInt(ImageFactoryActivity.MIN_CROP_PX, 200);
                        bundle.putBoolean(ImageFactoryActivity.FIX_ASPECT_RATIO, true);
                        ImageUtils.cropPhoto(this, this, bundle);
                    }
                }
                break;
            case 2:
                if (resultCode == this.RESULT_OK) {
                    if (data.getData() != null) {
                        Uri uri = data.getData();
                        String filePath = ImageUtils.getAbsoluteImagePath(this, uri);
                        if (filePath != null) {
                            LogUtils.i("Profile>" + filePath);
                            Bitmap bitmap = ImageUtils.getBitmapFromFile(filePath);
                            bitmap = ImageUtils.bitmapIsLargeAndCrop(bitmap, 480, 800);
                            try {
                                // The resized bitmap is written back over the source file, so the
                                // media message sends the reduced image from the same path.
                                ImageUtils.saveImg(filePath, bitmap);
                                if (filePath != null) {
                                    sendMediaMessage(filePath);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
        }

    }

    /**
     * Installed with CCPHelper in onResume, so these callbacks only reach this screen while it is
     * in the foreground.
     */
    IMManager.IMMListener IMCallbackListener = new IMManager.IMMListener() {

        @Override
        public void onSendMessage(int status, InstanceMsg msg) {
            if (msg != null) {
                String messageId = null;
                if (msg instanceof IMTextMsg) {
                    messageId = ((IMTextMsg) msg).getMsgId();
                } else if (msg instanceof IMAttachedMsg) {
                    messageId = ((IMAttachedMsg) msg).getMsgId();
                }
                try {
                    CCPSqliteManager.getInstance().updateIMMessageImState(messageId, status);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                int postion = -1;
                // Matching is by the id returned from sendInstanceMessage; a message not in the
                // open list (another chat, or a send that returned no id) stops here after the
                // database update.
                for (int i = 0; i < mMessages.size(); i++) {
                    if (messageId.equals(mMessages.get(i).getMessageId())) {
                        postion = i;
                        break;
                    }
                }
                if (postion < 0) {
                    return;
                }
                if (status == 2) {
                    mMessages.get(postion).setImState(2);
                    msgHandler.sendEmptyMessage(0);
                } else if (status == 1) {
                    mMessages.get(postion).setImState(1);
                    msgHandler.sendEmptyMessage(0);
                }
            }

        }

        @Override
        public void onReceiveMessage(InstanceMsg msg) {

            if (msg instanceof IMTextMsg) {
                IMTextMsg aMsg = (IMTextMsg) msg;
                try {
                    // isExistsIMmessageId returning any non-empty value means the id is already
                    // stored, so a message delivered twice is shown once. If the check throws, the
                    // message is handled as new.
                    String exists = CCPSqliteManager.getInstance().isExistsIMmessageId(aMsg.getMsgId());
                    if (!TextUtils.isEmpty(exists)) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String sender = aMsg.getSender();
                String message = aMsg.getMessage();
                String receiver = aMsg.getReceiver();
                if (TextUtils.isEmpty(sender) || TextUtils.isEmpty(message) || TextUtils.isEmpty(receiver)) {
                    return;
                }
                // Example: with myVoip "a", a message from "b" to "a" gives "a_b", and one from
                // "a" to "b" (sent elsewhere under this account) gives the same id. Messages where
                // neither side is "a" are ignored.
                String mSessionId = myVoip + "_"; // 会话ID按myvoip_uservoip的顺序存储
                if (myVoip.equals(sender)) {
                    mSessionId += receiver;
                } else if (myVoip.equals(receiver)) {
                    mSessionId += sender;
                } else {
                    return;
                }
                LogUtils.i("mSessionId>" + mSessionId);
                IMessageInfo chatMessageDetail = IMessageInfo.getIMItemMessageByReceived(aMsg.getMsgId(), mSessionId, sender, message);
                // Stored as unread first; it is marked read only if it belongs to the open
                // conversation.
                chatMessageDetail.setReadStatus(0);
                chatMessageDetail.setDateCreated(aMsg.getDateCreated());
                chatMessageDetail.setUserData(aMsg.getUserData());
                chatMessageDetail.setGroupSender(sender);
                chatMessageDetail.setGroupReceiver(myVoip);

                // Only the local receiver side is filled here; the sender's uid and avatar are
                // known only for the open peer, so they are set just in that branch.
                chatMessageDetail.setReceiverUid(myId);
                chatMessageDetail.setReceiverProfile(myProfile);

                try {
                    CCPSqliteManager.getInstance().insertIMMessage(chatMessageDetail);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (getSessionId(myVoip, userVoip).equals(mSessionId)) {
                    chatMessageDetail.setSenderUid(userId);
                    chatMessageDetail.setSenderProfile(userProfile);
                    mMessages.add(chatMessageDetail);
                    try {
                        // Marks the whole session and then this message as read, since the user is
                        // looking at it now.
                        CCPSqliteManager.getInstance().updateIMMessageStatusBySessionId(mSessionId, 1);
                        CCPSqliteManager.getInstance().updateIMMessageStatus(aMsg.getMsgId(), 1);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    msgHandler.sendEmptyMessage(0);
                } else {
                    try {
                        // Messages for other conversations are already stored, so they show up
                        // when that chat is opened; here they only produce a notification.
                        CCPNotificationManager.showNewMessageNoti(ChatActivity.this, chatMessageDetail);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (msg instanceof IMAttachedMsg) {
                // Unlike text, attachments are not checked for empty sender or receiver before the
                // session id is built.
                IMAttachedMsg aMsg = (IMAttachedMsg) msg;
                try {
                    String exists = CCPSqliteManager.getInstance().isExistsIMmessageId(aMsg.getMsgId());
                    if (!TextUtils.isEmpty(exists)) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String sender = aMsg.getSender();
                String receiver = aMsg.getReceiver();

                String mSessionID = myVoip + "_";
                if (myVoip.equals(sender)) {
                    mSessionID += receiver;
                } else if (myVoip.equals(receiver)) {
                    mSessionID += sender;
                } else {
                    return;
                }
                LogUtils.i("mSessionId>" + mSessionID);
                IMessageInfo chatMessageDetail = IMessageInfo.getIMItemMediaMessageByReceived(aMsg.getMsgId(), mSessionID, sender);
                chatMessageDetail.setFileUrl(aMsg.getFileUrl());
                chatMessageDetail.setDateCreated(aMsg.getDateCreated());
                chatMessageDetail.setUserData(aMsg.getUserData());
                chatMessageDetail.setGroupSender(sender);
                chatMessageDetail.setGroupReceiver(myVoip);

                chatMessageDetail.setReceiverUid(myId);
                chatMessageDetail.setReceiverProfile(myProfile);

                try {
                    CCPSqliteManager.getInstance().insertIMMessage(chatMessageDetail);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (getSessionId(myVoip, userVoip).equals(mSessionID)) {
                    chatMessageDetail.setSenderUid(userId);
                    chatMessageDetail.setSenderProfile(userProfile);
                    mMessages.add(chatMessageDetail);
                    try {
                        // Only the session-wide read update runs for attachments; there is no
                        // separate per-message update as in the text branch.
                        CCPSqliteManager.getInstance().updateIMMessageStatusBySessionId(mSessionID, 1);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    msgHandler.sendEmptyMessage(0);
                } else {
                    try {
                        CCPNotificationManager.showNewMessageNoti(ChatActivity.this, chatMessageDetail);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            mChatInputCallBtn.setVisibility(View.GONE);
            mChatInputSendBtn.setVisibility(View.VISIBLE);
        } else {
            mChatInputSendBtn.setVisibility(View.GONE);
            mChatInputCallBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        if (mChatPlusLayout.isShown()) {
            mChatPlusLayout.setVisibility(View.GONE);
            updatePlusBtn(false);
            return;
        }
        if (mChatPlusLayout.isShown()) {
            mChatPlusLayout.setVisibility(View.GONE);
        } else {
            if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                UiHelper.hideSoftKeyboard(getCurrentFocus());
                return;
            } else {
                finish();
            }
        }
        super.onBackPressed();
    }

    /**
     * Joins the two ids with an underscore in the order given; callers pass the local VoIP id
     * first so both directions of a chat share one session.
     */
    public String getSessionId(String sender, String receiver) {
        return sender + "_" + receiver;
    }

    protected Device getDeviceHelper() {
        // May return null when no CCP device is available; checkeDeviceHelper wraps that test, and
        // the send methods skip the actual send in that case.
        return CCPHelper.getInstance().getDevice();
    }

    protected boolean checkeDeviceHelper() {
        return getDeviceHelper() != null;
    }

}
