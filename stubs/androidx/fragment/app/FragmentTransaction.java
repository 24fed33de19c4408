/* Stand-in for androidx.fragment, which no registry here serves: the members that this app calls. */
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private final FragmentManager manager;
    private final List<Object[]> replacements = new ArrayList<Object[]>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        replacements.add(new Object[] { containerViewId, fragment });
        return this;
    }

    /** Runs the replacements at once. */
    public int commitAllowingStateLoss() {
        for (Object[] replacement : replacements) {
            manager.replace((Integer) replacement[0], (Fragment) replacement[1]);
        }
        // androidx returns a negative number here when nothing was added to the back stack.
        return 0;
    }
}
