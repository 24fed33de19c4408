/* Stand-in for androidx.fragment, which no registry here serves: the members that this app calls. */
package androidx.fragment.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentManager {
    private final FragmentActivity activity;
    private final Map<Integer, Fragment> shown = new HashMap<Integer, Fragment>();

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** Destroys the fragment in the container and shows the new one's view there. */
    void replace(int containerId, Fragment fragment) {
        // No check that the id names a view, unlike androidx, which throws
        // IllegalArgumentException when no view is found.
        ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        Fragment old = shown.remove(containerId);
        if (old != null) {
            destroy(old);
            container.removeView(old.view);
        }
        fragment.attach(activity);
        fragment.view = fragment.onCreateView(LayoutInflater.from(activity), container, null);
        if (fragment.view != null) {
            container.addView(fragment.view);
        }
        shown.put(containerId, fragment);
    }

    void destroyAll() {
        for (Fragment fragment : new ArrayList<Fragment>(shown.values())) {
            destroy(fragment);
        }
        shown.clear();
    }

    private static void destroy(Fragment fragment) {
        fragment.onDestroyView();
        fragment.onDestroy();
    }
}
