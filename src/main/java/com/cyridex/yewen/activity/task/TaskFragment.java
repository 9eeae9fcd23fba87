/*
 * Fragment form of the task list, showing the signed-in user's tasks in a pull-to-refresh list
 * with a progress bar while loading. onCreateView inflates the layout into mContentView, and
 * initWidget and setupWidget search that view once onActivityCreated runs. setupWidget checks the
 * account first: without a valid user it opens the login screen and fetches nothing, otherwise it
 * stores the id in userId and starts the first load. Each successful response replaces the whole
 * list, so a header refresh never duplicates rows.
 */
package com.cyridex.yewen.activity.task;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.adapter.TaskAdapter;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.fragment.BaseFrgment;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.TaskInfo;
import com.cyridex.yewen.ui.PullToRefreshView;
import com.cyridex.yewen.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class TaskFragment extends BaseFrgment implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private ProgressBar m_progressBar;
	private PullToRefreshView pullToRefreshView;
	private ListView task_list;
	private TaskAdapter adapter;

	private View mContentView;

	private List<TaskInfo> taskInfoes = null;

	/**
	 * Set only after the account check passes; every request posts this value as the userid
	 * parameter.
	 */
	private String userId = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.activity_task, null);
		m_progressBar = (ProgressBar) mContentView.findViewById(R.id.progressbar);
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initWidget();
		setupWidget();
	}

	public void initWidget() {
		taskInfoes = new ArrayList<TaskInfo>();
		pullToRefreshView = (PullToRefreshView) mContentView.findViewById(R.id.pullToRefreshView);
		task_list = (ListView) mContentView.findViewById(R.id.task_list);
	}

	public void setupWidget() {
		m_progressBar.setVisibility(View.VISIBLE);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		boolean tag = AccountManager.getAccountManager().isValideUserAndShowLogin(
				AccountManager.getAccountManager().getUserId());
		// When the check fails, no request is sent, so the list stays empty.
		if(!tag){
			UiHelper.showLogin(getActivity());
		}else{
			userId = AccountManager.getAccountManager().getUserId();
			refreshAdapter();
			getTasks(true);
		}
	}

	/**
	 * The first call only creates and attaches the adapter, and only while the fragment is added,
	 * because getActivity supplies its context; later calls just notify it of changes.
	 */
	private void refreshAdapter() {
		if (adapter == null) {
			if (isAdded()) {
				adapter = new TaskAdapter(getActivity(), taskInfoes);
				task_list.setAdapter(adapter);
			}
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void getTasks(boolean isRefresh) {
		HttpUtils.post("http://api.example/app/service/android", "taskbyuser",
				new ApiParams().with("userid", userId), new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						pullToRefreshView.onFooterRefreshComplete();
						pullToRefreshView.onHeaderRefreshComplete();
						// Hides the progress bar shown in setupWidget; the failure branch does the
						// same.
						m_progressBar.setVisibility(View.GONE);
						int msgCode = EntityUtils.getResCode(responseBody);
						LogUtils.i("msgCode:" + msgCode);
						if (msgCode == ResponseInfo.CODE_SUCESS) {
							List<TaskInfo> taskInfo = (List<TaskInfo>) EntityUtils.analyzeDataToList(responseBody,
									new TypeToken<List<TaskInfo>>() {
									}.getType());
							// Clearing and then adding replaces the list wholesale: for example, 5
							// rows shown and 3 returned leaves 3 rows.
							taskInfoes.clear();
							taskInfoes.addAll(taskInfo);
							refreshAdapter();
						} else {
							// A non-success code keeps the previous rows and shows the server's
							// message.
							UiHelper.show(EntityUtils.getMsg(responseBody));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						pullToRefreshView.onHeaderRefreshComplete();
						pullToRefreshView.onFooterRefreshComplete();
						m_progressBar.setVisibility(View.GONE);
						EntityUtils.exceptionCatch(error);
					}
				});
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// There is no paging: the footer pull closes its indicator immediately without loading
		// anything.
		pullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getTasks(true);
	}
}
