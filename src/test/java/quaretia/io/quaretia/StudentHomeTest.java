/*
 * Drives StudentHome under Robolectric as the signed-in student and checks what its featured page
 * shows and where its taps lead. Each test signs in first, may replace the stored student object
 * or add meetings, then calls open(), which brings the activity to resumed and settles pending
 * work so the lists are bound. Helpers find views by id, click and then idle the main looper, and
 * take the next started intent to compare its target class and chosen extras as a single list
 * string. Expected values come from the seed exposed by AppTest, or from meetings the test posts
 * itself.
 */
package quaretia.io.quaretia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** StudentHome with StudentBottomFragFeatured, the student signed in, the stand-in answering. */
public class StudentHomeTest extends AppTest {
    /**
     * The activity under test. It is set by open() or by a test that builds it step by step, and
     * is read by view, text, assertStarted and assertTab.
     */
    StudentHome home;

    @Before
    public void signInStudent() {
        // Runs before every test, so each screen reads the student's stored sign-in. Tests that
        // swap the stored student object do it after this and before open().
        signIn("student");
    }

    void open() {
        // setup() takes the activity through create, start, resume and visible. settle() then lets
        // the screen's loads answer and their lists bind, so code after open() sees filled views.
        home = Robolectric.buildActivity(StudentHome.class).setup().get();
        settle();
    }

    <T extends View> T view(int id) {
        // The generic return lets callers assign straight to a Spinner or RecyclerView. A wrong
        // view type fails at that assignment with a ClassCastException.
        return home.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Clicks a view; idles after, as ButterKnife's debouncing needs between two clicks. */
    void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen started next, with the given extras' values. */
    void assertStarted(Class<?> screen, String values, String... keys) {
        // getNextStartedActivity removes the intent it returns, so successive calls check
        // successive starts in order. If nothing was started it returns null, and the next line
        // fails with a NullPointerException.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        List<Object> found = new ArrayList<>();
        for (String key : keys) {
            found.add(intent.getExtras().get(key));
        }
        // Comparing the list's toString keeps the expected values in one string, e.g. keys
        // studentId and courseId give "[7001, 21]". Extras of any type compare by their text, so
        // the number 21 and the string "21" look the same here.
        assertEquals(values, found.toString());
    }

    void assertTab(Class<?> fragment, int navItem) {
        // Checks both the fragment in the container and the checked bottom-navigation item, so a
        // tab switch that updates only one of them fails.
        assertTrue(fragment.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.frame_container)));
        assertTrue(home.navView.getMenu().findItem(navItem).isChecked());
    }

    @Test
    public void nameBranchGreetingAndPicture() {
        // Built only through start, so the picture can be checked while its image load is still
        // pending and before resume.
        ActivityController<StudentHome> screen = Robolectric.buildActivity(StudentHome.class).create().start();
        ImageView pic = screen.get().findViewById(R.id.nav_img); // Picasso was asked for it in onCreateView
        // Until the load answers, the view holds a GradientDrawable placeholder, and its solid
        // colour is what gets compared.
        assertEquals(0xFFBDBDBD, ((GradientDrawable) pic.getDrawable()).getColor().getDefaultColor()); // default_student
        home = screen.postCreate(null).resume().visible().get();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The expected greeting follows the hour read here: below 12 is morning, 12 to 15 is
        // afternoon, and 16 onwards is evening. For example, hour 15 gives "Good Afternoon" and
        // hour 16 gives "Good Evening".
        assertEquals(hour < 12 ? "Good Morning" : hour < 16 ? "Good Afternoon" : "Good Evening", text(R.id.tv_greeting));
        assertEquals(user("student", "studentName"), text(R.id.tv_name));
        assertEquals(user("student", "branchName"), text(R.id.b_name));
        // Polls up to 100 times in 100 ms steps of looper time, stopping once the load has put a
        // bitmap in place of the placeholder. If it never does, the cast below fails.
        for (int i = 0; i < 100 && !(pic.getDrawable() instanceof BitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(48, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth()); // profile.png, 48 x 48
    }

    @Test
    public void coursesClassesSubjects() {
        open();
        Spinner courses = view(R.id.sp_courses), classes = view(R.id.sp_classes);
        RecyclerView subjects = view(R.id.rv_courses);
        assertEquals(Arrays.asList("CBSE", "JEE Foundation"), Arrays.asList(courses.getItemAtPosition(0), courses.getItemAtPosition(1)));
        assertEquals(Arrays.asList("Class 10", "Class 9"), Arrays.asList(classes.getItemAtPosition(0), classes.getItemAtPosition(1)));
        assertEquals(Arrays.asList("Mathematics", "Physics", "Chemistry", "Biology", "Computer Science", "Painting",
                "Value Education"), items(subjects));
        String[] keys = {"subjectId", "subjectName", "subjectGroup", "contentType", "courseId", "classId", "className"};
        itemWith(subjects, "Mathematics").performClick();
        // contentType carries two comma-separated values, so the extras list shows one more comma
        // than it has entries.
        assertStarted(StudentCourseSubChapListing.class, "[101, Mathematics, Maths, CBSE-MATHS-10,CBSE, 21, 31, Class 10]", keys);
        // The queued tasks are the loads posted after the course change. Holding them back until
        // the class spinner has picked its class mimics answers that arrive late.
        final List<Runnable> later = new ArrayList<>(); // loads answer after the class is chosen, as on a network
        // From here on, AsyncTask work is only collected in later. The loop below runs it by hand
        // in posting order.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                later.add(task);
            }
        });
        // Picking the second course reloads its classes and subjects. The expected outcome is that
        // the class spinner shows "Foundation 10" and the subject list shows that class's
        // subjects.
        courses.setSelection(1);
        settle();
        runTasksAtOnce();
        for (Runnable task : later) {
            task.run();
        }
        settle();
        assertEquals("Foundation 10", classes.getSelectedItem());
        assertEquals(Arrays.asList("Foundation Maths", "Foundation Physics"), items(subjects));
        itemWith(subjects, "Foundation Physics").performClick();
        assertStarted(StudentCourseSubChapListing.class, "[302, Foundation Physics, Physics, JEE-F-PHY,CBSE, 22, 33, Foundation 10]", keys);
    }

    @Test
    public void upcomingTestsNotCompletedAtMostThree() {
        open();
        RecyclerView tests = view(R.id.rv_test_list); // the seed's 9005 and 9006 are COMPLETED, 9004 is a fourth
        // The screen shows at most three rows. The third row's date comes before the second's, so
        // the expected order is the loaded order, not a sort by date.
        assertEquals(Arrays.asList("Algebra Unit Test | 2026-12-14 10:00", "Trigonometry Unit Test | 2026-12-18 10:00",
                "Motion and Force Quiz | 2026-12-16 11:30"), items(tests));
        click(item(tests, 0));
        assertTab(StudentBottomFragTests.class, R.id.nav_tests);
        // A fresh featured page is opened so the view-all link is tapped on a screen still showing
        // the home tab.
        open();
        click(view(R.id.tv_viewallTests));
        assertTab(StudentBottomFragTests.class, R.id.nav_tests);
    }

    @Test
    public void noTestsNorClassesShowNotAvailable() {
        // deepCopy leaves the shared seed untouched for other tests while this copy is edited.
        JsonObject other = seed.getAsJsonObject("student").deepCopy();
        other.addProperty("studentId", "7999"); // no tests known for this student
        other.addProperty("classCourseSectionId", "49"); // nor live classes in this section
        // commit() writes synchronously, so the changed student is stored before open() reads it.
        prefs().edit().putString("studentObj", other.toString()).commit();
        open();
        assertTrue(view(R.id.tv_notavailable).isShown());
        assertTrue(view(R.id.tv_not_available).isShown());
    }

    @Test
    public void noDefaultCourseStillLoadsTheRest() {
        JsonObject other = seed.getAsJsonObject("student").deepCopy();
        other.addProperty("branchId", "19"); // no default course in this branch
        prefs().edit().putString("studentObj", other.toString()).commit();
        open();
        // With no default course the course spinner has no items, yet subjects, the school card
        // and attendance must still load.
        assertEquals(0, ((Spinner) view(R.id.sp_courses)).getCount());
        assertTrue(items(view(R.id.rv_courses)).contains("Mathematics"));
        assertTrue(view(R.id.my_school).isShown());
        assertEquals("90.00%", text(R.id.tv_attendance_percent));
    }

    /** Minutes from now, kept in this month (the screen asks for this month's classes). */
    static String inMonth(int minutes) {
        // month is the first eight characters of now's timestamp, the year-month prefix with its
        // trailing separator. at is kept as is when it falls in this month.
        String at = minutesFromNow(minutes), month = minutesFromNow(0).substring(0, 8);
        int last = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        // Otherwise it is clamped: a negative offset goes to the 1st at 00:00, a positive one to
        // the last day at 23:59. For example, 60 minutes from 23:30 on the 31st of a 31-day month
        // gives month + "31 23:59".
        return at.startsWith(month) ? at : month + (minutes < 0 ? "01 00:00" : last + " 23:59");
    }

    @Test
    public void liveClassesJoin() throws Exception {
        String section = user("student", "classCourseSectionId"), teacher = user("teacher", "userId");
        // The three general meetings are on now, starting later, and already ended, all relative
        // to the current time.
        addGeneralMeeting("Student home on now", section, inMonth(-30), inMonth(60), teacher);
        addGeneralMeeting("Student home later", section, inMonth(60), inMonth(120), teacher);
        addGeneralMeeting("Student home ended", section, inMonth(-120), inMonth(-60), teacher);
        // z is the nested zoomObj of the request. The post's JSON answer supplies meetNumber and
        // meetPassword for the join check below.
        JsonObject zoom = new JsonObject(), z = new JsonObject();
        zoom.addProperty("branchId", user("student", "branchId"));
        zoom.addProperty("sectionId", section);
        zoom.addProperty("subjectId", "102");
        zoom.add("zoomObj", z);
        z.addProperty("topic", "Student home zoom on now");
        z.addProperty("host", "zoom.host1@quaretia-school.example");
        z.addProperty("duration", "60");
        z.addProperty("startTime", inMonth(-10));
        JsonObject added = new Gson().fromJson(post("addZoomMeeting", zoom), JsonObject.class);
        open();
        RecyclerView classes = view(R.id.rv_liveclass_list);
        // The list's text is the failure message, so a failed check shows what was listed.
        assertFalse(items(classes).toString(), items(classes).toString().contains("Student home ended"));
        // Joining a general meeting opens its link in an ACTION_VIEW intent, and the path is the
        // title with spaces turned to hyphens.
        itemWith(classes, "Student home on now").findViewById(R.id.btn_joinmeet).performClick();
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://meet.example/Student-home-on-now", link.getDataString());
        itemWith(classes, "Student home zoom on now").findViewById(R.id.btn_joinmeet).performClick();
        // A Zoom join starts no activity and shows only in zoomLog, which records the meeting
        // number, the student's name and the password.
        assertTrue(zoomLog(), zoomLog().contains("joinMeeting " + added.get("meetNumber").getAsString() + " as "
                + user("student", "studentName") + " with password " + added.get("meetPassword").getAsString()));
        itemWith(classes, "Student home later").findViewById(R.id.btn_joinmeet).performClick();
        // A meeting that has not begun only toasts; nothing is started.
        assertEquals("Meeting not yet started", ShadowToast.getTextOfLatestToast());
        click(view(R.id.tv_viewallLiveClasses));
        assertStarted(AdminLiveClasses.class, "[11, 41]", "branchId", "sectionId");
    }

    @Test
    public void continuePractice() {
        open();
        RecyclerView chapters = view(R.id.rv_practice_list);
        assertTrue(view(R.id.tv_titleContinue).isShown());
        assertEquals(Arrays.asList("Mathematics | Quadratic Equations", "Physics | Electricity",
                "Chemistry | Acids, Bases and Salts", "Biology | Life Processes"), items(chapters));
        // Tapping the second row opens practice on that chapter's topic, passing its content type,
        // topic id and topic name.
        item(chapters, 1).performClick();
        assertStarted(StudentPracticeTestNew.class, "[CBSE-PHY-10,CBSE, 3201, Ohm's Law]", "contentType", "topicId", "topicName");
    }

    @Test
    public void pendingHomeworkAndAttendance() {
        cutOff("http"); // the dashboard loads over https only
        open();
        assertTrue(view(R.id.my_school).isShown());
        assertEquals("3", text(R.id.tv_hw_left)); // 6002, 6004, 6005
        assertEquals("90.00%", text(R.id.tv_attendance_percent)); // 20 days, 2 of them on leave
    }

    @Test
    public void timeTableEveryDayBreakCentred() {
        open();
        click(view(R.id.tv_tt));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> expected = new ArrayList<>();
        // Builds each expected row from the seed's first time table: the day name, then each
        // period as either its break text or "n.  subject". n counts every period, breaks
        // included, so a lesson after a fourth-place break is numbered 5.
        for (JsonElement d : seed.getAsJsonArray("timeTables").get(0).getAsJsonObject().getAsJsonArray("days")) {
            StringBuilder day = new StringBuilder(d.getAsJsonObject().get("workingDayName").getAsString());
            int n = 0;
            for (JsonElement p : d.getAsJsonObject().getAsJsonArray("periods")) {
                JsonObject period = p.getAsJsonObject();
                n++;
                day.append(" | ").append(period.has("breakDesc") ? period.get("breakDesc").getAsString()
                        : n + ".  " + subjectName(period.get("subjectId")));
            }
            expected.add(day.toString());
        }
        RecyclerView days = dialog.findViewById(R.id.rv_timeTable_list);
        assertEquals(expected, items(days)); // every day of the seed, Saturday the last
        // Index 3 is the fourth period of the first day, which the seed makes the lunch break, and
        // it must be centred.
        TextView lunch = (TextView) item((RecyclerView) item(days, 0).findViewById(R.id.rv_classes), 3);
        assertEquals("Lunch Break", lunch.getText().toString());
        assertEquals(Gravity.CENTER, lunch.getGravity());
    }

    /**
     * Searches the seed's subjects one by one. JsonElement.equals compares JSON values, so a
     * numeric id does not match a string id. The result is null when nothing matches, and that
     * shows as "null" in the expected row.
     */
    static String subjectName(JsonElement id) {
        for (JsonElement s : seed.getAsJsonArray("subjects")) {
            if (s.getAsJsonObject().get("subjectId").equals(id)) {
                return s.getAsJsonObject().get("subjectName").getAsString();
            }
        }
        return null;
    }

    @Test
    public void shortcutsDrawerAndMySchool() {
        open();
        click(view(R.id.cv_att));
        assertStarted(StudentAttendance.class, "[7001]", "studentId");
        click(view(R.id.cv_hw));
        assertStarted(StudentDiary.class, "[7001]", "studentId");
        click(view(R.id.cv_repo));
        // The report card also needs the course, class and section ids from the stored student.
        assertStarted(StudentReportCard.class, "[7001, 21, 31, 41]", "studentId", "courseId", "classId", "sectionId");
        click(view(R.id.nav_img));
        DrawerLayout drawer = view(R.id.drawer_layout);
        // The picture tap opens the drawer by animation. Each pass advances 16 ms of looper time
        // and calls computeScroll to move the drawer, up to 100 passes.
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The drawer's view-all link switches to the My School tab.
        click(view(R.id.tv_viewall));
        assertTab(StudentBottomFragMySchool.class, R.id.nav_school);
        click(home.navView.findViewById(R.id.nav_home)); // the bottom navigation brings the featured page back
        settle();
        assertTab(StudentBottomFragFeatured.class, R.id.nav_home);
        assertTrue(items(view(R.id.rv_courses)).contains("Mathematics"));
    }
}
