/*
 * Implemented by users of ShareController: told when a platform is tapped, then whether that share
 * succeeded, failed or was cancelled.
 */
package com.elrara.libs.share;

import com.elrara.libs.share.platform.SharePlatform;

public interface ShareListener {
	public void onShareClick(SharePlatform platform);
	
	public void onShareSucc(SharePlatform platform);

	public void onShareFail(SharePlatform platform);

	public void onShareCancel(SharePlatform platform);
}
