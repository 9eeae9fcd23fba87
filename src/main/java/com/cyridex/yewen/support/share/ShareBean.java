/*
 * Mutable holder of the text, link and image for one share, written to and read from a Parcel
 * field by field. writeToParcel() and the private Parcel constructor must handle the same fields
 * in the same order. If they differ, values land in the wrong fields after passing between
 * screens. Android rebuilds instances through CREATOR.
 */
package com.cyridex.yewen.support.share;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享内容，在分享界面之间以Parcelable传递
 */
public class ShareBean implements Parcelable {

	/**
	 * Holds only the enum of target platforms; send() takes one of these values.
	 */
	public static class Platform {
		public enum PlatformType {
			Platform_Sina_Weibo, Platform_Tencent_Weibo, Platform_Wechat_Friend,
			Platform_Wechat_Group, Platform_Tencent_Qzone, Platform_RenRen
		}
	}

	private String friendy;
	private String content;
	private String summary;
	private String targetUrl;
	private String remotePicUrl;
	private String localPicUrl;
	private Bitmap availableBmp;

	public ShareBean() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel() writes them.
	 */
	private ShareBean(Parcel in) {
		friendy = in.readString();
		content = in.readString();
		summary = in.readString();
		targetUrl = in.readString();
		remotePicUrl = in.readString();
		localPicUrl = in.readString();
		// Bitmap's class loader is passed so the nested parcelable can be recreated.
		availableBmp = in.readParcelable(Bitmap.class.getClassLoader());
	}

	public String getFriendy() {
		return friendy;
	}

	public void setFriendy(String friendy) {
		this.friendy = friendy;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getRemotePicUrl() {
		return remotePicUrl;
	}

	public void setRemotePicUrl(String remotePicUrl) {
		this.remotePicUrl = remotePicUrl;
	}

	public String getLocalPicUrl() {
		return localPicUrl;
	}

	public void setLocalPicUrl(String localPicUrl) {
		this.localPicUrl = localPicUrl;
	}

	public void setAvailableBmp(Bitmap availableBmp) {
		this.availableBmp = availableBmp;
	}

	@Override
	public int describeContents() {
		// 0 means none of the fields is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(friendy);
		dest.writeString(content);
		dest.writeString(summary);
		dest.writeString(targetUrl);
		dest.writeString(remotePicUrl);
		dest.writeString(localPicUrl);
		// The bitmap is the only parcelable field and is written last, matching the constructor's
		// final read.
		dest.writeParcelable(availableBmp, flags);
	}

	public static final Parcelable.Creator<ShareBean> CREATOR = new Parcelable.Creator<ShareBean>() {
		@Override
		public ShareBean createFromParcel(Parcel in) {
			return new ShareBean(in);
		}

		@Override
		public ShareBean[] newArray(int size) {
			return new ShareBean[size];
		}
	};
}
