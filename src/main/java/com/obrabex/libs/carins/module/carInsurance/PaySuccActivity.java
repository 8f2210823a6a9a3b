/*
 * Shows a paid car-insurance order after payment. onCreate reads the order_id extra and finishes
 * without a layout if it is missing; otherwise it builds a list with the insurer logo as header
 * and a download button as footer, then requests the order's detail. OrderDetailCallback refills
 * orderList and notifies the adapter on success, or toasts an error and finishes on any failure.
 * PaySuccClickListener routes the two buttons. The header image and adapter are created before the
 * request is sent, since the callback writes into both.
 */
package com.obrabex.libs.carins.module.carInsurance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.common.utils.DisplayUtils;
import com.obrabex.libs.carins.common.utils.ToastUtils;
import com.obrabex.libs.carins.module.carInsurance.buy.InsurancePriceEntity;
import com.obrabex.libs.carins.module.carInsurance.buy.order.CarInsuranceOrderInfo;
import com.obrabex.libs.carins.service.download.AppDownloader;
import com.obrabex.libs.carins.service.http.request.ApiRequest;
import com.obrabex.libs.carins.service.image.ImageLoader;
import com.obrabex.libs.carins.service.image.ImageUrlBuilder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PaySuccActivity extends BaseActivity {

    /**
     * The adapter is built from this list; the callback clears and refills it in place, then calls
     * notifyDataSetChanged.
     */
    List<OrderInsuranceItem> orderList = new ArrayList<OrderInsuranceItem>();
    BaseAdapter adapter;
    /**
     * Created in initList; the callback later loads the insurer logo into it.
     */
    ImageView headerImage;
    /**
     * Assigned as a side effect of hasOrderId, and sent by loadOrderDetail as the orderId
     * parameter.
     */
    private String orderId;
    
    /**
     * A single listener serves both the title bar's back button and the footer button.
     */
    private View.OnClickListener clickListener = new PaySuccClickListener(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so a missing id closes the page without inflating any
        // views.
        if(!hasOrderId()) {
        	finish();
        	return;
        }
        setContentView(R.layout.activity_pay_succ);
        initViews();
        loadOrderDetail();
    }
    
    private boolean hasOrderId() {
    	// This assignment is the only place orderId is set.
    	orderId = getIntent().getStringExtra("order_id");
        return !TextUtils.isEmpty(orderId);
    }
    
    private void initViews() {
    	initTitleBar();
    	initList();
    }
    
    private void initTitleBar() {
    	TextView titleTxt = (TextView)findViewById(R.id.title_bar_txt_title);
		titleTxt.setText(R.string.pay_succ);

		findViewById(R.id.title_bar_txt_back).setOnClickListener(clickListener);
    }
    
    private void initList() {
    	ListView orderListView = (ListView) findViewById(R.id.pay_succ_list_insurance);
        
        adapter = new OrderInsuranceAdapter(this, orderList);
        
        headerImage = new ImageView(PaySuccActivity.this);
        View footerView = getLayoutInflater().inflate(R.layout.layout_foot_order_list, null);
        footerView.findViewById(R.id.order_list_submit).setOnClickListener(clickListener);
        // Header and footer are added before setAdapter, which ListView on older Android versions
        // requires.
        orderListView.addHeaderView(headerImage);
        orderListView.addFooterView(footerView);
        orderListView.setAdapter(adapter);
        
        // At a density of 1.5 the header is 142 px high with 22 px padding.
        float density = DisplayUtils.getDensity(PaySuccActivity.this);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (density * 95));
        headerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        headerImage.setLayoutParams(layoutParams);
        int padding = (int) (density * 15);
        headerImage.setPadding(padding, padding, padding, padding);
    }
        
    /**
     * Reached only through the footer button, via PaySuccClickListener.
     */
    final void downloadApp() {
        
        AppDownloader.download(this, "https://d.app-download.example/download.php?channel=1004023",
                "\u793a\u4f8b\u5e94\u7528", "");
    }
    
    /**
     * Shared by a response that fails to parse and by a failed request.
     */
    final void showErrorAndExit() {
		
    	ToastUtils.show(this, R.string.error_tips);
		finish();
	}
        
    private void loadOrderDetail() {
    	
    	 String url = "/mobile/v1/my/get_order_detail.sgi";
         ApiRequest apiRequest = ApiRequest.create(url, new OrderDetailCallback(this));            
         // The response arrives in OrderDetailCallback, which holds this activity.
         apiRequest.addParam("orderId", orderId).send();
    }

    /** The title's back closes the page; the footer's button downloads the app. */
    static class PaySuccClickListener implements View.OnClickListener {
        private final PaySuccActivity activity;

        PaySuccClickListener(PaySuccActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.order_list_submit) {
                activity.downloadApp();
            } else {
                activity.finish();
            }
        }
    }

    /**
     * The paid order's lines (compulsory insurance, vehicle tax, each business item) and its
     * insurer's logo as the header; an order that cannot be had closes the page.
     */
    static class OrderDetailCallback implements ApiRequest.Callback {
        private final PaySuccActivity activity;

        OrderDetailCallback(PaySuccActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(JSONObject data) {
            CarInsuranceOrderInfo order;
            // If parsing throws, the page toasts and closes with the rows left unchanged.
            try {
                order = CarInsuranceOrderInfo.parse(data);
            } catch (Exception e) {
                activity.showErrorAndExit();
                return;
            }
            InsurancePriceEntity price = order.getPriceEntity();
            // Clearing first means a repeated response replaces the rows instead of appending to
            // them.
            activity.orderList.clear();
            // For example, compulsory insurance selected plus two business items gives four rows,
            // while neither gives no rows but still loads the header logo.
            if (price.isForceSelected()) {
                activity.orderList.add(new OrderInsuranceItem("交强险", price.getForcePrice(), null));
                activity.orderList.add(new OrderInsuranceItem("车船税", price.getTaxPrice(), null));
            }
            if (price.getPriceItemList() != null) {
                for (InsurancePriceEntity.BusinessItemPriceEntity item : price.getPriceItemList()) {
                    activity.orderList.add(new OrderInsuranceItem(item.getName(), item.getPrice(), item.getParamString()));
                }
            }
            ImageLoader.display(ImageUrlBuilder.build(order.getOrderCompanyIcon()), activity.headerImage, "type_rect");
            activity.adapter.notifyDataSetChanged();
        }

        @Override
        public void onFail(int code, String msg) {
            activity.showErrorAndExit();
        }
    }
}
