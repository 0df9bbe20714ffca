/*
 * An activity with no behaviour; TAG is its fully qualified class name.
 */
package quaretia.io.quaretia;

import androidx.appcompat.app.AppCompatActivity;

public class TeacherHomeWorks extends AppCompatActivity {
    public static final String TAG = TeacherHomeWorks.class.getName();
}
