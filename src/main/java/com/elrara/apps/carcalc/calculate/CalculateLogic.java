/*
 * Carries out the actions started from the car-cost calculator screen, using the Activity it is
 * built with. An upgrade check runs its prompt right away, or stores it as one pending Runnable
 * while the activity is paused; setActivityPause then runs that Runnable on resume. Both share
 * methods build a title and a target URL and show them through one ShareController, which is
 * created on first use. The other methods open BrowserActivity pages or show wheel pickers filled
 * from string-array resources or JSON asset files. Each picker reports the chosen index and its
 * text through SelectedCallback.
 */
package com.elrara.apps.carcalc.calculate;

import android.app.Activity;
import android.content.Intent;

import com.elrara.apps.carcalc.R;
import com.elrara.apps.carcalc.browser.BrowserActivity;
import com.elrara.apps.carcalc.calculate.util.NumericUtil;
import com.elrara.apps.carcalc.config.ServerConfig;
import com.elrara.apps.carcalc.picker.CarCalcPicker;
import com.elrara.libs.share.ShareController;
import com.elrara.libs.share.util.ShareUtil;
import com.elrara.libs.upgrade.UpgradeManager;
import com.elrara.libs.upgrade.UpgradeModel;
import com.elrara.libs.upgrade.UpgradeParam;
import com.elrara.libs.util.GmqUtil;
import com.elrara.libs.util.SharedPerferencesUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalculateLogic {

    /**
     * Host activity, used as the context for resources, assets, pickers, the share controller and
     * every startActivity call.
     */
    private Activity _activity;

    /**
     * Created lazily by whichever share method runs first, then reused by both share methods.
     */
    private ShareController _shareController;

    /**
     * Paused state as last reported through setActivityPause; it starts false, so an upgrade
     * result that arrives before any report is shown at once.
     */
    private boolean _isActivityPause = false;

    /**
     * Upgrade prompt held while the activity is paused; showUpgrade overwrites it, so only the
     * latest one is kept.
     */
    private Runnable _upGradeRunnable;

    public CalculateLogic(Activity activity) {
        _activity = activity;
    }

    /**
     * The host passes true when it pauses and false when it resumes. On resume the stored runnable
     * runs once and is set to null, so a later resume does not show the upgrade prompt again.
     */
    public void setActivityPause(boolean isActivityPause) {
        _isActivityPause = isActivityPause;
        if (!_isActivityPause && _upGradeRunnable != null) {
            _upGradeRunnable.run();
            _upGradeRunnable = null;
        }
    }


    /**
     * Asks UpgradeModel for upgrade info. On success the UpgradeManager check is run now or
     * deferred through showUpgrade; on error nothing happens.
     */
    public void checkUpgrade() {
        UpgradeModel.getUpgradeInfo(_activity, new UpgradeModel.Callback() {
            @Override
            public void onSuccess(final UpgradeParam upgradeParam) {
                // Skips the prompt when the activity has gone or is finishing, because the
                // callback can arrive after the screen has closed.
                if (_activity != null && !_activity.isFinishing()) {
                    showUpgrade(new Runnable() {
                        @Override
                        public void run() {

                            // The manager is created only when the runnable runs, so a deferred
                            // prompt uses the activity as it is on resume.
                            UpgradeManager upgradeManager = new UpgradeManager(_activity, upgradeParam);
                            upgradeManager.check();
                        }
                    });
                }
            }

            @Override
            public void onError() {

            }
        });


    }

    /**
     * Runs the runnable at once while the activity is visible; otherwise it parks it in
     * _upGradeRunnable for setActivityPause to run.
     */
    private void showUpgrade(Runnable runnable) {
        if (!_isActivityPause) {
            runnable.run();
        } else {
            _upGradeRunnable = runnable;
        }
    }

    void shareResult(CalculateEntity calculateEntity) {
        if (_shareController == null) {
            _shareController = new ShareController(_activity, "");

        }
        // Price is shown in units of ten thousand, truncated by the int cast. For example, price
        // 156000 gives 15, and with a total cost of 170000 the extra amount shown is 14000.
        String title = String.format("花%d万元买的裸车需要多支付%d元才能拿到，这是真的吗？",
                (int) (calculateEntity.getCarInfoEntity().getPrice() * 0.0001),
                (calculateEntity.getTotalCost() - calculateEntity.getCarInfoEntity().getPrice()));
        String content = _activity.getString(R.string.share_content);
        String thumbUrl = SharedPerferencesUtils.initPerferencesUtils(_activity).getAppIcon();
        String targetUrl = null;
        // Type 0 selects the full-payment page and type 1 the loan page. Any other type leaves
        // targetUrl null, and that null is passed on to prepareToShare.
        if (calculateEntity.getType() == 0) {

            targetUrl = ServerConfig.HOST + "/full-payment.html" + getParams(calculateEntity);

        } else if (calculateEntity.getType() == 1) {

            // The loan page receives the same base parameters plus the first-payment rate, the
            // deadline and the formatted gross interest.
            targetUrl = ServerConfig.HOST + "/loan.html" + getParams(calculateEntity)
                    + "&payRate=" + calculateEntity.getCarInfoEntity().getFirstPaymentRate()
                    + "&deadline=" + calculateEntity.getCarInfoEntity().getPaymentDeadline()
                    + "&interest=" + NumericUtil.formatWithMark(calculateEntity.getGrossInterest());
        }

        ShareUtil.prepareToShare(_shareController, title, content, thumbUrl, targetUrl);
        _shareController.showShareBoard();
    }

    /**
     * As in shareResult, the controller is reused and the share content prepared anew each time,
     * so a result shared before does not stay in place of the app's download page.
     */
    void shareApp() {
        if (_shareController == null) {
            _shareController = new ShareController(_activity, "");
        }
        String title = _activity.getString(R.string.share_title);
        String content = _activity.getString(R.string.share_content);
        String thumbUrl = SharedPerferencesUtils.initPerferencesUtils(_activity).getAppIcon();
        String targetUrl = ServerConfig.HOST + "/download.html";
        ShareUtil.prepareToShare(_shareController, title, content, thumbUrl, targetUrl);
        _shareController.showShareBoard();
    }

    /**
     * Builds the query string shared by both result pages, beginning with "?". Output volume and
     * location are URL-encoded as UTF-8 because the asset lists can hold non-ASCII text. If
     * encoding throws, the exception is only printed and both values stay null.
     */
    private String getParams(CalculateEntity calculateEntity) {
        String output = null, location = null;
        try {
            output = URLEncoder.encode(calculateEntity.getCarInfoEntity().getOutputVolumn(), "UTF-8");
            location = URLEncoder.encode(calculateEntity.getCarInfoEntity().getLocation(), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Price is again truncated to units of ten thousand, as in the share title. Amounts go
        // through NumericUtil.formatWithMark, while license, vehicle tax, force insurance, seat
        // count and the third-party value are appended as they are.
        return "?price=" + NumericUtil.formatWithMark((int) (calculateEntity.getCarInfoEntity().getPrice() * 0.0001))
                + "&total=" + NumericUtil.formatWithMark(calculateEntity.getTotalCost())
                + "&seatCount=" + calculateEntity.getCarInfoEntity().getSeatCount()
                + "&output=" + output
                + "&location=" + location
                + "&necessary=" + NumericUtil.formatWithMark(calculateEntity.getNecessaryCost())
                + "&purchase=" + NumericUtil.formatWithMark(calculateEntity.getPurchaseTax())
                + "&license=" + calculateEntity.getLicenseCost()
                + "&vehicle=" + calculateEntity.getVehicleTax()
                + "&force=" + calculateEntity.getForceInsurance()
                + "&commercial=" + NumericUtil.formatWithMark(calculateEntity.getCommercialInsuranceCost())
                + "&thirdParty=" + calculateEntity.getThirdPartyInsurance()
                + "&excluding=" + NumericUtil.formatWithMark(calculateEntity.getExcludingInsurance())
                + "&noLiability=" + NumericUtil.formatWithMark(calculateEntity.getNoLiabilityInsurance())
                + "&loss=" + NumericUtil.formatWithMark(calculateEntity.getCarLossInsurance())
                + "&burn=" + NumericUtil.formatWithMark(calculateEntity.getBurnLossInsurance())
                + "&person=" + NumericUtil.formatWithMark(calculateEntity.getPersonLiabilityInsurance())
                + "&rob=" + NumericUtil.formatWithMark(calculateEntity.getCarRobInsurance())
                + "&scratch=" + NumericUtil.formatWithMark(calculateEntity.getScratchInsurance());
    }


    /**
     * Unlike gotoHelp, this passes a path without ServerConfig.HOST, so BrowserActivity receives
     * the relative URL as given.
     */
    void gotoAppWall() {
        Intent intent = new Intent(_activity, BrowserActivity.class);
        intent.putExtra("title", "其它功能");
        intent.putExtra("url", "/appwall.html?appId=1000&deviceType=1");
        _activity.startActivity(intent);


    }

    /**
     * Opens the help page under ServerConfig.HOST with an empty title.
     */
    void gotoHelp() {
        Intent intent = new Intent(_activity, BrowserActivity.class);
        intent.putExtra("title", "");
        intent.putExtra("url", ServerConfig.HOST + "/help.html");
        _activity.startActivity(intent);

    }

    /**
     * The url is forwarded unchanged, so the caller must supply a complete address.
     */
    void gotoRecommend(String url) {
        Intent intent = new Intent(_activity, BrowserActivity.class);
        intent.putExtra("title", "");
        intent.putExtra("url", url);
        _activity.startActivity(intent);
    }

    /**
     * The picker is built on the same list that the listener reads, so the index and the text
     * handed to the callback always match.
     */
    void showOutputVolumnPicker(final SelectedCallback callback) {
        final List<String> dataList = getOutputVolumnList();
        CarCalcPicker picker = new CarCalcPicker(_activity, dataList);
        picker.setOnSelectedListener(new CarCalcPicker.OnSelectedListener() {
            @Override
            public void onSelected(int period) {
                if (callback != null) {
                    callback.onSelected(period, dataList.get(period));
                }
            }
        });
        //设置默认选中项
        picker.setDefaultCurrentItem(3);
        // Turning off cyclic scrolling keeps the wheel from wrapping from the last entry back to
        // the first.
        picker.setCyclic(false);
        picker.showPeriodPicker();


    }


    /**
     * Shows every location name from location_info.json, with no default item set.
     */
    void showLocationPicker(final SelectedCallback callback) {
        final List<String> dataList = getLocationList();
        CarCalcPicker periodPicker = new CarCalcPicker(_activity, dataList);
        periodPicker.setOnSelectedListener(new CarCalcPicker.OnSelectedListener() {
            @Override
            public void onSelected(int period) {
                if (callback != null) {
                    callback.onSelected(period, dataList.get(period));
                }
            }
        });

        periodPicker.setCyclic(false);
        periodPicker.showPeriodPicker();

    }


    /**
     * Items come from third_party_insurance_info.json in file order.
     */
    void showThirdpartyInsurancePicker(final SelectedCallback callback) {
        final List<String> dataList = getThirdpartyInsuranceList();
        CarCalcPicker picker = new CarCalcPicker(_activity, dataList);
        picker.setOnSelectedListener(new CarCalcPicker.OnSelectedListener() {
            @Override
            public void onSelected(int period) {
                if (callback != null) {
                    callback.onSelected(period, dataList.get(period));
                }
            }
        });

        picker.setCyclic(false);
        picker.showPeriodPicker();


    }

    void showPersonLiabilityInsurancePicker(final SelectedCallback callback) {
        // Arrays.asList gives a fixed-size view of the resource array, which is enough because the
        // picker only reads it.
        String[] personLiabilityInsurances = _activity.getResources().getStringArray(R.array.person_liability_insurance);
        final List<String> dataList = Arrays.asList(personLiabilityInsurances);
        CarCalcPicker picker = new CarCalcPicker(_activity, dataList);
        picker.setOnSelectedListener(new CarCalcPicker.OnSelectedListener() {
            @Override
            public void onSelected(int period) {
                if (callback != null) {
                    callback.onSelected(period, dataList.get(period));
                }
            }
        });

        picker.setCyclic(false);
        picker.showPeriodPicker();
    }

    /**
     * Items come from scratch_insurance_info.json, and the callback receives the chosen index and
     * its text.
     */
    void showScratchInsurancePicker(final SelectedCallback callback) {
        final List<String> dataList = getScratchInsuranceList();
        CarCalcPicker picker = new CarCalcPicker(_activity, dataList);
        picker.setOnSelectedListener(new CarCalcPicker.OnSelectedListener() {
            @Override
            public void onSelected(int period) {
                if (callback != null) {
                    callback.onSelected(period, dataList.get(period));
                }
            }
        });
        picker.setCyclic(false);
        picker.showPeriodPicker();
    }


    /**
     * Deadline choices come from the payment_deadline string array, not from an asset file.
     */
    void showPaymentDeadlinePicker(final SelectedCallback callback) {
        String[] data = _activity.getResources().getStringArray(R.array.payment_deadline);
        final List<String> dataList = Arrays.asList(data);
        CarCalcPicker picker = new CarCalcPicker(_activity, dataList);
        picker.setOnSelectedListener(new CarCalcPicker.OnSelectedListener() {
            @Override
            public void onSelected(int period) {
                if (callback != null) {
                    callback.onSelected(period, dataList.get(period));
                }
            }
        });

        picker.setCyclic(false);
        picker.showPeriodPicker();
    }

    /**
     * Reads only the "tax" array of the first element in location_info.json and collects each
     * entry's "output_volumn"; optString gives "" when that key is missing. On a JSONException the
     * list built so far is returned, which may be empty.
     */
    private List<String> getOutputVolumnList() {
        String jsonStr = GmqUtil.getStringFromAssetsFile(_activity, "location_info.json");
        List<String> list = new ArrayList<String>();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            JSONArray tax = new JSONObject(jsonArray.get(0).toString())
                    .getJSONArray("tax");
            for (int i = 0; i < tax.length(); i++) {
                JSONObject job = new JSONObject(tax.get(i).toString());
                list.add(job.optString("output_volumn"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Collects the "name" of every top-level element in location_info.json. The file is read and
     * parsed again on every call.
     */
    private List<String> getLocationList() {
        String jsonStr = GmqUtil.getStringFromAssetsFile(_activity, "location_info.json");
        List<String> list = new ArrayList<String>();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject job = new JSONObject(jsonArray.get(i).toString());
                list.add(job.optString("name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;

    }

    /**
     * Collects each element's "item" text. If parsing fails, the list returned may be partial or
     * empty.
     */
    private List<String> getThirdpartyInsuranceList() {
        String jsonStr = GmqUtil.getStringFromAssetsFile(_activity, "third_party_insurance_info.json");
        List<String> list = new ArrayList<String>();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject job = new JSONObject(jsonArray.get(i).toString());
                list.add(job.optString("item"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return list;
    }

    /**
     * Same parsing pattern as the third-party list, using the scratch insurance asset file.
     */
    private List<String> getScratchInsuranceList() {
        String jsonStr = GmqUtil.getStringFromAssetsFile(_activity, "scratch_insurance_info.json");
        List<String> list = new ArrayList<String>();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject job = new JSONObject(jsonArray.get(i).toString());
                list.add(job.optString("item"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

   /**
    * Receives the chosen position, which indexes the list the picker was built from, and the text
    * at that position.
    */
   interface SelectedCallback {

        void onSelected(int position, String value);

    }

}
