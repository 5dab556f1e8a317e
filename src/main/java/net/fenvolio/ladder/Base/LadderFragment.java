/*
 * An empty Fragment subclass that adds nothing to the AndroidX Fragment.
 */
package net.fenvolio.ladder.Base;

import androidx.fragment.app.Fragment;

public class LadderFragment extends Fragment {

}
