/*
 * Shows one user's album as a paged grid, with a placeholder entry at index 0 of medallist whose
 * tap opens an upload screen, while taps on later entries open a full-screen viewer over the same
 * list. Pages of 14 are fetched by obtainData and appended through refreshAdapter. A pull-down
 * clears the list and starts again at page 1, and a pull-up asks for the next page. The trash
 * button owned by AlbumActivity toggles a selection mode, and a second tap removes the checked
 * pictures locally and asks the server to delete them. After the upload screen returns,
 * uploadImage sends the saved file and inserts the returned picture right after the placeholder.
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

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class OrdinaryAlbumFragment extends BaseFrgment implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener,View.OnClickListener {

	Albumadapter adapter;
	GridView gravity;
	List<Pictrue> medallist = new ArrayList<Pictrue>();
	PullToRefreshView mPullToRefreshView;
	private View OrdinaryView;
	/**
	 * 1-based page number sent with each request; footer pulls raise it before fetching and header
	 * pulls reset it to 1.
	 */
	private int pageIndex = 1;
	private final int pagecount=14;
	ProgressBar m_progressBar;
	Bundle bundle;
	String userid="";
	LinearLayout empty;
	Button shuaxin;
	/**
	 * Sent as the flags extra to the upload screen and appended to userid to build the upload file
	 * name, so userid 42 gives 42_0.jpg.
	 */
	String  ordinary="_0" ;
	DeteleImage deteleImage;
	/**
	 * Mirrors the adapter's delete mode; it flips on every trash-button tap and is pushed to the
	 * adapter with setdetele.
	 */
	private boolean isdetele;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		OrdinaryView = inflater
				.inflate(R.layout.fragment_ordinarys, null);
		gravity = (GridView) OrdinaryView.findViewById(R.id.ordinary_list);
		mPullToRefreshView = (PullToRefreshView) OrdinaryView
				.findViewById(R.id.refreshView);
		m_progressBar = (ProgressBar) OrdinaryView
				.findViewById(R.id.progressbar);
		shuaxin=(Button)OrdinaryView.findViewById(R.id.shuaxin);
		shuaxin.setOnClickListener(this);
		empty=(LinearLayout)OrdinaryView.findViewById(R.id.empty);
		// The adapter receives medallist itself, the same list that later appends, removals and
		// setData calls work on.
		if (isAdded()) {
			adapter = new Albumadapter(getActivity(), medallist);
		gravity.setAdapter(adapter);
		adapter.setOnImageClickListener(new Albumadapter.onImageClickListener() {
			
			@Override
			public void onClick(int position) {
				// Position 0 is the placeholder added below, so it starts an upload instead of
				// opening the viewer; the result comes back in onActivityResult under RESULT_CODE.
				if(position==0){
					Intent intent = new Intent();
					intent.putExtra("flags", ordinary);
					intent.putExtra("userid", userid);
					intent.setClass(getActivity(),
							UploadeImageActivity.class);
					startActivityForResult(intent, RESULT_CODE);
				}else{
					// The viewer reads the pictures from the application object, so the current
					// list is stored there before the viewer starts, with i as its start index.
					YeWenApplication.getInstance().setAlbumlist(medallist);
					Intent intent = new Intent();
					intent.putExtra("i", position);
					intent.setClass(getActivity(),
							PictureDetailFragmentActivity.class);
					startActivity(intent);
					
				}
			}
		});
		}
		// The placeholder is added after the adapter exists but before any fetch, so server pages
		// land after it and it sits at index 0.
		Pictrue kongpictrue = new Pictrue();
		kongpictrue.setSurl("kong");
		medallist.add(kongpictrue);
		return OrdinaryView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// userid comes from the hosting activity's intent extras and must be set before
		// obtainData, because the request sends it.
		bundle = getActivity().getIntent().getExtras();
		 userid = bundle.getString(AlbumActivity.VALUE_USER_ID);

		obtainData();
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Uses the same branching as the image-click listener above: position 0 uploads and other
		// positions open the viewer.
		gravity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View convertView,
							int postion, long arg3) {
						if(postion==0){
							Intent intent = new Intent();
							intent.putExtra("flags", ordinary);
							intent.putExtra("userid", userid);
							intent.setClass(getActivity(),
									UploadeImageActivity.class);
							startActivityForResult(intent, RESULT_CODE);
						}else{
							YeWenApplication.getInstance().setAlbumlist(medallist);
							Intent intent = new Intent();
							intent.putExtra("i", postion);
							intent.setClass(getActivity(),
									PictureDetailFragmentActivity.class);
							startActivity(intent);
							
						}
					
					}
		});
		
		// The button's tag holds the drawable id it currently shows, and onClick reads it to tell
		// the two states apart: the trash icon means idle and the other icon means selection mode.
		AlbumActivity.deteleimage.setTag(R.drawable.selector_lajitong);
		AlbumActivity.deteleimage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id=(Integer) v.getTag();
				String weizhi="";
				String  ch="";
				if(id==R.drawable.selector_lajitong){
					v.setBackgroundResource(R.drawable.selector_shanchu);
					v.setTag(R.drawable.selector_shanchu);
				}else if(id==R.drawable.selector_shanchu){
					if(adapter==null){
						return;
					}
					v.setBackgroundResource(R.drawable.selector_lajitong);
					v.setTag(R.drawable.selector_lajitong);
						// Collects checked positions and their picture ids as comma-joined
						// strings; checks at 2 and 5 give 2,5, and id2,id5, with trailing commas,
						// and split drops the trailing empty piece, leaving two entries.
						for(int i=0;i<adapter.getCount();i++){
					if (adapter.getChecked().get(i)) {
						 weizhi=weizhi+i+",";
						 ch=ch+medallist.get(i).getPictureid()+",";
					}
				}
			String [] weizhi_shuzu=	weizhi.split(",");
			// When nothing was checked, nothing is removed or sent, but the mode still toggles off
			// below.
			if(!TextUtils.isEmpty(weizhi)){
			// remove from the end so earlier indices stay valid
			for(int i=weizhi_shuzu.length-1;i>=0;i--){
				int aa=Integer.valueOf(weizhi_shuzu[i]);
			LogUtils.i(medallist.size()+"changdu"+aa);
					medallist.remove(aa);
				LogUtils.i(weizhi_shuzu.length+"");
			}
			// The local removal happens before the server call, so the grid updates without
			// waiting for the reply.
			adapter.setData(medallist);
				detele(ch);
			}
				}
				// Runs for both icon states, so isdetele follows the button: true after the first
				// tap and false after the second.
				isdetele =!isdetele;
				adapter.setdetele(isdetele);
				adapter.notifyDataSetChanged();
			}
		});
		
		
	}

	/**
	 * Requests page pageIndex of userid's album with pagecount items; the initial load, the retry
	 * button and both pull directions all share this call.
	 */
	private void obtainData() {

		HttpUtils.post("http://api.example/yewen4s/service/android3", "getalbumbyuserid", new ApiParams().with("userid", userid).
				with("pageindex", pageIndex + "").
				with("pagecount", pagecount+""), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						m_progressBar.setVisibility(View.GONE);
						mPullToRefreshView.setVisibility(View.VISIBLE);
						// Both indicators are finished because the reply cannot tell whether a
						// header or a footer pull started it.
						mPullToRefreshView.onFooterRefreshComplete();
						mPullToRefreshView.onHeaderRefreshComplete();
					 	// An error code shows the server message and leaves the list as it is; an
					 	// empty page also adds nothing.
					 	int msgCode = EntityUtils.getResCode(responseBody);
						if (msgCode == ResponseInfo.CODE_SUCESS) {
							List<Pictrue> list = (List<Pictrue>) EntityUtils.analyzeDataToList(responseBody,
									new TypeToken<List<Pictrue>>() {
									}.getType());
							if(list.size()>0){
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
						// A failure after the first page keeps the photos shown, and the next
						// pull asks for the failed page again.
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
	 * Appends in server order after the placeholder and earlier pages; null or empty input returns
	 * without notifying.
	 */
	private void refreshAdapter(List<Pictrue> tempuserList) {
		if (tempuserList == null || tempuserList.size() == 0) {
			return;
		}else {
			for (Pictrue user : tempuserList) {
				medallist.add(user);
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pageIndex++;
		obtainData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The list is rebuilt with only the placeholder before page 1 is fetched, so index 0 stays
		// the upload entry.
		medallist.clear();
		Pictrue kongpictrue = new Pictrue();
		kongpictrue.setSurl("kong");
		medallist.add(kongpictrue);
		adapter.notifyDataSetChanged();
		pageIndex = 0;
		pageIndex++;
		obtainData();
	}
	public Albumadapter getadapter(){
		return adapter;
	}
	public List<Pictrue> getlist(){
		return medallist;
	}

	public interface DeteleImage{
		public int getid();
	}

	public boolean getisdetele(){
		return isdetele;
	}
	public void setisdeteles(boolean is){
		isdetele=is;
	}
	
/**
 * Sends the comma-joined picture ids; either outcome only shows the server's message, and the
 * local list is not restored on failure.
 */
private void detele(String pictureids){

	HttpUtils.post("http://api.example/yewen4s/service/android", "picturedelete", new ApiParams().with("userid", userid).
			with("pictureids", pictureids), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					UiHelper.show(EntityUtils.getMsg(responseBody));
				}



				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					UiHelper.show(EntityUtils.getMsg(responseBody));
				}
			});
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// A cancelled upload screen skips the upload.
	if (resultCode == Activity.RESULT_CANCELED)
		return;

	// 结果码不等于取消时候
	switch (requestCode) {
	case RESULT_CODE:
		uploadImage();
		break;
	}
}
private static final String IMAGE_FILE_NAME = ".jpg";
/**
 * Request code shared by both tap listeners and matched in onActivityResult.
 */
public static final int RESULT_CODE = 4;
private void uploadImage() {
	// Reads the file from external storage at userid + ordinary + .jpg, the same values given to
	// the upload screen as extras.
	File tempFile = new File(
			Environment.getExternalStorageDirectory()+
			"/"+ userid+ordinary+ IMAGE_FILE_NAME);
	HttpUtils.post("http://api.example/yewen4s/uploadpicture", new ApiParams().withFile("pic", tempFile),
			new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					LogUtils.i("msgcodessss");
					int msgcode = EntityUtils.getResCode(responseBody);
					if (msgcode == ResponseInfo.CODE_SUCESS) {
						List<Pictrue> list = (List<Pictrue>) EntityUtils.analyzeDataToList(responseBody,
								new TypeToken<List<Pictrue>>() {
								}.getType());
						if(list.size()>0){
							// Index 1 puts the new picture just after the placeholder, ahead of
							// all fetched pages.
							medallist.add(1, list.get(0));
							if(adapter!=null){
								adapter.setData(medallist);
							adapter.notifyDataSetChanged();
							}
						}else{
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
public void setDeteleImage(DeteleImage  deteleImages){
	this.deteleImage=deteleImages;
}
	/**
	 * The retry button fetches the current pageIndex again and swaps the empty panel for the
	 * spinner until the reply hides it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shuaxin:
			obtainData();
			m_progressBar.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		
	}

}
