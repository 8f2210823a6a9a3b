/*
 * Base for popup menus that list items in a PopupWindow and report the tapped position through
 * Callback. The constructor asks the subclass for the adapter, inflates the shared layout, lets
 * the subclass adjust the ListView, builds the window, then asks the subclass to compute the
 * position. show later hands placement to showDialog. The hooks run inside this constructor,
 * before any field initializers of the subclass, so a subclass must not rely on its own
 * initialized fields there.
 */
package com.elrara.apps.carcalc.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elrara.apps.carcalc.R;

import java.util.List;

/*
 描述：下拉菜单的统一实现
 */
public abstract class AbsDropDownDialog implements AdapterView.OnItemClickListener {

    private Activity activity;
    private AbsDropDownDialog.Callback callback;
    private List data;
    private View parentView;

    private View contentView;
    private ListView listView;
    private BaseAdapter adapter;
    private PopupWindow popupWindow;

    protected abstract BaseAdapter getAdapter(Activity activity, List data);

    protected abstract int getBackgroundResId();

    protected abstract void setupListViewlayout(ListView listView);

    protected abstract void setupDialogPosition(Activity activity);

    protected abstract void showDialog(PopupWindow popupWindow, View parentView);

    public interface Callback {
        void onClick(int position);
    }

    public AbsDropDownDialog(Activity activity, View parentView, List data, Callback callback) {
        this.activity = activity;
        this.parentView = parentView;
        this.callback = callback;
        this.data = data;

        // The adapter must exist before setupView, which attaches it to the list.
        adapter = getAdapter(activity, data);

        setupView();
        setupPopupWindow();
        setupDialogPosition(activity);
    }

    private void setupView() {

        // Inflated without a parent, so the root's own layout attributes are ignored and the
        // window uses WRAP_CONTENT for its size.
        contentView = LayoutInflater.from(activity).inflate(R.layout.abs_drop_down_dialog_view, null);
        contentView.setBackgroundResource(getBackgroundResId());

        listView = (ListView) contentView.findViewById(R.id.listview);

        // Subclass layout changes are applied before the adapter is set.
        setupListViewlayout(listView);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        // Back dismisses the window. The listener fires on both key down and key up, and the
        // second dismiss does nothing because dismiss checks isShowing.
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean intercepted = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    intercepted = true;
                }

                return intercepted;
            }
        });
    }

    private void setupPopupWindow() {

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background lets outside touches dismiss the window on older Android versions;
        // wrapping a null bitmap means nothing is drawn.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
        popupWindow.setOutsideTouchable(true);
        // Focusable, so the content view receives key events such as Back.
        popupWindow.setFocusable(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Closes the menu before the callback runs; position is the list index, matching the order
        // of data.
        dismiss();
        callback.onClick(position);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void show() {

        if (popupWindow != null) {
            showDialog(popupWindow, parentView);
        }
    }

}
