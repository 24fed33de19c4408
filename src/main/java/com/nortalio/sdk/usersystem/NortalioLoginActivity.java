/*
 * Sets the orientation chosen at init, inflates the container layout, then shows one of two
 * fragments depending on whether an account is saved.
 */
package com.nortalio.sdk.usersystem;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.usersystem.common.AutoLoginFragment;
import com.nortalio.sdk.usersystem.common.CommonLoginFragment;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;

/**
 * The login screens that GBSdkAPI.login opens: auto-login with the saved account, else the login
 * choices.
 */
public class NortalioLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is 0 if init never ran. On Android that value means SCREEN_ORIENTATION_LANDSCAPE.
        setRequestedOrientation(GBSdkAPI.getInstance().getScreenOrientation());
        setContentView(ResourceUtil.getLayoutId(this, "nortalio_activity_login"));
        // user_name is written by a successful login and removed by ShareFileUtil.cleanValue. An
        // empty value selects CommonLoginFragment.
        Fragment fragment = ShareFileUtil.getSingerSting(this, "user_name").isEmpty()
                ? CommonLoginFragment.getInstance() : AutoLoginFragment.getInstance();
        // commitAllowingStateLoss commits even after the activity's state is saved, at the cost
        // that the transaction may be lost if that state is later restored.
        getSupportFragmentManager().beginTransaction()
                .replace(ResourceUtil.getId(this, "nortalio_details"), fragment).commitAllowingStateLoss();
    }
}
