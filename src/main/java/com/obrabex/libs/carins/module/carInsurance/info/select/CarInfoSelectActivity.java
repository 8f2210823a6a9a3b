package com.obrabex.libs.carins.module.carInsurance.info.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.common.view.PageTipsView;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity;
import com.obrabex.libs.carins.module.carInsurance.CarInfoStore;
import com.obrabex.libs.carins.service.logging.CarInsuranceLogger;

import java.util.List;

/**
 * Lists the saved car records so the user can pick one; it is opened for a result, so the choice
 * goes back to the caller.
 */
public class CarInfoSelectActivity  extends BaseActivity{
    
    List<CarInfoEntity> carInfoList;
    
    /**
     * requstCode is returned unchanged to the caller's onActivityResult.
     */
    public static void startForResult(Activity activity, int requstCode) {
        CarInsuranceLogger.log("CarInsuranceLog", "car insurance info select car");
        activity.startActivityForResult(new Intent(activity, CarInfoSelectActivity.class), requstCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_info_select);
        // Must run before initViews, because initTips and initList both read carInfoList.
        loadCarInfos();
        initViews();
    }
    
    private void loadCarInfos() {
        carInfoList = CarInfoStore.getCarInfoList(this);
    }
    
    private void initViews() {
        initTitleBar();
        initTips();
        initList();
    }

    private void initTips() {
        PageTipsView pageTipsView = (PageTipsView)findViewById(R.id.car_info_select_layout_tips);
        pageTipsView.setTips(R.drawable.ic_mine_car_npc_empty, "还没有车辆历史记录哦~", "");
        
        // The empty-state tips show when the store returns null or an empty list; the adapter is
        // still built from that same value.
        if(null == carInfoList || carInfoList.size() <= 0){
            pageTipsView.showTips();   
        }
    }

    private void initTitleBar() {
        findViewById(R.id.title_bar_txt_back).setOnClickListener(new BackClickListener(this));
        ((TextView)findViewById(R.id.title_bar_txt_title)).setText("历史查询");
    }
    
    private void initList() {
        ListView listView = (ListView)findViewById(R.id.car_info_select_scroll_list);
        listView.setAdapter(new CarInfoAdapter(this, carInfoList));
        listView.setOnItemClickListener(new CarInfoItemClickListener(this));
    }
    
}
