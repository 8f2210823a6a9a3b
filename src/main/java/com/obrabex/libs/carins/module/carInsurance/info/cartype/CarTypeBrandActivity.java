package com.obrabex.libs.carins.module.carInsurance.info.cartype;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.common.LoadingHelper;
import com.obrabex.libs.carins.common.title.ClaimsTitleFragment;
import com.obrabex.libs.carins.common.utils.DisplayUtils;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity;
import com.obrabex.libs.carins.service.location.SelectedView;
import com.obrabex.libs.carins.service.location.ViewParams;

import java.util.ArrayList;

/**
 * Screen listing car brands. Picking one loads that brand's series, which leads on to output
 * volumes and then car models.
 */
public class CarTypeBrandActivity extends BaseActivity {

    /**
     * Opened for a result with request code 100, so the caller's onActivityResult must check that
     * code.
     */
    public static void start(Activity activity, CarInfoEntity carInsuranceTransferEntity , ArrayList<String> brandList){
        Intent intent = new Intent(activity,CarTypeBrandActivity.class);
        intent.putExtra("intent_key_entity",carInsuranceTransferEntity);
        intent.putExtra("intent_key_brand_list",brandList);
        activity.startActivityForResult(intent,100);
    }

    CarInfoEntity carInfo;

    BrandStore brandStore;
    ListView brandListView;

    /**
     * The loading overlay goes up before the request. The callback keeps the brand so the series
     * result can be tied to it.
     */
    final void loadSeries(final String brand){
        LoadingHelper.show(this);
        SeriesApi.querySeries(brand, new BrandSeriesCallback(this, brand));
    }

    /**
     * Returns false, which closes the screen, when the entity is missing or the brand list is null
     * or empty. The store is filled before that check.
     */
    private boolean readIntentData(){
        carInfo = (CarInfoEntity)getIntent().getSerializableExtra("intent_key_entity");

        ArrayList<String> brandList = getIntent().getStringArrayListExtra("intent_key_brand_list");

        brandStore = new BrandStore();
        brandStore.setBrands(brandList);

        if(carInfo == null || null == brandList|| brandList.size() == 0){
            return false;
        }

        return true;
    }

    private void initViews(){
        initTitle();
        initListView();
        initSelectedView();
    }

    private void initTitle(){
        ClaimsTitleFragment fragment = (ClaimsTitleFragment)getFragmentManager().findFragmentById(R.id.car_type_brand_layout_title);
        fragment.setTitle("选择品牌");
    }

    private void initListView(){
        brandListView = (ListView)findViewById(R.id.car_type_brand_listview);
        BrandAdapter adapter = new BrandAdapter(this, brandStore.getBrandList());
        brandListView.setAdapter(adapter);
        BrandSelectListener listener = new BrandSelectListener(this);
        adapter.setOnBrandSelectListener(listener);
    }

    private void initSelectedView(){
        SelectedView selectedView = (SelectedView)findViewById(R.id.car_type_brand_selected_view);

        // The side index shows these letters in this order.
        selectedView.setSelecteMent("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        ViewParams params = selectedView.getViewParams();
        params.textSize = (int) SelectedView.spToPx(this, 14);
        // 6 dp converted to pixels: at density 3.0 this is 18 px.
        params.spacing = (int) (DisplayUtils.getDensity(this) * 6);
        selectedView.setViewParams(params);

        BrandLetterListener listener = new BrandLetterListener(this);
        selectedView.setOnSelectedListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_car_type_brand);

        if(!readIntentData()){
            finish();
            return;
        }

        initViews();
    }
}
