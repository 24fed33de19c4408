/*
 * A Fragment base that is also a click listener, so views can register the fragment itself.
 */
package com.nortalio.sdk.usersystem;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the login screens: the click listener that their views share, handing each click to
 * onClickRaw.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onClickRaw(v);
    }

    /**
     * Empty by default, so a fragment that registers itself without overriding this ignores
     * clicks. Overrides may call super without effect.
     */
    public void onClickRaw(View v) {
    }
}
