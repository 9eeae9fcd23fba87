/*
 * Shows one picture taken from the application object, lets the viewer praise it, and lists, adds
 * and deletes its comments. load() must run after onCreateView, because it fills the praise count
 * and image views, then calls startLoadMore on the list; comment pages are fetched only from
 * onLoadMore and onRefresh, which move pageIndex and call getdata. getdata appends each page to
 * medallist, the list that CommentAdapter displays and that sendmessage and the delete button also
 * change. Praising and commenting are ignored when either user id is empty and refused when the
 * viewer owns the picture.
 */
package com.cyridex.yewen.fragment.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.YeWenApplication;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.fragment.BaseFrgment;
import com.cyridex.yewen.model.Comment;
import com.cyridex.yewen.model.Pictrue;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.ui.MyXListView;
import com.cyridex.yewen.ui.ScaleImageView;
import com.cyridex.yewen.utils.DateUtils;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.TextUtils;
import com.cyridex.yewen.widget.EmoticonsEditText;
import com.cyridex.yewen.widget.EmoticonsTextView;
import com.cyridex.yewen.widget.EmotionsInputView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PictureDetailCurFragment extends BaseFrgment implements View.OnClickListener,
		MyXListView.IXListViewListener {

	private View PictureDetailView;
	private MyXListView lv;
	private CommentAdapter adapter;
	private TextView comment;
	private TextView appraisal;
	private TextView praise;
	private ScaleImageView icn;
	private ImageView zan;
	private EmoticonsEditText mChatInputEditor;
	private Button mChatInputSendBtn;
	private EmotionsInputView mInputView;
	private ImageButton chat_input_emote;
	RelativeLayout chat_layout_emote;
	private Context context;
	/**
	 * Backing list for CommentAdapter: server pages are appended at the end, while comments posted
	 * here are inserted at index 0.
	 */
	private List<Comment> medallist = new ArrayList<Comment>();
	/**
	 * Owner of the current picture, set in load(); compared with selfid to block praising or
	 * commenting on one's own picture.
	 */
	private String userid = "";
	private String selfid = "";
	/**
	 * Page last requested: it is incremented before each fetch and decremented in onFailure, so
	 * the first fetch after load asks for page 1.
	 */
	private int pageIndex = 0;
	/**
	 * Page size sent as pagecount with every comment query.
	 */
	private final int pagecount = 10;
	/**
	 * Text of the comment being posted, copied from the editor before messagedata runs, because
	 * the editor is cleared right after.
	 */
	private String value = "";
	private Pictrue pictrue;
	ImageLoader imageLoader;
	Pictrue curPicture;
	ImageView back;
	TextView number;
	/**
	 * Praise count read once in load(); the click handler shows zan_shu + 1 instead of reading the
	 * picture again.
	 */
	int zan_shu = 0;
	TextView title;
	private LinearLayout bottom;
	UserInfo userinfo;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		imageLoader = ImageLoader.getInstance();
		userinfo = AccountManager.getAccountManager().getUserInfo();
		selfid = userinfo.getUserid();
		PictureDetailView = inflater
				.inflate(R.layout.fragment_picture, null);
		back = (ImageView) PictureDetailView.findViewById(R.id.back);
		title = (TextView) PictureDetailView.findViewById(R.id.title);
		lv = (MyXListView) PictureDetailView.findViewById(R.id.list_appraisal);
		comment = (TextView) PictureDetailView.findViewById(R.id.comment);
		appraisal = (TextView) PictureDetailView.findViewById(R.id.appraisal);
		praise = (TextView) PictureDetailView.findViewById(R.id.praise);
		icn = (ScaleImageView) PictureDetailView.findViewById(R.id.icon);
		zan = (ImageView) PictureDetailView.findViewById(R.id.iv_zan);
		bottom = (LinearLayout) PictureDetailView.findViewById(R.id.input_bar);
		number = (TextView) PictureDetailView.findViewById(R.id.number);
		chat_input_emote = (ImageButton) PictureDetailView
				.findViewById(R.id.chat_input_emote);
		mInputView = (EmotionsInputView) PictureDetailView
				.findViewById(R.id.chat_eiv_inputview);
		mChatInputEditor = (EmoticonsEditText) PictureDetailView
				.findViewById(R.id.chat_input_editer);
		mChatInputSendBtn = (Button) PictureDetailView
				.findViewById(R.id.chat_input_send);
		chat_layout_emote = (RelativeLayout) PictureDetailView
				.findViewById(R.id.chat_layout_emote);
		mChatInputSendBtn.setOnClickListener(this);
		chat_input_emote.setOnClickListener(this);
		comment.setOnClickListener(this);
		praise.setOnClickListener(this);
		number.setOnClickListener(this);
		context = getActivity();
		// Only the load-more gesture is enabled, and the list's extra section stays hidden until a
		// non-empty page arrives in getdata or a comment is posted.
		lv.setFooterDividersEnabled(true);
		lv.setXListViewListener(this);
		lv.setPullRefreshEnable(false);
		lv.setPullLoadEnable(true);
		lv.setPull(false);
		lv.hideview();
		mInputView.setEditText(mChatInputEditor);
		return PictureDetailView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		title.setText("照片详情");
		back.setOnClickListener(this);
		adapter = new CommentAdapter(context);
		lv.setAdapter(adapter);
		// hasFocus is not checked, so gaining or losing focus on the editor both hide the emoticon
		// panel.
		mChatInputEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mInputView.setVisibility(View.GONE);
			}
		});

	}

	public void load() {
		curPicture = YeWenApplication.getInstance().getPicture();

		// Concatenating with an empty string turns the numeric id into the string that the guards
		// compare with selfid.
		userid = curPicture.getUserid()+"";
		zan_shu = curPicture.getPraisenum();
		number.setText(zan_shu + "");
		getPictrue();
		lv.startLoadMore();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			getActivity().finish();
			break;
		case R.id.chat_input_emote:
			showEmote();
			break;
		case R.id.chat_input_send:
			sendmessage();
			break;
		// Checks run in order: empty ids do nothing, own picture or an earlier praise show a
		// message, otherwise the animation and request start and the count changes at once,
		// without waiting for the server. Example: praisenum 5 shows 6 and sets the picture to 6
		// and praised, so a second tap shows the already-praised message.
		case R.id.number:
		case R.id.praise:
			if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(selfid)) {
				break;
			}
			if (selfid.equals(userid)) {
				UiHelper.show("亲，自己不能赞哟！");
				return;
			}
			if(curPicture.getIspraise() == Pictrue.TYPE_PRAISED) {
				UiHelper.show("已经赞过");
				return;
			}
			showZan();
			addzan();
			number.setText((zan_shu + 1) + "");
			curPicture.setPraisenum(zan_shu + 1);
			curPicture.setIspraise(Pictrue.TYPE_PRAISED);
			break;
		// Only reveals the input bar; the comment itself is posted from the send button.
		case R.id.comment:
			if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(selfid)) {
				break;
			}
			if (selfid.equals(userid)) {
				UiHelper.show("亲，自己不能评论哟！");
				return;
			}
			if(bottom.getVisibility() != View.VISIBLE)
				bottom.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	// 获取图片

	public void getPictrue() {
		// An empty URL leaves the view unchanged; otherwise options set 2 (picture placeholders)
		// is used.
		if (!TextUtils.isEmpty(curPicture.getUrl()))
			displayimage(icn, curPicture.getUrl(), 2);
	}

	// 评论获取数据

	private void getdata() {
		// Requests one page for this picture. On any HTTP success the loading indicators stop. The
		// body is parsed only when the result code is success, and the page is then appended even
		// if empty. The list section is shown and the adapter refreshed only for a non-empty page.
		// A non-success code leaves pageIndex as it is.
		LogUtils.i("jinru");
		HttpUtils.post("http://service.example/app/service/android3", "commentsget", new ApiParams()
				.with("userid", userid)
				.with("pictureid",
						curPicture.getPictureid() + "")
				.with("pageindex", pageIndex + "").with("pagecount", pagecount + ""),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						LogUtils.i("onSuccess");
						lv.stopLoadMore();
						lv.stopRefresh();
						lv.setPull(true);
						int code = EntityUtils.getResCode(responseBody);
						if (code == ResponseInfo.CODE_SUCESS) {
							LogUtils.i(code + "");
							List<Comment> list = (List<Comment>) EntityUtils
									.analyzeDataToList(
											responseBody,
											new TypeToken<List<Comment>>() {
											}.getType());
							medallist.addAll(list);
							if (list.size() > 0) {
								lv.visibleview();
								adapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						lv.stopLoadMore();
						lv.stopRefresh();
						lv.setPull(true);
						// the next pull asks for the failed page again
						pageIndex--;
						UiHelper.show(EntityUtils.getMsg(responseBody));
					}
				});
	}

	@Override
	public void onRefresh() {
		// Resetting and then incrementing makes a refresh request page 1; the list is cleared
		// before the request, so old rows go away at once.
		pageIndex = 0;
		pageIndex++;
		lv.setPull(false);
		medallist.clear();
		getdata();
	}

	@Override
	public void onLoadMore() {
		// After page 1 has loaded, the next load-more asks for page 2, appended below the rows
		// already shown.
		pageIndex++;
		lv.setPull(false);
		getdata();
	}

	// 删除
	private void delete(String s) {
		// Sends only the delete request and shows the server message; the row is already removed
		// locally by the caller before any reply.
		HttpUtils.post("http://service.example/app/service/android3", "commentdel", new ApiParams()
				.with("commentid", s)
				.with("pictureid",curPicture.getPictureid()+"")
				.with("userid", userinfo.getUserid()),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						UiHelper.show(EntityUtils.getMsg(responseBody));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						UiHelper.show(EntityUtils.getMsg(responseBody));
					}
				});

	}

	// 发送评论

	private void sendmessage() {
		// Uses the same owner and empty-id guards as the comment button, but returns silently.
		if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(selfid)) {
			return;
		}
		if (selfid.equals(userid)) {
			return;
		}
		if (TextUtils.isEmpty(mChatInputEditor.getText().toString())) {
			Toast.makeText(context, "输入内容不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// The new comment is built from the current user and the current time and shown at the
			// top before the server confirms it.
			Comment comment = new Comment();
			comment.setContent(mChatInputEditor.getText().toString());
			comment.setCreatetime(DateUtils.gettime());
			comment.setUsername(userinfo.getUsername());
			comment.setAvatarsurl(userinfo.getAvatarsurl());
			comment.setUserid(Integer.valueOf(userinfo.getUserid()));
			medallist.add(0, comment);
			adapter.notifyDataSetChanged();
			// Must be assigned before messagedata, which reads value when it builds the request;
			// the editor is cleared only after that call.
			value = mChatInputEditor.getText().toString();
			messagedata();
			mChatInputEditor.setText("");
			// After a send, the input bar, emoticon panel and soft keyboard are all hidden.
			bottom.setVisibility(View.GONE);
			mInputView.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mChatInputSendBtn.getWindowToken(), 0);
		}
	}

	// 添加评论

	private void messagedata() {
		// Posts the text held in value for the current picture; on success it reveals the list
		// section, which may still be hidden when no page had comments, and shows the server
		// message.
		HttpUtils.post("http://service.example/app/service/android3", "commentadd", new ApiParams()
				.with("pictureid", curPicture.getPictureid() + "")
				.with("userid", userinfo.getUserid()).with("content", value)
				.with("atids", ","), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				lv.visibleview();
				UiHelper.show(EntityUtils.getMsg(responseBody));

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				UiHelper.show(EntityUtils.getMsg(responseBody));
			}
		});

	}

	// 点赞

	private void addzan() {
		// Both callbacks are empty, so the result is ignored; the caller has already updated the
		// count and praised state locally.
		HttpUtils.post("http://service.example/app/service/android3", "addpraise", new ApiParams()
				.with("userid", userinfo.getUserid())
				.with("pictureid", curPicture.getPictureid() + ""),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
					}
				});
	}

	// 显示点赞动画，1.1 秒后隐藏
	private void showZan() {
		// The view is shown for the animation, and a handler hides it after 1100 ms; its
		// handleMessage ignores the message code.
		zan.setVisibility(View.VISIBLE);
		@SuppressWarnings("static-access")
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.zan);
		zan.startAnimation(anim);
		anim.start();
		Handler hd = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				zan.setVisibility(View.GONE);
			};
		};
		hd.sendEmptyMessageDelayed(1, 1100);
	}

	private void showEmote() {
		// Toggles the emoticon panel; opening it also hides the soft keyboard so both are not
		// shown at once.
		if (mInputView.isShown()) {
			mInputView.setVisibility(View.GONE);
		} else {
			mInputView.setVisibility(View.VISIBLE);
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mInputView.getWindowToken(), 0);
		}
	}

	/**
	 * 评论适配器
	 */
	class CommentAdapter extends BaseAdapter {
		Context context;

		public CommentAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return medallist.size();
		}

		@Override
		public Object getItem(int position) {
			return medallist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row and caches its views in a ViewHolder only when no recycled view is
			// given; recycled rows reuse the holder from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.activity_pictrue_detail_list_item, null);
				holder.bean_icon = (ImageView) convertView
						.findViewById(R.id.head_icn);
				holder.bean_name = (TextView) convertView
						.findViewById(R.id.name);
				holder.bean_cotent = (EmoticonsTextView) convertView
						.findViewById(R.id.cotent);
				holder.bean_time = (TextView) convertView
						.findViewById(R.id.time);
				holder.bean_delete = (TextView) convertView
						.findViewById(R.id.delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.bean_name.setText(medallist.get(position).getUsername()
					+ "");
			holder.bean_cotent.setText(medallist.get(position).getContent());
			holder.bean_time.setText(medallist.get(position).getCreatetime()
					+ "");
			// Avatars load with options set 1; an empty URL sets the default header directly with
			// no load.
			if (!TextUtils.isEmpty(medallist.get(position).getAvatarsurl()))
				displayimage(holder.bean_icon, medallist.get(position)
						.getAvatarsurl(), 1);
			else {
				holder.bean_icon.setImageResource(R.drawable.default_header);
			}
			// A new listener is bound on each call and captures this row's position; it sends the
			// comment id at that position, removes the row and refreshes without waiting for the
			// reply.
			holder.bean_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delete(medallist.get(position).getCommentid() + "");
					medallist.remove(position);
					adapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class ViewHolder {

			public ImageView bean_icon;
			public TextView bean_name;
			public EmoticonsTextView bean_cotent;
			public TextView bean_time;
			public TextView bean_delete;

		}
	}

	/**
	 * fags 1 selects avatar options that use default_header while loading, for an empty URI and on
	 * failure; any other value selects picture options that use default_datile for an empty URI or
	 * a failure and show nothing while loading. Both sets cache in memory and on disk, apply EXIF
	 * orientation and decode as RGB_565.
	 */
	private void displayimage(final ImageView imageView, String url, int fags) {
		DisplayImageOptions options;
		if (fags == 1) {
			options = new DisplayImageOptions.Builder()
					// 设置图片下载期间显示的图片
					.showImageOnLoading(R.drawable.default_header)
					// 设置图片Uri为空或是错误的时候显示的图片
					.showImageForEmptyUri(R.drawable.default_header)
					// 设置图片加载或解码过程中发生错误显示的图片
					.showImageOnFail(R.drawable.default_header)
					// 设置图片加载后都解码内存缓存中
					.cacheInMemory(true)
					// 设置图片磁盘缓存
					.cacheOnDisc(true)
					// 设置解码图片exif参数
					.considerExifParams(true)

					.bitmapConfig(Bitmap.Config.RGB_565).build();
		} else {
			options = new DisplayImageOptions.Builder()
					// 设置图片Uri为空或是错误的时候显示的图片
					.showImageForEmptyUri(R.drawable.default_datile)
					// 设置图片加载或解码过程中发生错误显示的图片
					.showImageOnFail(R.drawable.default_datile)
					// 设置图片加载后都解码内存缓存中
					.cacheInMemory(true)
					// 设置图片磁盘缓存
					.cacheOnDisc(true)
					// 设置解码图片exif参数
					.considerExifParams(true)

					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		imageLoader.displayImage(url, imageView, options,

		new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// Sets the loaded bitmap on the view again once loading finishes.
				imageView.setImageBitmap(loadedImage);

			}
		});
	}

}
