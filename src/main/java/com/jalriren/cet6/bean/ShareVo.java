package com.jalriren.cet6.bean;

import java.io.Serializable;

/**
 * Share content. Every getter except objectId, apart from shareType, returns a default in place of
 * null.
 */
public class ShareVo implements Serializable{

	private String objectId = null;
	private String shareTitle = null;
	private String shareTitleUrl = null;
	private String shareText = null;
	private String shareImgUrl = null;
	private String shareSite = null;
	private String shareSiteUrl = null;
	private String shareUrl = null;
	private String shareWeiboTextUrl = null;

	/**
	 * Expected to hold IMAGE or URL. It defaults to 0, which is IMAGE.
	 */
	private int shareType ;

	public static final int IMAGE = 0 ;

	public static final int URL = 1 ;


	public ShareVo() {
		super();
	}

	/**
	 * Fields not given here stay null, so their getters fall back to defaults.
	 */
	public ShareVo(String objectId, String shareTitle, String shareText,
			String shareImgUrl, String shareUrl) {
		super();
		this.objectId = objectId;
		this.shareTitle = shareTitle;
		this.shareText = shareText;
		this.shareImgUrl = shareImgUrl;
		this.shareUrl =shareUrl;
	}

	public ShareVo(String objectId, String shareTitle, String shareTitleUrl,
			String shareText, String shareImgUrl, String shareSite,
				   String shareSiteUrl, String shareUrl, String shareWeiboTextUrl) {
		super();
		this.objectId = objectId;
		this.shareTitle = shareTitle;
		this.shareTitleUrl = shareTitleUrl;
		this.shareText = shareText;
		this.shareImgUrl = shareImgUrl;
		this.shareSite = shareSite;
		this.shareSiteUrl = shareSiteUrl;
		this.shareUrl = shareUrl;
		this.shareWeiboTextUrl = shareWeiboTextUrl;
	}

	/**
	 * @return the shareWeiboTextUrl
	 */
	public String getShareWeiboTextUrl() {
		// The default is written into the field, so once a getter is called it no longer returns
		// null and the default becomes the stored value.
		if(this.shareWeiboTextUrl == null){
			this.shareWeiboTextUrl = "求职帮 http://www.jobhelper.example";
		}
		return shareWeiboTextUrl;
	}
	/**
	 * @param shareWeiboTextUrl the shareWeiboTextUrl to set
	 */
	public void setShareWeiboTextUrl(String shareWeiboTextUrl) {
		this.shareWeiboTextUrl = shareWeiboTextUrl;
	}

	/**
	 * @return the shareUrl
	 */
	public String getShareUrl() {
		// Only null triggers the default. An empty string set by the caller is returned as is.
		if(this.shareUrl == null){
			this.shareUrl = "http://www.learnsite.example/download";
		}
		return shareUrl;
	}
	/**
	 * @param shareUrl the shareUrl to set
	 */
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	/**
	 * @return the objectId
	 */
	public String getObjectId() {
		return objectId;
	}
	/**
	 * @param objectId the objectId to set
	 */
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	/**
	 * @return the shareTitle
	 */
	public String getShareTitle() {
		// The title, text and site all fall back to the same app name.
		if(this.shareTitle == null){
			this.shareTitle = "听力小站";
		}
		return shareTitle;
	}
	/**
	 * @param shareTitle the shareTitle to set
	 */
	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}
	/**
	 * @return the shareTitleUrl
	 */
	public String getShareTitleUrl() {
		if(this.shareTitleUrl == null){
			this.shareTitleUrl = "http://www.learnsite.example/download";
		}
		return shareTitleUrl;
	}
	/**
	 * @param shareTitleUrl the shareTitleUrl to set
	 */
	public void setShareTitleUrl(String shareTitleUrl) {
		this.shareTitleUrl = shareTitleUrl;
	}
	/**
	 * @return the shareText
	 */
	public String getShareText() {
		if(this.shareText == null){
			this.shareText = "听力小站";
		}
		return shareText;
	}
	/**
	 * @param shareText the shareText to set
	 */
	public void setShareText(String shareText) {
		this.shareText = shareText;
	}
	/**
	 * @return the shareImgUrl
	 */
	public String getShareImgUrl() {
		// This default image URL points to a different host from the download defaults.
		if(this.shareImgUrl == null){
			this.shareImgUrl = "http://www.jobhelper.example/static/weixin/images/app_share.jpg";
		}
		return shareImgUrl;
	}
	/**
	 * @param shareImgUrl the shareImgUrl to set
	 */
	public void setShareImgUrl(String shareImgUrl) {
		this.shareImgUrl = shareImgUrl;
	}
	/**
	 * @return the shareSite
	 */
	public String getShareSite() {
		if(this.shareSite == null){
			this.shareSite = "听力小站";
		}
		return shareSite;
	}
	/**
	 * @param shareSite the shareSite to set
	 */
	public void setShareSite(String shareSite) {
		this.shareSite = shareSite;
	}
	/**
	 * @return the shareSiteUrl
	 */
	public String getShareSiteUrl() {
		if(this.shareSiteUrl == null){
			this.shareSiteUrl = "http://www.learnsite.example/download";
		}
		return shareSiteUrl;
	}
	/**
	 * @param shareSiteUrl the shareSiteUrl to set
	 */
	public void setShareSiteUrl(String shareSiteUrl) {
		this.shareSiteUrl = shareSiteUrl;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}
}
