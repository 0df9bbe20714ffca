/*
 * A fragment with no view or behaviour of its own.
 */
package quaretia.io.quaretia;

import androidx.fragment.app.Fragment;

public class StudentBottomFragMySchool extends Fragment {
}
