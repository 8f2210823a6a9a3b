/*
 * Lists the series of one brand under a header row showing the brand; tapping a series queries its
 * output volumes and opens CarTypeOutputVolumeActivity with them. start carries the car info,
 * brand and series list, and onCreate finishes the screen when any of them is missing or the list
 * is empty. SeriesClickListener maps list positions past the header to series, and loadSeries
 * shows the loading indicator and calls SeriesApi. SeriesCallback then dismisses the indicator and
 * either opens the next screen or shows the error as a toast.
 */
package com.obrabex.libs.carins.module.carInsurance.info.cartype;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.common.LoadingHelper;
import com.obrabex.libs.carins.common.title.ClaimsTitleFragment;
import com.obrabex.libs.carins.common.utils.DensityUtil;
import com.obrabex.libs.carins.common.utils.ToastUtils;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity;
import com.obrabex.libs.carins.module.carInsurance.info.ObrabexCallbackAdapter;

import java.util.ArrayList;
import java.util.List;

public class CarTypeSeriesActivity extends BaseActivity {

    public static void start(Activity activity, CarInfoEntity carInsuranceTransferEntity, String brand, ArrayList<String> seriesList){
        Intent intent = new Intent(activity,CarTypeSeriesActivity.class);
        intent.putExtra("intent_key_entity",carInsuranceTransferEntity);
        intent.putExtra("intent_key_brand",brand);
        intent.putExtra("intent_key_series_list",seriesList);
        activity.startActivity(intent);
    }

    /**
     * These fields are package-visible because SeriesClickListener and SeriesCallback read them.
     * brand is both the query key and the header text.
     */
    CarInfoEntity carInfo;
    String brand;
    List<String> seriesList;

    /**
     * The series is handed to the callback because the response carries only the volumes.
     */
    final void loadSeries(final String series){
        LoadingHelper.show(this);
        SeriesApi.queryOutputVolumes(brand, series, new SeriesCallback(this, series));
    }

    private boolean readIntentData(){
        carInfo = (CarInfoEntity)getIntent().getSerializableExtra("intent_key_entity");
        brand = getIntent().getStringExtra("intent_key_brand");
        seriesList = getIntent().getStringArrayListExtra("intent_key_series_list");

        // Any missing extra, or an empty series list, returns false, and onCreate then closes the
        // screen.
        if(carInfo == null || null == brand || null == seriesList || seriesList.size()==0){
            return false;
        }

        return true;
    }

    private void initViews(){
        initTitle();
        initListView();
    }

    private void initTitle(){
        ClaimsTitleFragment fragment = (ClaimsTitleFragment)getFragmentManager().findFragmentById(R.id.car_type_series_layout_title);
        fragment.setTitle("选择车型");
    }

    private void initListView(){
        ListView listView = (ListView)findViewById(R.id.car_type_series_listview);
        // The header goes in before setAdapter and takes position 0, so series i sits at position
        // i+1.
        listView.addHeaderView(createHeaderView());
        CarTypeListAdapter adapter = new CarTypeListAdapter(this, seriesList);
        listView.setAdapter(adapter);
        // The listener needs the ListView to subtract its header count.
        listView.setOnItemClickListener(new SeriesClickListener(this,listView));
    }

    private View createHeaderView(){
        TextView rtn = new TextView(this);
        rtn.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this,37)));
        rtn.setGravity(Gravity.CENTER_VERTICAL);
        rtn.setPadding(DensityUtil.dip2px(this,15), 0, 0, 0);
        rtn.setTextColor(getResources().getColor(R.color.text_8e));
        rtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        rtn.setText(brand);

        return rtn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_car_type_series);

        if(!readIntentData()){
            finish();
            return;
        }

        initViews();
    }

    static class SeriesClickListener implements AdapterView.OnItemClickListener {
        private final CarTypeSeriesActivity activity;
        private final ListView listView;

        SeriesClickListener(CarTypeSeriesActivity activity, ListView listView) {
            this.activity = activity;
            this.listView = listView;
        }

        /** The header row (the brand) does nothing. */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // With the one header, position 0 gives index -1 and is ignored, and position 1 gives
            // index 0, the first series.
            int index = position - listView.getHeaderViewsCount();
            if (index >= 0 && index < activity.seriesList.size()) {
                activity.loadSeries(activity.seriesList.get(index));
            }
        }
    }

    /**
     * Carries the tapped series, because the volume screen needs it along with the brand.
     */
    static class SeriesCallback extends ObrabexCallbackAdapter<ArrayList<String>> {
        private final CarTypeSeriesActivity activity;
        private final String series;

        SeriesCallback(CarTypeSeriesActivity activity, String series) {
            this.activity = activity;
            this.series = series;
        }

        @Override
        public void onSuccess(int httpStatus, ArrayList<String> volumes) {
            LoadingHelper.dismiss(activity);
            // Opens the volume screen; this screen stays beneath it, so pressing back returns to
            // the series list.
            CarTypeOutputVolumeActivity.start(activity, activity.carInfo, activity.brand, series, volumes);
        }

        @Override
        public void onFail(int httpStatus, String errorCode, String errorMsg) {
            LoadingHelper.dismiss(activity);
            // On failure the error message is shown and the list stays, so the user can tap again.
            ToastUtils.showText(activity, errorMsg);
        }
    }
}
