/*
 * Lists the locally stored IM conversations and names each one by looking up its contact's user on
 * the server. Conversations that get no matching user are dropped whenever the lookup returns any
 * users at all. From onResume to onPause, this fragment is the CCPHelper listener. Incoming
 * messages are stored in the database, announced with a notification, and then the list is
 * reloaded. MsgActivity's shared mDel button switches between an edit mode, where taps toggle
 * checkboxes and checkNum counts them, and a delete action that removes the checked conversations
 * and their stored messages.
 */
package com.cyridex.yewen.fragment.social;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.hisun.phone.core.voice.model.im.IMAttachedMsg;
import com.hisun.phone.core.voice.model.im.IMTextMsg;
import com.hisun.phone.core.voice.model.im.InstanceMsg;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.YeWenApplication;
import com.cyridex.yewen.activity.social.ChatActivity;
import com.cyridex.yewen.activity.social.MsgActivity;
import com.cyridex.yewen.adapter.IMConversationAdapter;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.fragment.BaseFrgment;
import com.cyridex.yewen.model.IMConversationInfo;
import com.cyridex.yewen.model.IMessageInfo;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.ui.XListView;
import com.cyridex.yewen.utils.TextUtils;
import com.cyridex.yewen.voip.CCPConfig;
import com.cyridex.yewen.voip.CCPHelper;
import com.cyridex.yewen.voip.CCPNotificationManager;
import com.cyridex.yewen.voip.CCPSqliteManager;
import com.cyridex.yewen.voip.IMManager;
import com.cyridex.yewen.widget.EmptyViewLayout;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 启用云通讯,目前应用相关功能为IM
 * 
 */
public class ImFragment extends BaseFrgment implements XListView.IXListViewListener {
	private View mContentView;
	private ListView mImessageListView;
	private EmptyViewLayout mEmptyViewLayout;
	private IMConversationAdapter mImConversationAdapter;
	private List<IMConversationInfo> mConversationInfos = new ArrayList<IMConversationInfo>();
	/**
	 * True after the first press of mDel; while it is true, item taps select rows instead of
	 * opening a chat.
	 */
	private boolean isEditState = false;
	private Button mHandlerBtn;
	/**
	 * Number of checked rows: each tap adds or removes one, and a delete resets it to 0.
	 */
	private int checkNum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.im_conversation_layout, null);
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initWidget();
		setupWidget();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Takes the listener over while visible and reloads, so messages that arrived while paused
		// appear; onPause hands the listener back to the application.
		CCPHelper.getInstance().setListener(IMCallbackListener);
		getConversation();
	}

	@Override
	public void onPause() {
		super.onPause();
		CCPHelper.getInstance().setListener(YeWenApplication.getInstance());
	}

	// 初始化UI
	private void initWidget() {
		mImessageListView = (ListView) mContentView.findViewById(R.id.im_conversation_lv_list);
		mEmptyViewLayout = new EmptyViewLayout(getActivity(), mContentView);
		mEmptyViewLayout.setEmptyMessage("没有人联系您");
		mEmptyViewLayout.showLoading();
	}

	private void setupWidget() {
		// Stays disabled until refreshAdapter finds rows.
		MsgActivity.mDel.setEnabled(false);
		MsgActivity.mDel.setText("编辑");
		MsgActivity.mDel.setVisibility(View.VISIBLE);
		MsgActivity.mDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isEditState) {
					// Called first so the adapter exists before multiple mode is set on it.
					refreshAdapter();
					isEditState = true;
					mImConversationAdapter.setIsMultipleMode(true);
					MsgActivity.mDel.setText("删除");
				} else {
					if (checkNum > 0) {
						// Checked rows are collected first and removed together, so indexes do not
						// shift during the scan.
						List<IMConversationInfo> list_ = new ArrayList<IMConversationInfo>();
						for (int i = 0; i < mConversationInfos.size(); i++) {
							if (mConversationInfos.get(i).isSelected()) {
								list_.add(mConversationInfos.get(i));
							}
						}
						mConversationInfos.removeAll(list_);
						for (IMConversationInfo info : list_) {
							String sessionId = info.getId();
							try {
								// A failed database delete is only logged, and the conversation is
								// still gone from the list.
								CCPSqliteManager.getInstance().deleteIMMessageBySessionId(sessionId);
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
						checkNum = 0;
						isEditState = false;
						mImConversationAdapter.setIsMultipleMode(false);
						MsgActivity.mDel.setText("编辑");
						// Run after the reset so an emptied list disables mDel again.
						refreshAdapter();
					} else {
						UiHelper.show("未选中任何项");
					}
				}
			}
		});

		mImessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isEditState) {
					// The row's tag is the adapter's ViewHolder; the checkbox state is copied into
					// the model so the delete step can find checked rows.
					IMConversationAdapter.ViewHolder holder = (IMConversationAdapter.ViewHolder) view.getTag();
					holder.chBox.toggle();
					mConversationInfos.get(position).setSelected(holder.chBox.isChecked());
					if (holder.chBox.isChecked()) {
						checkNum++;
					} else {
						checkNum--;
					}
				} else {
					Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
					// Passes the user that obtainData attached to this conversation.
					chatIntent.putExtra(ChatActivity.VALUE_USER_INFO, mConversationInfos.get(position).getUser());
					startActivity(chatIntent);
				}
			}
		});
	}

	/**
	 * 刷新适配器
	 */
	private void refreshAdapter() {
		// A reply can arrive after the fragment has left its activity; nothing is shown then.
		if (!isAdded()) {
			return;
		}
		mEmptyViewLayout.showContent();
		if (mImConversationAdapter == null) {
			mImConversationAdapter = new IMConversationAdapter(getActivity(), mConversationInfos);
			mImessageListView.setAdapter(mImConversationAdapter);
		}
		mImConversationAdapter.notifyDataSetChanged();
		if (mImConversationAdapter.isEmpty()) {
			mEmptyViewLayout.showEmpty();
			MsgActivity.mDel.setEnabled(false);
		} else {
			MsgActivity.mDel.setEnabled(true);
		}
	}

	private void getConversation() {
		// Reloaded from the database every time; if the query throws, the list stays empty and the
		// empty view is shown. A shown list learns of the reload at once; its rows get their users
		// when the lookup replies.
		mConversationInfos.clear();
		try {
			mConversationInfos.addAll(CCPSqliteManager.getInstance().queryIMConversation());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mImConversationAdapter != null) {
			mImConversationAdapter.notifyDataSetChanged();
		}

		if (null == mConversationInfos || mConversationInfos.isEmpty()) {
			mEmptyViewLayout.showEmpty();
			MsgActivity.mDel.setEnabled(false);
		} else {
			// Builds a comma list from each contact's part after the first "_"; for example,
			// contacts "9_11" and "9_12" give "11,12".
			StringBuffer temp = new StringBuffer();
			for (int i = 0; i < mConversationInfos.size(); i++) {
				temp.append(mConversationInfos.get(i).getContact().split("_")[1]);
				if (i != mConversationInfos.size() - 1) {
					temp.append(",");
				}
			}
			getUserList(temp.toString());
		}
	}
	
	private void getUserList(String voips) {
		// The server is asked for the users whose voip ids are listed.
		ApiParams params = new ApiParams().with("voipids", voips);
		HttpUtils.post("http://api.example/yewen4s/service/android", "userfindbyvoips", params, new AsyncHttpResponseHandler() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				int msgCode = EntityUtils.getResCode(responseBody);
				if (msgCode == ResponseInfo.CODE_SUCESS) {
					List<UserInfo> userList = (List<UserInfo>) EntityUtils.analyzeDataToList(responseBody,
							new TypeToken<List<UserInfo>>() {
							}.getType());
					obtainData(userList);
				} else {
					UiHelper.show(EntityUtils.getMsg(responseBody));
					// On a server error or a failed request, the conversations are still shown,
					// without users.
					refreshAdapter();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				UiHelper.show(EntityUtils.exceptionCatch(error));
				refreshAdapter();
			}
		});
	}

	private void obtainData(List<UserInfo> userInfos) {
		// A null or empty reply shows the conversations as loaded, without their users.
		if (null != userInfos && userInfos.size() > 0) {
			// Each user is matched to the first conversation whose contact suffix equals its voip
			// id; the break stops at that one, so any later conversation with the same suffix
			// keeps no user.
			for (int i = 0; i < userInfos.size(); i++) {
				UserInfo user = userInfos.get(i);
				for (int j = 0; j < mConversationInfos.size(); j++) {
					String[] str = mConversationInfos.get(j).getContact().split("_");
					if (user.getVoipid().equals(str[1])) {
						mConversationInfos.get(j).setUser(user);
						break;
					}
				}
			}

			// 移除没有对应用户的会话
			for (int i = 0; i < mConversationInfos.size(); i++) {
				if (null == mConversationInfos.get(i).getUser()) {
					mConversationInfos.remove(i);
					i--;
				}
			}
		}
		refreshAdapter();
	}

	@Override
	public void onRefresh() {
		getConversation();
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; text messages are posted
	 * here so storing and reloading run on that thread.
	 */
	private Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 文本消息
			case 0: {
				IMTextMsg aMsg = (IMTextMsg) msg.obj;
				// 判断是否已经存在该消息
				try {
					// A message id already stored means a duplicate, so it is dropped; if the
					// lookup itself throws, the message is processed anyway.
					String messageId = CCPSqliteManager.getInstance().isExistsIMmessageId(aMsg.getMsgId());
					if (!TextUtils.isEmpty(messageId)) {
						break;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				String sender = aMsg.getSender();
				String message = aMsg.getMessage();
				String receiver = aMsg.getReceiver();
				if (TextUtils.isEmpty(sender) || TextUtils.isEmpty(message) || TextUtils.isEmpty(receiver)) {
					break;
				}

				String myVoip = CCPConfig.getVoIP_ID();
				// The session id is "<own id>_<other party>": with own id "100", sender "200" and
				// receiver "100", it is "100_200". Messages where this user is neither party are
				// dropped.
				String mSessionId = myVoip + "_";
				if (myVoip.equals(sender)) {
					mSessionId += receiver;
				} else if (myVoip.equals(receiver)) {
					mSessionId += sender;
				} else {
					break;
				}

				IMessageInfo chatMessageDetail = IMessageInfo.getIMItemMessageByReceived(aMsg.getMsgId(), mSessionId, sender, message);
				// Stored with read status 0 and the message's own creation date.
				chatMessageDetail.setReadStatus(0);
				chatMessageDetail.setDateCreated(aMsg.getDateCreated());
				chatMessageDetail.setUserData(aMsg.getUserData());
				chatMessageDetail.setGroupReceiver(myVoip);
				try {
					CCPSqliteManager.getInstance().insertIMMessage(chatMessageDetail);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				try {
					// Notified only after the insert attempt; an insert failure is logged and does
					// not stop the notification.
					CCPNotificationManager.showNewMessageNoti(getActivity(), chatMessageDetail);
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Reloads from the database, so the new message's conversation shows in the list.
				getConversation();
			}
			}
		}
	};

	IMManager.IMMListener IMCallbackListener = new IMManager.IMMListener() {
		@Override
		public void onSendMessage(int errorCode, InstanceMsg msg) {
		}

		@Override
		public void onReceiveMessage(InstanceMsg msg) {
			// 文本消息
			if (msg instanceof IMTextMsg) {
				IMTextMsg aMsg = (IMTextMsg) msg;
				Message msgMessage = new Message();
				msgMessage.what = 0;
				msgMessage.obj = aMsg;
				msgHandler.sendMessage(msgMessage);
			}
			// 多媒体消息
			else if (msg instanceof IMAttachedMsg) {
				IMAttachedMsg aMsg = (IMAttachedMsg) msg;

				// 判断是否已经存在该消息
				try {
					String messageId = CCPSqliteManager.getInstance().isExistsIMmessageId(aMsg.getMsgId());
					if (!TextUtils.isEmpty(messageId)) {
						return;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				String sender = aMsg.getSender();
				String receiver = aMsg.getReceiver();
				String myVoip = CCPConfig.getVoIP_ID();
				String mSessionID = myVoip + "_";
				if (myVoip.equals(sender)) {
					mSessionID += receiver;
				} else if (myVoip.equals(receiver)) {
					mSessionID += sender;
				} else {
					return;
				}

				// Stores the file URL instead of text, and unlike the text path it does not drop
				// messages with empty fields.
				IMessageInfo chatMessageDetail = IMessageInfo.getIMItemMediaMessageByReceived(aMsg.getMsgId(), mSessionID, sender);
				chatMessageDetail.setFileUrl(aMsg.getFileUrl());
				chatMessageDetail.setDateCreated(aMsg.getDateCreated());
				chatMessageDetail.setUserData(aMsg.getUserData());
				chatMessageDetail.setGroupReceiver(myVoip);
				try {
					CCPSqliteManager.getInstance().insertIMMessage(chatMessageDetail);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				try {
					CCPNotificationManager.showNewMessageNoti(getActivity(), chatMessageDetail);
				} catch (IOException e) {
					e.printStackTrace();
				}
				getConversation();
			}
		}
	};
}
