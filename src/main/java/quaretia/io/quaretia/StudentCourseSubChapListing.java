/*
 * An activity adding nothing to AppCompatActivity; it sets no content view.
 */
package quaretia.io.quaretia;

import androidx.appcompat.app.AppCompatActivity;

public class StudentCourseSubChapListing extends AppCompatActivity {
}
