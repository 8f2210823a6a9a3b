/*
 * Runs a share sheet. Callers store content for each target platform, then open a board of
 * platforms. Tapping a platform picks that platform's own content, or else the GENERIC entry, and
 * hands it to the strategy for that platform. Results from a strategy come back through a static
 * listener bound to the controller that last began a share, and are passed on to the caller's
 * ShareListener. The board is built on its first showing and reused after that.
 */
package com.elrara.libs.share;

import android.app.Activity;

import com.elrara.libs.share.content.BaseShareContent;
import com.elrara.libs.share.logic.ShareControllerLogic;
import com.elrara.libs.share.platform.SharePlatform;
import com.elrara.libs.share.platform.SharePlatformConfig;
import com.elrara.libs.share.strategy.ShareStrategyFactory;
import com.elrara.libs.share.view.ShareBoard;
import com.elrara.libs.share.view.ShareBoardAdapter;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareController {
	private List<SharePlatform> _sharePlatforms;
	private boolean _isNeedClearContent;
	
	private Activity _activity;
	private ShareBoard _shareBoard;
	/**
	 * Sent unchanged with the default-content request; nothing in this class changes it.
	 */
	private int _shareType = 2;
	/**
	 * Static and replaced by each controller as it starts a share, so shareSucc and shareFail reach
	 * the controller whose share they report.
	 */
	private static OnSnsShareListener _snsShareListener;
	private String _from;
	private SharePlatformConfig _platformConfig;
	private Map<SharePlatform, BaseShareContent> _shareContentMap;
	private ShareListener _shareListener;
	/**
	 * Read only when the board is first built, so changing it afterwards does not affect a board
	 * that already exists.
	 */
	private int _platformColumnNum = 3;

	/**
	 * The clear flag starts true, so the first content set after construction begins with an empty
	 * map.
	 */
	public ShareController(Activity activity, String from) {
		_isNeedClearContent = true;
		_activity = activity;
		_from = from;
		initData();
	}

	public void setShareListener(ShareListener shareListener) {
		_shareListener = shareListener;
	}

	public void setShareContent(BaseShareContent shareContent) {
		// Null is ignored before the flag is checked, so it neither clears old content nor uses up
		// the pending clear.
		if (null == shareContent) {
			return;
		}

		// The flag is set again by every showShareBoard, so the first content set after a showing
		// discards the whole previous round, while later calls in the same round add to it.
		if (_isNeedClearContent) {
			_shareContentMap.clear();
			_isNeedClearContent = false;
		}

		// Content is keyed by its target platform, so a second content for the same platform
		// replaces the first.
		SharePlatform sharePlatform = shareContent.getTargetPlatform();
		if (_shareContentMap.containsKey(sharePlatform)) {
			_shareContentMap.remove(sharePlatform);
		}
		_shareContentMap.put(sharePlatform, shareContent);
	}

	public void showShareBoard() {
		// The map itself is kept, so taps on this showing still find the current content; only the
		// next setShareContent starts it afresh.
		this._isNeedClearContent = true;
		if (null == _shareBoard) {
			initShareBoard();
		}
		_shareBoard.showShareBoard(null);	}

	/**
	 * Static so that strategy code outside any controller can report a result; it does nothing
	 * until some controller has started a share.
	 */
	public static void shareSucc(SharePlatform platform) {
		if (null == _snsShareListener) {
			return;
		}
		_snsShareListener.onShareSucc(platform);
	}

	public static void shareFail(SharePlatform platform) {
		if (null == _snsShareListener) {
			return;
		}
		_snsShareListener.onShareFail(platform);
	}

	private void initData() {
		_platformConfig = new SharePlatformConfig();
		_shareContentMap = new HashMap<SharePlatform, BaseShareContent>();
		_sharePlatforms = _platformConfig.getPlatforms();
	}
	
	private void initShareBoard() {
		// Reads the platform list from the config again, because the board takes its buttons from
		// this list.
		_sharePlatforms = _platformConfig.getPlatforms();
		_shareBoard = new ShareBoard(_activity, _sharePlatforms, _platformColumnNum, _from);
		// 设置监听
		_shareBoard.setOnClickShareListener(new ShareBoardAdapter.OnClickShareListener() {

			@Override
			public void onClickShare(SharePlatform sharePlatform) {
				prepareToShare(sharePlatform);
			}
		});
	}

	/**
	 * For example, if only GENERIC content is stored and WEIXIN is tapped, the GENERIC content is
	 * shared to WEIXIN; if nothing is stored, default content is requested with isShareToWeixin
	 * true.
	 */
	private void prepareToShare(SharePlatform sharePlatform) {
		if (_shareContentMap.containsKey(sharePlatform)) {
			// 实体有自己的specific分享内容
			startToShare(sharePlatform, _shareContentMap.get(sharePlatform));
		} else {
			/**
			 * 启用generic 通用分享内容
			 * 
			 * 如果有，启用generic分享通用内容； 如果没有，获取默认分享内容
			 */
			BaseShareContent shareContent = _shareContentMap.get(SharePlatform.GENERIC);
			// 如果获取到的通用分享内容为空，启用通用分享接口获取内容
			if (null == shareContent) {
				boolean isShareToWeixin = false;
				if (sharePlatform.equals(SharePlatform.WEIXIN)) {
					isShareToWeixin = true;
				}
				// Only the Weixin choice and the share type are sent, and the callback declares no
				// methods, so this path does not call startToShare.
				ShareControllerLogic.getDefaultShareContent(_activity, isShareToWeixin, _shareType,
						new ShareControllerLogic.GetInfoCallback() {});
			} else {
				// 有通用分享内容，直接分享
				startToShare(sharePlatform, shareContent);
			}
		}
	}

	private void startToShare(SharePlatform sharePlatform, BaseShareContent shareContent) {
		// 第三方分享回调
		if (null != _shareListener) {
			// The caller hears of the tap before the strategy runs, whatever the outcome turns out
			// to be.
			_shareListener.onShareClick(sharePlatform);
		}
		// A fresh listener replaces the static one, so results arriving afterwards go to this
		// controller and its _shareListener.
		_snsShareListener = new OnSnsShareListener();
		ShareStrategyFactory.getShareStrategy(sharePlatform).share(_activity, shareContent, _snsShareListener);
	}

	public interface SnsShareListener {
		public void onShareSucc(SharePlatform sharePlatform);

		public void onShareFail(SharePlatform sharePlatform);

		public void onShareCancel(SharePlatform sharePlatform);
	}

	/**
	 * Logs each outcome and forwards it to the caller's listener if one is set; an inner class, so
	 * it reads the owning controller's _shareListener at call time.
	 */
	private class OnSnsShareListener implements SnsShareListener {

		@Override
		public void onShareSucc(SharePlatform sharePlatform) {
			SwitchLogger.i("ShareBoard", "分享到" + sharePlatform.getPlatformName() + "成功");
			if (null == _shareListener) {
				return;
			}
			_shareListener.onShareSucc(sharePlatform);
		}

		@Override
		public void onShareFail(SharePlatform sharePlatform) {
			SwitchLogger.i("ShareBoard", "分享到" + sharePlatform.getPlatformName() + "失败");
			if (null == _shareListener) {
				return;
			}
			_shareListener.onShareFail(sharePlatform);
		}

		@Override
		public void onShareCancel(SharePlatform sharePlatform) {
			SwitchLogger.i("ShareBoard", "分享到" + sharePlatform.getPlatformName() + "取消");
			if (null == _shareListener) {
				return;
			}
			_shareListener.onShareCancel(sharePlatform);
		}

	}

}
