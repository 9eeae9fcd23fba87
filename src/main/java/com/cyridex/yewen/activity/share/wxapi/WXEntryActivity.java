/*
 * Shows a share screen for a Wechat target. It reads a platform type, a ShareBean and a title from
 * the intent extras, prefills an editable box with the bean's friendy text, and sends the bean
 * through WechatSupport when the share button is tapped. onCreate runs initData before the widget
 * steps because setupWidget reads title and bean.
 */
package com.cyridex.yewen.activity.share.wxapi;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.BaseActivity;
import com.cyridex.yewen.annotation.AnnotationUtils;
import com.cyridex.yewen.annotation.ViewInject;
import com.cyridex.yewen.support.share.ShareBean;
import com.cyridex.yewen.support.share.WechatSupport;
import com.cyridex.yewen.utils.TextUtils;

public class WXEntryActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.share_to_text)
    private EditText editText;

    @ViewInject(R.id.share_to)
    private Button shareBtn;

    /**
     * Extra keys for the starting intent: the mode is a serializable PlatformType, the bean a
     * parcelable ShareBean, and the title a plain string used in the header and the hint.
     */
    public static String SEND_MODE = "MODE";
    public static String SEND_BEAN = "BEAN";
    public static String SEND_TITLE = "TITLE";
    private ShareBean.Platform.PlatformType type;
    private ShareBean bean;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_detail);
        // Must come first: setupWidget below reads the title and bean that initData fills.
        initData();
        initWidget();
        setupWidget();
    }

    @Override
    public void initWidget() {
        // Fills the @ViewInject fields editText and shareBtn from the layout set in onCreate.
        // setupWidget uses both, so it runs after this.
        AnnotationUtils.inject(this);
    }

    @Override
    public void setupWidget() {
        ((TextView) findViewById(R.id.title)).setText("分享至" + title );
        findViewById(R.id.back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                });

        shareBtn.setOnClickListener(this);

        editText.setHint("分享至" + title );
        // The friendy text, when present, becomes editable starting text in place of an empty box.
        String friendy = bean.getFriendy();
        if (!TextUtils.isEmpty(friendy)) {
            editText.setText(friendy);
            // Puts the caret after the prefilled text, so typing continues it. For example, a
            // 12-character friendy leaves the caret at 12.
            editText.setSelection(friendy.length());
        }
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (!bundle.containsKey(SEND_MODE)) {
            finish();
        }
        if (!bundle.containsKey(SEND_BEAN)) {
            finish();
        }
        type = (ShareBean.Platform.PlatformType) bundle.getSerializable(SEND_MODE);
        bean = bundle.getParcelable(SEND_BEAN);
        title = bundle.getString(SEND_TITLE);
        if (bean == null) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // As in ShareDetailActivity, typed text replaces the bean's content when non-empty.
        String content = editText.getText().toString();
        if (!TextUtils.isEmpty(content))
            bean.setContent(content);
        switch (v.getId()) {
            case R.id.share_to:
                // Only the two Wechat types send. Any other type leaves the tap with no effect,
                // though the typed text has already been copied into the bean.
                switch (type) {
                    case Platform_Wechat_Friend:
                    case Platform_Wechat_Group:
                        // A new WechatSupport is built on each tap and given this activity.
                        WechatSupport mWechatSupport = new WechatSupport(this);
                        mWechatSupport.send(type, bean);
                        break;

                    default:
                        break;
                }
                break;
        }
    }
}
