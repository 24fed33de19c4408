package com.nortalio.sdk.usersystem;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the SDK's screens.
 */
public class BaseActivity extends FragmentActivity {
}
