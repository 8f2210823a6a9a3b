/*
 * Drop-down menu of icon-and-text rows, anchored below the title bar at the top-right of the
 * activity window. The position offsets are computed once during construction, when the base
 * constructor calls setupDialogPosition, and every show reuses them. OverFlowAdapter renders each
 * OverFlowItem, and the Callback receives the index of the tapped row.
 */
package com.elrara.apps.carcalc.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrara.apps.carcalc.R;
import com.elrara.libs.util.GmqUtil;

import java.util.List;

public class OverFlowDialog extends AbsDropDownDialog {

    /**
     * Icon resource id and label for one row; an id of 0 means the row has no icon.
     */
    public static class OverFlowItem {
        private int drawableId;
        private String desc;

        public OverFlowItem(int drawableId, String desc) {
            this.drawableId = drawableId;
            this.desc = desc;
        }

        public int getDrawableId() {
            return drawableId;
        }

        public String getDesc() {
            return desc;
        }
    }

    public OverFlowDialog(Activity activity, View parentView, List<OverFlowItem> data, Callback callback) {
        super(activity, parentView, data, callback);
    }

    /**
     * Written by setupDialogPosition while the super constructor runs. These fields have no
     * initializers, so nothing resets them after super returns; adding one, such as = 0, would
     * wipe the computed values.
     */
    private int offsetX;
    private int offsetY;

    @Override
    protected void showDialog(PopupWindow popupWindow, View parentView) {
        // With TOP|RIGHT gravity, offsetX is measured from the right edge and offsetY from the top
        // of the screen.
        popupWindow.showAtLocation(parentView, Gravity.TOP | Gravity.RIGHT, offsetX, offsetY);
    }

    @Override
    protected void setupDialogPosition(Activity activity) {

        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // Once the window is laid out, the top of the visible frame equals the status bar height.
        // It can be 0 before that, so the platform status_bar_height dimension is read instead,
        // and the value stays 0 if that is not found.
        int statusBarHeight = rectangle.top;
        if (statusBarHeight == 0) {
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
            }
        }

        offsetX = GmqUtil.dp2px(activity, 3);
        // Example: with a 72 px status bar, a 144 px title_height and dp2px giving 9 px for 3 dp,
        // offsetY is 225 and offsetX is 9.
        offsetY = statusBarHeight + activity.getResources().getDimensionPixelSize(R.dimen.title_height) + GmqUtil.dp2px(activity, 3);
    }

    @Override
    protected BaseAdapter getAdapter(Activity activity, List data) {

        return new OverFlowAdapter(activity, data);
    }

    @Override
    protected int getBackgroundResId() {

        return R.drawable.shape_quore_overflow;
    }

    @Override
    protected void setupListViewlayout(ListView listView) {

        Context context = listView.getContext();

        // The width is set on the list's existing layout params, which come from the inflated
        // layout. Width and padding are in dp, but the divider height of 1 is a raw pixel.
        listView.getLayoutParams().width = GmqUtil.dp2px(context, 123);
        listView.setPadding(GmqUtil.dp2px(context, 5), GmqUtil.dp2px(context, 5), GmqUtil.dp2px(context, 5), GmqUtil.dp2px(context, 5));
        listView.setDivider(new ColorDrawable(Color.rgb(0x51, 0x65, 0x8E)));
        listView.setDividerHeight(1);
        listView.setSelector(listView.getResources().getDrawable(R.drawable.quote_editor_optiontsel_bg));
    }

    public class OverFlowAdapter extends BaseAdapter {
        private Activity activity;
        private List<OverFlowItem> data;

        public OverFlowAdapter(Activity activity, List<OverFlowItem> data) {
            this.activity = activity;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public OverFlowItem getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            OverFlowItem data = getItem(position);

            // Rows are recycled, and the code below rewrites the text and the icon each time, so
            // nothing carries over from the previous row.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.popview_item_with_icon, parent, false);
            }

            TextView itemTxt = (TextView) convertView.findViewById(R.id.item_txt);

            itemTxt.setText(data.getDesc());

            Drawable drawable = null;

            if (data.getDrawableId() != 0) {
                drawable = activity.getResources().getDrawable(data.getDrawableId());
                // setCompoundDrawables draws nothing unless bounds are set, so the drawable's
                // minimum size is used as its bounds.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }

            // Passing null when the id is 0 also clears an icon left on a recycled view.
            itemTxt.setCompoundDrawables(drawable, null, null, null);

            return convertView;
        }
    }
}
