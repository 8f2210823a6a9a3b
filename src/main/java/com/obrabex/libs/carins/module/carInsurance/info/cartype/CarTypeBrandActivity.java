/*
 * Shows the car brands handed in by the caller, with an A–Z letter index beside them, and queries
 * a brand's series when a brand row is tapped. start packs the car info and brand list into the
 * intent. onCreate reads them back through readIntentData and closes the screen if either is
 * missing or the list is empty; otherwise it builds the title, the list and the index. A tap goes
 * through BrandSelectListener to loadSeries, and BrandSeriesCallback then hides the loading
 * indicator and opens CarTypeSeriesActivity with the returned series, or shows the error as a
 * toast. The adapter and the letter listener both read the brandStore built while reading the
 * intent.
 */
package com.obrabex.libs.carins.module.carInsurance.info.cartype;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.common.LoadingHelper;
import com.obrabex.libs.carins.common.title.ClaimsTitleFragment;
import com.obrabex.libs.carins.common.utils.DisplayUtils;
import com.obrabex.libs.carins.common.utils.ToastUtils;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity;
import com.obrabex.libs.carins.module.carInsurance.info.ObrabexCallbackAdapter;
import com.obrabex.libs.carins.service.location.OnLetterSelectedListener;
import com.obrabex.libs.carins.service.location.SelectedView;
import com.obrabex.libs.carins.service.location.ViewParams;

import java.util.ArrayList;
import java.util.List;

public class CarTypeBrandActivity extends BaseActivity {

    /**
     * Opened with startActivityForResult and request code 100, whereas the series and volume
     * screens that follow use plain startActivity.
     */
    public static void start(Activity activity, CarInfoEntity carInsuranceTransferEntity , ArrayList<String> brandList){
        Intent intent = new Intent(activity,CarTypeBrandActivity.class);
        intent.putExtra("intent_key_entity",carInsuranceTransferEntity);
        intent.putExtra("intent_key_brand_list",brandList);
        activity.startActivityForResult(intent,100);
    }

    /**
     * Car details from the intent; BrandSeriesCallback passes them on unchanged to the series
     * screen.
     */
    CarInfoEntity carInfo;

    /**
     * Filled in readIntentData. BrandAdapter shows its list, splitting rows into letter rows and
     * brand rows with BrandStore.isLetterRow, and BrandLetterListener asks it for a letter's row
     * position.
     */
    BrandStore brandStore;
    /**
     * Kept as a field so that BrandLetterListener can scroll it.
     */
    ListView brandListView;

    /**
     * Shows the loading indicator, then queries the series of the tapped brand. The brand goes to
     * the callback because it must be passed on with the results. Only the callback's success or
     * failure branch dismisses the indicator.
     */
    final void loadSeries(final String brand){
        LoadingHelper.show(this);
        SeriesApi.querySeries(brand, new BrandSeriesCallback(this, brand));
    }

    private boolean readIntentData(){
        carInfo = (CarInfoEntity)getIntent().getSerializableExtra("intent_key_entity");

        ArrayList<String> brandList = getIntent().getStringArrayListExtra("intent_key_brand_list");

        // The store is filled before the check below; when the check fails, onCreate closes the
        // screen without building views, so the store is never read.
        brandStore = new BrandStore();
        brandStore.setBrands(brandList);

        // A missing car info, a missing list or an empty list each return false. For example, an
        // intent holding an empty ArrayList makes onCreate finish the screen.
        if(carInfo == null || null == brandList|| brandList.size() == 0){
            return false;
        }

        return true;
    }

    /**
     * The title comes first, then the list, then the index. The index's listener scrolls
     * brandListView, which initListView assigns.
     */
    private void initViews(){
        initTitle();
        initListView();
        initSelectedView();
    }

    private void initTitle(){
        // The title is a fragment declared in the layout, so it is found by id once the content
        // view is set. Its text means "select brand".
        ClaimsTitleFragment fragment = (ClaimsTitleFragment)getFragmentManager().findFragmentById(R.id.car_type_brand_layout_title);
        fragment.setTitle("选择品牌");
    }

    private void initListView(){
        brandListView = (ListView)findViewById(R.id.car_type_brand_listview);
        BrandAdapter adapter = new BrandAdapter(this, brandStore.getBrandList());
        brandListView.setAdapter(adapter);
        BrandSelectListener listener = new BrandSelectListener(this);
        // Setting the listener after setAdapter is enough, because onClick reads the field at tap
        // time.
        adapter.setOnBrandSelectListener(listener);
    }

    private void initSelectedView(){
        SelectedView selectedView = (SelectedView)findViewById(R.id.car_type_brand_selected_view);

        // The index always offers all 26 letters; BrandLetterListener ignores a letter that has no
        // row.
        selectedView.setSelecteMent("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        ViewParams params = selectedView.getViewParams();
        // The text size is 14sp converted to pixels. The spacing is 6dp scaled by the density,
        // e.g. 18 px at a density of 3.0.
        params.textSize = (int) SelectedView.spToPx(this, 14);
        params.itemSpacing = (int) (DisplayUtils.getDensity(this) * 6);
        selectedView.setViewParams(params);

        BrandLetterListener listener = new BrandLetterListener(this);
        selectedView.setOnSelectedListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_car_type_brand);

        // With bad intent data the screen closes at once and initViews is skipped, so no view code
        // runs without a brand list.
        if(!readIntentData()){
            finish();
            return;
        }

        initViews();
    }

    /**
     * The brands with their letter rows; a tap on a brand row goes to the listener.
     */
    static class BrandAdapter extends BaseAdapter implements View.OnClickListener {
        private final CarTypeBrandActivity activity;
        private final List<String> brands;
        /**
         * Null until setOnBrandSelectListener is called; onClick drops taps while it is null.
         */
        private BrandSelectListener listener;

        BrandAdapter(CarTypeBrandActivity activity, List<String> brands) {
            this.activity = activity;
            this.brands = brands;
        }

        void setOnBrandSelectListener(BrandSelectListener listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return brands.size();
        }

        @Override
        public String getItem(int position) {
            return brands.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let the ListView recycle letter rows and brand rows separately: type
            // 1 is a letter row and type 0 a brand row.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return BrandStore.isLetterRow(brands.get(position)) ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean letter = getItemViewType(position) == 1;
            // A recycled convertView always comes from the same view type, so it already has the
            // right layout. Both layouts are cast to TextView below, so each layout's root must be
            // a TextView.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        letter ? R.layout.item_car_type_letter : R.layout.item_car_type_list, parent, false);
            }
            TextView text = (TextView) convertView;
            text.setText(brands.get(position));
            // The tag holds the row's text, so onClick recovers the brand without knowing the
            // position.
            text.setTag(brands.get(position));
            // Letter rows get no click listener, so tapping a letter header does nothing; brand
            // rows send taps to onClick.
            text.setOnClickListener(letter ? null : this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The exact string shown on the tapped row becomes the brand queried by
                // loadSeries.
                listener.onBrandSelected((String) v.getTag());
            }
        }
    }

    /**
     * Forwards a chosen brand to the activity's loadSeries.
     */
    static class BrandSelectListener {
        private final CarTypeBrandActivity activity;

        BrandSelectListener(CarTypeBrandActivity activity) {
            this.activity = activity;
        }

        void onBrandSelected(String brand) {
            activity.loadSeries(brand);
        }
    }

    /**
     * A letter of the index scrolls the list to that letter's row.
     */
    static class BrandLetterListener implements OnLetterSelectedListener {
        private final CarTypeBrandActivity activity;

        BrandLetterListener(CarTypeBrandActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSelected(int index, char letter) {
            // A negative position means no row exists for the letter, and the list keeps its
            // current scroll position.
            int position = activity.brandStore.getLetterPosition(letter);
            if (position >= 0) {
                activity.brandListView.setSelection(position);
            }
        }

        /**
         * Releasing the index needs no action.
         */
        @Override
        public void onSelectionCleared() {
        }
    }

    /**
     * Receives the series of one brand. It keeps the brand because the response carries only
     * series names.
     */
    static class BrandSeriesCallback extends ObrabexCallbackAdapter<ArrayList<String>> {
        private final CarTypeBrandActivity activity;
        private final String brand;

        BrandSeriesCallback(CarTypeBrandActivity activity, String brand) {
            this.activity = activity;
            this.brand = brand;
        }

        @Override
        public void onSuccess(int httpStatus, ArrayList<String> series) {
            LoadingHelper.dismiss(activity);
            // Opens the series screen with this screen's carInfo, the brand and its series. This
            // screen is not finished, so it stays beneath.
            CarTypeSeriesActivity.start(activity, activity.carInfo, brand, series);
        }

        @Override
        public void onFail(int httpStatus, String errorCode, String errorMsg) {
            LoadingHelper.dismiss(activity);
            // The server's error message is shown, and the user stays on the brand list to tap
            // again.
            ToastUtils.showText(activity, errorMsg);
        }
    }
}
