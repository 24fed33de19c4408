/*
 * Connects the page running in the X5WebView with native code in both directions.
 * initJSCallAndroid registers an object whose annotated methods page scripts can call; most parse
 * a JSON string and pass it to MainActivity, or read values from SdkTool. The static result
 * methods go the other way: each fixes a page-side global function name and hands a JSONObject to
 * AndroidCallJS, which builds a javascript: call and runs it in MainActivity.instance.mWebView.
 * Both directions need MainActivity.instance, and for calls into the page its mWebView, to be set
 * first.
 */
package com.tellaza.zgh5.jni;

import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.ValueCallback;
import com.tellaza.zgh5.sdk.SdkTool;
import com.tellaza.zgh5.tanggu.MainActivity;
import com.tellaza.zgh5.tanggu.WebViewJavaScriptFunction;
import com.tellaza.zgh5.tanggu.X5WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class JniTool {
    private static final String TAG = "JniTools";

    /**
     * Each wrapper only fixes the page-side function name, so the page must define a global
     * function with exactly that name for the call to land.
     */
    public static void loginStateResult(JSONObject obj) {
        AndroidCallJS("__loginState_result", obj);
    }

    public static void loginResult(JSONObject obj) {
        AndroidCallJS("__login_result", obj);
    }

    public static void testPay(JSONObject obj) {
        AndroidCallJS("__testpay", obj);
    }

    public static void payResult(JSONObject obj) {
        AndroidCallJS("__pay_result", obj);
    }

    public static void pageVisibility(JSONObject obj) {
        AndroidCallJS("__pageVisibility", obj);
    }

    public static void initJSCallAndroid(X5WebView webView) {
        // Registered under the name "JniTool", so scripts call these as JniTool.method(...).
        // Payloads arrive as strings and go through stringToJson, which can yield null.
        webView.addJavascriptInterface(new WebViewJavaScriptFunction() {


            @JavascriptInterface
            public String getSDKAID() {
                return SdkTool.instance.aid;
            }

            @JavascriptInterface
            public String getSDKPlatformID() {
                return SdkTool.instance.platform;
            }

            @JavascriptInterface
            public String getOpenid() {
                // Falls back to an empty string when loginInfo has no "uid" key, because the
                // JSONException is caught here.
                String ret = "";
                JSONObject data = SdkTool.instance.loginInfo;
                try {
                    ret = data.getString("uid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ret;
            }

            @JavascriptInterface
            public void loginState(String obj) {
                MainActivity.instance.loginState(stringToJson(obj));
            }

            @JavascriptInterface
            public void login(String obj) {
                MainActivity.instance.login(stringToJson(obj));
            }

            @JavascriptInterface
            public void pay(String obj) {
                MainActivity.instance.pay(stringToJson(obj));
            }

            @JavascriptInterface
            public void tips(final String obj) {
                Log.d(TAG, "-----------tips---"+obj);
                // The bridge calls in on its own thread; the tips view and counter belong to the UI
                // thread.
                MainActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.instance.tipsText = obj;
                        MainActivity.instance.loadSection ++;
                        MainActivity.instance.mTips.setGravity(Gravity.START);
                    }
                });
            }

            @JavascriptInterface
            public void report(String obj){
                MainActivity.instance.report(stringToJson(obj));
            }

            @JavascriptInterface
            public void enterGame(String obj){
                Log.d(TAG, "-----------enterGame");
                MainActivity.instance.enterGame(stringToJson(obj));
            }

            @JavascriptInterface
            public String getPhoneInfo(){
                return MainActivity.instance.getPhoneInfo();
            }

            // Lacks @JavascriptInterface, so on API 17 and later page scripts cannot call it; it
            // only satisfies the WebViewJavaScriptFunction type.
            @Override
            public void onJsFunctionCalled(String tag) {

            }

            @JavascriptInterface
            public int getSDKPlatformSystem(){
                return 1;
            }
        }, "JniTool");

    }


    /**
     * Builds "javascript:<method>('<escaped json>')". For example, "__pay_result" with
     * {"result":1} becomes javascript:__pay_result('{"result":1}'), so the page function receives
     * a string and must parse it itself. A null param becomes the text null through
     * String.valueOf.
     */
    public static void AndroidCallJS(String method, JSONObject param) {
        Log.d(TAG, "AndroidCallJS--" + method);
        Log.d(TAG, "param--" + param);
        final X5WebView mWebView = MainActivity.instance.mWebView;
        int sdkVersion = Build.VERSION.SDK_INT;
        // 转义反斜杠和单引号，使参数能安全放入js单引号字符串
        final String jsonText = String.valueOf(param).replace("\\", "\\\\").replace("'", "\\'");
        // API 18 以下用loadUrl方法
        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Log.d(TAG, "version < 18-----" + sdkVersion);
            // This branch loads the URL straight from the calling thread without posting and gets
            // no result back.
            mWebView.loadUrl("javascript:" + method + "(" + "\'" + jsonText + "\'" + ")");
        } else {
            final String javaScript = "javascript:" + method + "(" + "\'" + jsonText + "\'" + ")";
            // Posting queues the evaluation on the view's thread, so SDK callbacks on other
            // threads can call AndroidCallJS. The empty callback discards whatever the script
            // returns.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, javaScript);
                    MainActivity.instance.mWebView.evaluateJavascript(javaScript, new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object o) {
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns null for a null input or for text that is not a JSON object. Parse errors are
     * printed, not thrown, so callers get null and must handle it.
     */
    public static JSONObject stringToJson(String obj) {
        JSONObject jsonObj = null;
        try {
            Log.d(TAG, "stringToJson:" + obj);
            if (obj != null) {
                jsonObj = new JSONObject(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JniLog(jsonObj);
        return jsonObj;
    }

    //JNILOG 调试打印
    public static void JniLog(JSONObject obj) {
        // Logs null explicitly, so a failed parse in stringToJson shows up in the log.
        if (null != obj) {
            Log.d(TAG, obj.toString());
        } else {
            Log.d(TAG, "obj is null!!!");
        }
    }
}
