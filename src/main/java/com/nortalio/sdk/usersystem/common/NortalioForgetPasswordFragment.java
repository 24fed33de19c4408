/*
 * An empty BaseFragment subclass. getInstance returns a new instance on every call and keeps no
 * static reference.
 */
package com.nortalio.sdk.usersystem.common;

import com.nortalio.sdk.usersystem.BaseFragment;

/**
 * Password reset, reached only from the first login layout, which is not in use.
 */
public class NortalioForgetPasswordFragment extends BaseFragment {

    public static NortalioForgetPasswordFragment getInstance() {
        return new NortalioForgetPasswordFragment();
    }
}
