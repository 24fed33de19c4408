/* Stand-in for androidx.fragment, which no registry here serves: the members that this app calls. */
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    private FragmentActivity activity;
    View view;

    public final FragmentActivity getActivity() {
        return activity;
    }

    public void onAttach(Activity activity) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void startActivity(Intent intent) {
        // Before attach this throws NullPointerException, where androidx throws
        // IllegalStateException for a fragment not attached.
        activity.startActivity(intent);
    }

    void attach(FragmentActivity activity) {
        this.activity = activity;
        onAttach(activity);
    }
}
