/*
 * Stand-in for the QQ Connect SDK's QQShare (com.tencent.connect.share), written for this build
 * from the project's callers; not the vendor's code. Only the share-parameter keys the project
 * puts in the Bundle it hands to Tencent.shareToQQ.
 */
package com.tencent.connect.share;

public class QQShare {
	/** Share kind; SHARE_TO_QQ_TYPE_DEFAULT is a title/summary/image card that opens a link. */
	public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
	public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;

	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
}
