/*
 * Bridges page scripts in a WebView to native UI. Each @JavascriptInterface method takes a JSON
 * argument string and a callback id and posts its work through runOnMain, which runs it on the
 * main thread only when the page last reported by onPageStarted is on one of the two ServerConfig
 * hosts. Results go back to the page through callJsFunction as
 * NativeBridge.returnFromNative(callbackId, json), where json is a flat object that
 * simpleMapToJsonStr builds from the shared _map. Other methods send message codes to the hosting
 * screen's Handler or finish the activity.
 */
package com.elrara.libs.h5;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.DatePicker;

import com.elrara.libs.config.ServerConfig;
import com.elrara.libs.download.FileLoader;
import com.elrara.libs.share.ShareController;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllJavaScriptInterface {
	
	private Activity _activity;
	private WebView _webView;
	private Handler _handler;
	private ShareController _shareController;
	private static final String TAG = AllJavaScriptInterface.class
			.getSimpleName();
	private ProgressDialog _progressDialog;
	/**
	 * Shared scratch map, cleared before each reply. Every user runs on the main thread, so the
	 * replies never interleave.
	 */
	private Map<String,String> _map ;
	/**
	 * Volatile because onPageStarted writes it on one thread while bridge calls read it on the
	 * WebView's threads.
	 */
	private volatile String _pageUrl;

	public AllJavaScriptInterface(Activity activity, WebView webView,ShareController shareController,Handler handler) {
		_activity = activity;
		_webView = webView;
		_handler=handler;
		_shareController=shareController;
		_map=new HashMap<String, String>();
	}

	/**
	 * The page the view has started to load, as its WebViewClient tells it: the bridge answers
	 * only pages of the app's own hosts.
	 */
	public void onPageStarted(String url) {
		_pageUrl = url;
	}

	/**
	 * Page scripts call the bridge on a thread of the WebView's: each call runs on the main
	 * thread, and only for a page of the app's own hosts (both ServerConfig.HOSTs).
	 */
	private void runOnMain(final Runnable call) {
		// Takes the page at call time, so a navigation between the call and the posted run does
		// not change which page is checked.
		final String page = _pageUrl;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String host = page == null ? null : Uri.parse(page).getHost();
				if (host != null && (host.equals(Uri.parse(ServerConfig.HOST).getHost())
						|| host.equals(Uri.parse(com.elrara.apps.carcalc.config.ServerConfig.HOST).getHost()))) {
					call.run();
				} else {
					SwitchLogger.d(TAG, "bridge call refused for page " + page);
				}
			}
		});
	}

	
	/**
	 * js提示框
	 */
	@JavascriptInterface
	public void MakeToast(final String arg,final int callbackId) {
		SwitchLogger.d(TAG, "called tipShow,data:" + arg);
		runOnMain(new Runnable() {
			public void run() {
				try {
					// Bad JSON or a missing "msg" throws, so nothing is shown; no reply is sent
					// either way.
					JSONObject data = new JSONObject(arg);
					SwitchLogger.d(TAG,"show tip");
					Tip.show(_activity, data.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * 日期选择对话框，选中后以秒为单位回调时间戳
	 */
	@JavascriptInterface
	public void ShowDatePickerDialog(final String arg,final int callbackId){
		SwitchLogger.d(TAG, "called showTimePickerDialog ");
		runOnMain(new Runnable() {
			
			@Override
			public void run() {
				// The picker opens on today's date.
				final Calendar cd=Calendar.getInstance();
				new DatePickerDialog(_activity, new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
						// monthOfYear is zero-based, hence +1: year Y, month index 0, day 5 gives
						// "Y-1-5". The lenient parse accepts single-digit fields.
						String date=String.valueOf(year)+"-"+String.valueOf(monthOfYear+1)+"-"+String.valueOf(dayOfMonth);
						try {
							Date d=sdf.parse(date);
							_map.clear();
							// The parsed date is midnight in the device's time zone, sent as whole
							// seconds in a string under "time".
							_map.put("time", String.valueOf(d.getTime()/1000));
							callJsFunction(_webView, callbackId, simpleMapToJsonStr(_map));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						SwitchLogger.d(TAG,"year:"+year+",month:"+monthOfYear+",day:"+dayOfMonth);
					}
				}, cd.get(Calendar.YEAR),cd.get(Calendar.MONTH), cd.get(Calendar.DAY_OF_MONTH)).show();
				
			}
		});
		
	}

	/**
	 * 统计上报
	 */
	@JavascriptInterface
	public void MtaReport(final String arg,final int callbackId) {
		SwitchLogger.d(TAG, "h5 h5 h5 h5 h5 h5 h5 h5 mtaReport :" + arg);
		runOnMain(new Runnable() {
			public void run() {
				try {
					JSONObject json = new JSONObject(arg);
					// Reports with id "acs_testNum" pass through isReport, which allows one a day
					// and records the day as a side effect.
					if (json.getString("id").equals("acs_testNum")) {
						if (!isReport()) {
							SwitchLogger.d(TAG, "h5 h5 h5 h5 h5 h5 h5 h5  no mtareport");
						} else {
							if (json.has("url")) {
								String url = json.getString("url");
								Properties propValue = new Properties();
								propValue.put("url", url);
							}
						}
					} else {
						if (json.has("url")) {
							String url = json.getString("url");
							Properties propValue = new Properties();
							propValue.put("url", url);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

	}

	
	/**
	 * 自定义对话框
	 */
	@JavascriptInterface
	public void HintDialog(final String arg,final int callbackId) {
		SwitchLogger.d(TAG, "call hintDialog");
		runOnMain(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
				try {
					// The "content" field becomes the message. Confirm replies affirm "true",
					// cancel replies "false", and closing the dialog any other way sends no reply.
					builder.setMessage(new JSONObject(arg).getString("content"));
					builder.setTitle("提示");
					builder.setPositiveButton("确认",
							new android.content.DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									_map.clear();
									_map.put("affirm", "true");
									callJsFunction(_webView, callbackId, simpleMapToJsonStr(_map));
									dialog.dismiss();
								}
							});
					builder.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									_map.clear();
									_map.put("affirm", "false");
									callJsFunction(_webView, callbackId, simpleMapToJsonStr(_map));
									dialog.dismiss();
								}
							});
				
					builder.create().show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	/**
	 * 关闭H5界面
	 */
	@JavascriptInterface
	public void GoBack(final String arg ,final int callbackId ) {
		SwitchLogger.d(TAG, "call finishActivity");
		runOnMain(new Runnable() {

			public void run() {
				_activity.finish();
			}
		});

	}

	/**
	 * 列表对话框
	 */
	@JavascriptInterface
	public void ShowActionSheet(final String arg ,final int callbackId ) {
		SwitchLogger.d(TAG, "call showChoiceBox");
		// A null argument shows nothing and sends no reply.
		if (arg != null) {
			runOnMain(new Runnable() {

				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
					try {
						JSONObject data = new JSONObject(arg);
						builder.setTitle(data.getString("title"));
						JSONArray array = data.getJSONArray("options");
						final String[] items = new String[array.length()];
						for (int i = 0; i < array.length(); i++) {
							// Each option is converted with toString, so numbers show as text. The
							// reply carries the tapped position as a string, so the second option
							// gives "1".
							items[i] = array.get(i).toString();
						}
						builder.setItems(items,
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										_map.clear();
										_map.put("index", String.valueOf(which));
										callJsFunction(_webView, callbackId, simpleMapToJsonStr(_map));
										dialog.dismiss();
									}
								});
						builder.create().show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		
	}

	/**
	 * 程序控制侧滑
	 */
	@JavascriptInterface
	public void ControleBack(final String arg ,final int callbackId) {
		SwitchLogger.d(TAG, "call ControleBack:" + arg);
		runOnMain(new Runnable() {
			public void run() {
				try {
					JSONObject json = new JSONObject(arg);
					if (_handler != null) {
						// true sends message 2 and false sends 1; a missing "isControle" throws
						// and sends nothing.
						if (json.getBoolean("isControle")) {
							_handler.sendEmptyMessage(2);
						} else {
							_handler.sendEmptyMessage(1);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

	}

	
	/**
	 * 转菊花
	 */
	@JavascriptInterface
	public void ToggleLoading(final String data,final int callbackId) {

		SwitchLogger.d(TAG, "call ToggleLoading" + _activity);
		runOnMain(new Runnable() {
			public void run() {
				// Toggles one dialog kept across calls. The first call creates and shows it as
				// non-cancelable, the next hides it, and the one after shows it again.
				if (_progressDialog != null) {
					SwitchLogger.d(TAG, " ToggleLoading is show:" + _progressDialog.isShowing());
					if (_progressDialog.isShowing()) {
						_progressDialog.cancel();
					} else {
						_progressDialog.setMessage("正在加载...");
						_progressDialog.show();
					}
				} else {
					SwitchLogger.d(TAG," ToggleLoading is null");
					_progressDialog = new ProgressDialog(_activity);
					_progressDialog.setCancelable(false);
					_progressDialog.setMessage("正在加载...");
					_progressDialog.show();
				}
			}
		});

	}

	
	/**
	 * 隐藏下拉刷新按钮
	 */
	@JavascriptInterface
	public void HideRefresh(final String arg, final int callbackId) {
		SwitchLogger.d(TAG, "call HideRefresh:" + arg);
		runOnMain(new Runnable() {
			public void run() {
				if (_handler != null) {
					// Message 4 goes to the handler only if one was given.
					_handler.sendEmptyMessage(4);
				}
			}

		});
	}

	/**
	 * 执行javasript
	 * @param webView  js执行载体
	 * @param callbackId 程序中定义好的id，用于js回调
	 * @param param JSONString 将要回调js中的参数
	 */
	private void callJsFunction(final WebView webView,final int callbackId,final String param){
		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// loadUrl must run on the UI thread. param is pasted in raw, so it must already be
				// a valid JavaScript literal such as "null" or an object.
				webView.loadUrl("javascript:NativeBridge.returnFromNative(" + callbackId + ","+ param+ ")");
			}
		});
		SwitchLogger.d(TAG, "callJsFunction==>javascript:NativeBridge.returnFromNative(" + callbackId + ","+ param+ ")");
	}
	
	
	/**
	 * 将Map<String,String> 转换为JSONString
	 */
	private String simpleMapToJsonStr(Map<String, String> map) {
		// A null or empty map gives the literal "null", so the page receives null.
		if (null == map || map.isEmpty()) {
			return "null";
		}

		String jsonStr = "{";
		Set<?> keySet = map.keySet();
		for (Object key : keySet) {
			// Every value is written as a JSON string, so {time=12} becomes {"time":"12"} once the
			// trailing comma is cut.
			jsonStr += "\"" + key + "\":\"" + map.get(key) + "\",";
		}
		jsonStr = jsonStr.substring(0, jsonStr.length() - 1);
		jsonStr += "}";

		return jsonStr;
	}

	/**
	 * 将两个Map<String,String> 转换为一个JSONString
	 */
	@JavascriptInterface
	public static String loginInfoToJsonStr(String jsonName1,
			Map<String, String> map1, String jsonName2,
			Map<String, String> map2) {
		Log.e("tag",map2.toString());
		// Builds {"n1":{...},"n2":{...}}. With names a and b, map1 {k=v} and an empty map2, the
		// result is {"a":{"k":"v"},"b":{}}.
		String jsonStr = "{\"" + jsonName1 + "\":{";
		Set<?> keySet1 = map1.keySet();
		for (Object key : keySet1) {
			jsonStr += "\"" + key + "\":\"" + map1.get(key) + "\",";
		}
		// The comma is trimmed only when entries were written; otherwise the substring would cut
		// the opening brace.
		if (keySet1.size() > 0) {
			jsonStr = jsonStr.substring(0, jsonStr.length() - 1);
		}
		jsonStr += "},\"" + jsonName2 + "\":{";

		Set<?> keySet2 = map2.keySet();
		for (Object key : keySet2) {
			jsonStr += "\"" + key + "\":\"" + map2.get(key) + "\",";
		}
		
		if (keySet2.size() > 0) {
			jsonStr = jsonStr.substring(0, jsonStr.length() - 1);
		}

		jsonStr += "}}";
		return jsonStr;
	}

	/**
	 * 判断是否是同一天
	 */
	private boolean isReport() {
		// Compares today's month and day with the last stored pair. A match returns false;
		// otherwise the new pair and "new_life" = true are stored and true is returned. On first
		// use the stored 0/0 never matches a month of 1–12, so the call reports.
		boolean shouldReport = true;
		Calendar c = Calendar.getInstance();
		int currentMonth = (c.get(Calendar.MONTH) + 1);
		int currentDay = (c.get(Calendar.DAY_OF_MONTH));
		String name = _activity.getPackageName() + "_jsMTAReport";
		SharedPreferences sp = _activity.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		int month = sp.getInt("last_report_month", 0);
		int day = sp.getInt("last_report_day", 0);

		if (currentMonth == month) {
			if (currentDay == day) {
				shouldReport = false;
			} else {
				editor.putInt("last_report_month", currentMonth);
				editor.putInt("last_report_day", currentDay);
				editor.putBoolean("new_life", true);
				editor.commit();
			}
		} else {
			editor.putInt("last_report_month", currentMonth);
			editor.putInt("last_report_day", currentDay);
			editor.putBoolean("new_life", true);
			editor.commit();
		}

		return shouldReport;
	}

	
	/**
	 * js动态下载apk
	 */
	@JavascriptInterface
	public void Download(final String arg,final int callbackId) {
		SwitchLogger.d(TAG, "call Download:"+arg);
		
		runOnMain(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject dataObj = new JSONObject(arg);
					String url = dataObj.getString("url");
					String title = dataObj.getString("title");
					String desc = dataObj.getString("desc");

					// DownloadManager exists from API 9 (GINGERBREAD) on; older devices open the
					// URL in a browser. A missing "url", "title" or "desc" throws before either
					// happens.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
						FileLoader.load(_activity, url, title, desc);
					} else {
						FileLoader.openUrl(_activity, url);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

}
