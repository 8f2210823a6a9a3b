/*
 * Lists output volumes for one brand and series, with the series as a header row and a footer row
 * for users who don't know their car's parameters. start passes the car info, brand, series and
 * volume list; onCreate closes the screen if any of them is missing or the list is empty. A tap on
 * a volume or on the footer calls loadOutputVolume, which queries car models for the brand, series
 * and volume. OutputVolumeCallback then dismisses the loading indicator and hands the models to
 * AnalyticsUtil.showCarTypeChooser, or shows the error as a toast.
 */
package com.obrabex.libs.carins.module.carInsurance.info.cartype;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity.CarType;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity;
import com.obrabex.libs.carins.module.carInsurance.info.AnalyticsUtil;
import com.obrabex.libs.carins.module.carInsurance.info.ObrabexCallbackAdapter;

import java.util.ArrayList;
import java.util.List;

public class CarTypeOutputVolumeActivity extends BaseActivity {

    public static void start(Activity activity, CarInfoEntity carInsuranceTransferEntity, String brand, String series, ArrayList<String> outputVolumeList){
        Intent intent = new Intent(activity,CarTypeOutputVolumeActivity.class);
        intent.putExtra("intent_key_entity",carInsuranceTransferEntity);
        intent.putExtra("intent_key_brand",brand);
        intent.putExtra("intent_key_series",series);
        intent.putExtra("intent_key_output_volume_list",outputVolumeList);
        activity.startActivity(intent);
    }

    /**
     * Passed unchanged to the car-type chooser.
     */
    CarInfoEntity carInfo;

    /**
     * brand and series are the query keys reused on every tap; the series also labels the header
     * row.
     */
    private String brand;
    private String series;
    /**
     * Package-visible so that OutputVolumeClickListener can map a row to its volume.
     */
    ArrayList<String> outputVolumeList;

    /**
     * Shows the loading indicator and queries the models. The footer row sends an empty string as
     * outputVolume. Both callback branches dismiss the indicator.
     */
    final void loadOutputVolume(final String outputVolume){
        LoadingHelper.show(this);
        SeriesApi.queryCarModels(brand, series, outputVolume, new OutputVolumeCallback(this));

    }

    private boolean readIntentData(){
        carInfo = (CarInfoEntity)getIntent().getSerializableExtra("intent_key_entity");
        brand = getIntent().getStringExtra("intent_key_brand");
        series = getIntent().getStringExtra("intent_key_series");
        outputVolumeList = getIntent().getStringArrayListExtra("intent_key_output_volume_list");

        // Any null extra, or an empty volume list, returns false, and onCreate then finishes the
        // screen.
        if(carInfo == null || null == brand || null == series || null == outputVolumeList || outputVolumeList.size()==0){
            return false;
        }

        return true;
    }

    private void initViews(){
        initTitle();
        initListView();
    }

    private void initTitle(){
        ClaimsTitleFragment fragment = (ClaimsTitleFragment)getFragmentManager().findFragmentById(R.id.car_type_output_volume_layout_title);
        // The title means "select car model", the same as on the series screen.
        fragment.setTitle("选择车型");
    }

    private void initListView(){
        ListView listView = (ListView)findViewById(R.id.car_type_output_volume_listview);
        // The header and footer are added before setAdapter, which ListView requires on releases
        // before KitKat. They shift the positions: the header is position 0, volume i is at i+1,
        // and the footer comes after the last volume.
        listView.addHeaderView(createHeaderView());
        listView.addFooterView(createFooterView());
        CarTypeListAdapter adapter = new CarTypeListAdapter(this, outputVolumeList);
        listView.setAdapter(adapter);
        // The listener gets the ListView so it can read the header count when it converts
        // positions.
        listView.setOnItemClickListener(new OutputVolumeClickListener(this,listView));
    }

    private View createHeaderView(){
        TextView rtn = new TextView(this);
        // The header is 37dp high with a 15dp left inset and grey 16sp text.
        rtn.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this,37)));
        rtn.setGravity(Gravity.CENTER_VERTICAL);
        rtn.setPadding(DensityUtil.dip2px(this,15), 0, 0, 0);
        rtn.setTextColor(getResources().getColor(R.color.text_8e));
        rtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        rtn.setText(series);

        return rtn;
    }

    private View createFooterView(){
        TextView rtn = new TextView(this);
        // The footer is 40dp high on a white background with a 21dp inset, so it reads as a
        // tappable row rather than a label.
        rtn.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this,40)));
        rtn.setGravity(Gravity.CENTER_VERTICAL);
        rtn.setPadding(DensityUtil.dip2px(this,21), 0, 0, 0);
        rtn.setBackgroundColor(Color.WHITE);
        rtn.setTextColor(getResources().getColor(R.color.text_33));
        rtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        rtn.setText("我忘记了自己车辆的参数 >>");

        return rtn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_car_type_output_volume);

        // Bad extras close the screen before any view is built.
        if(!readIntentData()){
            finish();
            return;
        }

        initViews();
    }

    /**
     * A volume row loads its models; the footer ("forgot my car's parameters") loads all the
     * series' models; the header (the series) does nothing.
     */
    static class OutputVolumeClickListener implements AdapterView.OnItemClickListener {
        private final CarTypeOutputVolumeActivity activity;
        private final ListView listView;

        OutputVolumeClickListener(CarTypeOutputVolumeActivity activity, ListView listView) {
            this.activity = activity;
            this.listView = listView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // For example, with one header and three volumes: position 0 gives index -1 and is
            // ignored, positions 1 to 3 give indices 0 to 2, and position 4 gives index 3, equal
            // to the size, which is the footer.
            int index = position - listView.getHeaderViewsCount();
            if (index >= 0 && index < activity.outputVolumeList.size()) {
                activity.loadOutputVolume(activity.outputVolumeList.get(index));
            } else if (index == activity.outputVolumeList.size()) {
                // The empty volume string is all that tells the footer's request apart from a
                // volume's request.
                activity.loadOutputVolume("");
            }
        }
    }

    /**
     * Receives the car models for the chosen brand, series and volume.
     */
    static class OutputVolumeCallback extends ObrabexCallbackAdapter<List<CarType>> {
        private final CarTypeOutputVolumeActivity activity;

        OutputVolumeCallback(CarTypeOutputVolumeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int httpStatus, List<CarType> carTypes) {
            LoadingHelper.dismiss(activity);
            // The models go to the chooser together with carInfo. This screen does not finish, so
            // it stays beneath whatever the chooser shows.
            AnalyticsUtil.showCarTypeChooser(activity, activity.carInfo, carTypes, false);
        }

        @Override
        public void onFail(int httpStatus, String errorCode, String errorMsg) {
            LoadingHelper.dismiss(activity);
            ToastUtils.showText(activity, errorMsg);
        }
    }
}
