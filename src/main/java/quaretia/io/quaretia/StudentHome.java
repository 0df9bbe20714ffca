package quaretia.io.quaretia;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class StudentHome extends AppCompatActivity {
    public BottomNavigationView navView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_home);
        navView = findViewById(R.id.nav_view);
        if (savedInstanceState == null) {
            loadFragment(new StudentBottomFragFeatured());
        }
    }

    public void loadFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment)
                .commit();
    }

    public void selectTestTab() {
        loadFragment(new StudentBottomFragTests());
        navView.getMenu().findItem(R.id.nav_tests).setChecked(true);
    }
}
