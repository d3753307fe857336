/*
 * Feed listener plus onOriginalError, which FeedAdapter calls right after onError for each
 * failure.
 */
package com.selnevik.liby.adspace.base;

import com.selnevik.liby.adspace.feeds.MltFeedAdListener;

public interface FeedAdCallback extends MltFeedAdListener {
    void onOriginalError(int errorCode, String errorMsg);
}
