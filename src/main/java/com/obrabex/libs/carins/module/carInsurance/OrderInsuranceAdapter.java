/*
 * Binds OrderInsuranceItem rows for a list view. Each row reuses a recycled view when one is given
 * and fills the name, coverage and formatted premium into three TextViews of one layout.
 */
package com.obrabex.libs.carins.module.carInsurance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.utils.PriceUtils;

import java.util.List;

/**
 * The lines of a paid order: name, coverage and premium.
 */
public class OrderInsuranceAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Kept by reference, not copied, so changes to the list show after notifyDataSetChanged.
     */
    private final List<OrderInsuranceItem> items;

    public OrderInsuranceAdapter(Context context, List<OrderInsuranceItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public OrderInsuranceItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row has all three fields set again below, so no old text remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.layout_order_insurance_item, parent, false);
        // A null desc shows as empty text. A price of 950.5 shows as 950.5元, and 1200.0 shows as
        // 1200元.
        OrderInsuranceItem item = items.get(position);
        ((TextView) view.findViewById(R.id.order_insurance_item_txt_name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.order_insurance_item_txt_desc)).setText(item.getDesc());
        ((TextView) view.findViewById(R.id.order_insurance_item_txt_price)).setText(PriceUtils.format(item.getPrice()) + "元");
        return view;
    }
}
