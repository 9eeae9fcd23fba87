/*
 * Shows the signed-in user's tasks in a pull-to-refresh ListView and opens the screen a task names
 * when it is tapped. onCreate binds the views, then setupWidget wires the listeners, attaches an
 * adapter over the empty list and starts the first fetch. getTasks posts the user id to the task
 * service. On success the parsed tasks are appended to taskInfoes and refreshAdapter redraws the
 * list. A header pull clears the list before fetching again, and a footer pull loads nothing more.
 */
package com.cyridex.yewen.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.adapter.TaskAdapter;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.TaskInfo;
import com.cyridex.yewen.ui.PullToRefreshView;
import com.cyridex.yewen.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class TaskActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView pullToRefreshView;
	private ListView task_list;
	private TaskAdapter adapter;

	/**
	 * Filled in place by getTasks and cleared by onHeaderRefresh; refreshAdapter runs after each
	 * fill so the rows redraw.
	 */
	private List<TaskInfo> taskInfoes = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task);
		initWidget();
		setupWidget();
	}

	@Override
	public void initWidget() {
		taskInfoes = new ArrayList<TaskInfo>();
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		task_list = (ListView) findViewById(R.id.task_list);
	}

	@Override
	public void setupWidget() {
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		task_list.setOnItemClickListener(this);

		((TextView) findViewById(R.id.title)).setText("任务列表");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TaskActivity.this.finish();
			}
		});

		// The adapter is attached before the request, so this first call always shows the no-data
		// message before any tasks arrive.
		refreshAdapter();
		getTasks();
	}

	/**
	 * Creates and attaches the adapter only once; every call then notifies it and shows one of two
	 * short messages, depending on whether it holds any items.
	 */
	private void refreshAdapter() {
		if (adapter == null) {
			adapter = new TaskAdapter(this, taskInfoes);
			task_list.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		if (adapter.getCount() <= 0) {
			UiHelper.show("没有数据！");
		} else {
			UiHelper.show("有数据！");
		}
	}

	private void getTasks() {
		HttpUtils.post("http://api.example/app/service/android", "taskbyuser",
				new ApiParams().with("userid", AccountManager.getAccountManager().getUserId()), new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Both refresh indicators are stopped on every response, whichever gesture
						// started the request.
						pullToRefreshView.onFooterRefreshComplete();
						pullToRefreshView.onHeaderRefreshComplete();
						int msgCode = EntityUtils.getResCode(responseBody);
						LogUtils.i("msgCode:" + msgCode);
						// Only the success code leads to parsing; any other code shows the
						// server's message and leaves the list as it was.
						if (msgCode == ResponseInfo.CODE_SUCESS) {
							List<TaskInfo> taskInfo = (List<TaskInfo>) EntityUtils.analyzeDataToList(responseBody,
									new TypeToken<List<TaskInfo>>() {
									}.getType());
							// This appends rather than replaces, so onHeaderRefresh must clear the
							// list first or every pull would duplicate the rows.
							taskInfoes.addAll(taskInfo);
							refreshAdapter();
						} else {
							UiHelper.show(EntityUtils.getMsg(responseBody));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						pullToRefreshView.onHeaderRefreshComplete();
						pullToRefreshView.onFooterRefreshComplete();
						EntityUtils.exceptionCatch(error);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TaskInfo taskInfo = (TaskInfo) adapter.getDatas().get(position);
		String pkgString = taskInfo.getPkg();
		Class<?> clazz = null;
		try {
			// The task's pkg value is used as a fully qualified activity class name; if no such
			// class exists, the trace is printed and the tap does nothing.
			clazz = getClassLoader().loadClass(pkgString);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (clazz == null) {
			return;
		}
		Intent intent = new Intent(TaskActivity.this, clazz);
		startActivity(intent);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// There is no paging: a footer pull closes its indicator at once.
		pullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		taskInfoes.clear();
		getTasks();
	}
}
