/*
 * A demo screen that drives the SDK from buttons. onCreate finds its views by resource name
 * through ResourceUtil and registers mGbCallback with GBSdkAPI. onClick matches the clicked view's
 * id against those same names and calls one SDK action. All actions except init first check
 * GBHttpHelper's gameCode and stop with a toast while it is null. Init and login results come back
 * later through mGbCallback, which writes them into txtContent. The lifecycle overrides pass
 * resume and pause on to the SDK and remove the callback when the Activity is destroyed.
 */
package com.nortalio.sdk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.InitResult;
import com.nortalio.sdk.callback.LoginResult;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.data.GBStatisticsParames;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.BaseActivity;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;

public class MainAc extends BaseActivity implements View.OnClickListener{
	AppEventsLogger logger;
	Button btn_init;
	Button btn_login;
	Button btn_google_pay;
	Button btn_in_game;
	Button btn_create_role;
	Button btn_role_level;

	TextView txtContent;
	EditText edit_acct;
	EditText edit_pwd;

	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	/**
	 * Holds the token from the last INIT result with code 0; it stays empty until that arrives.
	 */
	String accessToken = "";
	
	GBSdkAPI gbSdkAPI = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and every view are looked up by name at runtime, so the names in these
		// strings must match the layout resources exactly.
		setContentView(ResourceUtil.getLayoutId(this, "ac_main"));

		btn_init = (Button) findViewById(ResourceUtil.getId(this,"btn_init"));
		btn_login = (Button) findViewById(ResourceUtil.getId(this,"btn_login"));
		btn_google_pay = (Button) findViewById(ResourceUtil.getId(this,"btn_google_pay"));
		btn_in_game = (Button) findViewById(ResourceUtil.getId(this,"btn_in_game"));
		btn_create_role = (Button) findViewById(ResourceUtil.getId(this,"btn_create_role"));
		btn_role_level = (Button) findViewById(ResourceUtil.getId(this,"btn_role_level"));

		btn_init.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_google_pay.setOnClickListener(this);
		btn_in_game.setOnClickListener(this);
		btn_create_role.setOnClickListener(this);
		btn_role_level.setOnClickListener(this);

		txtContent = (TextView) findViewById(ResourceUtil.getId(this,"txtContent"));
		edit_acct = (EditText) findViewById(ResourceUtil.getId(this,"edit_acct"));
		edit_pwd = (EditText) findViewById(ResourceUtil.getId(this,"edit_pwd"));

		gbSdkAPI = GBSdkAPI.getInstance();
		// Registering here, before any button can be clicked, ensures the callback is in place for
		// the first init or login result; onDestroy removes the same object.
		gbSdkAPI.registeredCallback(mGbCallback);

		logger = AppEventsLogger.newLogger(this);
	}

	/**
	 * Receives SDK results and picks a branch by result type. Each cast relies on the SDK pairing
	 * INIT with InitResult and LOGIN with LoginResult. A code of 0 means success. A failed INIT
	 * leaves the text unchanged, a failed LOGIN shows only its message, and every other type is
	 * ignored.
	 */
	IGBCallback mGbCallback = new IGBCallback() {

		@Override
		@SuppressLint("SetTextI18n")
		public void onResponse(Result result) {

			switch (result.getType()) {
				case INIT: {
					InitResult initResult = (InitResult) result;
					if(initResult.getCode() == 0){
						accessToken = initResult.getAccessAoken();
						txtContent.setText(accessToken);
						Log.e("accessToken" ,"access token received");
					}

					break;
				}
				case LOGIN: {
					LoginResult loginResult = (LoginResult) result;
					if(loginResult.getCode() == 0){
						txtContent.setText(loginResult.getMessage() + "\n" + loginResult.getUserId()
								+ "\n" + loginResult.getUserName());
						Log.e("loginResult" ,loginResult.toString());
					}else{
						txtContent.setText(loginResult.getMessage());
						Log.e("loginResult" ,loginResult.toString());
					}

					break;
				}
				default: {

				}
			}

		}

		@Override
		public void onError(Exception e) {
			e.printStackTrace();
			// Any SDK error replaces the on-screen text with a fixed message; the stack trace goes
			// only to the log.
			txtContent.setText("返回异常");
		}
	};

	@Override
	public void onClick(View v) {
		// Ids are resolved by name on each click instead of being compared with constants; each
		// branch matches one distinct name, so their order does not matter.
		int id = v.getId();
		if(id == ResourceUtil.getId(this,"btn_init")){
			gbSdkAPI.init(this,"YOUR_APP_ID","YOUR_APP_KEY","KWU","",0,true);
		}
		else if(id == ResourceUtil.getId(this,"btn_login")){
			// Login is refused when GBHttpHelper already reports a logged-in user, and then when
			// gameCode is null. A null gameCode is the signal that init has not completed, and the
			// other buttons use the same check.
			if(GBHttpHelper.getInstance().isLogin == true){
				CustomerToast.showToast(this,"會員已登入");
				return;
			}

			if(GBHttpHelper.getInstance().gameCode == null){
				CustomerToast.showToast(this,"尚未初始化");
				return;
			}

			test_common_login();
		}
		else if(id == ResourceUtil.getId(this,"btn_google_pay")){

			if(GBHttpHelper.getInstance().gameCode == null){
				CustomerToast.showToast(this,"尚未初始化");
				return;
			}

			test_google_getorderID();
		}
		else if(id == ResourceUtil.getId(this,"btn_in_game")){

			if(GBHttpHelper.getInstance().gameCode == null){
				CustomerToast.showToast(this,"尚未初始化");
				return;
			}

			test_TjEnterGame();
		}
		else if(id == ResourceUtil.getId(this,"btn_create_role")){

			if(GBHttpHelper.getInstance().gameCode == null){
				CustomerToast.showToast(this,"尚未初始化");
				return;
			}
			gbSdkAPI.logCreateRoleEvent();
		}
		else if(id == ResourceUtil.getId(this,"btn_role_level")){

			if(GBHttpHelper.getInstance().gameCode == null){
				CustomerToast.showToast(this,"尚未初始化");
				return;
			}
			gbSdkAPI.logAchievedLevelEvent("3");
		}
	}

	/*帳號登入*/
	private void test_common_login(){
		gbSdkAPI.login();
	}

	/*模擬Google Play 內購*/
	private void test_google_getorderID(){
		// Builds the purchase request as a Bundle of fixed sample values. Amount is passed as a
		// string, and debug_mode is false.
		Bundle extras = new Bundle();
	    extras.putString("amount" , "30");
	    extras.putBoolean("debug_mode" , false);
	    extras.putString("sku" , "bwu_60_gold");
	    extras.putString("productName" , "商品名称");
	    extras.putString("orderNumber" , "订单号0000001");
	    extras.putString("payextinfo" , "扩展透传信息");
		gbSdkAPI.pay(extras);
	}
	/*統計用戶進入遊戲事件*/
	private void test_TjEnterGame(){
		//需要游戏使用角色的信息
		GBStatisticsParames gbStatisticsParames = new GBStatisticsParames();
		// Sample role data; every field is a string, including the numeric id, server and level.
		gbStatisticsParames.setRoleName("test1");
		gbStatisticsParames.setRoleId("1");
		gbStatisticsParames.setServerId("1001");
		gbStatisticsParames.setRoleLevel("1");


		gbSdkAPI.doEnterGame(gbStatisticsParames);

	}


	@Override
	protected void onResume() {
		super.onResume();

		// Passes this Activity to the SDK on each resume, and onPause does the same on each pause.
		gbSdkAPI.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		gbSdkAPI.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the callback registered in onCreate so later SDK results no longer reach this
		// Activity's views.
		gbSdkAPI.unregisteredCallback(mGbCallback);
	}

}
