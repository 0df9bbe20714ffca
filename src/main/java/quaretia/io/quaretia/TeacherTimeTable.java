/*
 * An activity adding nothing to AppCompatActivity's defaults.
 */
package quaretia.io.quaretia;

import androidx.appcompat.app.AppCompatActivity;

public class TeacherTimeTable extends AppCompatActivity {
}
