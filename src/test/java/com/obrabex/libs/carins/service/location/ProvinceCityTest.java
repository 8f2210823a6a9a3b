/*
 * Drives the province and city pickers end to end under Robolectric on a fixed 360 by 900 dp
 * screen, which keeps the letter-index sizes measurable. A static block starts StandInServer and
 * points the carcalc.server property at it, and ShadowLocationManager supplies the device
 * position. Pickers started for a result are rebuilt by hand from their intents, and their results
 * are fed to a recording AddressCommand. Asynchronous work is awaited by idling the main looper
 * between short sleeps, with a 30-second cap. AddressProvider and AddressQueryCallback.toAddress
 * are also checked directly.
 */
package com.obrabex.libs.carins.service.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.elrara.libs.AddressProvider;
import com.elrara.libs.AreaItem;
import com.obrabex.libs.carins.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The province and city pickers against the stand-in server, located through Robolectric's LocationManager. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class ProvinceCityTest {

    /**
     * Records what the picker flow reports back, the chosen AddressData or a cancel, so tests can
     * assert on it. returnTo delivers the finished screen's result to it.
     */
    public static class Command extends LocationFacade.AddressCommand {
        AddressData selected;
        boolean cancelled;

        @Override
        public void onAddressSelected(AddressData addressData) {
            selected = addressData;
        }

        @Override
        public void onCancelled() {
            cancelled = true;
        }
    }

    static {
        // Runs once when the class loads, before any test, so the property is set before the first
        // picker starts; any failure aborts the whole class as an IllegalStateException.
        try {
            // Port 0 lets the system pick a free port, and the number start returns goes into the
            // loopback URL. The server reads stubs/standin/data and gets a fresh temporary
            // directory.
            System.setProperty("carcalc.server", "http://127.0.0.1:" + new StandInServer(new File("stubs/standin/data"),
                    Files.createTempDirectory("carins-keep").toFile()).start(0));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void selectAddressLocatesThenPicksProvinceAndCity() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The test expects these coordinates to be located as Guangdong, Shenzhen.
        locateAt(22.55, 114.1);
        Command command = new Command();
        // selectAddress starts the province picker for a result. Robolectric does not launch it,
        // so after idling, the intent is taken from the host's shadow and the screen is built from
        // it.
        LocationFacade.selectAddress(host, command);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The controller is kept so that the city screen's reply can later be handed to this same
        // picker instance through newIntent.
        ActivityController<ProvinceSelectedActivity> controller = Robolectric.buildActivity(ProvinceSelectedActivity.class, started.intent).setup();
        ProvinceSelectedActivity provinces = controller.get();
        assertTrue(provinces.findViewById(R.id.province_selected_view) instanceof SelectedView);
        // Location resolves asynchronously, so the test waits until the locating text changes
        // before reading it.
        waitUntilLocated(provinces);
        assertEquals("广东省深圳市", provinces.locatingText.getText().toString());

        int guangdong = names(provinces.provinceData.getProvinces()).indexOf("广东省");
        // The province row's view is built from the adapter and clicked directly; that click is
        // expected to start CitySelectedActivity.
        provinces.provinceAdapter.getView(guangdong, null, provinces.provinceList).performClick();
        CitySelectedActivity cities = Robolectric.buildActivity(CitySelectedActivity.class,
                shadowOf(provinces).getNextStartedActivity()).setup().get();
        assertEquals(21, cities.cityList.size());
        ListView cityList = (ListView) cities.findViewById(R.id.city_selected_list);
        // The city list answers item clicks, so the shadow's performItemClick is used here instead
        // of a row click.
        shadowOf(cityList).performItemClick(names(cities.cityList).indexOf("深圳市"));
        // The city screen replies by starting the province screen again. Delivering that intent to
        // the existing picker must make it finish with the chosen address.
        controller.newIntent(shadowOf(cities).getNextStartedActivity());
        assertTrue(provinces.isFinishing());
        // The expected result is code 440300 and plate prefix 粤B, with a detail address that joins
        // the province and city names.
        returnTo(command, started, provinces);
        assertEquals("广东省深圳市", command.selected.getDetailAddress());
        assertEquals("440300", command.selected.getAddressCode());
        assertEquals("粤B", command.selected.getCarPlateNum());

        // Second round: back on the title bar must finish the picker and report onCancelled
        // instead of an address.
        Command back = new Command();
        LocationFacade.selectAddress(host, back);
        shadowOf(Looper.getMainLooper()).idle();
        started = shadowOf(host).getNextStartedActivityForResult();
        provinces = Robolectric.buildActivity(ProvinceSelectedActivity.class, started.intent).setup().get();
        provinces.findViewById(R.id.title_bar_txt_back).performClick();
        returnTo(back, started, provinces);
        assertTrue(back.cancelled);
    }

    @Test
    public void letterIndexJumpsToTheLettersFirstProvince() throws Exception {
        // 0, 0 matches no city, so locating ends on the failure text rather than an address.
        locateAt(0, 0);
        ProvinceSelectedActivity provinces = Robolectric.buildActivity(ProvinceSelectedActivity.class).setup().get();
        waitUntilLocated(provinces);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("outside every city's reach", "定位失败", provinces.locatingText.getText().toString());
        SelectedView index = (SelectedView) provinces.findViewById(R.id.province_selected_view);
        // The index spreads 26 letters evenly over its height less its padding, so one letter's
        // row is that height over 26. Then row * 6.5 is the middle of the seventh letter, G (A at
        // 0.5).
        float row = (index.getHeight() - index.getPaddingTop() - index.getPaddingBottom()) / 26f;

        touch(index, MotionEvent.ACTION_DOWN, row * 6.5f); // G
        assertEquals("甘肃省", firstShown(provinces));
        // D has no province, so moving onto it must leave the list where G put it.
        touch(index, MotionEvent.ACTION_MOVE, row * 3.5f); // D: no province
        assertEquals("甘肃省", firstShown(provinces));
        touch(index, MotionEvent.ACTION_MOVE, row * 7.5f); // H
        assertEquals("海南省", firstShown(provinces));
        touch(index, MotionEvent.ACTION_UP, row * 7.5f);
        // Row 30 lies beyond all 26 letters, so the touch must not move the list.
        touch(index, MotionEvent.ACTION_DOWN, row * 30); // below the letters
        assertEquals("海南省", firstShown(provinces));

        // letters, padding and spacing set after layout: measured again, and touched below the padding
        index.setSelecteMent("ABCDEFGH");
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        // Eight letters at the same row size give a content height of eight rows, within one
        // pixel.
        assertEquals(row * 8, index.getHeight() - index.getPaddingTop() - index.getPaddingBottom(), 1);
        // A top padding of 40 pixels shifts every letter down, so G is now at 40 plus 6.5 rows.
        index.setPadding(0, 40, index.getPaddingRight(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        touch(index, MotionEvent.ACTION_DOWN, 40 + row * 6.5f); // G
        assertEquals("甘肃省", firstShown(provinces));
        int height = index.getHeight();
        ViewParams params = index.getViewParams();
        int spacing = params.itemSpacing;
        // Doubling itemSpacing adds one more spacing per letter, so eight letters are expected to
        // add 8 * spacing to the height.
        params.itemSpacing = 2 * spacing;
        index.setViewParams(params);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals(height + 8 * spacing, index.getHeight(), 1);
    }

    @Test
    public void addressDataAndAreaRules() {
        AddressProvider provider = AddressProvider.getInstance(RuntimeEnvironment.getApplication());
        List<AreaItem> all = query(provider, null, null);
        // A null province lists the top level: 31 entries, which must come in non-decreasing
        // letter order.
        assertEquals(31, all.size());
        for (int i = 1; i < all.size(); i++) {
            assertTrue("grouped by letter", all.get(i - 1).getLetter() <= all.get(i).getLetter());
        }
        assertEquals("[北京市]", names(query(provider, "110000", null)).toString());

        List<AreaItem> path = query(provider, "440000", "440300");
        // The second argument is the depth the path must reach. The two-item province and city
        // path gives Shenzhen, 粤B and enough depth. The province alone gives its own code, name
        // and 粤 without enough depth, and 0 gives false even for the full path.
        AddressData city = AddressQueryCallback.toAddress(path, 2);
        assertEquals("深圳市", city.getCityName());
        assertEquals("粤B", city.getCarPlateNum());
        assertTrue(city.isHierarchyEnouph());
        AddressData province = AddressQueryCallback.toAddress(path.subList(0, 1), 2);
        assertEquals("440000 广东省 粤", province.getAddressCode() + " " + province.getCityName() + " " + province.getCarPlateNum());
        assertFalse(province.isHierarchyEnouph());
        assertFalse("0 is no limit", AddressQueryCallback.toAddress(path, 0).isHierarchyEnouph());
        assertEquals("an unknown city code ends the path", 1, query(provider, "440000", "449900").size());
    }

    @Test
    public void resolveCityByName() throws Exception {
        final List<String> results = new ArrayList<String>();
        // 苏州 is expected to resolve to 320000/320500 and 火星 to fail. The answers may arrive in
        // either order, so the check below uses contains.
        for (String name : new String[] {"苏州", "火星"}) {
            LocationFacade.resolveCity(RuntimeEnvironment.getApplication(), name, new CityResolveListener() {
                @Override
                public void onResolved(LocationInfo info) {
                    results.add(info.getProvinceCode() + "/" + info.getCityCode());
                }

                @Override
                public void onFailed() {
                    results.add("failed");
                }
            });
        }
        // Idles the main looper between 20 ms sleeps so callbacks posted from background work get
        // to run. After 30 seconds it stops waiting, and the assert shows what arrived.
        long end = System.currentTimeMillis() + 30000;
        while (results.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(results.toString(), results.contains("320000/320500") && results.contains("failed"));
    }

    /**
     * What Android does with the screen's result: hands it to the fragment that asked (Robolectric's
     * receiveResult goes to the activity alone).
     */
    private static void returnTo(Command command, ShadowActivity.IntentForResult started, Activity screen) {
        // Only a finished screen has a result to pass on.
        assertTrue(screen.isFinishing());
        // The same request code the picker was started with goes back to the command, together
        // with the screen's result code and intent.
        command.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void locateAt(double latitude, double longitude) {
        // The fix is simulated on the network provider, which is enabled first; both picker tests
        // rely on this position.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        Context context = RuntimeEnvironment.getApplication();
        ShadowLocationManager manager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        manager.simulateLocation(location);
    }

    private static void waitUntilLocated(ProvinceSelectedActivity provinces) throws Exception {
        // Polls until the label no longer shows the locating string. On timeout it returns
        // silently, and the caller's next assert then fails.
        String locating = provinces.getString(R.string.locating);
        long end = System.currentTimeMillis() + 30000;
        while (locating.equals(provinces.locatingText.getText().toString()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void touch(SelectedView index, int action, float y) {
        // Down time and event time are both now, and x stays at 5, so only y picks the letter. The
        // 100 ms idle lets the list's jump take effect before it is read.
        long now = SystemClock.uptimeMillis();
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    private static String firstShown(ProvinceSelectedActivity provinces) {
        // Header views come first in the ListView, so they are subtracted to turn the first
        // visible position into an index into the province data.
        int position = provinces.provinceList.getFirstVisiblePosition() - provinces.provinceList.getHeaderViewsCount();
        return provinces.provinceData.getProvinces().get(position).getName();
    }

    private static List<AreaItem> query(AddressProvider provider, String province, String city) {
        // Returns whatever the callback has received by the time the provider call returns, so the
        // assertions expect AddressProvider to answer at once.
        final List<AreaItem> result = new ArrayList<AreaItem>();
        AddressProvider.Callback callback = new AddressProvider.Callback() {
            @Override
            public void onResult(List<AreaItem> items) {
                result.addAll(items);
            }
        };
        if (city == null) {
            provider.queryChildren(province, callback);
        } else {
            provider.queryAddress(province, city, null, callback);
        }
        return result;
    }

    private static List<String> names(List<AreaItem> items) {
        List<String> names = new ArrayList<String>();
        for (AreaItem item : items) {
            names.add(item.getName());
        }
        return names;
    }
}
