/*
 * Searches depth first, testing each fragment before its children, and stops at the first match.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.function.Predicate;

/** Whether any fragment, at any depth, matches. */
public final class FragmentSearch {

    private FragmentSearch() {
    }

    public static boolean any(FragmentManager fm, Predicate<Fragment> test) {
        for (Fragment f : fm.getFragments()) {
            // An unadded fragment is still tested itself, but its child manager is not searched.
            if (test.test(f) || (f.isAdded() && any(f.getChildFragmentManager(), test))) {
                return true;
            }
        }
        return false;
    }
}
