/*
 * Exercises the quote list's rules without walking through the earlier screens. A
 * PriceListActivity is started for a session the server does not answer, then results are pushed
 * straight into its PriceRequestListener so each row's status can be read back. Retries tap rows
 * through PriceListJobsTest's click and await helpers. The parse check feeds
 * InsurancePriceEntity.parse a hand-built quote JSON against a two-item plan. Setup reuses
 * PriceListJobsTest's server method, so both classes start from the same server and shared state.
 */
package com.obrabex.libs.carins.module.carInsurance.buy;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.libs.carins.module.carInsurance.company.CarCompanySelectEntity;
import com.obrabex.libs.carins.module.carInsurance.info.plan.PlanInsuranceEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.obrabex.libs.carins.module.carInsurance.buy.PriceListJobsTest.await;
import static com.obrabex.libs.carins.module.carInsurance.buy.PriceListJobsTest.click;
import static com.obrabex.libs.carins.module.carInsurance.buy.PriceListJobsTest.prices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The rules the quote list rests on: status per error code, the retry index, the quote's parse. */
@RunWith(RobolectricTestRunner.class)
public class PriceRulesTest {

    @Before
    public void server() throws Exception {
        // A fresh PriceListJobsTest instance is made only to run its setup method, which JUnit
        // then repeats before each test here.
        new PriceListJobsTest().server();
    }

    /**
     * Reads each row's status in list order, so one assertion can check all six rows at once.
     */
    private static List<Integer> statuses(PriceListActivity list) {
        List<Integer> statuses = new ArrayList<Integer>();
        for (PriceEntity price : list.priceList) {
            statuses.add(price.getStatus());
        }
        return statuses;
    }

    @Test
    public void statusPerErrorCodeAndRetryIndex() throws Exception {
        List<CarCompanySelectEntity> companies = new ArrayList<CarCompanySelectEntity>();
        // Rows follow this list's order, so index 0 is "a" and index 5 is "f"; the index-based
        // asserts below depend on it.
        for (String id : new String[] {"a", "b", "c", "d", "e", "f"}) {
            companies.add(new CarCompanySelectEntity(id, id, "", "", id, "", null, null));
        }
        InsuranceCarInfoEntity car = new InsuranceCarInfoEntity("深圳", "440300", "粤B1", true, "138", "", "", null, "", "", "", null, false, null);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // a session the server doesn't know: no insurer answers
        PriceListActivity.start(host, new InsuranceInfoEntity(car, companies, new HashMap<String, InsurancePlanInfoEntity>(), null), "rules");
        // Builds the list screen from the intent that start() recorded on the host.
        PriceListActivity list = prices(shadowOf(host).getNextStartedActivity());
        // Before any answer every row has status 1, and with no price and no -1006 among them the
        // error layout is visible.
        assertEquals(Arrays.asList(1, 1, 1, 1, 1, 1), statuses(list));
        assertEquals("no price, no -1006: the error tips", android.view.View.VISIBLE,
                list.findViewById(com.obrabex.libs.carins.R.id.car_insurance_price_error_layout).getVisibility());

        Map<String, PriceResult> results = new HashMap<String, PriceResult>();
        // The expected mapping is traced at the next assertion: success gives 2, -1006 gives 3 and
        // -1008 gives 4. Rows -1007 and -1001 stay at 1, like "f", which got no result.
        results.put("a", new PriceSuccessResult("a", "q-1", 1200, "{\"totalPremium\":1280}", 80, true, "direct"));
        results.put("b", new PriceFailResult("b", -1006, "不承保", "p"));
        results.put("c", new PriceFailResult("c", -1008, "需三者险", "channel"));
        results.put("d", new PriceFailResult("d", -1007, "车架号有误", "p"));
        results.put("e", new PriceFailResult("e", -1001, "维护中", "p"));
        new PriceListActivity.PriceRequestListener(list).onPricesLoaded(results);
        assertEquals(Arrays.asList(2, 3, 4, 1, 1, 1), statuses(list));
        PriceEntity priced = list.priceList.get(0);
        // Every field of the success result lands on row 0: session id, price, packet data,
        // reward, recommend flag and platform.
        assertEquals("q-1|1200|{\"totalPremium\":1280}|80|true|direct", priced.getSessionId() + "|" + priced.getPrice() + "|"
                + priced.getPacketData() + "|" + priced.getReward() + "|" + priced.isRecomend() + "|" + priced.getPlatform());
        // The -1008 row keeps its own platform, and its message becomes the fail tips.
        assertEquals("channel|需三者险", list.priceList.get(2).getPlatform() + "|" + list.priceList.get(2).getFailTips());
        // The -1007 message is shown as a toast rather than on the row.
        assertEquals("车架号有误", ShadowToast.getTextOfLatestToast());
        // A priced row exists, so no red packet page opens; the last step of this test contrasts
        // with this.
        assertNull("a price: no red packet", shadowOf(list).getNextStartedActivity());

        // a retry: only the row tapped (or adjusted) waits again
        click(list, 2);
        assertEquals("请返回重新选择投保方案", ShadowToast.getTextOfLatestToast());
        BuyCacheManager.getInstance().putPlanList("rules", new ArrayList<PlanInsuranceEntity>());
        click(list, 2);
        Intent adjust = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).receiveResult(adjust, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(2, 3, 0, 1, 1, 1), statuses(list));
        // await lets the retried request finish before the next tap.
        await(list);
        click(list, 4);
        // After the await, tapping row 4 leaves the tapped row at 0 and every other row reads 1.
        assertEquals(Arrays.asList(1, 1, 1, 1, 0, 1), statuses(list));
        await(list);

        // A fresh batch holding only a -1006 failure, with no price, opens a page whose url ends
        // in /help/red-packet.html.
        results.clear();
        results.put("b", new PriceFailResult("b", -1006, "不承保", "p"));
        new PriceListActivity.PriceRequestListener(list).onPricesLoaded(results);
        assertTrue(shadowOf(list).getNextStartedActivity().getStringExtra("url").endsWith("/help/red-packet.html"));
    }

    @Test
    public void quoteParse() throws Exception {
        // The damage item has flag true and an empty amount. The third-party item has flag false
        // and an amount of its own.
        InsurancePlanInfoEntity plan = new InsurancePlanInfoEntity(true, Arrays.asList(
                new InsurancePlanInfoEntity.InsurancePlanBusinessEntity("damage", "机动车损失险", true, ""),
                new InsurancePlanInfoEntity.InsurancePlanBusinessEntity("third", "第三者责任险", false, "50万")));
        // head holds the totals and the force and biz parts. Its quoteResult array is left open so
        // each case appends its items and closes with "]}}".
        String head = "{\"totalPremium\":3000.5,\"bonus\":100,\"notice\":\"n\",\"force\":{\"premium\":950,\"beginDate\":\"2030-01-02\","
                + "\"tax\":420},\"biz\":{\"beginDate\":\"2030-01-02\",\"totalPremium\":1630,\"deductiblePremium\":130,\"quoteResult\":[";
        String damage = "{\"type\":\"damage\",\"premium\":1000,\"amount\":\"120000\"}";
        // The quote's third-party amount "x" is ignored in favour of the plan's amount. The damage
        // amount comes from the quote, since the plan's is empty.
        InsurancePriceEntity price = InsurancePriceEntity.parse(plan, head + damage + ",{\"type\":\"third\",\"premium\":500,\"amount\":\"x\"}]}}");
        assertEquals(3000.5, price.getTotalPrice(), 0);
        // Three entries: the two plan items in plan order, then an appended entry with a null
        // param string and a false flag.
        assertEquals(3, price.getPriceItemList().size());
        assertEquals("机动车损失险 120000 true", item(price, 0));
        assertEquals("the plan's amount first", "第三者责任险 50万 false", item(price, 1));
        assertEquals("不计免赔险 null false", item(price, 2));
        // The quote has both force and biz parts, so both read as selected.
        assertTrue(price.isForceSelected() && price.isBusinessSelected());

        // Two mismatches both throw PriceErrorException. In the first, the plan's third-party item
        // is missing from the quote. In the second, a glass item is present that the plan lacks.
        for (String items : new String[] {damage, damage + ",{\"type\":\"glass\",\"premium\":50}"}) {
            try {
                InsurancePriceEntity.parse(plan, head + items + "]}}");
                fail("the quote is not the plan's: " + items);
            } catch (InsurancePriceEntity.PriceErrorException expected) {
            }
        }
    }

    /**
     * Joins an item's name, param string and nondeductible flag with spaces for a one-string
     * comparison.
     */
    private static String item(InsurancePriceEntity price, int index) {
        InsurancePriceEntity.BusinessItemPriceEntity item = price.getPriceItemList().get(index);
        return item.getName() + " " + item.getParamString() + " " + item.isNondeductible();
    }
}
