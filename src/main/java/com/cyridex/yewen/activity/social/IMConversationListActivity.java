/*
 * Lists private-message conversations from the local CCPSqliteManager store, then looks up their
 * users by voip id on the server. Only conversations that matched a user are kept when the lookup
 * succeeds. Loading runs on every onResume, followed by the async lookup and then refreshAdapter.
 * A tapped row opens ChatActivity with its user. The header button switches to an edit mode: rows
 * tapped in that mode are checked, and the next button tap deletes the checked ones from both the
 * list and the store. mConversationInfos is the list the adapter holds, so it is cleared and
 * refilled in place, never replaced.
 */
package com.cyridex.yewen.activity.social;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.ProgressFragmentActivity;
import com.cyridex.yewen.adapter.IMConversationAdapter;
import com.cyridex.yewen.annotation.AnnotationUtils;
import com.cyridex.yewen.annotation.ViewInject;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.IMConversationInfo;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.voip.CCPSqliteManager;
import com.cyridex.yewen.widget.HeaderLayout;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

/**
 * 私信列表
 * 
 */
public class IMConversationListActivity extends ProgressFragmentActivity {

    @ViewInject(R.id.im_conversation_lv_list)
    private ListView mImessageListView;
    private IMConversationAdapter mImConversationAdapter;
    /**
     * Handed to the adapter on its first creation. Every change must mutate this same list,
     * followed by notifyDataSetChanged, for the rows to follow.
     */
    private List<IMConversationInfo> mConversationInfos = new ArrayList<IMConversationInfo>();
    private HeaderLayout mHeaderLayout;
    private Button mHandlerBtn;
    /**
     * True while rows show checkboxes. It is set by rightHandlerOnClick and cleared there after a
     * delete, or by onBackPressed.
     */
    private boolean isEditState = false;
    /**
     * Number of checked rows: it goes up on a check and down on an uncheck. A delete happens only
     * when it is above zero.
     */
    private int checkNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_conversation_list);
        initWidget();
        setupWidget();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here means each return to the screen rereads the store and repeats the user
        // lookup.
        getConversation();
    }

    @Override
    public void initWidget() {
        AnnotationUtils.inject(this);
        mHeaderLayout = getHeaderLayout();
        // This is the header's right button, reused for both "编辑" and "删除" and hidden when there
        // is nothing to edit.
        mHandlerBtn = (Button) getHeaderLayout().findViewByHeaderId(R.id.header_function);
    }

    @Override
    public void setupWidget() {
        mHeaderLayout.init(HeaderLayout.HeaderStyle.TITLE_FULL);
        mHeaderLayout.setTitleBar("私信", R.drawable.selector_yewen_back, new HeaderLayout.OnLeftBackClickListener() {

            @Override
            public void onClick() {
                finish();
            }
        }, "编辑", 0, new HeaderLayout.OnRightImageButtonClickListener() {

            @Override
            public void onClick() {

                rightHandlerOnClick();
            }
        });
        // Shown by refreshAdapter once there are conversations to edit.
        mHandlerBtn.setVisibility(View.GONE);

        mImessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (isEditState) {
                    // In edit mode a tap toggles the row's checkbox through its ViewHolder tag.
                    // The new state is mirrored into the item's selected flag, which is what
                    // rightHandlerOnClick reads when deleting.
                    IMConversationAdapter.ViewHolder holder = (IMConversationAdapter.ViewHolder) view.getTag();
                    holder.chBox.toggle();
                    mConversationInfos.get(position).setSelected(holder.chBox.isChecked());
                    if (holder.chBox.isChecked()) {
                        checkNum++;
                    } else {
                        checkNum--;
                    }
                } else {
                    // Passes the user that obtainData attached to this conversation.
                    startActivity(new Intent(IMConversationListActivity.this, ChatActivity.class).putExtra(ChatActivity.VALUE_USER_INFO, mConversationInfos.get(position).getUser()));
                }
            }
        });
    }

    /**
     * The first tap enters edit mode. A later tap deletes the checked rows and leaves edit mode,
     * but only while checkNum is above zero; with nothing checked it does nothing and edit mode
     * stays on.
     */
    private void rightHandlerOnClick() {
        if (!isEditState) {
            isEditState = true;
            mImConversationAdapter.setIsMultipleMode(isEditState);
            mHandlerBtn.setText("删除");
            mImConversationAdapter.notifyDataSetChanged();
        } else if (checkNum > 0) {
            mHandlerBtn.setText("编辑");

            // Selected items are gathered first and removed with removeAll afterwards, so the list
            // is not shrunk while it is being indexed.
            List<IMConversationInfo> list_ = new ArrayList<IMConversationInfo>();
            for (int i = 0; i < mConversationInfos.size(); i++) {
                if (mConversationInfos.get(i).isSelected()) {
                    list_.add((mConversationInfos.get(i)));
                }
            }

            mConversationInfos.removeAll(list_);
            for (IMConversationInfo info : list_) {
                try {
                    // Each removed conversation's id is used as the session id for deleting its
                    // stored messages. A SQLException is only printed, and the row stays gone from
                    // the list anyway.
                    CCPSqliteManager.getInstance().deleteIMMessageBySessionId(info.getId());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            mImConversationAdapter.notifyDataSetChanged();
            isEditState = false;
            mImConversationAdapter.setIsMultipleMode(isEditState);
            return;
        }

    }

    /**
     * Creates and attaches the adapter on the first call only; later calls just notify it. The
     * edit button is shown only when the adapter has rows, and otherwise the empty text takes the
     * content's place.
     */
    private void refreshAdapter() {
        setContentShown(true);
        setContentEmpty(false);
        if (mImConversationAdapter == null) {
            mImConversationAdapter = new IMConversationAdapter(this, mConversationInfos);
            mImessageListView.setAdapter(mImConversationAdapter);
        }
        mImConversationAdapter.notifyDataSetChanged();

        if (mImConversationAdapter.isEmpty()) {
            // 数据为空
            setContentShown(true);
            setContentEmpty(true);
            setEmptyText("没有人联系您");
            mHandlerBtn.setVisibility(View.GONE);
        } else {
            mHandlerBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the list the adapter holds, and tells a shown list at once; the rows get their users
     * when the lookup replies. A failing query is only logged and leaves the list empty. Each
     * contact is split on "_" and its second piece is taken as the voip id, so contacts "a_123" and
     * "b_456" give "123,456".
     */
    private void getConversation() {
        mConversationInfos.clear();
        try {
            mConversationInfos.addAll(CCPSqliteManager.getInstance().queryIMConversation());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mImConversationAdapter != null) {
            mImConversationAdapter.notifyDataSetChanged();
        }

        // With no stored conversations the screen shows its empty state and hides the edit button,
        // and no server lookup is made.
        if ((mConversationInfos == null) || (mConversationInfos.isEmpty())) {
            setContentShown(true);
            setContentEmpty(true);
            setEmptyText("没有人联系您");
            mHandlerBtn.setVisibility(View.GONE);
            return;
        }

        StringBuffer temp = new StringBuffer();
        for (int i = 0; i < mConversationInfos.size(); i++) {
            String[] parts = mConversationInfos.get(i).getContact()
                    .split("_");
            temp.append(parts[1]);
            if (i != mConversationInfos.size() - 1) {
                temp.append(",");
            }
        }
        // The joined ids go out in one request, and its reply continues the flow in obtainData or
        // refreshAdapter.
        getUserList(temp.toString());
    }

    // 检查用户列表
    private void getUserList(String voips) {
        // Only a CODE_SUCESS response reaches obtainData. Other codes and failures show their
        // message and the conversations as loaded, without their users.
        HttpUtils.post("http://service.example/api/service/android", "userfindbyvoips",
                new ApiParams().with("voipids", voips),
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {

                        int msgCode = EntityUtils.getResCode(responseBody);
                        LogUtils.i("msgCode:" + msgCode);
                        if (msgCode == ResponseInfo.CODE_SUCESS) {
                            // The response body is parsed into UserInfo objects through the
                            // TypeToken's generic type.
                            List<UserInfo> userList = (List<UserInfo>) EntityUtils
                                    .analyzeDataToList(
                                            responseBody,
                                            new TypeToken<List<UserInfo>>() {
                                            }.getType());

                            obtainData(userList);
                        } else {
                            UiHelper.show(EntityUtils.getMsg(responseBody));
                            refreshAdapter();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {
                        UiHelper.show(EntityUtils.exceptionCatch(error));
                        refreshAdapter();
                    }
                });
    }

    /**
     * Attaches each returned user to the first conversation with the same voip id. A null or empty
     * result shows the conversations as loaded, without their users.
     */
    private void obtainData(List<UserInfo> userInfos) {
        if (userInfos != null && userInfos.size() > 0) {
            for (int i = 0; i < userInfos.size(); i++) {

                UserInfo uInfo = userInfos.get(i);

                // Each conversation's contact is split again here and compared by its second
                // piece, the same piece sent as a voip id.
                for (int j = 0; j < mConversationInfos.size(); j++) {
                    String[] parts = mConversationInfos.get(j).getContact()
                            .split("_");
                    if (uInfo.getVoipid().equals(parts[1])) {
                        mConversationInfos.get(j).setUser(uInfo);
                        break;
                    }
                }
            }

            // Conversations without a matched user are dropped, so every row then can pass a user to
            // ChatActivity. Iterator.remove avoids ConcurrentModificationException.
            Iterator<IMConversationInfo> iterator = mConversationInfos.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getUser() == null) {
                    iterator.remove();
                }
            }
        }
        // Runs on every path, so the list is always redrawn after a reply.
        refreshAdapter();
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back only leaves edit mode and restores the "编辑" label. The activity
        // closes on a back press outside edit mode.
        if (isEditState) {
            mHandlerBtn.setText("编辑");
            isEditState = false;
            mImConversationAdapter.setIsMultipleMode(isEditState);
        } else {
            super.onBackPressed();
        }
    }

}
