/*
 * Keeps one process-wide set of remotely managed settings, cached in SharedPreferences and
 * refreshed from a server. setup must run before the first sharedInstance call. The constructor
 * then loads the cached JSON into cc, or built-in defaults when nothing is cached, and at once
 * posts the current hash to the server. A 200 reply with string hash and data fields replaces cc,
 * saves both values and notifies the Observable observers. The nested Cc classes turn JSON into
 * immutable objects and fall back to a per-field default whenever a key is missing or has the
 * wrong type, so a parsed tree has no null branches.
 */
package com.elrara.apps.carcalc.configcenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/*
 描述：配置中心数据管理类
 */
public class CC_Manager extends Observable {

    /**
     * volatile so that the double-checked locking in sharedInstance hands a fully constructed
     * instance to other threads.
     */
    private static volatile CC_Manager _instance = null;
    /**
     * Set by setup and read by the constructor, by Storage and by _loadRemote; the application
     * context is kept, so the singleton does not hold on to an Activity.
     */
    private static String _serverUrl;
    private static int _timeout;
    private static Context _context;

    /**
     * Replaced as a whole object on each successful sync; a reference taken earlier keeps showing
     * the old values.
     */
    public Cc cc;
    /**
     * Sent to the server with each sync; it comes from storage, or from the built-in constant when
     * no data is cached.
     */
    private String hash;
    /**
     * True while a request is in flight, so a second _loadRemote call sends nothing; only
     * onSuccess clears it.
     */
    private boolean _isSyncing;
    private Storage _storage;

    /**
     * Only stores the values. It must run before the first sharedInstance call, and calling it
     * again later does not reload or resync an existing instance.
     */
    public static void setup(String serverUrl, int timeout, Context context) {
        _serverUrl = serverUrl;
        _timeout = timeout;
        _context = context.getApplicationContext();
    }

    /**
     * First use creates the manager, which reads the cache and starts the network sync. If setup
     * was not called, the constructor throws and _instance stays null, so a later call made after
     * setup can still succeed.
     */
    public static CC_Manager sharedInstance() {
        if (_instance == null) {
            synchronized (CC_Manager.class) {
                if (_instance == null) {
                    _instance = new CC_Manager();
                }
            }
        }
        return _instance;
    }

    private CC_Manager() {

        if (_context == null || _serverUrl == null) {
            throw new RuntimeException("CC_Manager being used without calling setup first");
        }

        _isSyncing = false;
        // Storage must exist before _loadLocal, and _loadLocal must run before _loadRemote because
        // the request sends the hash that _loadLocal sets.
        _storage = new Storage();
        _loadLocal();
        _loadRemote();
    }

    /**
     * Wraps the private config_center preferences file; both keys share the CC_Manager prefix,
     * giving CC_Managerhash and CC_Managerdata.
     */
    private class Storage {

        private SharedPreferences sharedPreferences;
        private final String KEY_HASH;
        private final String KEY_DATA;

        public Storage() {
            sharedPreferences = _context.getSharedPreferences("config_center", Context.MODE_PRIVATE);
            KEY_HASH = getKey() + "hash";
            KEY_DATA = getKey() + "data";
        }

        private String getHash() {
            // Both getters return an empty string when nothing was saved, and _loadLocal treats
            // that as no cache.
            return sharedPreferences.getString(KEY_HASH, "");
        }

        private String getData() {
            return sharedPreferences.getString(KEY_DATA, "");
        }

        /**
         * Hash and data are written in two separate commits, with the data first, so a stored hash
         * never stands for older data.
         */
        private void save(String hash, String data) {
            saveData(data);
            saveHash(hash);
        }

        private void saveHash(String hash) {
            sharedPreferences.edit().putString(KEY_HASH, hash).commit();
        }

        private void saveData(String jsonString) {
            sharedPreferences.edit().putString(KEY_DATA, jsonString).commit();
        }

        private String getKey() {
            return "CC_Manager";
        }

    }

    private void _loadLocal() {
        try {
            String data = _storage.getData();

            // Empty or absent data counts as no cache: the built-in hash constant and a default Cc
            // are used, and any stored hash is ignored.
            if (TextUtils.isEmpty(data)) {
                hash = "9F1858393F8C0B69975D532DF7F5B0E9B40C92C8";
                cc = new Cc();
            } else {
                hash = _storage.getHash();
                cc = new Cc(new JSONObject(data));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void _saveLocal(String hash, JSONObject obj) {
        try {
            // cc is rebuilt before hash and storage change, so if parsing throws, neither the
            // in-memory hash nor the stored copy is touched.
            cc = new Cc(obj);
            this.hash = hash;
            _storage.save(hash, obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the current hash as a form field to _serverUrl, using the timeout given to setup.
     */
    private void _loadRemote() {
        if (!_isSyncing) {
            _isSyncing = true;

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(_timeout);

            RequestParams params = new RequestParams();
            params.put("hash", hash);

            client.post(_serverUrl, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
                    _isSyncing = false;
                    // Only a 200 reply is applied; any other success status leaves everything as
                    // it was.
                    if (statusCode == 200) {
                        try {
                            // data arrives as a JSON string inside the reply, not as a nested
                            // object, so it is parsed a second time. If either key is missing, get
                            // throws, the catch below handles it, and the current config stays as
                            // it was.
                            if (obj.get("hash") instanceof String && obj.get("data") instanceof String) {
                                String hash = obj.getString("hash");
                                JSONObject data = new JSONObject(obj.getString("data"));
                                _saveLocal(hash, data);
                                // setChanged must come first, because
                                // java.util.Observable.notifyObservers does nothing unless the
                                // changed flag is set.
                                setChanged();
                                notifyObservers();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /*
     描述：配置中心数据字段定义
     */
    public final class Cc {

        /**
         * Both constructors assign sys and product, so neither is ever null.
         */
        public final CcSys sys;
        public final CcProduct product;

        Cc() {

            // init default values
            sys = new CcSys();
            product = new CcProduct();
        }

        /**
         * A key is used only when it holds a JSON object. A missing key, JSON null or any other
         * type gives the default subtree, so {"sys": 5} yields a default CcSys while product is
         * still parsed.
         */
        Cc(JSONObject obj) throws JSONException {

            // init values
            {
                if (obj.has("sys") && obj.get("sys") instanceof JSONObject) {
                    sys = new CcSys(obj.getJSONObject("sys"));
                } else {
                    sys = new CcSys();
                }
            }

            {
                if (obj.has("product") && obj.get("product") instanceof JSONObject) {
                    product = new CcProduct(obj.getJSONObject("product"));
                } else {
                    product = new CcProduct();
                }
            }
        }
    }

    /**
     * Like the other Cc classes, this is an inner non-static class, so creating one needs an
     * enclosing CC_Manager instance.
     */
    public final class CcSys {

        public final CcSysHost host;

        CcSys() {

            // init default values
            host = new CcSysHost();
        }

        CcSys(JSONObject obj) throws JSONException {

            // init values
            {
                if (obj.has("host") && obj.get("host") instanceof JSONObject) {
                    host = new CcSysHost(obj.getJSONObject("host"));
                } else {
                    host = new CcSysHost();
                }
            }
        }
    }

    /**
     * Each host keeps its built-in value unless the JSON holds a string under that key; a number
     * or null under specific or common keeps the default.
     */
    public final class CcSysHost {

        public final String specific;
        public final String common;

        CcSysHost() {

            // init default values
            specific = "main.service.example";
            common = "shared.service.example";
        }

        CcSysHost(JSONObject obj) throws JSONException {

            // init values
            {
                if (obj.has("specific") && obj.get("specific") instanceof String) {
                    specific = obj.getString("specific");
                } else {
                    specific = "main.service.example";
                }
            }

            {
                if (obj.has("common") && obj.get("common") instanceof String) {
                    common = obj.getString("common");
                } else {
                    common = "shared.service.example";
                }
            }
        }
    }

    public final class CcProduct {

        public final CcProductRate rate;
        public final CcProductAppwall appwall;
        public final CcProductPreferentialButton preferentialButton;

        CcProduct() {

            // init default values
            rate = new CcProductRate();
            appwall = new CcProductAppwall();
            preferentialButton = new CcProductPreferentialButton();
        }

        CcProduct(JSONObject obj) throws JSONException {

            // init values
            {
                if (obj.has("rate") && obj.get("rate") instanceof JSONObject) {
                    rate = new CcProductRate(obj.getJSONObject("rate"));
                } else {
                    rate = new CcProductRate();
                }
            }

            {
                if (obj.has("appwall") && obj.get("appwall") instanceof JSONObject) {
                    appwall = new CcProductAppwall(obj.getJSONObject("appwall"));
                } else {
                    appwall = new CcProductAppwall();
                }
            }

            {
                if (obj.has("preferentialButton") && obj.get("preferentialButton") instanceof JSONObject) {
                    preferentialButton = new CcProductPreferentialButton(obj.getJSONObject("preferentialButton"));
                } else {
                    preferentialButton = new CcProductPreferentialButton();
                }
            }
        }
    }

    /**
     * Accepts only values that org.json parses as Integer. For {"one":500,"two":"480"} you get
     * one=500 and two=475, because a string is not an Integer. Values such as 480.5, or a number
     * too large for an int, also fall back: to 435 for one and 475 for the rest.
     */
    public final class CcProductRate {

        public final int one;
        public final int two;
        public final int three;
        public final int four;
        public final int five;

        CcProductRate() {

            // init default values
            one = 435;
            two = 475;
            three = 475;
            four = 475;
            five = 475;
        }

        CcProductRate(JSONObject obj) throws JSONException {

            // init values
            {
                if (obj.has("one") && obj.get("one") instanceof Integer) {
                    one = obj.getInt("one");
                } else {
                    one = 435;
                }
            }

            {
                if (obj.has("two") && obj.get("two") instanceof Integer) {
                    two = obj.getInt("two");
                } else {
                    two = 475;
                }
            }

            {
                if (obj.has("three") && obj.get("three") instanceof Integer) {
                    three = obj.getInt("three");
                } else {
                    three = 475;
                }
            }

            {
                if (obj.has("four") && obj.get("four") instanceof Integer) {
                    four = obj.getInt("four");
                } else {
                    four = 475;
                }
            }

            {
                if (obj.has("five") && obj.get("five") instanceof Integer) {
                    five = obj.getInt("five");
                } else {
                    five = 475;
                }
            }
        }
    }

    /**
     * Two string values that default to 1.0.0 whenever their key is missing or is not a JSON
     * string.
     */
    public final class CcProductAppwall {

        public final String ios;
        public final String android;

        CcProductAppwall() {

            // init default values
            ios = "1.0.0";
            android = "1.0.0";
        }

        CcProductAppwall(JSONObject obj) throws JSONException {

            // init values
            {
                if (obj.has("ios") && obj.get("ios") instanceof String) {
                    ios = obj.getString("ios");
                } else {
                    ios = "1.0.0";
                }
            }

            {
                if (obj.has("android") && obj.get("android") instanceof String) {
                    android = obj.getString("android");
                } else {
                    android = "1.0.0";
                }
            }
        }
    }

    /**
     * isOpen is taken only from a real JSON boolean, so "true" as a string or the number 1 leaves
     * it false. link likewise keeps its default unless a string is given.
     */
    public final class CcProductPreferentialButton {

        public final boolean isOpen;
        public final String link;

        CcProductPreferentialButton() {

            // init default values
            isOpen = false;
            link = "http://daikuan.pingan.com";
        }

        CcProductPreferentialButton(JSONObject obj) throws JSONException {

            // init values
            {
                if (obj.has("isOpen") && obj.get("isOpen") instanceof Boolean) {
                    isOpen = obj.getBoolean("isOpen");
                } else {
                    isOpen = false;
                }
            }

            {
                if (obj.has("link") && obj.get("link") instanceof String) {
                    link = obj.getString("link");
                } else {
                    link = "http://daikuan.pingan.com";
                }
            }
        }
    }
}
