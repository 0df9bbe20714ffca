/*
 * A dialog fragment that adds nothing to DialogFragment.
 */
package quaretia.io.quaretia;

import androidx.fragment.app.DialogFragment;

public class AddZoomUserFragment extends DialogFragment {
}
