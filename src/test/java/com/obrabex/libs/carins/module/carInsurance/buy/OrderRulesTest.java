/*
 * Checks how CarInsuranceOrderInfo.parse turns a server order JSON into a status, a pay-first
 * flag, amounts and optional parts, and how PayStateStragegy and the order views act on the
 * result. Every test builds its input with order(), which fills in the keys of every status so
 * that only the raw status and the paid amount vary. The tests then change that same JSONObject in
 * place, so each later parse sees the earlier changes. A Robolectric host Activity records the
 * intents the strategy starts, and the test reads them back to learn which page a status opens.
 */
package com.obrabex.libs.carins.module.carInsurance.buy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.module.carInsurance.PaySuccActivity;
import com.obrabex.libs.carins.module.carInsurance.buy.order.CarInsuranceOrderInfo;
import com.obrabex.libs.carins.module.carInsurance.buy.order.CarInsuranceOrderView;
import com.obrabex.libs.carins.module.carInsurance.buy.order.OrderDataAddedActivity;
import com.obrabex.libs.carins.module.carInsurance.buy.order.OrderDataErrorActivity;
import com.obrabex.libs.carins.module.carInsurance.buy.order.OrderInsuranceCreatingActivity;
import com.obrabex.libs.carins.module.carInsurance.buy.order.OrderInsurancePayingActivity;
import com.obrabex.libs.carins.module.carInsurance.buy.order.OrderInvalidActivity;
import com.obrabex.libs.carins.module.carInsurance.buy.order.stateStragegy.PayStateStragegy;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The order's rules: the server status map and its pages, amount units, the parse of optional parts. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    /** An order in the raw status with every status's keys, so that any status parses. */
    private static JSONObject order(int rawStatus, long paid) throws JSONException {
        // Amounts are integers. orderAmount 215050 comes back unchanged from getOrderPrice but as
        // 2150.5 from the price entity, so only the price entity divides by 100. The insurance
        // part is OrderJobsTest.INSURANCE formatted with a plate.
        return new JSONObject("{\"orderId\":\"O1\",\"createdDatetime\":\"2026-01-02 10:00:00\",\"sessionId\":\"s1\","
                + "\"isSetAddress\":0,\"orderAmount\":215050,\"paidAmount\":" + paid + ",\"actualAmount\":0,\"refundAmount\":0,"
                + "\"status\":" + rawStatus + ",\"insurance\":" + String.format(OrderJobsTest.INSURANCE, "京A10001", "")
                + ",\"notice\":\"n\",\"noticeExplain\":{\"title\":\"t\",\"url\":\"u\"},\"message\":\"m\","
                + "\"humanInvokeExplain\":[\"a\"],\"paymentUrl\":\"p\",\"lackedImage\":[{\"imageType\":\"x\",\"imageName\":\"y\"}]}");
    }

    @Test
    public void serverStatusesMapToStatusesAndPages() throws Exception {
        // Each row holds the raw status, the getStatus() value it must map to, and the page class
        // the strategy must start, or null for none. Raw values of 256 and up are the pay-first
        // variants: 257 maps to 4 just as 1 does. The unlisted 99 falls to 1, as 0 does.
        Object[][] table = {{0, 1, OrderInsuranceCreatingActivity.class}, {256, 1, OrderInsuranceCreatingActivity.class},
                {99, 1, OrderInsuranceCreatingActivity.class}, {1, 4, OrderInsurancePayingActivity.class},
                {257, 4, OrderInsurancePayingActivity.class}, {2, 5, null}, {258, 5, null}, {6, 2, null},
                {3, 6, PaySuccActivity.class}, {259, 6, PaySuccActivity.class}, {8, 7, null}, {264, 7, null},
                {4, 9, OrderInvalidActivity.class}, {7, 9, OrderInvalidActivity.class}, {266, 9, OrderInvalidActivity.class},
                {262, 10, OrderDataAddedActivity.class}, {267, 10, OrderDataAddedActivity.class}, {265, 11, null},
                {5, 3, OrderDataErrorActivity.class}, {263, 3, OrderDataErrorActivity.class}, {260, 13, null}, {261, 14, null}};
        // All rows share one host. getNextStartedActivity removes the intent it returns, so each
        // row sees only the page its own transform started, and null means it started none.
        Activity host = Robolectric.setupActivity(Activity.class);
        for (Object[] row : table) {
            int raw = (Integer) row[0];
            CarInsuranceOrderInfo order = CarInsuranceOrderInfo.parse(order(raw, 0));
            assertEquals("raw " + raw, row[1], order.getStatus());
            // The pay-first flag must be exactly raw >= 256. For example, 263 is pay-first and 5
            // is not, though both map to status 3.
            assertEquals("raw " + raw, raw >= 256, order.isPayFirstProcess());
            new PayStateStragegy().transform(host, order);
            Intent page = shadowOf(host).getNextStartedActivity();
            // Class names are compared because the started intent's component holds a name, not a
            // Class. Either side may be null.
            assertEquals("raw " + raw, row[2] == null ? null : ((Class<?>) row[2]).getName(),
                    page == null ? null : page.getComponent().getClassName());
        }
    }

    @Test
    public void orderAmountsAreFenAndPremiumsYuan() throws Exception {
        // Raw status 3 maps to status 6 in the table above, with 12345 paid.
        CarInsuranceOrderInfo order = CarInsuranceOrderInfo.parse(order(3, 12345));
        // A delta of 0 requires exact equality. The order price stays 215050, and the total price
        // is 215050 / 100 = 2150.5.
        assertEquals(215050, order.getOrderPrice(), 0);
        assertEquals(2150.5, order.getPriceEntity().getTotalPrice(), 0);
        Activity activity = Robolectric.setupActivity(Activity.class);
        CarInsuranceOrderView card = new CarInsuranceOrderView(activity);
        card.bindOrderInfo(order);
        // Paid 12345 is shown as ¥123.45, that is, divided by 100 with two decimals.
        assertEquals("¥123.45", ((TextView) card.findViewById(R.id.order_txt_amount)).getText().toString());
        // Rebinding the same card to a raw-1 order with nothing paid must hide the amount row that
        // the previous bind left visible.
        card.bindOrderInfo(CarInsuranceOrderInfo.parse(order(1, 0)));
        assertEquals(View.GONE, card.findViewById(R.id.order_row_amount).getVisibility());
        CarInsuranceDetailView price = new CarInsuranceDetailView(activity);
        // Premium amounts in the price entity are printed as they are, with 元 appended, with no
        // division by 100.
        price.bind(order.getPriceEntity(), null);
        assertEquals("900.5元", ((TextView) price.findViewById(R.id.insurance_business_price_txt)).getText().toString());
        // Binding twice must not duplicate rows. The content layout must hold exactly one child
        // per price item, so bind replaces the earlier rows.
        price.bind(order.getPriceEntity(), null);
        assertEquals("bound again, a row per coverage", order.getPriceEntity().getPriceItemList().size(),
                ((android.view.ViewGroup) price.findViewById(R.id.insurance_business_content_layout)).getChildCount());
    }

    @Test
    public void orderParseWithAndWithoutItsOptionalParts() throws Exception {
        JSONObject json = order(1, 0);
        CarInsuranceOrderInfo both = CarInsuranceOrderInfo.parse(json);
        // The full order has both force and biz parts. Its biz holds one item, with non-deductible
        // set. Its address is null because isSetAddress is 0.
        assertTrue(both.getPriceEntity().isForceSelected());
        assertEquals(1, both.getPriceEntity().getPriceItemList().size());
        assertTrue(both.getPriceEntity().getPriceItemList().get(0).isNondeductible());
        assertNull("no address set", both.getAddress());
        assertFalse("no transfer date", both.getCarInfoEntity().isTransfer());
        assertEquals("p", both.getPayUrl());

        // isSetAddress 1 together with addressInfo makes getAddress non-null. A transferredDate in
        // vehicleInfo then turns isTransfer on.
        json.put("isSetAddress", 1).put("addressInfo", new JSONObject("{\"cityName\":\"北京\",\"cityCode\":\"110100\","
                + "\"receiverName\":\"李四\",\"receiverPhoneNo\":\"13900139000\",\"street\":\"长安街1号\"}"));
        json.getJSONObject("insurance").getJSONObject("vehicleInfo").put("transferredDate", "2020-05-06");
        // biz is removed but kept, so it can be put back for the biz-only case.
        JSONObject biz = (JSONObject) json.getJSONObject("insurance").remove("biz");
        CarInsuranceOrderInfo forceOnly = CarInsuranceOrderInfo.parse(json);
        assertEquals("李四", forceOnly.getAddress().getName());
        assertTrue(forceOnly.getCarInfoEntity().isTransfer());
        // Without biz the item list is null, not empty, and business counts as not selected.
        assertNull(forceOnly.getPriceEntity().getPriceItemList());
        assertFalse(forceOnly.getPriceEntity().isBusinessSelected());

        // Putting biz back and dropping force gives the reverse case: force is not selected, and
        // the biz item is read again.
        json.getJSONObject("insurance").put("biz", biz).remove("force");
        CarInsuranceOrderInfo bizOnly = CarInsuranceOrderInfo.parse(json);
        assertFalse(bizOnly.getPriceEntity().isForceSelected());
        assertEquals("车损险", bizOnly.getPriceEntity().getPriceItemList().get(0).getName());

        // Unlike address, transfer date, force or biz, the insurant part is required: without it
        // parse throws JSONException.
        json.getJSONObject("insurance").remove("insurant");
        try {
            CarInsuranceOrderInfo.parse(json);
            fail("the insured person is required");
        } catch (JSONException expected) {
        }
    }
}
