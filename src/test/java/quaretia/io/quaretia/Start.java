package quaretia.io.quaretia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start: runs a screen of the app under Robolectric against the school stand-in, signed in as the
 * login would leave it, and prints what it shows. Not part of `mvn test`; run it with
 * mvn test -Dtest=Start -Dscreen=NAME   (TeacherHome, StudentHome, TeacherLiveClasses, AdminLiveClasses,
 * StudentLiveClasses (AdminLiveClasses for a student) or TeacherNewLiveClass).
 */
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        // With no -Dscreen given, the teacher's home is shown.
        String screen = System.getProperty("screen", "TeacherHome");
        // The extras mix the teacher's branch and user with the student's section and course, so
        // one intent covers every screen named in the class comment.
        String sectionId = user("student", "classCourseSectionId");
        Intent intent = new Intent();
        intent.putExtra("branchId", user("teacher", "branchId"));
        intent.putExtra("sectionId", sectionId);
        intent.putExtra("userId", user("teacher", "userId"));
        intent.putExtra("courseName", user("student", "courseName"));
        intent.putExtra("courseId", user("student", "courseId"));
        intent.putExtra("classId", user("student", "classId"));
        intent.putExtra("subjectId", "101");
        intent.putExtra("subjects", teacherSubjects(sectionId));
        Class<? extends Activity> activity;
        // StudentLiveClasses has no class of its own. It opens AdminLiveClasses signed in as the
        // student.
        if (screen.equals("StudentHome") || screen.equals("StudentLiveClasses")) {
            signIn("student");
            activity = screen.equals("StudentHome") ? StudentHome.class : AdminLiveClasses.class;
        } else if (screen.equals("AdminLiveClasses")) {
            signIn("admin");
            activity = AdminLiveClasses.class;
        } else {
            signIn("teacher");
            // Any other name is loaded from this package by reflection. An unknown name throws
            // ClassNotFoundException, and a class that is not an Activity fails in asSubclass.
            activity = Class.forName("quaretia.io.quaretia." + screen).asSubclass(Activity.class);
        }
        // This matches TeacherLiveClasses, AdminLiveClasses and StudentLiveClasses. The class
        // began 30 minutes ago and ends in 60, so it is on now.
        if (screen.contains("LiveClasses")) {
            // as a teacher would have added it, a class on now in the student's section
            addGeneralMeeting("Revision class", sectionId, minutesFromNow(-30), minutesFromNow(60), user("teacher", "userId"));
        }
        // setClass points the shared intent at the chosen screen. setup() runs create through
        // visible, and settle() lets the loads answer before anything is printed.
        Activity shown = Robolectric.buildActivity(activity, intent.setClass(RuntimeEnvironment.getApplication(), activity)).setup().get();
        settle();
        System.out.println("== " + screen);
        print(texts(shown.getWindow().getDecorView()));
        // The latest dialog is printed only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(texts(dialog.getWindow().getDecorView()));
        }
    }

    /**
     * Newlines are flattened so each text stays on one indented line.
     */
    private static void print(List<String> lines) {
        for (String line : lines) {
            System.out.println("  " + line.replace('\n', ' '));
        }
    }
}
