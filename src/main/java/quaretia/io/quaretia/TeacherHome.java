/*
 * Holds the teacher's bottom navigation and shows TeacherBottomFragFeatured in frame_container on
 * a fresh start. Only the home tab loads anything: it reloads the featured fragment when chosen
 * from another tab. Every other tab just becomes selected.
 */
package quaretia.io.quaretia;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class TeacherHome extends AppCompatActivity {
    BottomNavigationView navView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_home);
        navView = findViewById(R.id.nav_view_teacher);
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // While the listener runs, getSelectedItemId still returns the previous tab, so
                // tapping the home tab while it is already shown does not reload the fragment.
                if (item.getItemId() == R.id.nav_teacher_home && navView.getSelectedItemId() != R.id.nav_teacher_home) {
                    showFeatured();
                }
                return true;
            }
        });
        if (savedInstanceState == null) {
            showFeatured();
        }
    }

    private void showFeatured() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, new TeacherBottomFragFeatured())
                .commit();
    }

    public void selectTestTab() {
        // setSelectedItemId goes through the listener above, which loads nothing for the tests
        // tab, so only the highlight changes.
        navView.setSelectedItemId(R.id.nav_teacher_tests);
    }
}
