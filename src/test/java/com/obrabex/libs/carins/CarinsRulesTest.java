/*
 * Checks the pure rules under the insurance forms: FormValidator's patterns for phone, plate, VIN,
 * engine number, model, name and resident ID, DateUtils' strict date parsing and formatting, and
 * the store of kept cars. The car test works on one application's storage:
 * CarInfoEntity.saveToCache and initCache change what CarInfoStore returns, and an older DeadList
 * under "car_info" is moved in once by initCache.
 */
package com.obrabex.libs.carins;

import android.content.Context;

import com.obrabex.libs.carins.common.utils.DateUtils;
import com.obrabex.libs.carins.common.utils.FormValidator;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity;
import com.obrabex.libs.carins.module.carInsurance.CarInfoStore;
import com.obrabex.libs.common.container.DeadList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules the insurance forms rest on: input checks, dates, and the kept cars. */
@RunWith(RobolectricTestRunner.class)
public class CarinsRulesTest {

    @Test
    public void formChecks() {
        // Eleven digits, with the second digit checked: 13… passes and 12… fails; ten digits fail.
        assertTrue(FormValidator.isPhone("13812345678"));
        assertFalse(FormValidator.isPhone("12812345678"));
        assertFalse(FormValidator.isPhone("1381234567"));

        // A province character, a letter, then five characters, or six for new-energy plates; a
        // plate with no province character, or with a digit in the letter's place, fails.
        assertTrue(FormValidator.isCarNum("粤B12345"));
        assertTrue("new energy: six after the letter", FormValidator.isCarNum("粤BD12345"));
        assertFalse(FormValidator.isCarNum("B12345"));
        assertFalse(FormValidator.isCarNum("粤112345"));

        // isCarNumValid is given a 17-character VIN here: letter O is refused, and 16 characters
        // are too short.
        assertTrue(FormValidator.isCarNumValid("LSVAM4187C2184847"));
        assertFalse("no O in a VIN", FormValidator.isCarNumValid("LSVAM4187C218484O"));
        assertFalse(FormValidator.isCarNumValid("LSVAM4187C218484"));
        assertTrue(FormValidator.isEngineNumValid("CFB123456"));
        assertFalse(FormValidator.isEngineNumValid("CF-1"));
        assertTrue(FormValidator.isCarTypeValid("大众FV7160FBDBG"));
        assertFalse(FormValidator.isCarTypeValid("大"));

        // Chinese characters pass, including the middle dot used between parts of a name; Latin
        // letters and spaces fail.
        assertTrue(FormValidator.isValidName("张三"));
        assertTrue(FormValidator.isValidName("买买提·艾力"));
        assertFalse(FormValidator.isValidName("Zhang San"));

        // In 18-character numbers the last character is a check character computed from the first
        // 17; X is accepted in either case, and the same first 17 characters with 1 at the end
        // fail.
        assertTrue(FormValidator.isValidIdCard("11010519491231002X"));
        assertTrue(FormValidator.isValidIdCard("11010519491231002x"));
        assertFalse("wrong check character", FormValidator.isValidIdCard("110105194912310021"));
        // The 15-digit form carries no check character and passes; 13 digits fail.
        assertTrue("first generation", FormValidator.isValidIdCard("110105491231002"));
        assertFalse(FormValidator.isValidIdCard("1101054912310"));
    }

    @Test
    public void dates() throws ParseException {
        // Dates use the year-month-day form with hyphens; formatDate and formatMillis both give
        // back the padded text.
        Date date = DateUtils.parse("2016-03-01");
        assertEquals("2016-03-01", DateUtils.formatDate(date));
        assertEquals("2016-03-01", DateUtils.formatMillis(date.getTime()));
        // parseDate also accepts unpadded month and day, and gives the same Date as the padded
        // text.
        assertEquals(date, DateUtils.parseDate("2016-3-1"));
        // Month 13 fails, so parsing is not lenient; the slash form and the empty string fail too;
        // fail(bad) names the input that was wrongly accepted.
        for (String bad : new String[] {"2016-13-01", "2016/03/01", ""}) {
            try {
                DateUtils.parse(bad);
                fail(bad);
            } catch (ParseException expected) {
            }
        }
    }

    @Test
    public void keptCarsNewestFirstAndEvicted() {
        Context context = RuntimeEnvironment.getApplication();
        // Saving plates 10001 to 10005 gives the order 5,4,3,2,1; saving 10002 again moves it to
        // the front, giving 2,5,4,3,1, with five entries and its new phone.
        for (int i = 1; i <= 5; i++) {
            CarInfoEntity.saveToCache(context, car("粤B1000" + i, "1380000000" + i));
        }
        CarInfoEntity.saveToCache(context, car("粤B10002", "13900000000"));
        assertEquals(plates("粤B10002", "粤B10005", "粤B10004", "粤B10003", "粤B10001"), plates(CarInfoStore.loadAll(context)));
        assertEquals("the same plate is kept once, as saved last", "13900000000",
                CarInfoStore.load(context, "粤B10002").getDriverPhone());

        // initCache with a plate already kept returns an entity with the phone passed in, and the
        // store stays at 5.
        CarInfoEntity known = CarInfoEntity.initCache(context, car("粤B10003", "13700000000"));
        assertEquals("a kept plate evicts nothing", 5, CarInfoStore.loadAll(context).size());
        assertEquals("13700000000", known.getDriverPhone());

        // A new plate with the store full drops the oldest entry, 10001, but does not add itself:
        // the count goes from 5 to 4.
        CarInfoEntity.initCache(context, car("粤B10006", "13600000000"));
        assertNull("a new plate in a full store evicts the oldest", CarInfoStore.load(context, "粤B10001"));
        assertEquals(4, CarInfoStore.loadAll(context).size());

        // Writes a car in the older list format under "car_info"; the next initCache moves it to
        // the front of the store, and afterwards loadLegacy finds nothing.
        DeadList<CarInfoEntity> legacy = new DeadList<CarInfoEntity>(context, "car_info", -1, null);
        legacy.add(car("粤A00001", "13500000000"));
        CarInfoEntity.initCache(context, car("粤B10002", "13900000000"));
        assertEquals("an earlier version's car moves in once", "粤A00001", CarInfoStore.loadAll(context).get(0).getCarDriverNum());
        assertNull(CarInfoStore.loadLegacy(context));
    }

    private static CarInfoEntity car(String plate, String phone) {
        // Only the plate and the phone vary between the test cars; the city and its code are the
        // same for all.
        return new CarInfoEntity("广东 深圳", "440300", plate, true, phone);
    }

    private static List<String> plates(String... plates) {
        List<String> list = new ArrayList<String>();
        for (String plate : plates) {
            list.add(plate);
        }
        return list;
    }

    /**
     * Reduces the stored cars to their plates, in store order, for comparison with the expected
     * list.
     */
    private static List<String> plates(List<CarInfoEntity> cars) {
        List<String> list = new ArrayList<String>();
        for (CarInfoEntity car : cars) {
            list.add(car.getCarDriverNum());
        }
        return list;
    }
}
