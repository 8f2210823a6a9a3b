/*
 * Shows the cars that CarInfoStore keeps in a list and returns the tapped one to the screen that
 * opened this one for a result. onCreate loads the list before it builds any views, because both
 * the empty-state tips and the adapter read carInfoList. The adapter and the item click listener
 * use the same list, so a row position maps straight to the entity that is handed back. A null or
 * empty list gives a list with no rows and makes the empty-history tips visible.
 */
package com.obrabex.libs.carins.module.carInsurance.info.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.common.view.PageTipsView;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity;
import com.obrabex.libs.carins.module.carInsurance.CarInfoStore;
import com.obrabex.libs.carins.module.carInsurance.info.AnalyticsUtil;
import com.obrabex.libs.carins.service.logging.CarInsuranceLogger;

import java.util.List;

public class CarInfoSelectActivity  extends BaseActivity{
    
    /**
     * Set once in onCreate from CarInfoStore and possibly null, a case that the tips check and
     * getCount both handle. The click listener indexes it directly by row position, so it must
     * stay the exact list the adapter shows.
     */
    List<CarInfoEntity> carInfoList;
    
    /**
     * requstCode comes back unchanged in the caller's onActivityResult, which is how the caller
     * tells this screen's result apart from others.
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
        // The tips content is always set, but the view is made visible only below, when there is
        // nothing to list.
        pageTipsView.setTips(R.drawable.ic_mine_car_npc_empty, "还没有车辆历史记录哦~", "");
        
        // Treats a null result from the store and an empty list alike; with one or more cars the
        // tips keep whatever visibility the layout gives them.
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
        // The adapter gets the same list reference as carInfoList, so adapter positions and list
        // indexes agree.
        listView.setAdapter(new CarInfoAdapter(this, carInfoList));
        listView.setOnItemClickListener(new CarInfoItemClickListener(this));
    }
    

    static class BackClickListener implements View.OnClickListener {
        private final CarInfoSelectActivity activity;

        BackClickListener(CarInfoSelectActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Finishes without setting a result, so a caller waiting through startForResult gets a
            // cancelled result.
            activity.finish();
        }
    }

    /**
     * One row per kept car: plate (or "新车未上牌"), city and phone. A null list shows no rows.
     */
    static class CarInfoAdapter extends BaseAdapter {
        private final CarInfoSelectActivity activity;
        private final List<CarInfoEntity> list;

        CarInfoAdapter(CarInfoSelectActivity activity, List<CarInfoEntity> list) {
            this.activity = activity;
            this.list = list;
        }

        @Override
        public int getCount() {
            // Returning 0 for a null list means the ListView never asks getView or getItem for a
            // row, so those methods need no null check.
            return list == null ? 0 : list.size();
        }

        @Override
        public CarInfoEntity getItem(int position) {
            // Only called for positions below getCount, so the index is always in range.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when the ListView passes one in; all three text fields are
            // set again below, so no values from an earlier car remain.
            if (convertView == null) {
                // Passing the parent with attachToRoot false gives the row the list's layout
                // params but leaves adding it to the ListView.
                convertView = activity.getLayoutInflater().inflate(R.layout.item_car_info_select, parent, false);
            }
            // The plate text falls back to the fixed label when hasCarDriveNum is false; city and
            // phone are shown as the entity returns them.
            CarInfoEntity entity = list.get(position);
            ((TextView) convertView.findViewById(R.id.car_info_select_item_txt_num))
                    .setText(entity.hasCarDriveNum() ? entity.getCarDriverNum() : "新车未上牌");
            ((TextView) convertView.findViewById(R.id.car_info_select_item_txt_address)).setText(entity.getAddress());
            ((TextView) convertView.findViewById(R.id.car_info_select_item_txt_phone)).setText(entity.getDriverPhone());
            return convertView;
        }
    }

    /**
     * The car picked goes back to the caller as "result_entity".
     */
    static class CarInfoItemClickListener implements AdapterView.OnItemClickListener {
        private final CarInfoSelectActivity activity;

        CarInfoItemClickListener(CarInfoSelectActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes carInfoList directly; because the adapter shows that same list,
            // this is the car in the tapped row.
            AnalyticsUtil.setResultEntity(activity, activity.carInfoList.get(position));
            // The result is set before finish, so it is the one delivered to the caller.
            activity.finish();
        }
    }
}
