/*
 * Shows the saved account name with an animated refresh image, then after 2 seconds logs in again
 * with values stored through ShareFileUtil, choosing tourist, Facebook or account login from them.
 * The login runs in a Runnable posted to a Handler. Tapping switch-account cancels it, clears the
 * stored values and swaps in CommonLoginFragment. onDestroy also cancels it, so it cannot run
 * after the fragment is gone.
 */
package com.nortalio.sdk.usersystem.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.BaseFragment;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;

public class AutoLoginFragment extends BaseFragment {
	public static AutoLoginFragment mFragment;
	private FragmentManager mFragmentManager;
	private Activity mActivity;
	private TextView nortalio_account;
	private TextView nortalio_switch_account;
	private ImageView nortalio_logo;
	private ImageView nortalio_refresh;

	private Runnable mRunnable;
	private Handler mHandler;
	private String userName, userPwd;
	private GBHttpHelper httpHelper;

	/**
	 * Builds a new fragment on every call and overwrites the static mFragment with it.
	 */
	public static AutoLoginFragment getInstance() {
		mFragment = new AutoLoginFragment();
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = this.getActivity();
		mFragmentManager = getActivity().getSupportFragmentManager();
		httpHelper = GBHttpHelper.getInstance();

		View mFragmentView = LayoutInflater.from(mActivity).inflate(
				ResourceUtil.getLayoutId(mActivity,
						"nortalio_fragment_autologin"), null);

		// "user_name" is shown in the account text, and "pwd" picks the login route in the
		// Runnable below.
		userName = ShareFileUtil.getSingerSting(mActivity, "user_name");
		userPwd = ShareFileUtil.getSingerSting(mActivity, "pwd");
		nortalio_account = (TextView) mFragmentView
				.findViewById(ResourceUtil.getId(mActivity, "nortalio_account"));
		nortalio_switch_account = (TextView) mFragmentView
				.findViewById(ResourceUtil.getId(mActivity,"nortalio_switch_account"));
		nortalio_logo = (ImageView) mFragmentView
				.findViewById(ResourceUtil.getId(mActivity, "nortalio_logo"));
		nortalio_refresh = (ImageView) mFragmentView
				.findViewById(ResourceUtil.getId(mActivity, "nortalio_refresh"));

		nortalio_account.setText(userName);
		
		startRotateRefreshView();

		mHandler = new Handler();

		nortalio_switch_account.setOnClickListener(this);
		nortalio_logo.setOnClickListener(this);
		// Auto-login with the saved account after a short delay
		mRunnable = new Runnable() {
			public void run() {
				// Disabled once the login starts, so the user cannot switch accounts while the
				// request is running.
				nortalio_switch_account.setClickable(false);
				// A pwd of "is_tourist_login" or "0" means tourist login. Otherwise facebook_login
				// "1", written by CommonLoginFragment after a Facebook sign-in, sends fb_id and
				// fb_name. Anything else sends user_name and pwd.
				if (userPwd.equals("is_tourist_login")
						|| userPwd.equals("0")) {
					httpHelper.touristInRequest(mActivity);
				} else {
					if (ShareFileUtil.getSingerSting(mActivity,
							"facebook_login").equals("1")) {
						String fbName = ShareFileUtil.getSingerSting(
								mActivity, "fb_name");
						String fbid = ShareFileUtil.getSingerSting(mActivity,
								"fb_id");
						httpHelper.facebookLoginRequest(mActivity, fbid, fbName);
					} else {
						httpHelper.commonLoginRequest(mActivity, userName, userPwd);
					}
				}
			}
		};
		mHandler.postDelayed(mRunnable, 2000);
		// getNewActXY supplies both width and height, so the view is square.
		mFragmentView.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance()
				.getNewActXY(getActivity()), GBSdkAPI.getInstance()
				.getNewActXY(getActivity())));
		return mFragmentView;

	}

	public void onClickRaw(View v) {
		super.onClickRaw(v);
		if (v == nortalio_switch_account) {
			// Cancels the delayed login before clearing stored values; without this it could still
			// run after the user chose to switch.
			mHandler.removeCallbacks(mRunnable);
			ShareFileUtil.cleanValue(mActivity);
			replaceFragment(CommonLoginFragment.getInstance());
		}
		if(v==nortalio_logo){
			GBSdkAPI.getInstance().getSDKVersion(mActivity);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(mRunnable);
	}

	/**
     * 刷新
     */
    private void startRotateRefreshView() {
        // Runs the "tip" animation on the refresh image with a linear interpolator, so it moves at
        // a constant rate.
        Animation tip = AnimationUtils.loadAnimation(mActivity, ResourceUtil.getAnimId(mActivity,"tip"));
        LinearInterpolator interpolator = new LinearInterpolator();
        tip.setInterpolator(interpolator);
        if (tip != null) {
        	nortalio_refresh.startAnimation(tip);
        }
    }

	private void replaceFragment(Fragment mFragment) {
		FragmentTransaction mFragmentTransaction = mFragmentManager
				.beginTransaction();
		mFragmentTransaction.replace(ResourceUtil.getId(mActivity,
						"nortalio_details"), mFragment);
		// commitAllowingStateLoss commits even after the activity has saved its state instead of
		// throwing, but the change may then be lost on restore.
		mFragmentTransaction.commitAllowingStateLoss();
	}
}
