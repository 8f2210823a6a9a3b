package com.obrabex.libs.carins.service.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrara.libs.AddressProvider;
import com.elrara.libs.AreaItem;
import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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


    /** The provinces, filled in place when the provider answers. */
    static class ProvinceData {
        private final List<AreaItem> provinces = new ArrayList<AreaItem>();

        List<AreaItem> getProvinces() {
            return provinces;
        }
    }

    /** A row per province; its letter tag shows on the first province of each letter. */
    static class ProvinceAdapter extends ArrayAdapter<AreaItem> {
        private View.OnClickListener itemListener;

        ProvinceAdapter(Context context, List<AreaItem> provinces) {
            super(context, R.layout.item_province_selected, R.id.province_selected_txt_name, provinces);
        }

        void setOnItemListener(View.OnClickListener listener) {
            itemListener = listener;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            AreaItem item = getItem(position);
            TextView tag = (TextView) view.findViewById(R.id.province_selected_txt_tag);
            tag.setText(String.valueOf(item.getLetter()));
            boolean first = position == 0 || getItem(position - 1).getLetter() != item.getLetter();
            tag.setVisibility(first ? View.VISIBLE : View.GONE);
            ((TextView) view.findViewById(R.id.province_selected_txt_name)).setText(item.getName());
            view.setTag(item);
            view.setOnClickListener(itemListener);
            return view;
        }
    }

    /** A province ends the pick when the hierarchy asks no more, else its cities open. */
    static class ProvinceItemListener implements View.OnClickListener {
        private final ProvinceSelectedActivity activity;

        ProvinceItemListener(ProvinceSelectedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            AreaItem item = (AreaItem) v.getTag();
            AddressData addressData = AddressQueryCallback.toAddress(Collections.singletonList(item),
                    activity.selectedHierarchy);
            if (addressData.isHierarchyEnouph() || !item.hasChild()) {
                activity.finishWithAddress(addressData);
            } else {
                activity.startActivity(new Intent(activity, CitySelectedActivity.class)
                        .putExtra("address_data", addressData));
            }
        }
    }

    static class ProvinceListCallback implements AddressProvider.Callback {
        private final ProvinceSelectedActivity activity;

        ProvinceListCallback(ProvinceSelectedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(List<AreaItem> items) {
            activity.provinceData.getProvinces().clear();
            activity.provinceData.getProvinces().addAll(items);
            activity.provinceAdapter.notifyDataSetChanged();
        }
    }

    static class ProvinceLocateListener implements LocateListener {
        private final ProvinceSelectedActivity activity;

        ProvinceLocateListener(ProvinceSelectedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLocated(LocationInfo locationInfo) {
            activity.currentLocation = locationInfo;
            activity.loadCities(locationInfo);
        }

        @Override
        public void onFailed() {
            activity.locatingText.setText(R.string.locate_failed);
        }
    }

    /** Shows the located address in the header and keeps it on the header text for a tap. */
    static class LocatedAddressCallback implements AddressProvider.Callback {
        private final ProvinceSelectedActivity activity;

        LocatedAddressCallback(ProvinceSelectedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(List<AreaItem> items) {
            if (items.isEmpty()) {
                activity.locatingText.setText(R.string.locate_failed);
                return;
            }
            AddressData addressData = AddressQueryCallback.toAddress(items, activity.selectedHierarchy);
            activity.locatingText.setText(addressData.getDetailAddress());
            activity.locatingText.setTag(addressData);
        }
    }

    /** Back closes the screen; a tap on the located address picks it (nothing while locating). */
    static class ProvinceSelectedClickListener implements View.OnClickListener {
        private final ProvinceSelectedActivity activity;

        ProvinceSelectedClickListener(ProvinceSelectedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (v != activity.locatingText) {
                activity.finish();
            } else if (v.getTag() != null) {
                activity.finishWithAddress((AddressData) v.getTag());
            }
        }
    }

    /** Scrolls the list to the first province of the letter, if one has it. */
    static class LetterSelectedListener implements OnLetterSelectedListener {
        private final ProvinceSelectedActivity activity;

        LetterSelectedListener(ProvinceSelectedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSelected(int index, char letter) {
            List<AreaItem> provinces = activity.provinceData.getProvinces();
            for (int i = 0; i < provinces.size(); i++) {
                if (provinces.get(i).getLetter() == letter) {
                    activity.provinceList.setSelection(i + activity.provinceList.getHeaderViewsCount());
                    return;
                }
            }
        }

        @Override
        public void onSelectionCleared() {
        }
    }
}
