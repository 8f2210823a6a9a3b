/*
 * Feeds the share board grid one view per platform, showing the name as text with the icon above
 * it. A click on any item is forwarded to the single listener set here, which ShareBoard registers
 * as itself. The list passed in is used directly, so changing it changes what the grid counts and
 * shows.
 */
package com.elrara.libs.share.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrara.libs.R;
import com.elrara.libs.share.platform.SharePlatform;
import com.elrara.libs.util.GmqUtil;

import java.util.List;

public class ShareBoardAdapter extends BaseAdapter{
	private Activity _activity;
	private List<SharePlatform> _sharePlatformList;
	private OnClickShareListener _onClickShareListener;
	/**
	 * Receives the platform whose item was tapped.
	 */
	public interface OnClickShareListener{
		void onClickShare(SharePlatform sharePlatform);
	}
	
	public ShareBoardAdapter(Activity activity, List<SharePlatform> sharePlatformList) {
		_activity = activity;
		_sharePlatformList = sharePlatformList;
	}

	public void setOnClickShareListener(OnClickShareListener onClickShareListener){
		_onClickShareListener = onClickShareListener;
	}
	
	@Override
	public int getCount() {
		return _sharePlatformList.size();
	}

	@Override
	public SharePlatform getItem(int position) {
		return _sharePlatformList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SharePlatform sharePlatform = getItem(position);
		return getShareBoardItemView(sharePlatform);
	}

	private TextView getShareBoardItemView(final SharePlatform sharePlatform) {
		TextView textView = new TextView(_activity);
		textView.setTextColor(_activity.getResources().getColor(R.color.share_board_text_color));
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setText(sharePlatform.getPlatformName());	
		// A resource id of 0, as GENERIC returns, leaves the top drawable empty.
		textView.setCompoundDrawablesWithIntrinsicBounds(0, sharePlatform.getPlatformResId(), 0, 0);
		// Gap between icon and text: 11 passed through GmqUtil.dp2px.
		textView.setCompoundDrawablePadding(GmqUtil.dp2px(_activity, 11f));
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read when the click happens, so one set after the views were
				// built still receives it; a click with no listener does nothing.
				if(_onClickShareListener != null){
					_onClickShareListener.onClickShare(sharePlatform);
				}
			}
		});
		return textView;
	}
	
}
