/*
 * Lists the children of the deepest level of the address path received as "address_data" and lets
 * the user go one level further. A pick that needs no further level is sent back to
 * ProvinceSelectedActivity; otherwise another instance of this screen opens for the next level.
 * The list starts empty and the AddressProvider callback fills it in place.
 */
package com.obrabex.libs.carins.service.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrara.libs.AddressProvider;
import com.elrara.libs.AreaItem;
import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CitySelectedActivity extends BaseActivity {
    private ListView listView;
    CityAdapter adapter;
    /**
     * The same list object backs the adapter, so it is only ever changed in place.
     */
    List<AreaItem> cityList = new ArrayList<AreaItem>();

    AddressData addressData;
    private AddressProvider cityService;

    private View.OnClickListener backClickListener = new CitySelectedClickListener(this);

    private void loadCityHistory() {
        // Asks for the children of the deepest level's code; the answer arrives in
        // CityListCallback.
        cityService.queryChildren(addressData.getAddressCode(), new CityListCallback(this));
    }

    private boolean parseIntentData() {
        cityService = AddressProvider.getInstance(this);
        Intent intent = getIntent();
        // Without this extra, onCreate binds no views and starts no query, leaving a bare layout.
        addressData = (AddressData) intent.getSerializableExtra("address_data");

        return addressData != null;
    }

    private void initView() {
        setupTitleBar();
        setupList();
    }

    private void setupTitleBar() {
        TextView title = (TextView) findViewById(R.id.title_bar_txt_title);
        title.setText("历史查询");

        findViewById(R.id.title_bar_txt_back).setOnClickListener(
                backClickListener);
    }

    private void setupList() {
        listView = (ListView) findViewById(R.id.city_selected_list);
        adapter = new CityAdapter(this, cityList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new CityItemClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_selected);

        if (parseIntentData()) {
            initView();
            loadCityHistory();
        }
    }

    static class CityAdapter extends ArrayAdapter<AreaItem> {

        CityAdapter(Context context, List<AreaItem> cities) {
            // The row layout is shared with the province screen; the name goes into its name text
            // view.
            super(context, R.layout.item_province_selected, R.id.province_selected_txt_name, cities);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            ((TextView) view.findViewById(R.id.province_selected_txt_name)).setText(getItem(position).getName());
            return view;
        }
    }

    static class CitySelectedClickListener implements View.OnClickListener {
        private final CitySelectedActivity activity;

        CitySelectedClickListener(CitySelectedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    static class CityListCallback implements AddressProvider.Callback {
        private final CitySelectedActivity activity;

        CityListCallback(CitySelectedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(List<AreaItem> items) {
            // Clearing and refilling the adapter's own list, then notifying, refreshes the rows
            // without a new adapter.
            activity.cityList.clear();
            activity.cityList.addAll(items);
            activity.adapter.notifyDataSetChanged();
        }
    }

    /**
     * A city with no level below it (or at the asked depth) goes back to the province screen,
     * which returns the address; otherwise the next level opens.
     */
    static class CityItemClickListener implements AdapterView.OnItemClickListener {
        private final CitySelectedActivity activity;

        CityItemClickListener(CitySelectedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AreaItem item = activity.cityList.get(position);
            // addToCopy leaves this screen's addressData untouched, so going back here and picking
            // again starts from the same path.
            AddressData addressData = activity.addressData.addToCopy(item.getName(), item.getCode());
            addressData.setCarPlateNum(item.getPlate());
            Intent intent;
            if (addressData.isHierarchyEnouph() || !item.hasChild()) {
                // With CLEAR_TOP and SINGLE_TOP, an existing ProvinceSelectedActivity lower in the
                // task receives this intent in onNewIntent instead of being recreated, and the
                // screens above it are finished.
                intent = new Intent(activity, ProvinceSelectedActivity.class)
                        .putExtra("end_selected_address", addressData)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            } else {
                intent = new Intent(activity, CitySelectedActivity.class).putExtra("address_data", addressData);
            }
            activity.startActivity(intent);
        }
    }
}
