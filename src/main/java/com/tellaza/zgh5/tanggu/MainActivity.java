/*
 * Hosts an HTML5 game in an X5 web view behind a native splash screen with a simulated loading
 * bar, and implements IJni so page script can call login, pay, enterGame, loginState and report.
 * onCreate requests permissions and initializes the SDK at once only if an earlier grant was saved
 * in shared preferences; otherwise onRequestPermissionsResult saves that flag and initializes it.
 * initX5 starts the X5 environment, and one second later new_init builds the web view hidden over
 * the splash. Background timers advance the bar and rotate tip text until enterGame fills the bar,
 * shows the web view and removes the splash. Each lifecycle override after onCreate forwards to
 * the ZSwanCore singleton.
 */
package com.tellaza.zgh5.tanggu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.other.NortalioDialog;
import com.mayisdk.msdk.ZSwanCore;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.smtt.utils.TbsLog;
import com.tellaza.zgh5.jni.IJni;
import com.tellaza.zgh5.jni.JniTool;
import com.tellaza.zgh5.net.PhoneUtils;
import com.tellaza.zgh5.sdk.SdkTool;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements IJni {
	private static final String TAG = "MainActivity";

	private ProgressBar mPageLoadingProgressBar = null;
	private TextView mTextView = null;

	/**
	 * instance is set in onCreate and used by timer threads and callbacks to post work to the UI
	 * thread.
	 */
	public TextView mTips = null;
	public X5WebView mWebView = null;
	public static MainActivity instance = null;

	/**
	 * Drives the loading bar; new_init and enterGame each cancel it and replace it with a new
	 * timer.
	 */
	public Timer mTimer;
	public Timer pauseTimer;
	public Timer tipsTimer;
	/**
	 * Bar units added per 100 ms tick in the new_init phase; above 90% it drops by one per tick,
	 * down to 1.
	 */
	public int pressAddSpeed = 10;
	public int tipsIndex = 0;
	public String tipsText = "游戲初始化中,請稍候...";
	public String tipsTextDian = "";
	/**
	 * Chooses the tip source by loadSection % 3: 1 takes codeNamelist, 2 takes resNamelist, and 0
	 * leaves randStr unchanged.
	 */
	public int loadSection = 0;
	public String randStr = "";
	/**
	 * Both name lists hold 15 entries, matching the % 15 index in the tips timer.
	 */
	public String resNamelist[] = { "PVP/1fengyang_1.tmx", "Pve/family_2yi.tmx", "pve1.tmx", "3_a3.png", "73434_c11.tmx", "72_c4.tmx", "76_c5.tmx", "5754_c8.tmx", "656_c483.tmx", "1fengyang_13232.tmx", "PVP/1feng_1021.png",
			"Pve/family_201.png", "pve1.png", "3dfd_ad3.png", "1ff_add2.png" };
	public String codeNamelist[] = { "module.activitys", "module.arena", "module.army", "module.armyfight", "module.bag", "module.equiptraining", "module.fenxiang", "module.guide", "module.fulika", "common.assets", "common.cdmgr", "common.layers", "common.net", "common.scene", "common.sound" };

	private String gameUrl = "https://cdn.game.example/gat_taiwanandroid/index.html";

	/**
	 * Set only when initX5's delayed task finds no instance to call new_init on.
	 */
	public static boolean isLoadX5 = false;
	
	/**
	 * Static, so it outlives this activity within the process; it lets enterGame act once and
	 * gates the visibility messages in onResume and onPause.
	 */
	public static boolean isFirstEnterGame = true;
	public static boolean isGATsdkFinish = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		// requestFeature must come before any content is set, which happens later in
		// initAndroidUI.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		String[] permissions = { 
				Manifest.permission.READ_PHONE_STATE, 
				Manifest.permission.READ_EXTERNAL_STORAGE, 
				Manifest.permission.INTERNET 
		};
        GBSdkAPI.getInstance().appleSelfPermission(instance, permissions,
                "必要權限：\n" +
                        "【電話】僅用於紀錄遊戲進度及識別手機型號及網路資訊（不會取得手機通訊錄）。\n" +
                        "【儲存裝置】僅用於存載遊戲資源，確保更新資源成功存載至手機客戶端。\n" +
                        "【網絡】僅用於遊戲內網絡功能。\n" +
                        "(若未有授權權限，部分遊戲功能將無法正常使用)");
		
		// The "isFinish" flag is written only when onRequestPermissionsResult sees request code 0
		// granted, so on a first launch SDK init waits for that callback.
		SharedPreferences share = instance.getSharedPreferences("mytxt", Context.MODE_PRIVATE);
		isGATsdkFinish = share.getBoolean("isFinish", false);
		if (isGATsdkFinish) {
			SdkTool.getInstance().initSDK();  //初始化SDK
		}
		// The result is only logged here.
		isEmulator();  //模拟器检查
		initAndroidUI();  //初始化UI
	}
	
	private void initAndroidUI() {
		// Views are looked up by resource name; getIdByName yields 0 when a name is not found.
		setContentView(getIdByName("activity_main", "layout", getPackageName(), this));
		imageView = (ImageView) findViewById(getIdByName("imageView1", "id", getPackageName(), this));
		mPageLoadingProgressBar = (ProgressBar) findViewById(getIdByName("progressBar1", "id", getPackageName(), this));
		mTextView = (TextView) findViewById(getIdByName("textView2", "id", getPackageName(), this));
		mTextView.setTextColor(Color.parseColor("#000000"));
		mTips = (TextView) findViewById(getIdByName("tips", "id", getPackageName(), this));

		// With max 1000, the bar starts at 100, shown as 10%.
		mPageLoadingProgressBar.setMax(1000);
		this.setProgressBar(mPageLoadingProgressBar.getMax() / 10);
		mTimer = new Timer();
		// After one second it adds one unit every 600 ms and stops at 500, so going from 100 to
		// 500 takes 400 ticks, about four minutes, unless new_init takes over.
		mTimer.schedule(new TimerTask() {
			public void run() {
				int progress = mPageLoadingProgressBar.getProgress();
				if (progress < mPageLoadingProgressBar.getMax() / 2) {
					setProgressBar(++progress);
					Log.d(TAG, "mTimer:progress = " + progress);
				}
			}
		}, 1000, 600);

		tipsTimer = new Timer();
		// Every 100 ms after one second, picks a random name and posts it to the tips view on the
		// UI thread.
		tipsTimer.schedule(new TimerTask() {
			public void run() {
				tipsTextDian = "";
				int index = Math.abs(new Random().nextInt()) % 15;
				if (loadSection % 3 == 1) {
					randStr = codeNamelist[index];
				} else if (loadSection % 3 == 2) {
					randStr = resNamelist[index];
				}
				MainActivity.instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Until a name has been picked, the tips view keeps the text set by the
						// layout.
						if (randStr != "") {
							mTips.setGravity(Gravity.START);
							mTips.setText(tipsText + ":" + randStr);
						}
					}
				});
				tipsIndex++;
			}
		}, 1000, 100);
	}

	/**
	 * The bar value is set on the calling thread; only the percent text is posted to the UI
	 * thread.
	 */
	private void setProgressBar(final int progress) {
		mPageLoadingProgressBar.setProgress(progress);
		MainActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final int max = mPageLoadingProgressBar.getMax();
				// The division is done on ints before the cast: progress 555 with max 1000 gives
				// 55500 / 1000 = 55, shown as "55.0%".
				String text = (float) (progress * 100 / max) + "%";
				mTextView.setText(text);
			}
		});
	}

	/**
	 * No init callback is passed; a one-shot timer calls new_init on the UI thread one second
	 * later.
	 */
	public void initX5() {
		Log.d("TBSX5", "initX5 Began");
		QbSdk.initX5Environment(getApplicationContext(), null);
		Timer x5Timer = new Timer();
		x5Timer.schedule(new TimerTask() {
			public void run() {
				MainActivity.instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (instance != null) {
							instance.new_init();
						} else {
							isLoadX5 = true;
							Log.d("TBSX5", "set isLoadX5 = true");
						}
					}
				});
			}
		}, 1000);
	}

	public void new_init() {
		Log.d(TAG, "new_init");
		// Jumps the bar to 50% and cancels the slow timer so two timers never advance it at once.
		this.setProgressBar(mPageLoadingProgressBar.getMax() / 2);
		mTimer.cancel();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			public void run() {
				int progress = mPageLoadingProgressBar.getProgress();
				// Runs until 990. At speed 10 the bar goes from 500 to 910 in 41 ticks; then steps
				// of 9, 8 and so on down to 1 bring it to 955, after which it creeps one unit per
				// tick and holds at 990 until enterGame.
				if (progress < mPageLoadingProgressBar.getMax() * 0.99) {
					if (pressAddSpeed > 1 && progress > mPageLoadingProgressBar.getMax() * 0.9) {
						pressAddSpeed--;
					}
					setProgressBar(progress + pressAddSpeed);
					Log.d(TAG, "mTimer:progress = " + (progress + 1));
				}
			}
		}, 1000, 100);

		mWebView = new X5WebView(this, null);

		// The web view is added over the splash layout but kept invisible, so the splash stays on
		// screen while the page loads.
		addContentView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		mWebView.setVisibility(View.INVISIBLE);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// ZSwanCore is resumed when each page starts and again when it finishes.
				ZSwanCore.getInstance().onResume();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				ZSwanCore.getInstance().onResume();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the web view load every navigation itself.
				return false;
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(null, url, message, result);
			}
			
			// Custom-view requests are ignored because both handlers are empty.
			@Override
			public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
			}
			
			@Override
			public void onHideCustomView() {
			}
		});
		// Download requests from the page are ignored.
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
			}
		});

		WebSettings webSetting = mWebView.getSettings();
		webSetting.setAllowFileAccess(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportMultipleWindows(false);
		webSetting.setAppCacheEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setGeolocationEnabled(true);
		// Long.MAX_VALUE places no limit on the app cache size.
		webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
		// getDir creates the directory if it is missing.
		webSetting.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
		Log.d(TAG, "---------path-----" + this.getDir("appcache", Context.MODE_PRIVATE).getPath());
		webSetting.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
		Log.d(TAG, "---------path-----" + this.getDir("databases", Context.MODE_PRIVATE).getPath());
		webSetting.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
		JniTool.initJSCallAndroid(mWebView);

		long start = System.currentTimeMillis();
		mWebView.loadUrl(gameUrl);
		TbsLog.d("time-cost", "cost time: " + (System.currentTimeMillis() - start));

		// The cookie sync manager is created before sync is called on it.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().sync();
	}

	@Override
	public void onBackPressed() {
        // Back does not finish the activity; exiting is handed to exitGame.
        ZSwanCore.getInstance().exitGame(this);
	}

	/**
	 * Joins several Build fields into one lowercase string and reports true if any marker appears
	 * anywhere in it, so for example a fingerprint containing "test-keys" is enough.
	 */
	public boolean isEmulator() {
		String deviceInfo = Build.FINGERPRINT + Build.DEVICE + Build.MODEL + Build.BRAND + Build.PRODUCT + Build.MANUFACTURER + Build.HARDWARE;
		deviceInfo = deviceInfo.toLowerCase();
		boolean res = deviceInfo.contains("keyshlteatt") || deviceInfo.contains("kot49h") || deviceInfo.contains("generic") || deviceInfo.contains("unknown") || deviceInfo.contains("emulator") || deviceInfo.contains("sdk") || deviceInfo.contains("genymotion")
				|| deviceInfo.contains("x86") || deviceInfo.contains("goldfish") || deviceInfo.contains("test-keys");
		Log.d(TAG, "isEmulator:buildDetails = " + deviceInfo);
		Log.d(TAG, "isEmulator:res = " + res);
		return res;
	}

	/**
	 * A failing put stops the remaining fields; the JSON built so far is still returned.
	 */
	public String getPhoneInfo() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("UA", PhoneUtils.getUA(instance));
			jo.put("IMSI", PhoneUtils.getIMSI(instance));
			jo.put("IMEI", PhoneUtils.getIMEI(instance));
			jo.put("OperatorName", PhoneUtils.getOperatorName(instance));
			jo.put("NetworkState", PhoneUtils.getNetworkState(instance));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}

	@Override
	public void login(JSONObject values) {
		SdkTool.getInstance().getLoginInfo();
	}

	@Override
	public void pay(final JSONObject obj) {
		Log.d(TAG, "-------pay---" + obj);
		// A null order is only logged and is still passed to SdkTool.pay on the UI thread.
		if (obj == null) {
			Log.d(TAG, "null--------------");
		}
		MainActivity.instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SdkTool.getInstance().pay(obj);
			}
		});
	}

	/**
	 * js回调通知开始进入游戏
	 */
	@Override
	public void enterGame(JSONObject values) {
		// Only the first call in the process acts; later calls return at once.
		if (!isFirstEnterGame) {
			return;
		}
		isFirstEnterGame = false;

		int progress = mPageLoadingProgressBar.getProgress();
		int loadSpeed = 1000 / (mPageLoadingProgressBar.getMax() - progress);
		// Tips stop rotating as soon as the game starts.
		tipsTimer.cancel();
		mTimer.cancel();
		mTimer = new Timer();
		// The first tick runs at once and sets the bar to full; the next tick, 100 ms later, sees
		// it full and posts the reveal.
		mTimer.schedule(new TimerTask() {
			public void run() {
				if (mPageLoadingProgressBar.getProgress() < mPageLoadingProgressBar.getMax()) {
					setProgressBar(mPageLoadingProgressBar.getMax());
					Log.d(TAG, "mTimer:progress = " + mPageLoadingProgressBar.getMax());
				} else {
					// The reveal is posted once, even when the UI thread is too busy to run it
					// before the next tick.
					cancel();
					MainActivity.instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Cancelling the whole timer here also stops any tick queued behind
							// the cancelled task.
							mTimer.cancel();
							mWebView.setVisibility(View.VISIBLE);
							// Removes the splash by detaching imageView's parent container from
							// its own parent.
							ViewGroup parent = (ViewGroup) imageView.getParent().getParent();
							parent.removeView((View) imageView.getParent());

							// pause the SDK after 5s, resume it after 10s
							pauseTimer = new Timer();
							pauseTimer.schedule(new TimerTask() {
								public void run() {
									MainActivity.instance.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ZSwanCore.getInstance().onPause();
										}
									});
								}
							}, 5000);

							Timer resumeTimer = new Timer();
							resumeTimer.schedule(new TimerTask() {
								public void run() {
									MainActivity.instance.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ZSwanCore.getInstance().onResume();
										}
									});
								}
							}, 10000);
						}
					});
				}
			}
		}, 0, 100);

	}

	@Override
	public void loginState(JSONObject values) {
		// Passes the login info SdkTool currently holds back to the page.
		JniTool.loginStateResult(SdkTool.getInstance().loginInfo);
	}

	@Override
	public void report(JSONObject values) {
		SdkTool.instance.report(values);
	}


	public ImageView imageView;

	/**
	 * getIdentifier returns 0 for an unknown name without throwing, so the catch only covers other
	 * failures; callers get 0 in both cases.
	 */
	static public int getIdByName(String name, String define_type, String package_name, Context ctx) {
		int id = 0;
		try {
			Resources res = ctx.getResources();
			id = res.getIdentifier(name, define_type, package_name);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(" TYPE:" + define_type + ",RES:" + name + " NOT FOUND!");
			id = 0;
		}
		return id;
	}

	@Override
	public void onStart() {
		super.onStart();
		ZSwanCore.getInstance().onStart();

	}

	@Override
	public void onRestart() {
		super.onRestart();
		ZSwanCore.getInstance().onRestart();

	}

	@Override
	public void onResume() {
		super.onResume();
		ZSwanCore.getInstance().onResume();

		// The page is told it became visible only after the game has been entered, never during
		// loading.
		if (!isFirstEnterGame) {
			Log.d(TAG, "onResume");
			JSONObject values = new JSONObject();
			try {
				values.put("visible", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JniTool.pageVisibility(values);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		ZSwanCore.getInstance().onPause();

		// Mirrors onResume with visible set to false.
		if (!isFirstEnterGame) {
			Log.d(TAG, "onPause");
			JSONObject values = new JSONObject();
			try {
				values.put("visible", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JniTool.pageVisibility(values);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		ZSwanCore.getInstance().onStop();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ZSwanCore.getInstance().onDestroy();
		// Stops the loading and tips timers when the activity is destroyed.
		mTimer.cancel();
		tipsTimer.cancel();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		ZSwanCore.getInstance().onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ZSwanCore.getInstance().onNewIntent(intent);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ZSwanCore.getInstance().onWindowFocusChanged(hasFocus);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ZSwanCore.getInstance().onConfigurationChanged(newConfig);

	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ZSwanCore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
		case 0:
			Log.d("CH_log", "onRequestPermissionsResult  -> ok");
			// Only the first entry of grantResults is checked; later entries are not read.
			boolean isAllGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
			if (isAllGranted) {
				SharedPreferences share = instance.getSharedPreferences("mytxt", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = share.edit();
				editor.putBoolean("isFinish", true);
				// commit writes synchronously, so the flag is stored before the SDK is
				// initialized.
				editor.commit();
				Log.d("CH_log", "onRequestPermissionsResult  -> first success");
				SdkTool.getInstance().initSDK();
			} else {
				Log.d("CH_log", "onRequestPermissionsResult  -> first fail");
				// If permission is refused, a dialog is shown and confirming it ends the process
				// with System.exit(0).
				new NortalioDialog(instance, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				}, "提醒","儲存權限需允許！若未有授權權限，部分遊戲功能將無法正常使用！", "確定", "",NortalioDialog.GBDialogType.DEFULT2).show();
			}
			break;
		}
	}
	
}
