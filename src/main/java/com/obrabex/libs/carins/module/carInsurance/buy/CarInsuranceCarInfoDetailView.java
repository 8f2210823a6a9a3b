/*
 * Vertical layout that inflates a fixed car-info layout into itself and shows one
 * InsuranceCarInfoEntity in its text views. Each constructor runs initViews, which finds the seven
 * text views once. bindCarInfo then only sets text, so calling it again with another car replaces
 * every field.
 */
package com.obrabex.libs.carins.module.carInsurance.buy;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.utils.DensityUtil;
import com.obrabex.libs.carins.common.utils.DateUtils;
import com.obrabex.libs.carins.common.utils.PriceUtils;

public class CarInsuranceCarInfoDetailView extends LinearLayout {
    
    private TextView modelNameText;
    private TextView priceText;
    private TextView vinText;
    private TextView plateNoText;
    private TextView engineNoText;
    private TextView regDateText;
    private TextView cityText;
    
    public CarInsuranceCarInfoDetailView(Context context) {
        super(context);
        initViews(context);
    }
    public CarInsuranceCarInfoDetailView(Context context,AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    public CarInsuranceCarInfoDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }
    
    /**
     * Inflating with attachToRoot true makes the layout's views children of this view. The padding
     * is 11dp on the left, right and bottom, and 17dp on top.
     */
    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_car_insurance_car_info_detail, this, true);
        
        modelNameText = (TextView) rootView.findViewById(R.id.car_info_model_name_txt);
        priceText = (TextView) rootView.findViewById(R.id.car_info_price_txt);
        vinText = (TextView) rootView.findViewById(R.id.car_info_vin_no_txt);
        plateNoText = (TextView) rootView.findViewById(R.id.car_info_plate_no_txt);
        engineNoText = (TextView) rootView.findViewById(R.id.car_info_engine_no_txt);
        regDateText = (TextView) rootView.findViewById(R.id.car_info_reg_date_txt);
        cityText = (TextView) rootView.findViewById(R.id.car_info_city_txt);
        
        int hPadding = DensityUtil.dip2px(context, 11f);
        setPadding(hPadding, DensityUtil.dip2px(context, 17f), hPadding, hPadding);
    }
    
    /**
     * carInfo and its CarType must be non-null: getCarType().getPrice() throws a
     * NullPointerException otherwise. Other string fields may be null and simply show empty text.
     */
    public void bindCarInfo(InsuranceCarInfoEntity carInfo) {
        modelNameText.setText(carInfo.getModelName());
        priceText.setText(PriceUtils.format(carInfo.getCarType().getPrice()));
        vinText.setText(carInfo.getVin());
        // The plate text is chosen by whether the plate string is empty, not by hasPlantNo. A null
        // or empty plate shows a fixed placeholder text instead.
        if (!TextUtils.isEmpty(carInfo.getPlantNo())) {
            plateNoText.setText(carInfo.getPlantNo());
        } else {
            plateNoText.setText("新车未上牌");
        }
        engineNoText.setText(carInfo.getEnginNum());
        // A null register date sets empty text explicitly, so a date from an earlier bind does not
        // linger.
        if (null != carInfo.getRegisterDate()) {
            regDateText.setText(DateUtils.formatDate(carInfo.getRegisterDate()));
        } else {
            regDateText.setText("");
        }
        cityText.setText(carInfo.getAddress());
    }

}
