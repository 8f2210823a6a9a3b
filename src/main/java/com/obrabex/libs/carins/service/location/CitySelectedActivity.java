package com.obrabex.libs.carins.service.location;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrara.libs.AddressProvider;
import com.elrara.libs.AreaItem;
import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * This lists the children of the address passed in the "address_data" extra.
 */
public class CitySelectedActivity extends BaseActivity {
    private ListView listView;
    CityAdapter adapter;
    List<AreaItem> cityList = new ArrayList<AreaItem>();

    AddressData addressData;
    private AddressProvider cityService;

    private View.OnClickListener backClickListener = new CitySelectedClickListener(this);

    private void loadCityHistory() {
        // This queries the children of the deepest level's code, and results go to
        // CityListCallback.
        cityService.queryChildren(addressData.getAddressCode(), new CityListCallback(this));
    }

    private boolean parseIntentData() {
        cityService = AddressProvider.getInstance(this);
        Intent intent = getIntent();
        addressData = (AddressData) intent.getSerializableExtra("address_data");

        // If the extra is missing, onCreate skips view setup and loading, leaving only the bare
        // layout.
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
        // The adapter shares cityList, so the list must be changed in place for the view to
        // follow.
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
}
