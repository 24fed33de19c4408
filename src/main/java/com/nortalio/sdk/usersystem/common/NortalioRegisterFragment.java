/*
 * An empty BaseFragment subclass. getInstance returns a new instance on every call and keeps no
 * static reference.
 */
package com.nortalio.sdk.usersystem.common;

import com.nortalio.sdk.usersystem.BaseFragment;

/**
 * Member registration, reached only from the first login layout, which is not in use.
 */
public class NortalioRegisterFragment extends BaseFragment {

    public static NortalioRegisterFragment getInstance() {
        return new NortalioRegisterFragment();
    }
}
