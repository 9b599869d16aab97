package com.umeng.socialize.bean;

/** Stand-in for the Umeng social SDK's platforms: the ones the app signs in with and shares to. */
public enum SHARE_MEDIA {
    /**
     * Only four platforms are here, while the real enum lists many more, such as SINA.
     */
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
