package com.obrabex.libs.carins.service.location;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrara.libs.AddressProvider;
import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.common.utils.DisplayUtils;

/**
 * This picks a province and ends with an AddressData result under "address_selected".
 */
public class ProvinceSelectedActivity extends BaseActivity {
    ProvinceData provinceData;
    ProvinceAdapter provinceAdapter;
    TextView locatingText;
    ListView provinceList;
    int selectedHierarchy;
    LocationInfo currentLocation;

    private AddressProvider cityService;
    private String titleText;

    private View.OnClickListener backClickListener = new ProvinceSelectedClickListener(this);

    private void finishWithAddress(AddressData addressData) {
        Intent intent = new Intent();
        // This key must match the one read in AddressCommand.onActivityResult.
        intent.putExtra("address_selected", addressData);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void loadCities(LocationInfo currentLocation) {
        String proCode = currentLocation.getProvinceCode();
        String cityCode = currentLocation.getCityCode();
        String districtCode = currentLocation.getDistrictCode();
        // Hierarchy 1 queries only the province and 2 adds the city; any other value, including
        // the default of -1, keeps all three codes.
        if (selectedHierarchy == 1) {
            cityCode = null;
            districtCode = null;
        } else if (selectedHierarchy == 2) {
            districtCode = null;
        }

        cityService.queryAddress(proCode, cityCode, districtCode, new LocatedAddressCallback(this));
    }

    /**
     * This returns true only when the intent carried an address and the activity is finishing.
     */
    private boolean handleSelectedAddress(Intent intent) {
        boolean isFinished = false;
        AddressData selectedAddress = (AddressData) intent
                .getSerializableExtra("end_selected_address");
        if (selectedAddress != null) {
            finishWithAddress(selectedAddress);
            isFinished = true;
        }

        return isFinished;
    }

    private void initData() {
        provinceData = new ProvinceData();
        cityService = AddressProvider.getInstance(this);

        Intent intent = getIntent();
        // The value is -1 when the caller did not supply it.
        selectedHierarchy = intent.getIntExtra("selected_hierarchy", -1);
        titleText = intent.getStringExtra("title");
    }

    private void initViews() {
        setupTitleBar();
        setupProvinceList();
        setupLetterSelector();
    }

    private void setupTitleBar() {
        String title = getString(R.string.select_city);
        // A null or empty title falls back to the select_city string.
        if (!TextUtils.isEmpty(titleText)) {
            title = titleText;
        }
        TextView titleTextView = (TextView) findViewById(R.id.title_bar_txt_title);
        titleTextView.setText(title);

        findViewById(R.id.title_bar_txt_back).setOnClickListener(
                backClickListener);
    }

    private void setupProvinceList() {
        provinceList = (ListView) findViewById(R.id.province_selected_list);
        // The header is added before setAdapter, because older ListView versions throw when a
        // header is added after an adapter is set.
        addLocationHeader();

        provinceAdapter = new ProvinceAdapter(this,
                provinceData.getProvinces());
        provinceList.setAdapter(provinceAdapter);
        provinceAdapter.setOnItemListener(new ProvinceItemListener(this));
    }

    private void addLocationHeader() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Passing the list with false applies its layout params without attaching the view.
        View locationHeader = layoutInflater.inflate(
                R.layout.item_province_selected, provinceList, false);

        TextView headerTag = (TextView) locationHeader
                .findViewById(R.id.province_selected_txt_tag);
        headerTag.setText(R.string.locate);
        headerTag.setVisibility(View.VISIBLE);

        locatingText = (TextView) locationHeader.findViewById(R.id.province_selected_txt_name);
        locatingText.setText(R.string.locating);

        provinceList.addHeaderView(locationHeader);

        // Taps on the locating text go to the same listener as the back button.
        locatingText.setOnClickListener(backClickListener);
    }

    private void startLocating() {
        LocationFacade.locate(this, new ProvinceLocateListener(this));
        // Locating and the province list load are started together; a null code queries the top
        // level.
        cityService.queryChildren(null, new ProvinceListCallback(this));
    }

    private void setupLetterSelector() {
        SelectedView selectedView = (SelectedView) findViewById(R.id.province_selected_view);
        selectedView
                .setSelecteMent("ABCDEFGHIJKLMNOPQRSTUVWXYZ");

        ViewParams viewParams = selectedView.getViewParams();
        // At a density of 2, this 14sp text is 28px and the 6dp spacing below is 12px.
        float px = SelectedView.spToPx(this, 14);
        viewParams.textSize = (int) px;

        float dp = DisplayUtils.getDensity(this);
        dp = 6 * dp;
        viewParams.itemSpacing = (int) dp;

        selectedView.setViewParams(viewParams);

        selectedView
                .setOnSelectedListener(new LetterSelectedListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province_selected);

        initData();
        initViews();
        startLocating();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent() still returns the launch intent. An intent
        // without an address leaves the activity open.
        handleSelectedAddress(intent);
    }

}
