// Stand-in for the UMeng share SDK's SHARE_MEDIA: the share targets used here.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN_CIRCLE, WEIXIN, QQ, QZONE
}
