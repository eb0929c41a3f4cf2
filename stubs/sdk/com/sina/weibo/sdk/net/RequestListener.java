package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

/** Stand-in (see com.sina.weibo.sdk's package-info). */
public interface RequestListener {
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
