/* Stand-in for the channel SDK (a sign-in and billing service, not rebuilt): the members that this app calls. */
package com.mayisdk.msdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.mayisdk.msdk.api.listener.TgPlatFormListener;

import java.util.HashMap;
import java.util.UUID;

/**
 * Every answer goes to the listener given to init, posted to the main thread. Sign-in uses the
 * device's stand-in account (a uid kept in the app's preferences) with a fresh token each time;
 * pay answers unpaid (code 0) unless a test's own call has set it paid.
 */
public class ZSwanCore {
    private static final String TAG = "ZSwanCore";
    private static ZSwanCore instance;
    private static boolean paid = false;

    private Activity activity;
    private TgPlatFormListener listener;
    private Button floatButton;

    public static synchronized ZSwanCore getInstance() {
        if (instance == null) {
            instance = new ZSwanCore();
        }
        return instance;
    }

    /** For tests only. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public void init(Activity activity, String appKey, TgPlatFormListener listener) {
        this.activity = activity;
        this.listener = listener;
        answer(new Runnable() {
            @Override
            public void run() {
                ZSwanCore.this.listener.InitCallback(1, new Bundle());
            }
        });
    }

    public void login(Activity activity) {
        final Bundle bundle = account(activity);
        bundle.putString("token", UUID.randomUUID().toString());
        answer(new Runnable() {
            @Override
            public void run() {
                listener.LoginCallback(1, bundle);
            }
        });
    }

    public void pay(Activity activity, HashMap<String, String> params) {
        Log.i(TAG, "pay " + params);
        final Bundle bundle = new Bundle();
        bundle.putString("gameOrder", params.get("gameOrder"));
        final int code = paid ? 1 : 0;
        answer(new Runnable() {
            @Override
            public void run() {
                listener.payCallback(code, bundle);
            }
        });
    }

    public void sendInfoAboutGame(String action, HashMap<String, String> values) {
        Log.i(TAG, "sendInfoAboutGame " + action + " " + values);
    }

    /** Shows the floating account button, once; its menu switches account or logs out. */
    public void showFolatcent() {
        if (floatButton != null) {
            return;
        }
        floatButton = new Button(activity);
        floatButton.setText("帳號");
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountMenu();
            }
        });
        activity.addContentView(floatButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    private void showAccountMenu() {
        new AlertDialog.Builder(activity).setItems(new String[] { "切換帳號", "登出" }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                final Bundle bundle = account(activity);
                answer(new Runnable() {
                    @Override
                    public void run() {
                        if (which == 0) {
                            listener.ChangeAccountCallback(1, bundle);
                        } else {
                            listener.LoginOutCallback(1, new Bundle());
                        }
                    }
                });
            }
        }).show();
    }

    public void exitGame(Activity activity) {
        new AlertDialog.Builder(activity).setMessage("確定退出遊戲？")
                .setPositiveButton("確定", exitAnswer(1))
                .setNegativeButton("取消", exitAnswer(0)).show();
    }

    private DialogInterface.OnClickListener exitAnswer(final int code) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answer(new Runnable() {
                    @Override
                    public void run() {
                        listener.ExitCallback(code, new Bundle());
                    }
                });
            }
        };
    }

    private static Bundle account(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("zswan_stand_in", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", "");
        if (uid.isEmpty()) {
            uid = UUID.randomUUID().toString().substring(0, 8);
            prefs.edit().putString("uid", uid).commit();
        }
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        return bundle;
    }

    private static void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
