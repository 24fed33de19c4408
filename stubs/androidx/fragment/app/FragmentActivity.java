/* Stand-in for androidx.fragment, which no registry here serves: the members that this app calls. */
package androidx.fragment.app;

import android.app.Activity;

/**
 * Unlike androidx, fragments are not saved or recreated along with the activity.
 */
public class FragmentActivity extends Activity {
    private final FragmentManager fragmentManager = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    @Override
    protected void onDestroy() {
        fragmentManager.destroyAll();
        super.onDestroy();
    }
}
