/*
 * Builds the login screen in one of two layouts: a review layout with a single tourist-login
 * button, or the standard layout. onClickRaw routes each tap to tourist, email/password or
 * Facebook login, registration, password recovery, the agreement page or another fragment.
 * Facebook login runs in three steps. facebookLogin registers a callback, and onActivityResult
 * feeds the SDK result back to it. fetchUserInfo then reads id and email, stores them for
 * AutoLoginFragment's next auto-login and calls facebookLoginRequest. A stored isAgreeContract of
 * "0" blocks the quick, Facebook and mail logins, and failures are reported through GBSdkAPI
 * before the activity finishes.
 */
package com.nortalio.sdk.usersystem.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.callback.LoginResult;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.log.GBLog;
import com.nortalio.sdk.usersystem.BaseFragment;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;
import com.nortalio.sdk.util.StringUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommonLoginFragment extends BaseFragment {
	public static CommonLoginFragment mFragment;
	private FragmentManager mFragmentManager;
	private Activity mActivity;
	private TextView nortalio_register;
	private TextView nortalio_account_login;
	private ImageView nortalio_quick_login;
	private ImageView btnFacebookLogin;
	private TextView nortalio_forget_password;
	private ImageButton nortalio_close;
	
	private EditText nortalio_login;

	private EditText nortalio_pwd;

	private ImageView gb_mail_login;
	private ImageView gb_agree;
	private TextView gb_contract;
	private TextView nortalio_review_login;
	private GBHttpHelper httpHelper;
	private ProgressDialog progressDialog;
	/**
	 * Created in facebookLogin with type LOGIN and reused by fetchUserInfo to report a failed
	 * profile request; the close button replaces it with a cancel result.
	 */
	private LoginResult loginResult;

	/**
	 * Created anew on each facebookLogin call; onActivityResult forwards every result to the most
	 * recent one.
	 */
	private CallbackManager callbackManager;

	private AccessTokenTracker accessTokenTracker;
	private AccessToken fbaccessToken;
	private ProfileTracker profileTracker;

	/**
	 * Builds a new fragment on every call and overwrites the static mFragment with it.
	 */
	public static CommonLoginFragment getInstance() {
		mFragment = new CommonLoginFragment();
		return mFragment;
	}

	private void initFacebookThing() {

		try {
			PackageInfo info = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
		// The trackers created here are stopped in onDestroy, so this method, called from
		// onCreateView, has to run before the fragment is destroyed.
		accessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldToken,
					AccessToken currentToken) {
			}
		};
		fbaccessToken = AccessToken.getCurrentAccessToken();

		profileTracker = new ProfileTracker() {
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile,
					Profile currentProfile) {
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		accessTokenTracker.stopTracking();
		profileTracker.stopTracking();
	}

	public void onAttach(Activity mActivity) {
		super.onAttach(mActivity);
		// Sets mActivity as soon as the fragment attaches; onCreateView later reassigns it from
		// getActivity.
		this.mActivity = mActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = this.getActivity();
		
		// Non-cancelable dialog shown while a login request is running; validation failures
		// dismiss it, and otherwise onDestroyView does.
		progressDialog = new ProgressDialog(mActivity);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(false);

		initFacebookThing();

		View mFragmentView;
		mFragmentManager = getActivity().getSupportFragmentManager();
		httpHelper = GBHttpHelper.getInstance();
			
			// Review versions get a layout whose only button has id "nortalio_login"; it is held
			// in nortalio_review_login and starts tourist login.
			if (httpHelper.isReviewVersion) {
				mFragmentView = LayoutInflater
						.from(mActivity)
						.inflate(
								ResourceUtil.getLayoutId(mActivity,"game_boss_fragment_review_exp"),
								null);

				nortalio_review_login = (TextView) mFragmentView
						.findViewById(ResourceUtil.getId(mActivity,"nortalio_login"));

				nortalio_review_login.setOnClickListener(this);
				mFragmentView.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI
						.getInstance().getActX(getActivity()),

				GBSdkAPI.getInstance().getActY(getActivity())));

			
			} else {			
				Log.d("CH_log", "isReviewVersion : " + httpHelper.isReviewVersion);
				Boolean isLoginFragment2 = true;
				if (!isLoginFragment2) {
			    mFragmentView = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity,"nortalio_fragment_commonlogin"), null);

				ImageView ivGameLogo = (ImageView) mFragmentView
						.findViewById(ResourceUtil.getId(mActivity, "nortalio_commonlogin_logo_image"));
				
				ivGameLogo.setImageResource( GBSdkAPI.getInstance().getPicName(3));

				nortalio_close = (ImageButton) mFragmentView
				.findViewById(ResourceUtil.getId(
						mActivity,"nortalio_close"));
				// 请输入邮箱
				nortalio_login = (EditText) mFragmentView
						.findViewById(ResourceUtil.getId(
								mActivity,"nortalio_edt_account"));
				
				// 上次登录邮箱
					String common_user_name = ShareFileUtil
							.getSingerSting(mActivity,
									"common_user_name");
					// Prefills the email field with the name saved by the last email/password
					// attempt in onClickRaw.
					if (!TextUtils.isEmpty(common_user_name)) {
						// 回显上次输入的用户名
						nortalio_login.setText(common_user_name);
					}
					
				// 输入密码
				nortalio_pwd = (EditText) mFragmentView
				.findViewById(ResourceUtil.getId(mActivity,
						"nortalio_edt_pwd"));
				
				// 登入
				nortalio_account_login = (TextView) mFragmentView
						.findViewById(ResourceUtil.getId(mActivity,
								"nortalio_account_login"));

				// 快捷登入
				nortalio_quick_login = (ImageView) mFragmentView
						.findViewById(ResourceUtil.getId(mActivity,
								"gamebook_quick_login"));

				// 会员注册
				nortalio_register = (TextView) mFragmentView
						.findViewById(ResourceUtil.getId(mActivity,
								"nortalio_register"));

				// 忘记密码
				nortalio_forget_password = (TextView) mFragmentView
						.findViewById(ResourceUtil
								.getId(mActivity, "nortalio_forget_password"));
				// Facebook登入
				btnFacebookLogin = (ImageView) mFragmentView
						.findViewById(ResourceUtil.getId(mActivity, "gamebook_facebook_login"));
				
				nortalio_quick_login.setOnClickListener(this);
				nortalio_close.setOnClickListener(this);
				nortalio_account_login.setOnClickListener(this);
				nortalio_register.setOnClickListener(this);
				nortalio_forget_password.setOnClickListener(this);
				btnFacebookLogin.setOnClickListener(this);

				mFragmentView.setLayoutParams(new ViewGroup.LayoutParams(
						GBSdkAPI.getInstance().getActX(getActivity()),
						GBSdkAPI.getInstance().getActY(getActivity())));
				}
				else{
					// Standard layout with quick, Facebook and mail login buttons, the agreement
					// checkbox and text, sized square through getNewActXY.
					mFragmentView = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity,"nortalio_fragment_commonlogin2"), null);
					
					ImageView ivGameLogo = (ImageView) mFragmentView
							.findViewById(ResourceUtil.getId(mActivity, "gb_logo"));
					
					ivGameLogo.setImageResource( GBSdkAPI.getInstance().getPicName(3));
					
					// 快捷登入
					nortalio_quick_login = (ImageView) mFragmentView
							.findViewById(ResourceUtil.getId(mActivity,
									"gb_quick_login"));
				
						
					nortalio_quick_login.setOnClickListener(this);

					// Facebook登入
					btnFacebookLogin = (ImageView) mFragmentView
							.findViewById(ResourceUtil
									.getId(mActivity, "gb_fb_login"));
					btnFacebookLogin.setOnClickListener(this);

					gb_mail_login = (ImageView) mFragmentView
							.findViewById(ResourceUtil.getId(mActivity,
									"gb_mail_login"));
					gb_mail_login.setOnClickListener(this);

					
					gb_agree = (ImageView) mFragmentView
							.findViewById(ResourceUtil.getId(mActivity,
									"gb_agree"));
					gb_agree.setOnClickListener(this);

					
					gb_contract = (TextView) mFragmentView
							.findViewById(ResourceUtil.getId(mActivity,
									"gb_contract"));
					gb_contract.setOnClickListener(this);	
					
					mFragmentView.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI
							.getInstance().getNewActXY(getActivity()), GBSdkAPI
							.getInstance().getNewActXY(getActivity())));
					
					// Only a stored "0" switches to the gb_selected1 image. Null, empty or "1"
					// keep the layout's default image, matching the click handlers, which treat
					// only "0" as not agreed.
					String isAgreeContract = ShareFileUtil.getSingerSting(mActivity, "isAgreeContract");
					if (isAgreeContract!= null){
						if(isAgreeContract.equals("0"))
							gb_agree.setImageResource(ResourceUtil.getMipmapId(mActivity, "gb_selected1"));
					}
					
					// Colours characters 13 to 17 red, the last four of the 17-character sentence,
					// which name the user agreement.
					Spannable spantextSpannable = new SpannableString("登入即表示您已經詳讀並同意用戶協議");
					spantextSpannable.setSpan(new ForegroundColorSpan(Color.RED), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
					gb_contract.setText(spantextSpannable, TextView.BufferType.SPANNABLE);  		
				}
			}
			
		return mFragmentView;

	}

	/**
	 * Asks Facebook for login with the email permission. Registering the callback after
	 * logInWithReadPermissions still works because the result only arrives later, through
	 * onActivityResult, which passes it to this callbackManager.
	 */
	private void facebookLogin() {
		callbackManager = CallbackManager.Factory.create();

		loginResult = new LoginResult();
		loginResult.setType(GBConstants.GBCallbackType.LOGIN);

		LoginManager.getInstance().logInWithReadPermissions(this,
				Arrays.asList("email"));
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<com.facebook.login.LoginResult>() {
					@Override
					public void onSuccess(
							com.facebook.login.LoginResult loginResult) {
						GBLog.i("facebook login success" + loginResult.toString());
						Log.d("CH_log", "loginResult fb UserId : " + loginResult.getAccessToken().getUserId()); 
						
						// Stores the Facebook user id in GBSdkAPI before the profile request, so
						// it is set even if that request fails.
						GBSdkAPI.getInstance().facebookID = loginResult.getAccessToken().getUserId();
						
						fetchUserInfo(loginResult.getAccessToken());
					}

					@Override
					public void onCancel() {
						Toast.makeText(
								mActivity,
								ResourceUtil.getStringId(mActivity, "nortalio_login_fail"),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(FacebookException exception) {

						exception.printStackTrace();
						// If the error reports another Facebook user, is a
						// FacebookAuthorizationException and a token exists, the code logs out and
						// calls facebookLogin again with a fresh CallbackManager. If the message
						// matches but those checks fail, nothing further happens. Any other error
						// shows the error toast, goes to notifyChangeError and closes the
						// activity.
						if (exception.getMessage().indexOf(
								"User logged in as different Facebook user") != -1) {
							if (exception instanceof FacebookAuthorizationException) {
								GBLog.i("facebook 切换账号");
								if (AccessToken.getCurrentAccessToken() != null) {
									LoginManager.getInstance().logOut();
									facebookLogin();
								}
							}

						} else {
							Toast.makeText(
									mActivity,
									ResourceUtil.getStringId(mActivity, "nortalio_login_error"),
									Toast.LENGTH_SHORT).show();
							exception.printStackTrace();
							GBLog.i("facebook 登录异常"
									+ loginResult.toString());
							Toast.makeText(
									mActivity,
									ResourceUtil.getStringId(mActivity, "nortalio_login_error"),
									Toast.LENGTH_SHORT).show();
							GBSdkAPI.notifyChangeError(exception);
							mActivity.finish();
						}

					}
				});

	}
	
	@Override
	public void onClickRaw(View v) {
		super.onClickRaw(v);
		// Close reports code 2, status "fail" and message "login cancel" through notifyChanged
		// before finishing the activity.
		if (v == nortalio_close) {
			loginResult = new LoginResult();
			loginResult.setCode(2);
			loginResult.setStatus("fail");
			loginResult.setMessage("login cancel");
			loginResult.setType(GBConstants.GBCallbackType.LOGIN);
			GBSdkAPI.notifyChanged(loginResult);
			mActivity.finish();
		} else if (v == nortalio_account_login) {
			// The typed name is saved before validation, so even a rejected attempt is prefilled
			// next time.
			if (!TextUtils.isEmpty(nortalio_login.getText().toString())) {
				Map<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("common_user_name", nortalio_login.getText().toString());
				ShareFileUtil.setSharePerence(mActivity, dataMap);
			}
			// Every early return below dismisses the dialog; on success it stays up while the
			// request runs.
			progressDialog.show();

			// Checks run in order: both fields non-empty (untrimmed), then the password passes
			// checkPassword, then the trimmed account passes isEmail. Only after all three are the
			// trimmed values sent.
			if (nortalio_login.getText().toString().equals("")
					|| nortalio_pwd.getText().toString().equals("")) {
				CustomerToast
						.showToast(
								mActivity,
								ResourceUtil.getStringId(mActivity, "nortalio_please_input_account_or_password"));

				progressDialog.dismiss();
				return;
			}
			if (!StringUtil.checkPassword(nortalio_pwd.getText().toString())) {
				CustomerToast.showToast(mActivity,
						 ResourceUtil.getStringId(mActivity, "nortalio_pwd_error") );
				progressDialog.dismiss();
				return;
			}
			if (!StringUtil.isEmail(nortalio_login.getText().toString()
					.trim())) {
				CustomerToast.showToast(mActivity,
						 ResourceUtil.getStringId(mActivity, "nortalio_mail_error"));
				progressDialog.dismiss();
				return;}else{
					httpHelper.commonLoginRequest(mActivity, nortalio_login
						.getText().toString().trim(), nortalio_pwd.getText()
						.toString().trim());	
				}
		} else if (v == nortalio_quick_login) {
			
			// Only a stored "0" blocks; null, empty or "1" let the tourist request go ahead. The
			// Facebook and mail buttons repeat the same check.
			String isAgreeContract = ShareFileUtil.getSingerSting(mActivity, "isAgreeContract");
			if (isAgreeContract!= null){
				if(isAgreeContract.equals("0")){
					CustomerToast.showToast(mActivity,
					"請同意用戶協議");
					return;
				}
			}
			progressDialog.show();
			httpHelper.touristInRequest(mActivity);

		} else if (v == nortalio_review_login) {

			// The review button goes straight to tourist login without the agreement check.
			progressDialog.show();
			httpHelper.touristInRequest(mActivity);
		} else if (v == nortalio_register) {
			replaceFragment(NortalioRegisterFragment
					.getInstance());

		} else if (v == nortalio_forget_password) {

			replaceFragment(NortalioForgetPasswordFragment
					.getInstance());

		} else if (v == btnFacebookLogin) {
			
			String isAgreeContract = ShareFileUtil.getSingerSting(mActivity, "isAgreeContract");
			if (isAgreeContract!= null){
				if(isAgreeContract.equals("0")){
					CustomerToast.showToast(mActivity,
					"請同意用戶協議");
					return;
				}
			}
			
			facebookLogin();
		} else if (v == gb_mail_login) {
			
			String isAgreeContract = ShareFileUtil.getSingerSting(mActivity, "isAgreeContract");
			if (isAgreeContract!= null){
				if(isAgreeContract.equals("0")){
					CustomerToast.showToast(mActivity,
					"請同意用戶協議");
					return;
				}
			}
			
			// Mail login swaps CommonLoginFragment3 into the nortalio_details container.
			replaceFragment(CommonLoginFragment3.getInstance());
		}else if (v == gb_agree) {
			// Toggle the stored contract-agreement flag and its checkbox image
			Map<String, String> dataMap = new HashMap<String, String>();
			Log.d("CH_log","view == this.gb_agree" );
			String isAgreeContract = ShareFileUtil.getSingerSting(mActivity, "isAgreeContract");
			Log.d("CH_log","isAgreeContract:" + isAgreeContract);
			// Trace: "0" becomes "1" with gb_selected2, "1" becomes "0" with gb_selected1, and
			// null or empty becomes "1". Any other value leaves dataMap empty, so nothing is
			// written.
			if (isAgreeContract!= null  && !isAgreeContract.equals("")){
				if(isAgreeContract.equals("0")){
					gb_agree.setImageResource(ResourceUtil.getMipmapId(mActivity, "gb_selected2"));
					Log.d("CH_log","isAgreeContract  set  1" );
					
					dataMap.put("isAgreeContract", "1");	
					
				}
				else if(isAgreeContract.equals("1")){
					gb_agree.setImageResource(ResourceUtil.getMipmapId(mActivity, "gb_selected1"));
					Log.d("CH_log","isAgreeContract  set  0" );
					dataMap.put("isAgreeContract", "0");	
				}
					
			}
			else{
				gb_agree.setImageResource(ResourceUtil.getMipmapId(mActivity, "gb_selected2"));
				Log.d("CH_log","isAgreeContract  set  1" );
				dataMap.put("isAgreeContract", "1");	
			}
			ShareFileUtil.setSharePerence(mActivity, dataMap);
		}
		else if (v == gb_contract) {
        		Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens memRuleUrl in whatever app handles ACTION_VIEW.
				intent.setData(Uri.parse(GBHttpHelper.getInstance().memRuleUrl));
				startActivity(intent);

		}
	}


	private void replaceFragment(Fragment mFragment) {
		FragmentTransaction mFragmentTransaction = mFragmentManager
				.beginTransaction();
		mFragmentTransaction.replace(ResourceUtil.getId(mActivity,
				"nortalio_details"), mFragment);

		// Same as in AutoLoginFragment: commits even after state is saved, at the risk of losing
		// the change on restore.
		mFragmentTransaction.commitAllowingStateLoss();

	}

	private void fetchUserInfo(AccessToken accessToken) {
		System.out.println("accessToken====" + accessToken);

		// Requests the "me" object; the callback runs when executeAsync finishes.
		GraphRequest request = GraphRequest.newMeRequest(accessToken,
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object,
							GraphResponse response) {
						GBLog.i("facebook fetchUserInfo jsonobject:"
								+ object);
						GBLog.i("facebook fetchUserInfo response:"
								+ response.getError());
						try {
							GBLog.i("facebook fetchUserInfo response:"
									+ response.getConnection()
											.getResponseCode());
							// A Graph error reuses loginResult from facebookLogin, so the failure
							// goes out with type LOGIN, code 2 and status "Failure".
							if (response.getError() != null) {
								loginResult.setStatus("Failure");
								loginResult.setCode(2);
								loginResult.setMessage("返回失败");
								GBSdkAPI.notifyChanged(loginResult);
								mActivity.finish();
							} else {
								String id = object.getString("id");
								String email = null;
								if (object.has("email"))
									email = object.getString("email");
								if (email == null || "".equals(email)) {
									email = id + "@facebook.com";
								}
								// These keys drive AutoLoginFragment. facebook_login "1" selects
								// the Facebook route, fb_id and fb_name become its arguments and
								// user_name is displayed. The empty pwd keeps it off the tourist
								// route.
								Map<String, String> dataMap = new HashMap<String, String>();
								dataMap.put("fb_id", id);
								dataMap.put("fb_name", email);
								dataMap.put("facebook_login", "1");
								dataMap.put("user_name", email);
								dataMap.put("pwd", "");
								ShareFileUtil.setSharePerence(mActivity,
										dataMap);

								GBLog.i("facebook fetchUserInfo userId=" + id
										+ ",userName=" + email);
								httpHelper.facebookLoginRequest(mActivity, id,
										email);
							}

						} catch (Exception ex) {
							GBLog.i("facebook login fail");
							ex.printStackTrace();
							GBSdkAPI.notifyChangeError(ex);
							mActivity.finish();
						}

					}

				});
		Bundle parameters = request.getParameters();
		System.out.println(parameters.toString());
		// Limits the response to id and email; the parameters must be set before executeAsync
		// sends the request.
		parameters.putString("fields", "id,email");
		request.setParameters(parameters);
		request.executeAsync();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismisses the dialog left showing after a successful login request, so it does not
		// outlive the view.
		progressDialog.dismiss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding to callbackManager is what makes the FacebookCallback registered in
		// facebookLogin fire.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

}
