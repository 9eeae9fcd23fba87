/*
 * Central application object that sets up shared services at process start and receives instant
 * messages for the whole app. onCreate stores the instance for getInstance, then prepares crash
 * reporting, the connectivity and sign-in receivers, the image loader, emoticons and config.
 * Because it registers as the CCPHelper listener, every incoming text or attachment message passes
 * through onReceiveMessage, where it is stored in the local database and announced by a
 * notification. It also keeps a list of open activities so exit can finish them together, plus a
 * process-wide download list and picture holders that other screens read and write.
 */
package com.cyridex.yewen;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.hisun.phone.core.voice.model.im.IMAttachedMsg;
import com.hisun.phone.core.voice.model.im.IMTextMsg;
import com.hisun.phone.core.voice.model.im.InstanceMsg;
import com.hisun.phone.core.voice.util.Log4Util;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.cyridex.yewen.interfaces.IConnectivityReceiver;
import com.cyridex.yewen.model.IMessageInfo;
import com.cyridex.yewen.model.Pictrue;
import com.cyridex.yewen.receiver.ConnectivityStateReceiver;
import com.cyridex.yewen.receiver.SignInReceiver;
import com.cyridex.yewen.support.AppConfig;
import com.cyridex.yewen.support.EmoticonsSupport;
import com.cyridex.yewen.support.InstallTallySupport;
import com.cyridex.yewen.support.download.modle.DownloadableItem;
import com.cyridex.yewen.utils.AndroidUtils;
import com.cyridex.yewen.utils.FileUtils;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.NetworkUtils;
import com.cyridex.yewen.utils.PreferencesUtils;
import com.cyridex.yewen.utils.TextUtils;
import com.cyridex.yewen.voip.CCPConfig;
import com.cyridex.yewen.voip.CCPHelper;
import com.cyridex.yewen.voip.CCPNotificationManager;
import com.cyridex.yewen.voip.CCPSqliteManager;
import com.cyridex.yewen.voip.IMManager;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class YeWenApplication extends Application implements IMManager.IMMListener {

    // global context
    private static YeWenApplication globalContext = null;
    // crash handler
    public static CrashHandler crashHandler = null;

    // connectivity state receiver
    private BroadcastReceiver connectivityReceiver = null;

    /**
     * Static and shared across the process: setDownloadableItem appends without checking for
     * duplicates, and getDownloadableItems hands out this same list, so changes made by callers
     * are seen everywhere.
     */
    private static List<DownloadableItem> mDownloadableItems = new ArrayList<DownloadableItem>();

    /**
     * Held only through getPicture and setPicture; it stays null until a caller sets it, and the
     * same holds for albumlist.
     */
    private Pictrue picture = null;

    private List<Pictrue> albumlist = null;

    private SignInReceiver signInReceiver;

    /**
     * Activities added through addActivity, which exit finishes together; the list is only created
     * in onCreate, so addActivity must not be called before that.
     */
    private List<Activity> activitys = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getInstance already works for everything called later in this
        // method.
        globalContext = this;
        activitys = new LinkedList<Activity>();
        LogUtils.setDebug(true);
        Log4Util.setPrint(true);
        crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        crashHandler.sendPreviousReportsToServer();
        init();
        initImageLoader(getApplicationContext());
        // Runs the install tally whenever the stored first_run value is below the current version
        // code; this file never writes first_run, so the tally repeats on every start until
        // another class raises it.
        if (PreferencesUtils.getInt(this, "first_run") < AndroidUtils.getVersionCode()) {
			new InstallTallySupport().tally();
		}
        // 获取系统表情
        EmoticonsSupport.initSystemEmote(this, 72);
        EmoticonsSupport.initSystemGift(this, 1);
        AppConfig.initConfig();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unRegisterSignInReceiver();
        unRegisterConnectivityReceiver();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    public static YeWenApplication getInstance() {
        return globalContext;
    }

    /**
     * Wires the connectivity and sign-in receivers and makes this application the CCPHelper
     * listener, which is how incoming instant messages reach onReceiveMessage.
     */
    private void init() {
        connectivityReceiver = new ConnectivityStateReceiver(
                new NetworkConnectivityReceiver());
        registerConnectivityReceiver();

        signInReceiver = new SignInReceiver();
        registerSignInReceiver();
        CCPHelper.getInstance().setListener(this);
    }

    /**
     * Configures the global ImageLoader once: loading threads run two steps below normal priority,
     * only one size of each image is kept in memory, the newest queued request is served first,
     * and disk files are named by an MD5 of the image URI in an unbounded cache under the image
     * cache path.
     */
    private static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCache(new UnlimitedDiskCache(new File(FileUtils.getImageCachePath()))).build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Listens for the same action that WelcomeActivity broadcasts after a successful automatic
     * sign-in.
     */
    private void registerSignInReceiver() {
        IntentFilter filter = new IntentFilter(
                "com.cyridex.yewen.signin");
        registerReceiver(signInReceiver, filter);
    }

    private void unRegisterSignInReceiver() {
        unregisterReceiver(signInReceiver);
    }

    /**
     * register for network connectivity receiver.
     */
    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }

    /**
     * unregister network connectivity receiver.
     */
    private void unRegisterConnectivityReceiver() {
        unregisterReceiver(connectivityReceiver);
    }

    /**
     * shows a notice when the network state changes.
     *
     */
    private class NetworkConnectivityReceiver implements
            IConnectivityReceiver {

        @Override
        public void handleConnectivity(
                NetworkUtils.NetworkState state) {
            switch (state) {
                case Mobile:
                    UiHelper
                            .show(R.string.network_mobile);
                    break;
                case NO:
                    UiHelper.show(R.string.network_error);
                    break;
                default:
                    break;
            }
        }
    }

    public Pictrue getPicture() {
        return picture;
    }

    public void setPicture(Pictrue picture) {
        this.picture = picture;
    }

    public List<Pictrue> getAlbumlist() {
        return albumlist;
    }

    public void setAlbumlist(List<Pictrue> albumlist) {
        this.albumlist = albumlist;
    }

    public static List<DownloadableItem> getDownloadableItems() {
        return mDownloadableItems;
    }

    public static void setDownloadableItem(DownloadableItem item) {
        mDownloadableItems.add(item);
    }

    /**
     * Send status is ignored; only incoming messages are handled in this class.
     */
    @Override
    public void onSendMessage(int status, InstanceMsg msg) {
    	
    }

    /**
     * Both branches drop a message whose id is already stored, build the session id as own VoIP
     * id, underscore, other party, and drop messages where neither sender nor receiver is this
     * account. Example: own id A, sender B, receiver A gives A_B; a message A sent to B also gives
     * A_B, so both directions share one session. Other InstanceMsg types are ignored.
     */
    @Override
    public void onReceiveMessage(InstanceMsg instanceMsg) {
        if (instanceMsg instanceof IMTextMsg) {
            IMTextMsg aMsg = (IMTextMsg) instanceMsg;
            String isExistsIMmessageId = null;
            try {
                // A non-empty result means this id is already stored, so a redelivery is dropped;
                // if the lookup throws, the message is still processed.
                isExistsIMmessageId = CCPSqliteManager.getInstance().isExistsIMmessageId(aMsg.getMsgId());
                if (!TextUtils.isEmpty(isExistsIMmessageId)) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String Sender = aMsg.getSender();
            String Receiver = aMsg.getReceiver();
            String msg = aMsg.getMessage();
            // Text messages missing sender, receiver or body are discarded; the attachment branch
            // has no such check.
            if (TextUtils.isEmpty(Sender) || TextUtils.isEmpty(msg) || TextUtils.isEmpty(Receiver)) {
                return;
            }
            String mSessionId = null;
            String myVoip = CCPConfig.getVoIP_ID();
            mSessionId = myVoip + "_";
            if (myVoip.equals(Sender)) {
                // Sender为消息发送方
                mSessionId += Receiver;
            } else if (myVoip.equals(Receiver)) {
                // Receiver为消息接收方
                mSessionId += Sender;
            } else {
                return;
            }
            IMessageInfo chatMessageDetail = IMessageInfo.getIMItemMessageByReceived(aMsg.getMsgId(), mSessionId, Sender, msg);
            // 未读
            chatMessageDetail.setReadStatus(0);
            chatMessageDetail.setDateCreated(aMsg.getDateCreated());
            chatMessageDetail.setUserData(aMsg.getUserData());
            chatMessageDetail.setGroupReceiver(myVoip);
            // 插入数据库
            try {
                // Insert and notification are independent: a SQLException on insert is only
                // printed and the notification is still shown.
                CCPSqliteManager.getInstance().insertIMMessage(chatMessageDetail);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                CCPNotificationManager.showNewMessageNoti(globalContext, chatMessageDetail);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (instanceMsg instanceof IMAttachedMsg) {
            IMAttachedMsg aMsg = (IMAttachedMsg) instanceMsg;
            String isExistsIMmessageId = null;
            try {
                isExistsIMmessageId = CCPSqliteManager.getInstance().isExistsIMmessageId(aMsg.getMsgId());
                if (!TextUtils.isEmpty(isExistsIMmessageId)) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String Sender = aMsg.getSender();
            String Receiver = aMsg.getReceiver();
            String mSessionID = null;
            String myVoip = CCPConfig.getVoIP_ID();
            mSessionID = myVoip + "_";
            if (myVoip.equals(Sender)) {
                mSessionID = mSessionID + Receiver;
            } else if (myVoip.equals(Receiver)) {
                mSessionID = mSessionID + Sender;
            } else {
                return;
            }
            // Attachment messages keep the file URL; unlike the text branch, no read status is set
            // here.
            IMessageInfo chatMessageDetail = IMessageInfo.getIMItemMediaMessageByReceived(aMsg.getMsgId(), mSessionID, Sender);
            //会话来源文件路径
            chatMessageDetail.setFileUrl(aMsg.getFileUrl());
            chatMessageDetail.setDateCreated(aMsg.getDateCreated());
            chatMessageDetail.setUserData(aMsg.getUserData());
            chatMessageDetail.setGroupReceiver(myVoip);
            // 插入数据库
            try {
                CCPSqliteManager.getInstance().insertIMMessage(chatMessageDetail);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                CCPNotificationManager.showNewMessageNoti(globalContext, chatMessageDetail);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds an activity only once; the duplicate check is skipped on an empty list because there is
     * nothing to match.
     */
    public void addActivity(Activity activity) {
        if (activitys != null && activitys.size() > 0) {
            if (!activitys.contains(activity)) {
                activitys.add(activity);
            }
        } else {
            activitys.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activitys.remove(activity);
    }

    /**
     * Finishes every registered activity but leaves the list as it is; each activity removes
     * itself in its own onDestroy, as MainActivity does.
     */
    public void exit() {
        if (activitys == null || activitys.size() <= 0) {
            return;
        }
        for (Activity activity : activitys) {
            activity.finish();
        }
    }

    /**
     * Tears down the VoIP helper, its configuration, the logged-in account and the message
     * database, in that order; nothing in this file calls it.
     */
    public void release() {
        CCPHelper.getInstance().release();
        CCPConfig.release();
        AccountManager.getAccountManager().unlogin();
        CCPSqliteManager.getInstance().destroy();
    }

}
