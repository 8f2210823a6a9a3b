/*
 * Shows one row per insurer with its car-insurance quote for a session, and runs the quoting. When
 * the activity is started without the session's insurance info, it first loads that info through
 * InsuranceInfoLoader while the tips view covers the page. initPriceList then builds the rows, and
 * requestPrices asks BuyCacheManager for every insurer's price in one batch; the requesting flag
 * keeps only one batch in flight. Results come back through PriceRequestListener and are applied
 * per company, through priceMap, to the PriceEntity rows that the adapter shares. A network
 * receiver re-requests after a lost connection, and row clicks open the commit screen, retry, or
 * go through the plan-adjust screen, whose result re-quotes. When a batch brings no price at all,
 * the red-packet page or an error footer with tips appears.
 */
package com.obrabex.libs.carins.module.carInsurance.buy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.common.AlertDialogBuilder;
import com.obrabex.libs.carins.common.title.ClaimsTitleFragment;
import com.obrabex.libs.carins.common.popup.CustomServicePopupWindow;
import com.obrabex.libs.carins.common.utils.DensityUtil;
import com.obrabex.libs.carins.common.utils.NetworkUtils;
import com.obrabex.libs.carins.common.utils.ToastUtils;
import com.obrabex.libs.carins.common.view.ColorButton;
import com.obrabex.libs.carins.common.view.PageTipsView;
import com.obrabex.libs.carins.common.view.RetryCallback;
import com.obrabex.libs.carins.module.carInsurance.CarInsuranceActions;
import com.obrabex.libs.carins.module.carInsurance.company.CarCompanySelectEntity;
import com.obrabex.libs.carins.module.carInsurance.info.plan.CarInsurancePlanAdjustActivity;
import com.obrabex.libs.carins.module.carInsurance.info.plan.PlanInsuranceEntity;
import com.obrabex.libs.carins.service.feedback.FeedbackManager;
import com.obrabex.libs.carins.service.manager.ServiceManager;
import com.obrabex.libs.carins.service.delegate.api.QuoteErrorTipsDelegate;
import com.obrabex.libs.carins.service.delegate.api.RedPacketTipsDelegate;
import com.obrabex.libs.carins.service.logging.CarInsuranceLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The nested listeners keep a reference to this activity and read or write its package-private
 * fields (requesting, priceList, retryIndex, sessionId, insuranceInfo) directly.
 */
public class PriceListActivity extends BaseActivity {
	
	private View contentView;
	private ProgressBar progressBar;
	private PageTipsView tipsView;
	/**
	 * With progressBar, this is the strip shown while a batch is in flight; it is separate from
	 * tipsView, which covers the page while the insurance info loads.
	 */
	private View loadingLayout;
	/**
	 * The list footer, built in initViews. It holds the no-quote error block and, when a
	 * RedPacketTipsDelegate service exists, the red-packet link.
	 */
	private View errorFootView;
	private TextView networkFailView;
	/**
	 * Set once the tips have been added to the footer, so that repeated failures don't add them
	 * again.
	 */
	private boolean errorTipsInitialized;
	private PriceListAdapter adapter;
	private ListView listView;	
	/**
	 * Non-null exactly while registered; registering and unregistering both test it, so neither
	 * runs twice.
	 */
	private NetworkChangeReceiver connectivityReceiver;
	
	/**
	 * A required extra: without it, onCreate finishes at once.
	 */
	String sessionId;
	/**
	 * Null until known, either passed in by start or filled in by InsuranceInfoLoadListener.
	 */
	InsuranceInfoEntity insuranceInfo;	
	/** 是否接收到了报价*/
	private boolean priceReceived = false;
	/** 请求红包状态*/
	private boolean needRedPacket = false;
	
	/**
	 * The same list instance is handed to PriceListAdapter, so it is only cleared and refilled,
	 * never replaced, and each change is followed by notifyDataSetChanged.
	 */
	List<PriceEntity> priceList = new ArrayList<PriceEntity>();
	/** 过程中标记*/
	boolean requesting = false;
	/**
	 * Row index set by a click before a retry or before opening the adjust screen;
	 * retryPriceAfterResult reads it.
	 */
	int retryIndex;
	/**
	 * Maps each company id to its row in priceList and is rebuilt by initPriceList; results are
	 * applied through it. With a duplicate id, the later row replaces the earlier one here.
	 */
	private Map<String, PriceEntity> priceMap;

	/**
	 * Passes the insurance info along, so the page can build its rows and quote at once.
	 */
	public static final void start(Activity activity, InsuranceInfoEntity info, String sesionId){
		CarInsuranceLogger.log("CarInsuranceLog", "car insurance buy price");
		Intent i = new Intent(activity, PriceListActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("insurance_info", info);
		i.putExtra("session_id", sesionId);
		activity.startActivity(i);		
	}
	
	/**
	 * Sends only the session id, so initData loads the insurance info first; the caller gets this
	 * activity's result under requestCode.
	 */
	public static final void startForResult(Activity activity, String sesionId, int requestCode){
		CarInsuranceLogger.log("CarInsuranceLog", "car insurance buy price");
		Intent i = new Intent(activity, PriceListActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("session_id", sesionId);
		activity.startActivityForResult(i, requestCode);		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_list);
		
		// Must run before initViews and initData, which rely on sessionId.
		if(false == readIntentExtras()){
			finish();
			return;
		}
		
		initViews();
		
		// Registered before the first request, so a disconnection during that request shows the
		// network strip.
		registerNetworkReceiver();
		
		initData();
		
		// 打开价格列表页统计 
		CarInsuranceActions.onEvent(this, "pv_car_company_price_list", null);
	}
	
	@Override
	protected void onDestroy() {
		// BuyCacheManager is told to cancel and the receiver is dropped, since the pending
		// PriceRequestListener and the receiver both hold this activity.
		BuyCacheManager.getInstance().cancel();
		unregisterNetworkReceiver();
		super.onDestroy();
	}
	
	private boolean readIntentExtras() {
		sessionId = getIntent().getStringExtra("session_id");
		insuranceInfo = (InsuranceInfoEntity) getIntent().getSerializableExtra("insurance_info");
		// Only sessionId decides success; a missing insurance_info extra is loaded later.
		return sessionId != null;
	}
	
	private void registerNetworkReceiver() {
		if(connectivityReceiver == null){
			IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			connectivityReceiver = new NetworkChangeReceiver(this);
			registerReceiver(connectivityReceiver, intentFilter);
		}		
	}
	
	private void unregisterNetworkReceiver(){
		if(connectivityReceiver != null){
			unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
	}
	
	private void initData() {
		// Without the info the rows can't be built yet, so loadInsuranceInfo fetches it and its
		// listener builds the rows and requests prices. With the info, the content keeps the
		// visibility the layout gives it.
		if(insuranceInfo == null){
			loadInsuranceInfo();
			return;
		}else{
			initPriceList(insuranceInfo);
			requestPrices();
		}
	}
	
	/**
	 * Puts the tips view into its loading state and hides the content while the insurance info
	 * loads.
	 */
	private void hideContentAndTips(){
		tipsView.showLoading();
		contentView.setVisibility(View.GONE);
	}
	
	final void showContent(){
		tipsView.hide();
		contentView.setVisibility(View.VISIBLE);
	}
	
	final void showErrorTips(){
		tipsView.showError();
		contentView.setVisibility(View.GONE);
	}
	
	/**
	 * Also the retry path from the tips view, and from openCommit when the plan has changed; on
	 * success, InsuranceInfoLoadListener rebuilds the rows.
	 */
	final void loadInsuranceInfo(){
		hideContentAndTips();
		InsuranceInfoLoader.load(sessionId, new InsuranceInfoLoadListener(this));	
	}
	
	private void bindTipsView(){
		tipsView = (PageTipsView)findViewById(R.id.price_list_layout_tips);
		tipsView.setOnRetryClickListener(new RetryClickListener(this));
	}
	
	private void bindLoadingViews(){
		loadingLayout = findViewById(R.id.price_list_layout_loading);
		progressBar = (ProgressBar)findViewById(R.id.price_list_progress_loading);
	}
	
	private void initViews(){
		bindTipsView();
		contentView = findViewById(R.id.price_list_layout_content);
		
		bindLoadingViews();
		
		ClaimsTitleFragment titleFragment = (ClaimsTitleFragment)getFragmentManager().findFragmentById(R.id.price_list_layout_title);
		titleFragment.setTitle("车险报价");	
		
		networkFailView = (TextView)findViewById(R.id.price_list_txt_network_fail);
		
		listView = (ListView)findViewById(R.id.price_list_list);
		// Added before setAdapter, which older platform versions require for list footers.
		listView.addFooterView(createErrorFootView());
		adapter = new PriceListAdapter(priceList);
		listView.setAdapter(adapter);
		// Clicks on the footer reach this listener too; it ignores positions past the rows.
		listView.setOnItemClickListener(new PriceItemClickListener(this));
	}
	
	private View createErrorFootView() {
		errorFootView = LayoutInflater.from(this).inflate(R.layout.layout_car_insurance_price_error_foot, null);
		
		// The red-packet link is made visible only when a RedPacketTipsDelegate service is
		// registered; otherwise it keeps the layout's visibility.
		RedPacketTipsDelegate provider = ServiceManager.getService(RedPacketTipsDelegate.class);
		
		if(provider != null){
			View tipsLayout = errorFootView.findViewById(R.id.car_insurance_price_red_packet_tips_txt);
			tipsLayout.setOnClickListener(new RedPacketTipsClickListener(this, provider));
			tipsLayout.setVisibility(View.VISIBLE);
		}
		
		return errorFootView;
	}

	/**
	 * Joins the provider's lines with newlines and drops the final one. For example, lines "a" and
	 * "b" give "a\nb\n", and deleting from the last "\n" leaves "a\nb". With no lines the message
	 * stays empty.
	 */
	private void showRedPacketTipsDialog(RedPacketTipsDelegate provider){
		List<String> lines = provider.getContentLines();
		StringBuilder builder = new StringBuilder();
		Iterator<String> iterator = lines.iterator();
		while(iterator.hasNext()){
			builder.append(iterator.next() + "\n");
		}
		// 去掉最后一个换行
		if(builder.length() > 0){
			builder.delete(builder.lastIndexOf("\n"), builder.length());
		}
		// The dialog can't be cancelled, so only the confirm button closes it.
		new AlertDialogBuilder(this)
			.setTitle(provider.getTitle())
			.setCancelable(false)
			.setMessage(builder.toString())
			.setMessageGravity(Gravity.LEFT)
			.setPositiveButton("确定", new TipsDialogConfirmListener(this))
			.create()
			.show();
	}

	private void setNetworkFailVisible(boolean visible){
		networkFailView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	private void showPriceError() {
		if(errorFootView == null){
			createErrorFootView();
		}
		
		// The tips are filled in lazily, the first time an error is shown.
		initErrorFootViews();
		errorFootView.findViewById(R.id.car_insurance_price_error_layout).setVisibility(View.VISIBLE);
	}
	
	private void hidePriceError() {
		if(errorFootView == null){
			createErrorFootView();
		}
		errorFootView.findViewById(R.id.car_insurance_price_error_layout).setVisibility(View.GONE);
	}
	
	private void initErrorFootViews(){
		if(false == errorTipsInitialized){
			errorTipsInitialized = true;
			
			((ColorButton)errorFootView.findViewById(R.id.car_insurance_price_error_cbt_feedback)).setOnClickListener(new FeedbackClickListener(this));
			
			LinearLayout list = (LinearLayout)errorFootView.findViewById(R.id.car_insurance_price_error_layout_tips);
			
			// Circle backgrounds cycle through these three: the fourth tip gets index 3 % 3 = 0,
			// which is the first colour again.
			Integer[] numBgArray = new Integer[]{R.drawable.bg_circle_num_blue, R.drawable.bg_circle_num_pink, R.drawable.bg_circle_num_brown};
			
			QuoteErrorTipsDelegate resDelegate = ServiceManager.getService(QuoteErrorTipsDelegate.class);
			// Tips from the delegate are used when it exists and returns a non-empty array;
			// otherwise the app's resource array is used.
			String[] tipsArray = resDelegate != null ? resDelegate.getTips() : null;
			if(tipsArray == null || tipsArray.length <= 0){
				tipsArray = getResources().getStringArray(R.array.car_insurance_quote_error_tips);
			}
			
			for(int i = 0; i < tipsArray.length; ++i){
				LinearLayout itemLayout = new LinearLayout(this);
				itemLayout.setOrientation(LinearLayout.HORIZONTAL);
				itemLayout.setGravity(Gravity.TOP);
				
				TextView circleNum = new TextView(this);
				circleNum.setBackgroundResource(numBgArray[i % numBgArray.length]);
				circleNum.setTextColor(getResources().getColorStateList(R.color.white));
				circleNum.setGravity(Gravity.CENTER);
				circleNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
				// Numbers are 1-based, so the tip at index 0 shows "1".
				circleNum.setText(String.valueOf(i + 1));
				// Each circle is a 15dp square with a 5dp gap before its text; dip2px converts
				// these sizes to pixels for the screen.
				LinearLayout.LayoutParams circleParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 15f), DensityUtil.dip2px(this, 15f));
				circleParams.setMargins(0, 0, DensityUtil.dip2px(this, 5f) ,0);
				itemLayout.addView(circleNum, circleParams);
				
				TextView tipsText = new TextView(this);
				tipsText.setTextColor(getResources().getColor(R.color.text_8e));
				tipsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
				tipsText.setText(tipsArray[i]);
				itemLayout.addView(tipsText);
				
				LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Each tip sits 5dp below the previous one.
				itemParams.setMargins(0, DensityUtil.dip2px(this, 5f), 0, 0);
				list.addView(itemLayout, itemParams);
			}
		}
	}

	private void initPriceList(InsuranceInfoEntity info){
		List<CarCompanySelectEntity> companies = info.getCompanyList();
		// The list is cleared in place, and the map is built anew, so rows from an earlier info
		// don't linger.
		priceList.clear();
		priceMap = new HashMap<String, PriceEntity>();
		for(int i = 0; i < companies.size(); ++i){
			PriceEntity price = new PriceEntity(companies.get(i));
			priceMap.put(price.getCompanyId(), price);
			priceList.add(price);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Only one batch runs at a time: a call made while requesting is true is dropped, so retries
	 * and network-back requests can't overlap. Every row's company is requested, not only the
	 * retried one. priceReceived is reset so that each batch's outcome is judged on its own.
	 */
	final void requestPrices(){
		if(requesting){
			return;
		}
		requesting = true;
		priceReceived = false;
		List<String> companies = new LinkedList<String>();
		for(PriceEntity price : priceList){
			companies.add(price.getCompanyId());
		}
		
		// requesting is cleared again only by PriceRequestListener's two callbacks.
		BuyCacheManager.getInstance().requestPrices(companies, sessionId, new PriceRequestListener(this));
		showLoadingIndicator();
	}
	
	private void onPriceSuccess(String companyId, PriceSuccessResult result){
		PriceEntity price = priceMap.get(companyId);
		if(price != null){
			priceReceived = true;
			// Unknown company ids are skipped. A quote is reported only while its row is still
			// waiting, so rows settled in an earlier batch aren't reported again when the whole
			// batch is re-requested. Error code 0 marks a success.
			if(price.getStatus() == PriceEntity.STATUS_PRICE_GETTING){
				CarInsuranceActions.reportQuote(this, insuranceInfo.getInsuranceCarInfo().getPlantNo(), insuranceInfo.getInsuranceCarInfo().getDriverPhone(), price.getCompanyId(), 0, result.getPrice(), sessionId);
			}
			price.setPrice(
				result.getQuoteId(), 
				result.getPrice(), 
				result.getOriginalPrice(),
				result.getDiscountInfo(),
				result.getGiftInfo(),
				result.getRemark()
			);
			price.setStatus(PriceEntity.STATUS_PRICE_SUCC);
		}
	}
	
	/**
	 * Follows the same reporting rule as onPriceSuccess, with the error code and a zero price. The
	 * code picks the row's status: -1006 marks the row not insurable and flags the red-packet
	 * page, -1008 asks for a plan adjustment and keeps the platform, -1007 also toasts its
	 * message, and any other code is a plain failure.
	 */
	private void onPriceFailed(String companyId, PriceFailResult result){
		PriceEntity price = priceMap.get(companyId);
		if(price != null){
			int errorCode = result.getErrorCode();
			if(price.getStatus() == PriceEntity.STATUS_PRICE_GETTING){
				CarInsuranceActions.reportQuote(this, insuranceInfo.getInsuranceCarInfo().getPlantNo(), insuranceInfo.getInsuranceCarInfo().getDriverPhone(), price.getCompanyId(), errorCode, 0L, sessionId);
			}
			
			if(errorCode == -1006){	// 公司问题，需要红包
				price.setStatus(PriceEntity.STATUS_PRICE_HAVE_INSURNANCE);
				needRedPacket = true;
				price.setFailTips(result.getMessage());
			}else if(errorCode == -1008){	// 渠道问题，不给红包
				price.setStatus(PriceEntity.STATUS_PRICE_ADJUST);
				price.setFailTips(result.getMessage());
				// The platform is later passed to BuyNavigator.openCommit by
				// PriceItemClickListener.
				price.setPlatform(result.getPlatform());
			}else{
				if(errorCode == -1007){
					ToastUtils.show(this, result.getMessage());
				}
				price.setStatus(PriceEntity.STATUS_PRICE_FAIL);
				price.setFailTips(result.getMessage());
			}
		}
		
		
	}
	
	private void showRedPacket(){
		BuyNavigator.openRedPacket(this);
	}
	
	/**
	 * Every row gets settled: a company missing from the results is marked failed, and anything
	 * that isn't a PriceSuccessResult is handled as a PriceFailResult. Results are looked up per
	 * row but applied by the result's own company id.
	 */
	private void onPricesLoaded(Map<String, PriceResult> priceResults){
		
		for(PriceEntity price : priceList){
			PriceResult base = priceResults.get(price.getCompanyId());
			if(base == null){
				price.setStatus(PriceEntity.STATUS_PRICE_FAIL);
			}else{
				if(base instanceof PriceSuccessResult){
					onPriceSuccess(base.getCompanyId(), (PriceSuccessResult)base);
				}else{
					onPriceFailed(base.getCompanyId(), (PriceFailResult)base);
				}
			}
		}
		
		// The batch is over, so the network receiver is no longer needed; retryPriceAfterResult
		// registers it again.
		unregisterNetworkReceiver();
		refreshAdapter();
		
		hideLoadingIndicator();
		
		setNetworkFailVisible(false);
		
		// Runs only when no row was priced. If any -1006 failure set needRedPacket, the red-packet
		// page opens; otherwise the error footer appears. For example, three insurers failing with
		// -1008, -1007 and a missing result show the error footer.
		if(false == priceReceived){
			if(needRedPacket){
				showRedPacket();
			}else{
				showPriceError();
			}
		}
		
	}
	
	final void showLoadingIndicator(){
		loadingLayout.setVisibility(View.VISIBLE);
		progressBar.setIndeterminate(true);
	}
	
	final void hideLoadingIndicator(){
		loadingLayout.setVisibility(View.GONE);
		progressBar.setIndeterminate(false);
	}
	
	final void refreshAdapter(){
		// Callbacks may arrive after the activity has gone, and the adapter isn't touched then.
		if(isFinishing() || isActivityDestroyed()){
			return;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Used both for a failed row's click and for the adjust screen's OK result. The row at
	 * retryIndex shows as waiting again, the receiver is registered again, and the whole batch is
	 * requested. If a batch is still running, requestPrices drops this call.
	 */
	private void retryPriceAfterResult(){
		hidePriceError();
		priceList.get(retryIndex).setStatus(PriceEntity.STATUS_PRICE_GETTING);
		refreshAdapter();
		registerNetworkReceiver();
		requestPrices();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100 is the request code that PriceItemClickListener passes to
		// CarInsurancePlanAdjustActivity.start; a cancelled adjustment leaves the row as it was.
		if(requestCode == 100 && resultCode == RESULT_OK){
			retryPriceAfterResult();
		}
	}


	/**
	 * The session's quote data arrived: the rows are built and priced.
	 */
	static class InsuranceInfoLoadListener implements InsuranceInfoLoader.Listener {
		private final PriceListActivity activity;

		InsuranceInfoLoadListener(PriceListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onLoaded(InsuranceInfoEntity info) {
			// Stored first, because price reporting and the click handlers read insuranceInfo.
			activity.insuranceInfo = info;
			activity.initPriceList(info);
			activity.requestPrices();
			// Replaces the loading state set by loadInsuranceInfo with the list.
			activity.showContent();
		}

		@Override
		public void onFail(int code, String msg) {
			// The tips view's retry leads back to loadInsuranceInfo through RetryClickListener.
			activity.showErrorTips();
		}
	}

	/**
	 * Ends the request. A network failure leaves the waiting rows waiting: NetworkChangeReceiver
	 * asks again when the network is back.
	 */
	static class PriceRequestListener implements BuyCacheManager.PriceListener {
		private final PriceListActivity activity;

		PriceRequestListener(PriceListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPricesLoaded(Map<String, PriceResult> results) {
			// Cleared first, so the next request, from a click or the receiver, is accepted.
			activity.requesting = false;
			activity.onPricesLoaded(results);
		}

		@Override
		public void onNetworkFailed() {
			// No row status changes here, so waiting rows stay waiting, which is what the receiver
			// checks when the connection returns. The receiver is still registered, because only
			// onPricesLoaded unregisters it.
			activity.requesting = false;
			activity.hideLoadingIndicator();
			activity.setNetworkFailVisible(true);
		}
	}

	/**
	 * While the prices are awaited: the network strip follows the connection, and rows still
	 * waiting after a network failure are asked again once it is back.
	 */
	static class NetworkChangeReceiver extends BroadcastReceiver {
		private final PriceListActivity activity;

		NetworkChangeReceiver(PriceListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The strip is updated on every connectivity broadcast, including ones that report a
			// connection.
			boolean connected = NetworkUtils.isNetworkConnected(context);
			activity.setNetworkFailVisible(!connected);
			// Nothing is requested while offline or while a batch runs, and a single waiting row
			// is enough to re-request the whole batch.
			if (!connected || activity.requesting) {
				return;
			}
			for (PriceEntity price : activity.priceList) {
				if (price.getStatus() == PriceEntity.STATUS_PRICE_GETTING) {
					activity.requestPrices();
					return;
				}
			}
		}
	}

	/**
	 * A priced row goes to the commit screen, a failed one is asked again, one that asks for
	 * another plan opens the adjust screen (its result re-quotes it), a refused one tells why.
	 */
	static class PriceItemClickListener implements AdapterView.OnItemClickListener {
		private final PriceListActivity activity;

		PriceItemClickListener(PriceListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The footer comes after the rows.
			if (position >= activity.priceList.size()) {
				return;
			}
			PriceEntity price = activity.priceList.get(position);
			switch (price.getStatus()) {
			case PriceEntity.STATUS_PRICE_SUCC:
				openCommit(price);
				break;
			case PriceEntity.STATUS_PRICE_FAIL:
				activity.retryIndex = position;
				activity.retryPriceAfterResult();
				break;
			case PriceEntity.STATUS_PRICE_ADJUST:
				// The plan list comes from BuyCacheManager for this session; when it is null, only
				// a toast is shown and nothing opens.
				ArrayList<PlanInsuranceEntity> planList = BuyCacheManager.getInstance().getPlanList(activity.sessionId);
				if (planList == null) {
					ToastUtils.show(activity, "请返回重新选择投保方案");
					return;
				}
				activity.retryIndex = position;
				// retryIndex is set before the adjust screen starts, so that onActivityResult
				// re-quotes this row.
				CarInsurancePlanAdjustActivity.start(activity, activity.insuranceInfo, planList, activity.sessionId, price, 100);
				break;
			case PriceEntity.STATUS_PRICE_HAVE_INSURNANCE:
				// Not-insurable rows only toast the reason that onPriceFailed stored.
				ToastUtils.show(activity, price.getFailTips());
				break;
			// Any other status, such as waiting, ignores clicks.
			default:
				break;
			}
		}

		/**
		 * The quote must be the one of the insurer's plan held here; a plan adjusted since is
		 * loaded again first.
		 */
		private void openCommit(PriceEntity price) {
			InsurancePriceEntity priceInfo;
			try {
				// parse combines the plan held for this insurer with the row's packet data.
				priceInfo = InsurancePriceEntity.parse(activity.insuranceInfo.getPlanInfo(price.getCompanyId()), price.getPacketData());
			} catch (InsurancePriceEntity.PriceErrorException e) {
				ToastUtils.show(activity, "投保方案已变更，请重新选择");
				activity.loadInsuranceInfo();
				return;
			} catch (Exception e) {
				ToastUtils.show(activity, "报价数据有误，请重新报价");
				return;
			}
			BuyNavigator.openCommit(activity, activity.insuranceInfo.getInsuranceCarInfo(), price, activity.sessionId,
					priceInfo, price.getPlatform());
		}
	}

	/**
	 * One row per insurer: its name, and its price with discount and gifts, or where its quote
	 * stands.
	 */
	static class PriceListAdapter extends BaseAdapter {
		private final List<PriceEntity> priceList;

		PriceListAdapter(List<PriceEntity> priceList) {
			this.priceList = priceList;
		}

		@Override
		public int getCount() {
			return priceList.size();
		}

		@Override
		public Object getItem(int position) {
			return priceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when one is given; each field is set on every call, so
			// nothing from an earlier row stays.
			View view = convertView != null ? convertView
					: LayoutInflater.from(parent.getContext()).inflate(R.layout.item_price_list, parent, false);
			PriceEntity price = priceList.get(position);
			TextView priceText = (TextView) view.findViewById(R.id.price_item_txt_price);
			TextView tipsText = (TextView) view.findViewById(R.id.price_item_txt_tips);
			TextView giftText = (TextView) view.findViewById(R.id.price_item_txt_gift);
			((TextView) view.findViewById(R.id.price_item_txt_name)).setText(price.getCompanyName());
			// A null fail message becomes empty, so a failed row still shows its retry hint.
			String failTips = price.getFailTips() == null ? "" : price.getFailTips();
			String gifts = "";
			// The default colour, kept for not-insurable and waiting rows; other statuses replace
			// it.
			int color = 0xFF8E8E8E;
			switch (price.getStatus()) {
			case PriceEntity.STATUS_PRICE_SUCC:
				priceText.setText("¥" + price.getPrice());
				// The discount line appears only for a positive reward; for example, a reward of
				// 50 gives "已优惠¥50".
				tipsText.setText(price.getReward() > 0 ? "已优惠¥" + price.getReward() : "");
				List<String> services = price.getCompany().getCompanyDetailDescList();
				// Gifts show only for a recommended insurer with a non-empty service list, joined
				// by "、": services A and B give "赠：A、B".
				gifts = price.isRecomend() && services != null && !services.isEmpty() ? "赠：" + TextUtils.join("、", services) : "";
				color = 0xFFFF6600;
				break;
			case PriceEntity.STATUS_PRICE_FAIL:
				priceText.setText("报价失败");
				tipsText.setText(failTips + " 点击重试");
				color = 0xFFE53935;
				break;
			case PriceEntity.STATUS_PRICE_HAVE_INSURNANCE:
				priceText.setText("暂不承保");
				tipsText.setText(failTips);
				break;
			case PriceEntity.STATUS_PRICE_ADJUST:
				priceText.setText("调整方案 >");
				tipsText.setText(failTips);
				color = 0xFF3A8FE8;
				break;
			// Any other status, such as the waiting one, shows the quoting text.
			default:
				priceText.setText("报价中…");
				tipsText.setText("");
				break;
			}
			priceText.setTextColor(color);
			giftText.setText(gifts);
			// Hidden when empty, so the row takes no space for it.
			giftText.setVisibility(gifts.length() > 0 ? View.VISIBLE : View.GONE);
			return view;
		}
	}

	/** The tips view's retry: the session's quote data is loaded again. */
	static class RetryClickListener implements RetryCallback {
		private final PriceListActivity activity;

		RetryClickListener(PriceListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRetry() {
			// Rebuilds the page from the session; on success, the rows and prices are fetched
			// again.
			activity.loadInsuranceInfo();
		}
	}

	/** Customer service's feedback page, as the title bar's sheet opens it. */
	static class FeedbackClickListener implements View.OnClickListener {
		private final PriceListActivity activity;

		FeedbackClickListener(PriceListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			FeedbackManager.startFeedback(activity, new CustomServicePopupWindow.CustomServiceFeedbackCommand());
		}
	}

	/**
	 * Opens the red-packet rules dialog from the footer link, using the same provider that made
	 * the link visible.
	 */
	static class RedPacketTipsClickListener implements View.OnClickListener {
		private final PriceListActivity activity;
		private final RedPacketTipsDelegate provider;

		RedPacketTipsClickListener(PriceListActivity activity, RedPacketTipsDelegate provider) {
			this.activity = activity;
			this.provider = provider;
		}

		@Override
		public void onClick(View v) {
			activity.showRedPacketTipsDialog(provider);
		}
	}

	/** The red-packet rules were read: the dialog closes. */
	static class TipsDialogConfirmListener implements DialogInterface.OnClickListener {
		private final PriceListActivity activity;

		TipsDialogConfirmListener(PriceListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
}
