/*
 * Shows the mail login form, sized to the square panel from GBSdkAPI.getNewActXY and prefilled
 * with the last mail used. On a click of the login button it saves the mail, checks the inputs in
 * a fixed order, and sends the mail login request only when all checks pass. The answer comes back
 * through GBSdkAPI.notifyChanged, and GBHttpHelper closes the hosting login activity when it
 * arrives.
 */
package com.nortalio.sdk.usersystem.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.BaseFragment;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;
import com.nortalio.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The mail login screen: email and password, checked as the account login checks them.
 */
public class CommonLoginFragment3 extends BaseFragment {
	/**
	 * Points at the instance created last. getInstance replaces it on every call, so it does not
	 * share one fragment between calls.
	 */
	public static CommonLoginFragment3 mFragment;
	private Activity mActivity;
	private EditText nortalio_login;
	private EditText nortalio_pwd;
	private TextView nortalio_account_login;

	public static CommonLoginFragment3 getInstance() {
		mFragment = new CommonLoginFragment3();
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = this.getActivity();
		// The view is inflated with a null parent, so the layout's own root layout parameters are
		// dropped. The parameters set below supply the size instead.
		View mFragmentView = LayoutInflater.from(mActivity).inflate(
				ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_commonlogin3"), null);
		nortalio_login = (EditText) mFragmentView.findViewById(ResourceUtil.getId(mActivity, "nortalio_edt_account"));
		nortalio_pwd = (EditText) mFragmentView.findViewById(ResourceUtil.getId(mActivity, "nortalio_edt_pwd"));
		nortalio_account_login = (TextView) mFragmentView.findViewById(ResourceUtil.getId(mActivity, "nortalio_account_login"));
		// Prefills the mail from common_user_name, which is "" when none has been saved.
		nortalio_login.setText(ShareFileUtil.getSingerSting(mActivity, "common_user_name"));
		nortalio_account_login.setOnClickListener(this);
		// Width and height both use the square side: 864 by 864 on a 1920 by 1080 window.
		mFragmentView.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance().getNewActXY(mActivity),
				GBSdkAPI.getInstance().getNewActXY(mActivity)));
		return mFragmentView;
	}

	@Override
	public void onClickRaw(View v) {
		super.onClickRaw(v);
		// Only the login button acts. Any other view that forwards its clicks here is ignored.
		if (v != nortalio_account_login) {
			return;
		}
		// Both inputs are trimmed, so surrounding spaces in a password are dropped before it is
		// checked and sent.
		String mail = nortalio_login.getText().toString().trim();
		String pwd = nortalio_pwd.getText().toString().trim();
		// The mail is saved before validation, so even an entry that is rejected is prefilled next
		// time.
		if (!TextUtils.isEmpty(mail)) {
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("common_user_name", mail);
			ShareFileUtil.setSharePerence(mActivity, dataMap);
		}
		// The checks run in order: both fields filled, then password format, then mail format. The
		// first failure shows its toast and stops. For example, the password "abc12" is only five
		// characters and gets the password toast even when the mail is also invalid.
		if (mail.equals("") || pwd.equals("")) {
			CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_please_input_account_or_password"));
		} else if (!StringUtil.checkPassword(pwd)) {
			CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_pwd_error"));
		} else if (!StringUtil.isEmail(mail)) {
			CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_mail_error"));
		} else {
			// mActivity is the login activity here, so GBHttpHelper finishes it once the answer
			// arrives.
			GBHttpHelper.getInstance().commonLoginRequest(mActivity, mail, pwd);
		}
	}
}
