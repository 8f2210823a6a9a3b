/*
 * Backed by the caller's list without copying it, so changes show after notifyDataSetChanged. Rows
 * are reused through convertView.
 */
package com.obrabex.libs.carins.module.carInsurance.info.cartype;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrabex.libs.carins.R;

import java.util.List;

/**
 * One text row per entry (series or engine volume).
 */
public class CarTypeListAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<String> items;

    public CarTypeListAdapter(Activity activity, List<String> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The list must be non-null; its size is the row count.
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout's root must be a TextView, because the row is cast to one below.
            // Inflating with the parent but without attaching lets the list own the row's layout
            // params.
            convertView = activity.getLayoutInflater().inflate(R.layout.item_car_type_list, parent, false);
        }
        ((TextView) convertView).setText(items.get(position));
        return convertView;
    }
}
