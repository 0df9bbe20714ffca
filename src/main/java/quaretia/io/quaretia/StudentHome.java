/*
 * Hosts the student's bottom navigation. Three tabs swap a fragment into frame_container, and the
 * online tab opens the AdminLiveClasses screen instead. The branch and section ids for that screen
 * come from a student record stored as JSON in shared preferences. onCreate shows the featured
 * fragment only on a fresh start, and selectTestTab lets other code switch to the tests tab.
 */
package quaretia.io.quaretia;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import quaretia.io.quaretia.Model.StudentObj;

public class StudentHome extends AppCompatActivity {
    public BottomNavigationView navView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_home);
        navView = findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_home:
                        loadFragment(new StudentBottomFragFeatured());
                        break;
                    case R.id.nav_school:
                        loadFragment(new StudentBottomFragMySchool());
                        break;
                    case R.id.nav_tests:
                        loadFragment(new StudentBottomFragTests());
                        break;
                    case R.id.nav_online:
                        // The stored student record is read on every tap of the online tab and
                        // supplies the branch and section ids sent to AdminLiveClasses.
                        StudentObj sObj = new Gson().fromJson(getSharedPreferences("eka5398", MODE_PRIVATE)
                                .getString("studentObj", ""), StudentObj.class);
                        Intent intent = new Intent(StudentHome.this, AdminLiveClasses.class);
                        intent.putExtra("branchId", sObj.getBranchId());
                        intent.putExtra("sectionId", sObj.getClassCourseSectionId());
                        startActivity(intent);
                        break;
                }
                // Returning true makes the tapped item show as selected, the online tab included,
                // even though that tab opens an activity rather than a fragment.
                return true;
            }
        });
        // After a restore the fragment manager brings back the last fragment, so adding one is
        // only needed on a first start.
        if (savedInstanceState == null) {
            loadFragment(new StudentBottomFragFeatured());
        }
    }

    /**
     * replace removes whatever fragment the container held, so only one tab's fragment is shown at
     * a time.
     */
    public void loadFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment)
                .commit();
    }

    /**
     * Unlike TeacherHome.selectTestTab, this method loads the tests fragment itself and then only
     * marks the tab as checked.
     */
    public void selectTestTab() {
        loadFragment(new StudentBottomFragTests());
        navView.getMenu().findItem(R.id.nav_tests).setChecked(true);
    }
}
