/*
 * Vertical layout that shows a price quote in two sections. The force section holds a start date,
 * a premium and a tax amount. The business section holds a start date, a total, an optional
 * company name and a table with one row per business item. bind runs both section binders, and
 * each hides its section when there is nothing to show. Table rows are built in code from
 * helper-made text views that use the context stored by initViews, so initViews must run before
 * any create method.
 */
package com.obrabex.libs.carins.module.carInsurance.buy;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.utils.DensityUtil;
import com.obrabex.libs.carins.common.utils.DateUtils;
import com.obrabex.libs.carins.common.utils.PriceUtils;
import com.obrabex.libs.carins.module.carInsurance.company.CarCompanySelectEntity;

public class CarInsuranceDetailView extends LinearLayout {
    
    /**
     * Set by initViews. It is the context every create helper and addBusinessItemRow use to build
     * views.
     */
    private Context             context;
    /**
     * Container of the whole force section. It is hidden when the force part is not selected.
     */
    private View                forceLayout;
    private TextView            forceStartDateText;
    private TextView            forcePriceText;
    private TextView            vehiclePriceText;
    
    private RelativeLayout      businessLayout;
    private TextView            businessStartDateText;
    private TextView            businessPriceText;
    /**
     * Row holding the company name. It is shown only when a company with a non-empty full name is
     * bound.
     */
    private View                businessCompanyLayout;
    private TextView            businessCompanyNameText;
    /**
     * Table of business item rows. It is emptied and refilled on each bind that has items.
     */
    private TableLayout         businessContentLayout;

    public CarInsuranceDetailView(Context context) {
        super(context);
        initViews(context);
    }
    public CarInsuranceDetailView(Context context,AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    public CarInsuranceDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }
    
    /**
     * Builds the first table column: grey 12sp text with an 8dp right margin.
     */
    private TextView createLabelView() {
        TextView textView = new TextView(context);
        TableRow.LayoutParams tableParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tableParams.rightMargin = DensityUtil.dip2px(context, 8f);
        textView.setLayoutParams(tableParams);
        textView.setTextColor(context.getResources().getColor(R.color.text_8e));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        return textView;
    }
    
    /**
     * Stores the context and inflates the layout into this view with attachToRoot true. It then
     * looks up every section view once.
     */
    private void initViews(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_insurance_and_car_info, this, true);
        
        forceLayout = rootView.findViewById(R.id.insurance_force_layout);
        forceStartDateText = (TextView) rootView.findViewById(R.id.insurance_force_start_date_txt);
        forcePriceText = (TextView) rootView.findViewById(R.id.insurance_force_price_txt);
        vehiclePriceText = (TextView) rootView.findViewById(R.id.insurance_vehicle_price_txt);
        
        businessLayout = (RelativeLayout) rootView.findViewById(R.id.insurance_business_layout);
        businessStartDateText = (TextView) rootView.findViewById(R.id.insurance_business_start_date_txt);
        businessPriceText = (TextView) rootView.findViewById(R.id.insurance_business_price_txt);
        businessCompanyLayout = rootView.findViewById(R.id.insurance_business_company_layout);
        businessCompanyNameText = (TextView) rootView.findViewById(R.id.insurance_business_company_name_txt);
        businessContentLayout = (TableLayout) rootView.findViewById(R.id.insurance_business_content_layout);
    }
    
    /**
     * Builds the tag cell shown in the second column: white 10sp text on a light blue background
     * with 0.5dp padding.
     */
    private TextView createNondeductibleTag() {
        TextView textView = new TextView(context);
        TableRow.LayoutParams tableParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tableParams.rightMargin = DensityUtil.dip2px(context, 8f);
        textView.setLayoutParams(tableParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        textView.setTextColor(Color.WHITE);
        textView.setText("不计免赔");
        textView.setBackgroundColor(Color.parseColor("#56d4ff"));
        int padding = DensityUtil.dip2px(context, 0.5f);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }
    
    /**
     * Builds the third column, whose text is centred both ways. addBusinessItemRow makes this
     * column stretchable.
     */
    private TextView createParamView() {
        TextView textView = new TextView(context);
        TableRow.LayoutParams tableParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tableParams.rightMargin = DensityUtil.dip2px(context, 8f);
        textView.setLayoutParams(tableParams);
        textView.setTextColor(context.getResources().getColor(R.color.text_8e));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
        return textView;
    }
    
    /**
     * Builds the last column: right-aligned, darker 12sp text and no right margin, so prices end
     * flush with the table edge.
     */
    private TextView createPriceView() {
        TextView textView = new TextView(context);
        TableRow.LayoutParams tableParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(tableParams);
        textView.setTextColor(context.getResources().getColor(R.color.text_33));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setGravity(Gravity.RIGHT);
        return textView;
    }
    
    /**
     * When the force part is not selected, only the container is hidden, and its texts keep
     * whatever an earlier bind set. The tax amount sits inside this section, so it appears only
     * when force is selected. Prices get a currency suffix, so a force price of 950 shows as the
     * PriceUtils format of 950 followed by that character.
     */
    private void bindForceInsurance(InsurancePriceEntity priceEntity) {
        if (!priceEntity.isForceSelected()) {
            forceLayout.setVisibility(View.GONE);
        } else {
            forceLayout.setVisibility(View.VISIBLE);
            forceStartDateText.setText("保险起期(" + DateUtils.formatDate(priceEntity.getForceStartDate()) + ")");
            forcePriceText.setText(PriceUtils.format(priceEntity.getForcePrice()) + "元");
            vehiclePriceText.setText(PriceUtils.format(priceEntity.getTaxPrice()) + "元");
        }
    }
    
    /**
     * A null or empty item list hides the whole business section, including the total and the
     * company name. A non-empty list shows the section, the formatted start date and the total.
     */
    private void bindBusinessInsurance(InsurancePriceEntity priceEntity, CarCompanySelectEntity company) {
        if (null == priceEntity.getPriceItemList() || priceEntity.getPriceItemList().size()<=0) {
            businessLayout.setVisibility(View.GONE);
        } else {
            businessLayout.setVisibility(View.VISIBLE);
            businessStartDateText.setText("保险起期(" + DateUtils.formatDate(priceEntity.getBusinessStartDate()) + ")");
            businessPriceText.setText(PriceUtils.format(priceEntity.getBusinessTotalPrice()) + "元");
            if (null != company && !TextUtils.isEmpty(company.getCompanyFullName())) {
                businessCompanyLayout.setVisibility(View.VISIBLE);
                businessCompanyNameText.setText(company.getCompanyFullName());
            } else {
                businessCompanyLayout.setVisibility(View.GONE);
            }
            // Each call replaces the rows a bind before it added.
            businessContentLayout.removeAllViews();
            for (InsurancePriceEntity.BusinessItemPriceEntity itemPrice : priceEntity.getPriceItemList()) {
                addBusinessItemRow(businessContentLayout, itemPrice);
            }
        }
    }
    /**
     * priceEntity must be non-null, since both binders call it without a check. company may be
     * null, which only hides the company row.
     */
    public void bind(InsurancePriceEntity priceEntity, CarCompanySelectEntity company) {
        bindForceInsurance(priceEntity);
        bindBusinessInsurance(priceEntity, company);
    }
    
    /**
     * Adds one row with four cells: label, tag, param and price, as column indexes 0 to 3. For an
     * item that is not nondeductible, the tag is INVISIBLE rather than GONE. It therefore still
     * takes its width, and the param and price cells stay aligned with rows that show the tag.
     */
    private void addBusinessItemRow(TableLayout container, InsurancePriceEntity.BusinessItemPriceEntity itemPrice) {
        TableRow row = new TableRow(context);
        row.setOrientation(TableRow.HORIZONTAL);
        
        TextView labelText = createLabelView();
        labelText.setText(itemPrice.getName());
        row.addView(labelText);
        
        TextView nondeductibleTagText = createNondeductibleTag();
        nondeductibleTagText.setVisibility(itemPrice.isNondeductible() ? View.VISIBLE : View.INVISIBLE);
        row.addView(nondeductibleTagText);
        
        TextView priceText = createPriceView();
        priceText.setText(PriceUtils.format(itemPrice.getPrice())+"元");
        
        TextView paramText = createParamView();
        paramText.setText(itemPrice.getParamString());
        // Index 2 places the param cell after the label and tag. The price cell has not been added
        // yet, so it ends up in column 3.
        row.addView(paramText, 2);
        // the price column stays last, after the stretchable param column
        row.addView(priceText);
        TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams();
        // Every row, the first included, gets a 13dp top margin.
        tableParams.topMargin = DensityUtil.dip2px(context, 13f);
        container.addView(row, tableParams);
        // Re-marking column 2 on each row has the same effect as doing it once. The param column
        // takes the spare width, which keeps the price column at the right edge.
        container.setColumnStretchable(2, true);
    }

}
