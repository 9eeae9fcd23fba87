/*
 * Shows a paged list of footprint entries for the user id passed in the intent extras, fetched
 * from one of two service actions chosen by the type extra. Pull-to-refresh resets to page one and
 * clears the rows. Load-more advances pageIndex before posting. Each response handler appends the
 * parsed rows to footlist or steps pageIndex back, and then turns pulling back on. The inner
 * adapter reads that same footlist and picks a row layout and binding from each entry's numeric
 * action code. Item clicks open an album, a gift ranking or a user page depending on that action.
 */
package com.cyridex.yewen.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.activity.gifts.GiftRankActivity;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.Footinfo;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.ui.XListView;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Acts as its own pull listener and item-click listener, so the XListView drives loading by
 * calling onRefresh and onLoadMore on this activity.
 */
public class FootprintsActivity extends BaseFragmentActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	ImageView back;
	TextView title;
	XListView lv = null;
	private String userid;
	/**
	 * Last page asked for, counted from 1; it stays 0 until the first load, and onRefresh sets it
	 * back to 1. The response handlers lower it again when a later page fails, so the next request
	 * repeats that page.
	 */
	private int pageIndex = 0;
	/**
	 * Page size sent as pagecount on every request of both kinds.
	 */
	private int pagecount = 10;
	LinearLayout empty;
	LayoutInflater inflater = null;
	/**
	 * Rows shown by Footadapter, in order; only refreshAdapter appends to it and only onRefresh
	 * clears it.
	 */
	List<Footinfo> footlist = new ArrayList<Footinfo>();
	/**
	 * Action codes, read from Footinfo.getAction() and parsed to int, on which getView switches to
	 * choose a layout and a binding.
	 */
	private static final int TYPE_PICTRUE = 0;
	private static final int TYPE_ATITION = 10;
	private static final int TYPE_GIFT = 8;
	private static final int TYPE_MEDAL = 14;
	private static final int TYPE_VIP = 12;
	private static final int TYPE_SIGNATURE = 18;
	Footadapter adapter;
	ProgressBar progressbar;
	Button shuaxin;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	TextView xinxi;
	/**
	 * Keys under which the launching intent passes the user id, the type and the title read in
	 * setupWidget.
	 */
	public static String VALUE_USER_ID="userId";
	public static String VALUE_TYPE="TYPE";
	public static String VALUE_TITLE="TITLE";
	/**
	 * Selects both the endpoint and the click routing, "0" or "1"; any other value makes refresh,
	 * load-more and the retry button send nothing.
	 */
	String type="0";
	String titles;
	private String myid;
	/**
	 * Widgets must be found before setupWidget wires them, and startLoadMore comes last, after the
	 * listener is attached, while pageIndex is still 0.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.footprints);
		initWidget();
		setupWidget();
		lv.startLoadMore();
	}

	/**
	 * Creating the adapter here also fills the shared inflater field before any row is drawn.
	 */
	@Override
	public void initWidget() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		lv = (XListView) findViewById(R.id.footprints_list);
		lv.setOnItemClickListener(this);
		empty = (LinearLayout) findViewById(R.id.empty);
		adapter = new Footadapter(this);
		lv.setAdapter(adapter);
		shuaxin=(Button) findViewById(R.id.shuaxin);
		progressbar=(ProgressBar) findViewById(R.id.progressbar);
		xinxi=(TextView) findViewById(R.id.xinxi);

	}

	/**
	 * Reads the three extras and turns on pull-to-refresh and load-more; onRefresh and onLoadMore
	 * switch pulling off with setPull(false), and every response handler switches it back on.
	 */
	@Override
	public void setupWidget() {
		Bundle b = getIntent().getExtras();
		userid = b.getString(VALUE_USER_ID);
		myid=AccountManager.getAccountManager().getUserId();
		type=b.getString(VALUE_TYPE);
		titles=b.getString(VALUE_TITLE);
		// An absent or empty title extra falls back to the fixed default title text.
		if(!TextUtils.isEmpty(titles)){
			title.setText(titles);
		}else{
			title.setText("足迹");
		}
		lv.setFooterDividersEnabled(true);
		lv.setXListViewListener(FootprintsActivity.this);
		lv.setPullRefreshEnable(true);
		lv.setPullLoadEnable(true);
		lv.setPull(true);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Retry from the empty view repeats the current page without touching pageIndex, because
		// the failure paths have already set the index to the page to ask for.
		shuaxin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressbar.setVisibility(View.VISIBLE);
				empty.setVisibility(View.GONE);
				if(type.equals("0")){
					getdata();
				}else if(type.equals("1")){
					getalldata();
				}
				
			}
		});

	}

	/**
	 * Posts the userfootprint action with the user id, pageIndex and pagecount. On a success code
	 * the handler appends the parsed rows; any other code on page one swaps the list for the empty
	 * view with the server message.
	 */
	private void getdata() {
		HttpUtils.post("http://service.example/yewen4s/service/android", "userfootprint",
				new ApiParams().with("userid", userid)
						.with("pageindex", pageIndex + "")
						.with("pagecount", pagecount + ""),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Every reply, whatever its code, hides the spinner, ends both pull
						// animations and re-enables pulling before the code is checked.
						progressbar.setVisibility(View.GONE);
						lv.setVisibility(View.VISIBLE);
						lv.stopLoadMore();
						lv.stopRefresh();
						lv.setPull(true);
						int msgCode = EntityUtils.getResCode(responseBody);
						if (msgCode == ResponseInfo.CODE_SUCESS) {
							// Parses the body into Footinfo rows through the Gson type token;
							// refreshAdapter ignores a null or empty result.
							List<Footinfo> tempuserList = (List<Footinfo>) EntityUtils
									.analyzeDataToList(
											responseBody,
											new TypeToken<List<Footinfo>>() {
											}.getType());
							refreshAdapter(tempuserList);
						} else {
							// A failure code past the first page is silent and the loaded rows
							// stay; the page is asked for again on the next load-more.
							if (pageIndex == 1) {
								empty.setVisibility(View.VISIBLE);
								lv.setVisibility(View.GONE);
								xinxi.setText(EntityUtils.getMsg(responseBody));
							} else {
								pageIndex--;
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// The empty view replaces the list only while no rows are loaded; with
						// rows on screen, a failure just shows the message as a toast.
						if (footlist.size() <= 0 || footlist == null) {
							progressbar.setVisibility(View.GONE);
							empty.setVisibility(View.VISIBLE);
							lv.setVisibility(View.GONE);
						}
						// Page one is never rolled back below 1; later pages drop by one so that
						// the next load-more repeats them. Example: a failed load of page 3 leaves
						// pageIndex at 2, and the next onLoadMore asks for page 3 again.
						if (pageIndex > 1) {
							pageIndex--;
						}
						lv.stopLoadMore();
						lv.stopRefresh();
						lv.setPull(true);
						UiHelper.show(EntityUtils.getMsg(responseBody));
					}
				});

	}
	/**
	 * Same flow as getdata, posted to the userfootprintroom action; its success and failure
	 * handlers match getdata's step for step.
	 */
	private void getalldata() {
		HttpUtils.post("http://service.example/yewen4s/service/android", "userfootprintroom",
				new ApiParams().with("userid", userid)
						.with("pageindex", pageIndex + "")
						.with("pagecount", pagecount + ""),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						progressbar.setVisibility(View.GONE);
						lv.setVisibility(View.VISIBLE);
						lv.stopLoadMore();
						lv.stopRefresh();
						lv.setPull(true);
						int msgCode = EntityUtils.getResCode(responseBody);
						if (msgCode == ResponseInfo.CODE_SUCESS) {
							List<Footinfo> tempuserList = (List<Footinfo>) EntityUtils
									.analyzeDataToList(
											responseBody,
											new TypeToken<List<Footinfo>>() {
											}.getType());
							refreshAdapter(tempuserList);
						} else {
							if (pageIndex == 1) {
								empty.setVisibility(View.VISIBLE);
								lv.setVisibility(View.GONE);
								xinxi.setText(EntityUtils.getMsg(responseBody));
							} else {
								pageIndex--;
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (footlist.size() <= 0 || footlist == null) {
							progressbar.setVisibility(View.GONE);
							empty.setVisibility(View.VISIBLE);
							lv.setVisibility(View.GONE);
						}
						if (pageIndex > 1) {
							pageIndex--;
						}
						lv.stopLoadMore();
						lv.stopRefresh();
						lv.setPull(true);
						UiHelper.show(EntityUtils.getMsg(responseBody));
					}
				});

	}
	/**
	 * Appends one page and redraws. A null or empty page leaves the rows as they are and leaves
	 * pageIndex where load-more put it, so the following load-more asks for the page after.
	 */
	private void refreshAdapter(List<Footinfo> tempuserList) {
		if(tempuserList!=null&&tempuserList.size()!=0){
			footlist.addAll(tempuserList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		// Ends at 1, the first page. The rows are cleared and redrawn before the request, so the
		// reply fills the list from the top.
		pageIndex = 0;
		pageIndex += 1;
		footlist.clear();
		adapter.notifyDataSetChanged();
		lv.setPull(false);
		if(type.equals("0")){
			getdata();
		}else if(type.equals("1")){
			getalldata();
		}

	}

	@Override
	public void onLoadMore() {
		// The index is advanced before the request, so each load-more asks for the next page of
		// pagecount rows; a failed page takes it back.
		pageIndex += 1;
		lv.setPull(false);
		// Type "0" loads the user's own footprints through getdata, and type "1" loads through
		// getalldata.
		if(type.equals("0")){
			getdata();
		}else if(type.equals("1")){
			getalldata();
		}

	}

	/*
	 * type: 1:头像 2:相册 3:礼物 4.勋章
	 */
	public void displayimage(ImageView imageView, String url, String type) {
		// Types "1" to "4" select the avatar, album, gift and medal placeholders, shown while
		// loading, for an empty URL and on failure; any other type leaves options null. Each built
		// option set caches in memory and on disk and decodes as RGB_565, at two bytes per pixel.
		DisplayImageOptions options = null;
		if ("1".equals(type)) {
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.default_header)
					.showImageOnLoading(R.drawable.default_header)
					.showImageForEmptyUri(R.drawable.default_header)
					.showImageOnFail(R.drawable.default_header)
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		} else if ("2".equals(type)) {
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.default_album)
					.showImageOnLoading(R.drawable.default_album)
					.showImageForEmptyUri(R.drawable.default_album)
					.showImageOnFail(R.drawable.default_album)
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		} else if ("3".equals(type)) {
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.default_gift)
					.showImageOnLoading(R.drawable.default_gift)
					.showImageForEmptyUri(R.drawable.default_gift)
					.showImageOnFail(R.drawable.default_gift)
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();

		} else if ("4".equals(type)) {
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.default_medal)
					.showImageOnLoading(R.drawable.default_medal)
					.showImageForEmptyUri(R.drawable.default_medal)
					.showImageOnFail(R.drawable.default_medal)
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();

		}
		// The listener's completion hook is empty, so the loader alone puts the bitmap into the
		// view.
		imageLoader.displayImage(url, imageView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}
				});

	}

	/**
	 * Rows are read at position-1, because list positions run one ahead of footlist; a click at
	 * position 1 opens footlist[0]. With type "0" every target gets the page's userid. With type
	 * "1" it gets the clicked row's own userid, and rows without an action or a userid do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(!TextUtils.isEmpty(type)){
			if("0".equals(type)){
				if (!TextUtils.isEmpty(footlist.get(position-1).getAction())) {
					Intent love = new Intent();
					Bundle b = new Bundle();
					// Action "0" opens the album, "8" the gift ranking, and any other non-empty
					// action the user space.
					if ("0".equals(footlist.get(position-1).getAction())) {
						b.putString(AlbumTA_activity.VALUE_USER_ID, userid);
						love.putExtras(b);
						love.setClass(FootprintsActivity.this,
								AlbumTA_activity.class);
					} else if ("8".equals(footlist.get(position-1).getAction())) {
						b.putString(GiftRankActivity.VALUE_SUER_ID, userid);
						love.putExtras(b);
						love.setClass(FootprintsActivity.this,
								GiftRankActivity.class);
					} else {
						b.putString(UserSpace.VALUE_USER_ID, userid);
						love.putExtras(b);
						love.setClass(FootprintsActivity.this,
								UserSpace.class);
					}
					startActivity(love);
				}
			}else if("1".equals(type)){
				if(!TextUtils.isEmpty(footlist.get(position-1).getAction())&&!TextUtils.isEmpty(footlist.get(position-1).getUserid())){
			
				Intent love = new Intent();
				Bundle b = new Bundle();
				LogUtils.i("ww" + footlist.get(position-1).getAction());
				if ("0".equals(footlist.get(position-1).getAction())) {
					b.putString(AlbumTA_activity.VALUE_USER_ID, footlist.get(position-1).getUserid());
					love.putExtras(b);
					love.setClass(FootprintsActivity.this, AlbumTA_activity.class);
				} else if ("8".equals(footlist.get(position-1).getAction())) {
					b.putString(GiftRankActivity.VALUE_SUER_ID, footlist.get(position-1).getUserid());
					love.putExtras(b);
					love.setClass(FootprintsActivity.this, GiftRankActivity.class);
				} else {
					b.putString(UserSpace.VALUE_USER_ID, footlist.get(position-1).getUserid());
					love.putExtras(b);
					love.setClass(FootprintsActivity.this, UserSpace.class);
				}
				startActivity(love);
				}
			}
		}
		
	}
	/**
	 * Reads footlist directly from the activity, so the activity's notifyDataSetChanged calls are
	 * what redraw it.
	 */
	class Footadapter extends BaseAdapter {

		Context context;

		public Footadapter(Context con) {
			this.context = con;
			// Fills the activity's inflater field, which getView uses for every row.
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return footlist.size();
		}

		@Override
		public Object getItem(int position) {
			return footlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are just positions, so they change meaning when the list is cleared and
			// refilled.
			return position;
		}

		/**
		 * Builds a row in two passes: the first switch inflates the layout for the action and
		 * finds its views, and the second fills those views from the Footinfo at the same
		 * position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A null or non-numeric action draws the default row.
			int type=StringUtils.toInt(footlist.get(position).getAction(), -1);
			// Each call inflates a new row and holder whatever convertView holds, so a row's
			// layout always matches its current action code.
			ViewHolder holder = new ViewHolder();
			// Action 10 has no case in this switch and falls into default, getting the plain
			// layout; it is bound in its own case further down. The medal case inflates the gift
			// layout.
			switch (type) {
			case TYPE_PICTRUE:
				convertView = inflater.inflate(R.layout.activity_zuji_zhaoppian,
						null);
				holder.bean_icon = (ImageView) convertView
						.findViewById(R.id.head);
				holder.bean_name = (TextView) convertView
						.findViewById(R.id.name);
				holder.bean_content = (TextView) convertView
						.findViewById(R.id.content);
				holder.bean_pictrueone = (ImageView) convertView
						.findViewById(R.id.pictrueone);
				holder.bean_pictruetwo = (ImageView) convertView
						.findViewById(R.id.pictruetwo);
				holder.bean_pictruethree = (ImageView) convertView
						.findViewById(R.id.pictruethree);
				holder.bean_time = (TextView) convertView
						.findViewById(R.id.time_zhaopian);
				break;
			case TYPE_SIGNATURE:
				convertView = inflater.inflate(R.layout.activity_zuji_shuoshuo,
						null);
				holder.bean_icon = (ImageView) convertView
						.findViewById(R.id.head);
				holder.bean_name = (TextView) convertView
						.findViewById(R.id.name);
				holder.bean_content = (TextView) convertView
						.findViewById(R.id.content);
				holder.bean_time = (TextView) convertView
						.findViewById(R.id.time);
				break;
			case TYPE_GIFT:
				convertView = inflater.inflate(R.layout.activity_zuji_liwu,
						null);
				holder.bean_icon = (ImageView) convertView
						.findViewById(R.id.head);
				holder.bean_name = (TextView) convertView
						.findViewById(R.id.name);
				holder.bean_content = (TextView) convertView
						.findViewById(R.id.content);
				holder.bean_pictrueone = (ImageView) convertView
						.findViewById(R.id.pictrueone);
				holder.bean_time = (TextView) convertView
						.findViewById(R.id.time_liwu);
				holder.bean_giftname = (TextView) convertView
						.findViewById(R.id.ming);
				holder.bean_value = (TextView) convertView
						.findViewById(R.id.jiazhi);
				holder.bean_charm = (TextView) convertView
						.findViewById(R.id.meili);

				break;
			case TYPE_MEDAL:
			    convertView = inflater.inflate(R.layout.activity_zuji_liwu,
                        null);
                holder.bean_icon = (ImageView) convertView
                        .findViewById(R.id.head);
                holder.bean_name = (TextView) convertView
                        .findViewById(R.id.name);
                holder.bean_content = (TextView) convertView
                        .findViewById(R.id.content);
                holder.bean_pictrueone = (ImageView) convertView
                        .findViewById(R.id.pictrueone);
                holder.bean_time = (TextView) convertView
                        .findViewById(R.id.time_liwu);
                holder.bean_giftname = (TextView) convertView
                        .findViewById(R.id.ming);
                holder.bean_value = (TextView) convertView
                        .findViewById(R.id.jiazhi);
                holder.bean_charm = (TextView) convertView
                        .findViewById(R.id.meili);
				break;
			// VIP rows use the same plain layout and views as signature rows.
			case TYPE_VIP:
				convertView = inflater.inflate(R.layout.activity_zuji_shuoshuo,
						null);
				holder.bean_icon = (ImageView) convertView
						.findViewById(R.id.head);
				holder.bean_name = (TextView) convertView
						.findViewById(R.id.name);
				holder.bean_content = (TextView) convertView
						.findViewById(R.id.content);
				holder.bean_time = (TextView) convertView
						.findViewById(R.id.time);
				break;
			default:
				convertView = inflater.inflate(R.layout.activity_zuji_shuoshuo,
						null);
				holder.bean_icon = (ImageView) convertView
						.findViewById(R.id.head);
				holder.bean_name = (TextView) convertView
						.findViewById(R.id.name);
				holder.bean_content = (TextView) convertView
						.findViewById(R.id.content);
				holder.bean_time = (TextView) convertView
						.findViewById(R.id.time);
				break;

			}
			convertView.setTag(holder);
			// Only the views found in the first switch are written here, so each case below must
			// match the layout chosen above.
			switch (type) {
			case TYPE_PICTRUE:
				// Each field is written only when it is non-empty, so an empty field keeps
				// whatever text the layout supplies.
				if (!TextUtils.isEmpty(footlist.get(position).getAvatarsurl())) {
					String icon = footlist.get(position).getAvatarsurl();
					displayimage(holder.bean_icon, icon, "1");
				}
				if (!TextUtils.isEmpty(footlist.get(position).getUsername())) {
					String name = footlist.get(position).getUsername();
					holder.bean_name.setText(name + ":");
				}
				if (!TextUtils.isEmpty(footlist.get(position).getTitle())) {
					String contenta = footlist.get(position).getTitle();
					holder.bean_content.setText(contenta);
				}
				// Picture rows show the whole time string; the other row kinds cut it at the first
				// space.
				if (!TextUtils.isEmpty(footlist.get(position).getTime())) {
					holder.bean_time.setText(footlist.get(position).getTime());
				}
				// Content is a comma list of photo URLs. Java's split drops trailing empty parts,
				// so "a,b," yields two. Example: "a,b" fills the first two image views and leaves
				// the third unset; a fourth or later URL is ignored.
				if (!TextUtils.isEmpty(footlist.get(position).getContent())) {
					String[] pictrue = footlist.get(position).getContent()
							.split(",");
					if (pictrue.length >= 3) {
						LogUtils.i(pictrue[0] + "第二个" + pictrue[1] + "第三个"
								+ pictrue[2]);
						displayimage(holder.bean_pictrueone, pictrue[0], "2");
						displayimage(holder.bean_pictruetwo, pictrue[1], "2");
						displayimage(holder.bean_pictruethree, pictrue[2], "2");
					} else if (pictrue.length == 1) {
						displayimage(holder.bean_pictrueone, pictrue[0], "2");

					} else if(pictrue.length==2){
						displayimage(holder.bean_pictrueone, pictrue[0], "2");
						displayimage(holder.bean_pictruetwo, pictrue[1], "2");
					}
				}
				break;
			case TYPE_SIGNATURE:
				if (!TextUtils.isEmpty(footlist.get(position).getAvatarsurl())) {
					String icon = footlist.get(position).getAvatarsurl();
					displayimage(holder.bean_icon, icon, "1");
				}
				if (!TextUtils.isEmpty(footlist.get(position).getUsername())) {
					String name = footlist.get(position).getUsername();
					holder.bean_name.setText(name + ":");
				}
				if (!TextUtils.isEmpty(footlist.get(position).getTitle())) {
					String contenta = footlist.get(position).getTitle();
					holder.bean_content.setText(contenta);
				}
				// Only the text before the first space of the time is shown; a time of "X Y"
				// displays as "X".
				if (!TextUtils.isEmpty(footlist.get(position).getTime())) {
					holder.bean_time.setText(footlist.get(position).getTime()
							.substring(
									0,
									footlist.get(position).getTime()
											.indexOf(" ")));
				}
				break;
			case TYPE_GIFT:
				if (!TextUtils.isEmpty(footlist.get(position).getAvatarsurl())) {
					String icon = footlist.get(position).getAvatarsurl();
					displayimage(holder.bean_icon, icon, "1");
				}
				if (!TextUtils.isEmpty(footlist.get(position).getUsername())) {
					String name = footlist.get(position).getUsername();
					holder.bean_name.setText(name + ":");
				}
				if (!TextUtils.isEmpty(footlist.get(position).getTime())) {
					holder.bean_time.setText(footlist.get(position).getTime()
							.substring(
									0,
									footlist.get(position).getTime()
											.indexOf(" ")));
				}
				// Gift content needs at least five comma fields: image URL, gift name, value, and
				// two amounts joined into one labelled line. Example: "u,n,v,5,3" shows image u,
				// name n, value v and a line built from 5 and 3. Fewer than five fields leave
				// those views untouched.
				if (!TextUtils.isEmpty(footlist.get(position).getContent())) {
					String[] pictrue = footlist.get(position).getContent()
							.split(",");
					if (pictrue.length >= 5) {
						displayimage(holder.bean_pictrueone, pictrue[0], "3");
						holder.bean_giftname
								.setText(pictrue[1] + "");
						holder.bean_value.setText(pictrue[2] + "");
						holder.bean_charm.setText("亲密+" + pictrue[3]
								+ ",魅力+" + pictrue[4]);
					}
				}
				if (!TextUtils.isEmpty(footlist.get(position).getTitle())) {
					String content = footlist.get(position).getTitle();
					holder.bean_content.setText(content + "");
				}
				break;
			// Action 10 binds exactly like the default row: avatar, name, title and shortened
			// time.
			case TYPE_ATITION:
				if (!TextUtils.isEmpty(footlist.get(position).getAvatarsurl())) {
					String icon = footlist.get(position).getAvatarsurl();
					displayimage(holder.bean_icon, icon, "1");
				}
				if (!TextUtils.isEmpty(footlist.get(position).getUsername())) {
					String name = footlist.get(position).getUsername();
					holder.bean_name.setText(name + ":");
				}
				if (!TextUtils.isEmpty(footlist.get(position).getTitle())) {
					String contenta = footlist.get(position).getTitle();
					holder.bean_content.setText(contenta);
				}
				if (!TextUtils.isEmpty(footlist.get(position).getTime())) {
					holder.bean_time.setText(footlist.get(position).getTime()
							.substring(
									0,
									footlist.get(position).getTime()
											.indexOf(" ")));
				}
				break;
			case TYPE_MEDAL:
			    if (!TextUtils.isEmpty(footlist.get(position).getAvatarsurl())) {
                    String icon = footlist.get(position).getAvatarsurl();
                    displayimage(holder.bean_icon, icon, "1");
                }
                if (!TextUtils.isEmpty(footlist.get(position).getUsername())) {
                    String name = footlist.get(position).getUsername();
                    holder.bean_name.setText(name + ":");
                }
                if (!TextUtils.isEmpty(footlist.get(position).getTime())) {
                    holder.bean_time.setText(footlist.get(position).getTime()
                            .substring(
                                    0,
                                    footlist.get(position).getTime()
                                            .indexOf(" ")));
                }
                // Medal content uses fields 0 to 3: name, value, then fields 2 and 3 joined by a
                // comma. The icon gets an empty URL, so the medal placeholder set for an empty URI
                // is what shows.
                if (!TextUtils.isEmpty(footlist.get(position).getContent())) {
                    String[] pictrue = footlist.get(position).getContent()
                            .split(",");
                        displayimage(holder.bean_pictrueone, "", "4");
                        holder.bean_giftname
                                .setText(pictrue[0]);
                        holder.bean_value.setText(pictrue[1]);
                        holder.bean_charm.setText(pictrue[2]+","+pictrue[3]);
                }
				break;
			// VIP binding matches the signature case field for field.
			case TYPE_VIP:
				if (!TextUtils.isEmpty(footlist.get(position).getAvatarsurl())) {
					String icon = footlist.get(position).getAvatarsurl();
					displayimage(holder.bean_icon, icon, "1");
				}
				if (!TextUtils.isEmpty(footlist.get(position).getUsername())) {
					String name = footlist.get(position).getUsername();
					holder.bean_name.setText(name + ":");
				}
				if (!TextUtils.isEmpty(footlist.get(position).getTitle())) {
					String contenta = footlist.get(position).getTitle();
					holder.bean_content.setText(contenta);
				}
				if (!TextUtils.isEmpty(footlist.get(position).getTime())) {
					holder.bean_time.setText(footlist.get(position).getTime()
							.substring(
									0,
									footlist.get(position).getTime()
											.indexOf(" ")));
				}
				break;
			// Covers any unknown or unparsable action; it shows the avatar, name, title and
			// shortened time, and does not read content.
			default:
				if (!TextUtils.isEmpty(footlist.get(position).getAvatarsurl())) {
					String icon = footlist.get(position).getAvatarsurl();
					displayimage(holder.bean_icon, icon, "1");
				}
				if (!TextUtils.isEmpty(footlist.get(position).getUsername())) {
					String name = footlist.get(position).getUsername();
					holder.bean_name.setText(name + ":");
				}
				
				if (!TextUtils.isEmpty(footlist.get(position).getTitle())) {
					String contenta = footlist.get(position).getTitle();
					holder.bean_content.setText(contenta);
				}
				if (!TextUtils.isEmpty(footlist.get(position).getTime())) {
					holder.bean_time.setText(footlist.get(position).getTime()
							.substring(
									0,
									footlist.get(position).getTime()
											.indexOf(" ")));
				}
				break;
			}
			
			return convertView;
		}

		/**
		 * Holds the views found in one inflated row. The photo, gift-name, value and charm fields
		 * stay null for the plain layout, which is why only the picture, gift and medal cases
		 * touch them.
		 */
		class ViewHolder {
			public ImageView bean_icon;
			public TextView bean_name;
			public TextView bean_content;
			public ImageView bean_pictrueone, bean_pictruetwo,
					bean_pictruethree;
			public TextView bean_time, bean_value, bean_giftname, bean_charm;
		}
	}



}
