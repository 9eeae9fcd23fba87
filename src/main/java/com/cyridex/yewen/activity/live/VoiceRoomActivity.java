/*
 * Creates or joins a voice chat room through the Device held by CCPHelper and keeps a local member
 * list in step with the room's events. onCreate registers mChatRoomHandler with CCPHelper, and
 * init then reads the intent: a "ChatRoomName" extra means create and a conference-number extra
 * means join. Replies come back as messages to that handler. A room result records the room
 * number, turns the loudspeaker on and queries members; for a new room it also broadcasts the
 * room's details. Member replies rebuild mCRoomMembers, while join, exit and remove events patch
 * it. onResume re-registers the handler and forces the speakerphone on, onPause restores it, and
 * onDestroy unregisters the handler and resets the fields.
 */
package com.cyridex.yewen.activity.live;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hisun.phone.core.voice.Device;
import com.hisun.phone.core.voice.model.chatroom.Chatroom;
import com.hisun.phone.core.voice.model.chatroom.ChatroomDismissMsg;
import com.hisun.phone.core.voice.model.chatroom.ChatroomExitMsg;
import com.hisun.phone.core.voice.model.chatroom.ChatroomJoinMsg;
import com.hisun.phone.core.voice.model.chatroom.ChatroomMember;
import com.hisun.phone.core.voice.model.chatroom.ChatroomMsg;
import com.hisun.phone.core.voice.model.chatroom.ChatroomRemoveMemberMsg;
import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.annotation.AnnotationUtils;
import com.cyridex.yewen.annotation.ViewInject;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.TextUtils;
import com.cyridex.yewen.voip.CCPConfig;
import com.cyridex.yewen.voip.CCPHelper;

import java.util.ArrayList;

/**
 * 语音房间
 * 
 */
public class VoiceRoomActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	// 布局
	@ViewInject(R.id.voice_room_layout_info)
	private RelativeLayout mInfoLayout;
	@ViewInject(R.id.voice_room_layout_handler)
	private RelativeLayout mHandlerLayout;
	@ViewInject(R.id.voice_room_layout_display)
	private RelativeLayout mDisplayLayout;
	@ViewInject(R.id.voice_room_layout_chat)
	private RelativeLayout mChatLayout;
	@ViewInject(R.id.voice_room_voice)
	private ImageView mVoiceView;
	@ViewInject(R.id.voice_room_audience)
	private TextView mAudienceView;
	@ViewInject(R.id.voice_room_video)
	private View mVideoView;
	@ViewInject(R.id.voice_room_nickname)
	private TextView mNickView;
	@ViewInject(R.id.voice_room_list)
	private ListView mListView;

	/**
	 * 是否开启麦克风
	 */
	private boolean isMikeEnable = true;
	/**
	 * 当前是否加入组
	 */
	private boolean isJion = false;
	/**
	 * 房间号码
	 */
	private String mCurrentRoomNum;
	/**
	 * 房间名
	 */
	private String mCurrentRoomName;
	/**
	 * 当前成员
	 */
	private ArrayList<ChatroomMember> mCRoomMembers;
	/**
	 * 当前成员人数
	 */
	private int mPersonCount;
	/**
	 * 音量管理
	 */
	private AudioManager mAudioManager;
	/**
	 * Speakerphone state that onPause restores. It stays true unless onResume found the
	 * speakerphone off and switched it on; it then becomes false, so onPause turns the
	 * speakerphone back off.
	 */
	boolean isSpeakerphoneOn = true;

	/**
	 * 是否新建讨论组标
	 */
	private boolean isChatroomCreate = false;

	/**
	 * The handler is registered before init so that replies to the create or join request reach
	 * it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_voice_room);

		// 设置音量
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// 设置监听,在讨论房间进行消息监听处理
		CCPHelper.getInstance().setHandler(mChatRoomHandler);

		// With no Device, neither create nor join is requested and the screen stays empty.
		if (checkeDeviceHelper()) {
			init();
		}
	}

	@Override
	protected void onResume() {
		// The handler field is nulled only in onDestroy, so this mainly covers a missing CCPHelper
		// instance. Otherwise the handler is set again, since another screen may have replaced it.
		if (CCPHelper.getInstance() == null
				|| mChatRoomHandler == null) {
			finish();
		} else {
			// 设置监听,在讨论房间进行消息监听处理
			CCPHelper.getInstance().setHandler(mChatRoomHandler);
		}
		if (!mAudioManager.isSpeakerphoneOn()) {
			mAudioManager.setSpeakerphoneOn(true);
			isSpeakerphoneOn = false;
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mAudioManager != null) {
			mAudioManager.setSpeakerphoneOn(isSpeakerphoneOn);
		}
	}

	/**
	 * Turns the loudspeaker off and unmutes the Device, detaches the handler from CCPHelper, and
	 * clears the room state so nothing refers to this room afterwards.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (checkeDeviceHelper()) {
			// 关闭扬声器
			getDeviceHelper().enableLoudsSpeaker(false);
			// 取消静音
			if (getDeviceHelper().getMuteStatus()) {
				getDeviceHelper().setMute(false);
			}
		}
		// 解除监听器
		CCPHelper.getInstance().setHandler(null);
		if (mChatRoomHandler != null) {
			mChatRoomHandler = null;
		}
		if (mCRoomMembers != null) {
			mCRoomMembers.clear();
			mCRoomMembers = null;
		}
		isMikeEnable = true;
		isJion = false;
		mCurrentRoomNum = null;
	}

	/**
	 * 初始化标题栏控件
	 */
	@Override
	public void initWidget() {
		// Fills the @ViewInject fields from their layout ids.
		AnnotationUtils.inject(this);
	}

	/**
	 * 加载数据
	 */
	@Override
	public void setupWidget() {
	}

	private void init() {
		Intent in = getIntent();
		String chatroomName = null;
		// Both extras are checked in turn. If both are present, the conference-number branch runs
		// last, sets isChatroomCreate back to false, and a join is requested.
		if (in.hasExtra("ChatRoomName")) {
			isChatroomCreate = true;
			Bundle b = in.getExtras();
			if (b != null) {
				chatroomName = b.getString("ChatRoomName");
				// finish() only schedules the close. init carries on, and the create or join call
				// below still runs.
				if (TextUtils.isEmpty(chatroomName)) {
					finish();
				} else {
					mCurrentRoomName = chatroomName;
					String creator = b.getString("ChatRoomCreator");
					if (CCPConfig.VoIP_ID.equals(creator)) {
					}
				}
			}
		}
		if (in.hasExtra("com.ccp.phone.interphone.confNo")) {
			isChatroomCreate = false;
			Bundle b = in.getExtras();
			if (b != null) {
				mCurrentRoomNum = b.getString("com.ccp.phone.interphone.confNo");
				if (TextUtils.isEmpty(mCurrentRoomNum)) {
					finish();
				}
			}
		}
		// Create sends the App_ID, the room name and 8; the same 8 is later stored as the square
		// in the broadcast room info. Join sends only the room number.
		LogUtils.i("mute: " + getDeviceHelper().getMuteStatus());
		// 创建对讲组或者加入一个对讲组
		if (isChatroomCreate) {
			// 创建讨论组
			getDeviceHelper().startChatroom(CCPConfig.App_ID, chatroomName, 8,
					null, null);
		} else {
			// 加入讨论组
			getDeviceHelper().joinChatroom(mCurrentRoomNum);
		}
	}

	/**
	 * Receives the room callbacks that CCPHelper posts and updates this activity's state on the
	 * main thread.
	 */
	private Handler mChatRoomHandler = new Handler() {
		// These fields live as long as the handler, not just for one message. When a message lacks
		// a Bundle or a key, the value from an earlier message is reused; for example, a SIP
		// message without a chatroomMsg re-applies the previous crmsg.
		Bundle b = null;
		int reason = 0;
		String confNo = null;
		ChatroomMsg crmsg = null;
		ArrayList<ChatroomMember> members = null;

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case CCPHelper.WHAT_ON_CHATROOM_SIP_MESSAGE:// 接受讨论组消息
				if (msg.obj instanceof Bundle) {
					b = (Bundle) msg.obj;
					if (b.getSerializable("com.ccp.phone.chatroom.chatroomMsg") != null) {
						crmsg = (ChatroomMsg) b
								.getSerializable("com.ccp.phone.chatroom.chatroomMsg");
					}
				}
				try {
					if (crmsg != null) {
						// 有成员加入讨论组
						if (crmsg instanceof ChatroomJoinMsg) {
							ChatroomJoinMsg crj = (ChatroomJoinMsg) crmsg;
							// Joins are ignored until a member list has arrived. Each joining
							// number is added only if no existing member has it, and it is created
							// with "0" as the second argument.
							if (mCRoomMembers != null) {
								StringBuilder builder = new StringBuilder();
								String[] whos = crj.getWhos();
								for (int i = 0; i < whos.length; i++) {
									builder.append(whos[i]).append(",");
									boolean isHas = false;
									for (ChatroomMember cm : mCRoomMembers) {
										if (cm.getNumber().equals(whos[i])) {
											isHas = true;
											break;
										}
									}
									if (!isHas) {
										mCRoomMembers.add(new ChatroomMember(
												whos[i], "0"));
									}
								}
								// Drops the trailing comma: whos {"a","b"} builds "a,b," and ends
								// as "a,b".
								String joinV = builder.toString();
								if (joinV != null && joinV.length() > 0) {
									joinV = joinV.substring(0,
											joinV.length() - 1);
								}
							}
						}
						// 有成员离开讨论组
						else if (crmsg instanceof ChatroomExitMsg) {
							ChatroomExitMsg cre = (ChatroomExitMsg) crmsg;
							if (mCRoomMembers != null) {
								// Matches are collected first and removed after the loops, because
								// removing from mCRoomMembers while iterating over it would throw
								// ConcurrentModificationException. Only the first member with each
								// number is taken.
								ArrayList<ChatroomMember> mExitMember = new ArrayList<ChatroomMember>();
								String[] whos = cre.getWhos();
								for (int i = 0; i < whos.length; i++) {
									for (ChatroomMember eMember : mCRoomMembers) {
										if (eMember.getNumber().equals(whos[i])) {
											mExitMember.add(eMember);
											break;
										}
									}
								}
								mCRoomMembers.removeAll(mExitMember);
							}
						}
						// 解散组成员
						else if (crmsg instanceof ChatroomDismissMsg) {
							// Acts only in a joined room, not one this client created, and only
							// when the dismissed room number matches the current one.
							if (!isChatroomCreate) {
								ChatroomDismissMsg dismissMsg = (ChatroomDismissMsg) crmsg;
								if (dismissMsg.getRoomNo().equals(
										mCurrentRoomNum)) {
									// 当前组被支持人删除 开启麦克风按钮应该可用的
									isMikeEnable = true;
								}
							}
						}
						// 移除成员
						else if (crmsg instanceof ChatroomRemoveMemberMsg) {
							ChatroomRemoveMemberMsg crRemoveMemberMsg = (ChatroomRemoveMemberMsg) crmsg;
							// When the removed member is this client in the current room, nothing
							// happens here. Any other removal re-queries the member list, whose
							// reply arrives as WHAT_ON_CHATROOM_MEMBERS.
							if (CCPConfig.VoIP_ID.equals(crRemoveMemberMsg
									.getWho())
									&& mCurrentRoomNum.equals(crRemoveMemberMsg
											.getRoomNo())) {
							} else {
								// 必须要判断当前讨论组是否启动 再去查询 否则会出现问题
								if (checkeDeviceHelper()) {
									getDeviceHelper().queryMembersWithChatroom(
											mCurrentRoomNum);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case CCPHelper.WHAT_ON_CHATROOM_MEMBERS:
				if (msg.obj instanceof Bundle) {
					b = (Bundle) msg.obj;
					if (b.getSerializable("com.ccp.phone.chatroom.members") != null) {
						members = (ArrayList<ChatroomMember>) b
								.getSerializable("com.ccp.phone.chatroom.members");
					}
				}
				// Replaces the whole list and moves this client's VoIP_ID to the front. For
				// example, [A, me, B] becomes [me, A, B].
				if (members != null) {
					if (mCRoomMembers == null) {
						mCRoomMembers = new ArrayList<ChatroomMember>();
					}
					mCRoomMembers.clear();
					for (ChatroomMember i : members) {
						if (i.getNumber().equals(CCPConfig.VoIP_ID)) {
							mCRoomMembers.add(0, i);
						} else {
							mCRoomMembers.add(i);
						}
					}
				}
				break;
			case CCPHelper.WHAT_ON_CHATROOM:
				if (msg.obj instanceof Bundle) {
					b = (Bundle) msg.obj;
					reason = b.getInt("com.ccp.phone.reason");
					if (b.getString("com.ccp.phone.interphone.confNo") != null) {
						confNo = b.getString("com.ccp.phone.interphone.confNo");
					}
				}
				// For a created room, this is where the room number is first known, because init
				// only knew the name.
				mCurrentRoomNum = confNo;
				// Reason 0 is success. That path ends in return, so the exit-and-finish steps
				// below run only on failure.
				if (reason == 0) {
					// 加入讨论组成功 开启扬声器
					if (checkeDeviceHelper()) {
						getDeviceHelper().enableLoudsSpeaker(true);
					}
					if (checkeDeviceHelper()) {
						getDeviceHelper().queryMembersWithChatroom(
								mCurrentRoomNum);
					}
					// 设置已加入组状态
					isJion = true;
					if (isChatroomCreate) {
						Chatroom chatRoomInfo = new Chatroom();
						chatRoomInfo.setCreator(CCPConfig.getVoIP_ID());
						chatRoomInfo.setJoined("1");
						chatRoomInfo.setRoomNo(mCurrentRoomNum);
						chatRoomInfo.setRoomName(mCurrentRoomName);
						chatRoomInfo.setSquare(String.valueOf(8));
						chatRoomInfo.setValidate("0");
						Intent intent = new Intent("com.cyridex.yewen.INTENT_RECIVE_CHAT_ROOM");
						intent.putExtra("ChatRoomInfo", chatRoomInfo);
						sendBroadcast(intent);
					}
					// isMikeEnable takes the raw mute status, which setSpeaker later turns into
					// the next mute call.
					isMikeEnable = getDeviceHelper().getMuteStatus();
					// notifyAll must hold the monitor of this handler (onDestroy nulls the field
					// while replies may still be queued), or it throws
					// IllegalMonitorStateException. It wakes any thread waiting on the handler.
					synchronized (this) {
						notifyAll();
					}
					return;
				}
				// On failure the screen leaves the room if a Device exists and then closes.
				isJion = false;
				LogUtils.i("[RoomActivity] handleMessage: Sorry ,invite member inter phone failed ...");
				if (checkeDeviceHelper()) {
					getDeviceHelper().exitChatroom();
				}
				LogUtils.i("[RoomActivity] handleMessage reason:" + reason);
				finish();
				break;
			case CCPHelper.WHAT_ON_CHATROOM_DISMISS:
				if (msg.obj instanceof Bundle) {
					b = (Bundle) msg.obj;
					reason = b.getInt("com.ccp.phone.reason");
					if (b.getString("com.ccp.phone.interphone.confNo") != null) {
						confNo = b.getString("com.ccp.phone.interphone.confNo");
					}
				}
				// obtainMessage and sendMessageDelayed target this handler, so the 8314 message
				// arrives back here after 2 × 1000 ms.
				mCurrentRoomNum = confNo;
				Message obtainMessage = obtainMessage(8314);
				sendMessageDelayed(obtainMessage, 2 * 1000);
				break;
			default:
				break;
			}

		}

	};

	@Override
	public void onClick(View v) {
	}

	private void pullInvitedPhoneMember() {
	}

	private void pullModeSpeaker() {
	}

	private void pullManagerMember() {
	}

	private void pullDissolutionRoom() {
	}

	/**
	 * 组长判断是否解散组
	 * */
	public void exitOrDismissChatroom(boolean exit) {
		// With false, the client leaves the room and the screen closes. With true, the room
		// dismissal is requested and the activity stays open.
		if (!exit) {
			if (checkeDeviceHelper()) {
				getDeviceHelper().exitChatroom();
			}
			finish();
		} else {
			if (checkeDeviceHelper()) {
				getDeviceHelper().dismissChatroom(CCPConfig.App_ID,
						mCurrentRoomNum);
				
			}
		}
	}

	/**
	 * 成员是否拥有讲话权
	 * */
	private void setSpeaker(boolean isSpeaker,boolean isModeratorSpeaker) {
		// Acts only when isSpeaker is true, and the mute state alternates with each call. Starting
		// from isMikeEnable true, setMute(false) runs, the status reads false and isMikeEnable
		// becomes false; the next call then runs setMute(true).
		if (checkeDeviceHelper() && isSpeaker) {
			try {
				getDeviceHelper().setMute(!isMikeEnable);
				isMikeEnable = getDeviceHelper().getMuteStatus();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * super is not called. The screen closes through the finish() in exitOrDismissChatroom(false),
	 * after leaving the room but without dismissing it.
	 */
	@Override
	public void onBackPressed() {
		exitOrDismissChatroom(false);
		isJion = false;
	}

	/**
	 * May return null when CCPHelper holds no Device. Most calls go through checkeDeviceHelper
	 * first.
	 */
	protected Device getDeviceHelper() {
		return CCPHelper.getInstance().getDevice();
	}

	protected boolean checkeDeviceHelper() {
		return getDeviceHelper() != null;
	}

}
