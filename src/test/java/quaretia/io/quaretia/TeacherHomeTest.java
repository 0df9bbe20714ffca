/*
 * Drives TeacherHome under Robolectric with the teacher signed in and checks its featured page:
 * the greeting and date line, the class grid, upcoming tests, live classes, the checklist and the
 * shortcuts. Most tests prepare data first, either by adding meetings or notes or by replacing the
 * stored teacher, then call open(), which builds the activity to resumed and settles its loads.
 * Expected values are derived from the seed by the helpers at the end, which filter and order it
 * the way the screen is expected to. Meetings get unique titles so ones added by other tests
 * cannot match.
 */
package quaretia.io.quaretia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import quaretia.io.quaretia.Model.Note;
import quaretia.io.quaretia.Model.TeacherCCSSObj;
import quaretia.io.quaretia.Utils.DatabaseHelper;

/**
 * The teacher's home: TeacherHome with TeacherBottomFragFeatured as the app joins them, the
 * teacher signed in as the login leaves it, the school stand-in answering, the user's taps on the real views.
 */
public class TeacherHomeTest extends AppTest {
    /**
     * The section every meeting added in these tests belongs to.
     */
    private static final String SECTION = "41";

    // ---------------------------------------------------------------- 1. greeting and date line

    @Test
    public void greetsTheTeacherByNameWithTodaysTimeAndDate() {
        signIn("teacher");
        // The date line's format: a 12-hour time with AM or PM, a dash, the weekday name, then
        // day, short month and year run together.
        SimpleDateFormat line = new SimpleDateFormat("hh:mm a - EEEE, ddMMMyyyy");
        // Formatting both before and after opening lets the check pass if the minute turns over
        // while the screen opens.
        String before = line.format(new Date());
        TeacherHome home = open();
        String after = line.format(new Date());

        // The expected greeting is the morning one at any hour, followed by a line break and the
        // teacher's name.
        assertEquals("Good Morning\n" + user("teacher", "userName"), text(home, R.id.user_name_featured));
        String date = text(home, R.id.tv_datetime);
        assertTrue(date, date.equals(before) || date.equals(after));
    }

    // ---------------------------------------------------------------- 2. class grid

    @Test
    public void classGridListsTheTeachersClassesAndATapOpensTheirSections() {
        signIn("teacher");
        TeacherHome home = open();
        List<String[]> courses = coursesTaughtBy(user("teacher", "userId"));
        RecyclerView grid = home.findViewById(R.id.rv_course_grid);

        List<String> shown = new ArrayList<>();
        // Reads the grid's laid-out children, so only rows bound into the view are counted.
        for (int i = 0; i < grid.getChildCount(); i++) {
            shown.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_class)).getText().toString());
        }
        List<String> names = new ArrayList<>();
        for (String[] c : courses) {
            names.add(c[1]);
        }
        assertEquals(names, shown);

        // Tapping the first cell passes that course's id and name, and the whole list of the
        // teacher's courses, in seed order.
        grid.getChildAt(0).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(TeacherClassSections.class.getName(), started.getComponent().getClassName());
        assertEquals(courses.get(0)[1], started.getStringExtra("courseName"));
        assertEquals(courses.get(0)[0], started.getStringExtra("courseId"));
        @SuppressWarnings("unchecked")
        List<TeacherCCSSObj> list = (List<TeacherCCSSObj>) started.getSerializableExtra("teacherCCSSList");
        assertEquals(courses.size(), list.size());
        for (int i = 0; i < courses.size(); i++) {
            assertEquals(courses.get(i)[0], list.get(i).getCourseId());
            assertEquals(courses.get(i)[1], list.get(i).getCourseName());
        }
    }

    // ---------------------------------------------------------------- 3. upcoming tests

    @Test
    public void upcomingTestsShowTheFirstThreeAndBothATapAndViewAllSelectTheTestsTab() {
        signIn("teacher");
        // Expected tests come from the seed, sorted by start date; the guard below keeps the
        // at-most-three check meaningful.
        List<String[]> made = scheduledTestsBy(user("teacher", "userId"));
        assertTrue("the seed's teacher has more than three tests", made.size() > 3);
        TeacherHome home = open();
        RecyclerView tests = home.findViewById(R.id.rv_test_list_teacher);

        assertTrue(tests.isShown());
        assertFalse(home.findViewById(R.id.tv_notavailable).isShown());
        // Only three rows are shown although the teacher has more scheduled tests.
        assertEquals(3, tests.getChildCount());
        for (int i = 0; i < 3; i++) {
            View row = tests.getChildAt(i);
            assertEquals(made.get(i)[0], ((TextView) row.findViewById(R.id.tv_test_name)).getText().toString());
            assertEquals(made.get(i)[1], ((TextView) row.findViewById(R.id.tv_test_date)).getText().toString());
        }

        // Tapping a row switches the bottom navigation to the tests tab.
        tests.getChildAt(1).performClick();
        assertEquals(R.id.nav_teacher_tests, home.navView.getSelectedItemId());

        home.navView.setSelectedItemId(R.id.nav_teacher_home);   // back home: the featured page is made anew
        settle();
        assertEquals(R.id.nav_teacher_home, home.navView.getSelectedItemId());
        home.findViewById(R.id.tv_viewallTests).performClick();
        assertEquals(R.id.nav_teacher_tests, home.navView.getSelectedItemId());
    }

    @Test
    public void aTeacherWithNoTestsIsToldNoneAreUpcoming() {
        // A member of staff none of the stand-in's tests was made by (the seed's otherStaff has made some).
        JsonObject newcomer = new JsonObject();
        // The replacement stored teacher has only a name, an id and the teacher's branch.
        newcomer.addProperty("userName", "Kavya Rao");
        newcomer.addProperty("userId", "599");
        newcomer.addProperty("branchId", user("teacher", "branchId"));
        // Precondition: the seed really has no scheduled tests by this id.
        assertTrue(scheduledTestsBy("599").isEmpty());
        prefs().edit().putString("teacherObj", newcomer.toString()).commit();
        TeacherHome home = open();

        assertTrue(home.findViewById(R.id.tv_notavailable).isShown());
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.rv_test_list_teacher)).getChildCount());
    }

    // ---------------------------------------------------------------- 4. live classes

    @Test
    public void liveClassesAreThisMonthsUnendedOnesTheTeacherMadeAndStartOpensAGeneralOnesLink() throws IOException {
        String teacher = user("teacher", "userId");
        // Each title gets a suffix that differs between calls, so the contains checks below match
        // only meetings this test added.
        String onNow = unique("Surface areas");
        String ended = unique("Morning recap");
        String others = unique("Acids and bases");
        String nextMonth = unique("Probability preview");
        // The four meetings are: one running now, one that ended three minutes ago, one by another
        // staff member, and one next month. Only the first should be listed.
        addGeneralMeeting(onNow, SECTION, earlierThisMonth(2), minutesFromNow(60), teacher);
        addGeneralMeeting(ended, SECTION, minutesFromNow(-3), earlierThisMonth(2), teacher);
        addGeneralMeeting(others, SECTION, earlierThisMonth(2), minutesFromNow(60), otherStaffId());
        // Setting the day to 1 before adding a month keeps the date on the 1st of next month at
        // 10:00; MINUTE drops the seconds that are left as they were.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        next.set(Calendar.HOUR_OF_DAY, 10);
        next.set(Calendar.MINUTE, 0);
        // The end time is the same formatted string with " 10:" replaced by " 11:", one hour
        // later.
        addGeneralMeeting(nextMonth, SECTION, MINUTE.format(next.getTime()), MINUTE.format(next.getTime()).replace(" 10:", " 11:"), teacher);
        signIn("teacher");
        TeacherHome home = open();

        String shown = items((RecyclerView) home.findViewById(R.id.rv_liveclass_list)).toString();
        assertTrue(shown, shown.contains(onNow));
        assertFalse(shown.contains(ended));
        assertFalse(shown.contains(others));
        assertFalse(shown.contains(nextMonth));
        assertFalse(home.findViewById(R.id.tv_not_available).isShown());

        View card = liveClassCard(home, onNow);
        // For the teacher's own meeting the button reads "Start", not join.
        assertEquals("Start", ((TextView) card.findViewById(R.id.btn_joinmeet)).getText().toString());
        card.findViewById(R.id.btn_joinmeet).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://meet.example/" + onNow.replace(' ', '-'), opened.getDataString());
    }

    @Test
    public void startOnAZoomClassAsksForItsStartTokenAndStartsZoomWithTheAnswer() throws IOException {
        String name = unique("Light - reflection");
        JsonObject host = authorisedZoomHost();
        String meetNumber = addZoomMeeting(name, SECTION, earlierThisMonth(2), 45);
        signIn("teacher");
        TeacherHome home = open();

        // Cutting plain http before the tap means the token request must go over https to succeed.
        cutOff("http"); // the start token comes over https only
        liveClassCard(home, name).findViewById(R.id.btn_joinmeet).performClick();
        settle();

        // The Zoom start is recorded as the meeting number, the teacher's name, the host's Zoom
        // user id, then the token.
        String started = "startMeeting " + meetNumber + " as " + user("teacher", "userName") + " for Zoom user "
                + host.get("zoomUserId").getAsString() + " with token ";
        assertTrue(zoomLog(), zoomLog().startsWith(started));
        String token = zoomLog().substring(started.length()).trim();
        assertFalse(token.isEmpty());
        // No log entry under the app's tag may contain the token text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TeacherHomeWorks.TAG)) {
            assertFalse("the app does not log the token", item.msg.contains(token));
        }
        // Starting Zoom launches no activity, so nothing is left in the start queue.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void leavingBeforeTheListsShowDoesNotCrash() {
        signIn("teacher");
        ActivityController<TeacherHome> screen = Robolectric.buildActivity(TeacherHome.class).setup();
        shadowOf(Looper.getMainLooper()).idle(); // the loads have answered; their lists are due in 2 s
        // Destroying the activity before the delayed lists are posted, then settling, runs that
        // posted work against a dead screen. The test passes as long as nothing throws.
        screen.pause().stop().destroy();
        settle();
    }

    @Test
    public void startBeforeTheClassBeginsToastsNotYetStarted() throws IOException {
        String later = unique("Sound - echo");
        addGeneralMeeting(later, SECTION, minutesFromNow(5), minutesFromNow(65), user("teacher", "userId"));
        signIn("teacher");
        TeacherHome home = open();

        liveClassCard(home, later).findViewById(R.id.btn_joinmeet).performClick();

        assertEquals("Meeting not yet started", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("", zoomLog());
    }

    // ---------------------------------------------------------------- 5. checklist

    @Test
    public void aChecklistItemIsListedKeptAndTickingStrikesItThroughAndStoresIt() {
        signIn("teacher");
        // The controller is kept so this screen can be destroyed and a new one opened, showing the
        // note was persisted rather than held in memory.
        ActivityController<TeacherHome> first = Robolectric.buildActivity(TeacherHome.class).setup();
        settle();
        TeacherHome home = first.get();
        ((EditText) home.findViewById(R.id.et_addCheckList_teacher)).setText("Collect lab records");
        home.findViewById(R.id.img_addCheckList_teacher).performClick();
        // Idling runs the work the add button posts before the list and the field are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", text(home, R.id.et_addCheckList_teacher));
        CheckBox item = checklistItem(home, 0);
        assertEquals("Collect lab records", item.getText().toString());
        assertFalse(item.isChecked());
        assertEquals(1, checklistSize(home));

        item.performClick();
        assertTrue(item.isChecked());
        // Ticking both checks the box and sets the strike-through flag on its text.
        assertTrue((item.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Notes are read back by their kind; a ticked note is stored with completed equal to 1.
        List<Note> stored = new DatabaseHelper(RuntimeEnvironment.getApplication()).getAllNotes("TEACHER");
        assertEquals(1, stored.size());
        assertEquals("Collect lab records", stored.get(0).getNote());
        assertEquals(1, stored.get(0).isCompleted());

        first.pause().stop().destroy();
        TeacherHome again = open();
        // The reopened screen lists the note once, still ticked, from the database.
        assertEquals(1, checklistSize(again));
        CheckBox kept = checklistItem(again, 0);
        assertEquals("Collect lab records", kept.getText().toString());
        assertTrue(kept.isChecked());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRowBoundToAnotherNoteLeavesTheFirstNotesTickAlone() {
        signIn("teacher");
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.insertNote("Grade essays", 0, "TEACHER", user("teacher", "userId"));
        // Two notes: the first unticked, the second ticked.
        db.insertNote("Book the lab", 1, "TEACHER", user("teacher", "userId"));
        TeacherHome home = open();
        RecyclerView list = home.findViewById(R.id.rv_check_box_list_teacher);
        // Asking for row 0 makes sure it is laid out, so its view holder exists for the rebind
        // below.
        item(list, 0);

        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(list.findViewHolderForAdapterPosition(0), 1); // recycled
        assertEquals(0, db.getAllNotes("TEACHER").get(0).isCompleted());
    }

    @Test
    public void anEmptyChecklistEntryToastsAndAddsNothing() {
        signIn("teacher");
        TeacherHome home = open();
        ((EditText) home.findViewById(R.id.et_addCheckList_teacher)).setText("");
        home.findViewById(R.id.img_addCheckList_teacher).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // An empty entry only shows this toast; nothing is listed or stored.
        assertEquals("Enter Some value", ShadowToast.getTextOfLatestToast());
        assertEquals(0, checklistSize(home));
        assertTrue(new DatabaseHelper(RuntimeEnvironment.getApplication()).getAllNotes("TEACHER").isEmpty());
    }

    // ---------------------------------------------------------------- 6. shortcuts

    @Test
    public void eachShortcutStartsItsScreen() {
        signIn("teacher");
        TeacherHome home = open();
        // LinkedHashMap keeps the shortcuts in the order they are put in, so they are tapped in
        // that order.
        Map<Integer, Class<? extends Activity>> shortcuts = new LinkedHashMap<>();
        shortcuts.put(R.id.cv_msg, UserMessages.class);
        shortcuts.put(R.id.tv_todo_view_more_teacher, ToDoActivity.class);
        shortcuts.put(R.id.tv_calEvents, CalendarAndEvents.class);
        shortcuts.put(R.id.tv_timeTable, TeacherTimeTable.class);
        shortcuts.put(R.id.tv_myattendance, TeacherAttendance.class);
        shortcuts.put(R.id.cv_gallery, GalleryView.class);
        shortcuts.put(R.id.cv_circulars, TeacherCirculars.class);
        for (Map.Entry<Integer, Class<? extends Activity>> s : shortcuts.entrySet()) {
            View shortcut = home.findViewById(s.getKey());
            assertTrue(shortcut.isShown());
            shortcut.performClick();
            shadowOf(Looper.getMainLooper()).idle();   // ButterKnife's debounce lets the next tap through
            Intent started = shadowOf(home).getNextStartedActivity();
            // A failed check names the screen whose shortcut started nothing.
            assertNotNull(s.getValue().getSimpleName(), started);
            assertEquals(s.getValue().getName(), started.getComponent().getClassName());
        }
    }

    // ---------------------------------------------------------------- helpers

    private static TeacherHome open() {
        // setup() brings the activity to resumed; settle() lets its loads answer so the lists are
        // filled before the caller checks them.
        TeacherHome home = Robolectric.buildActivity(TeacherHome.class).setup().get();
        settle();
        return home;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String unique(String name) {
        // The suffix is nanoTime modulo 1,000,000 written in base 36. For example, 1234567 gives
        // 234567, which is "50zr".
        return name + " " + Long.toString(System.nanoTime() % 1000000L, 36);
    }

    private static String otherStaffId() {
        // The first entry of the seed's otherStaff array.
        return seed.getAsJsonArray("otherStaff").get(0).getAsJsonObject().get("userId").getAsString();
    }

    private static JsonObject authorisedZoomHost() {
        for (JsonElement h : seed.getAsJsonArray("zoomHosts")) {
            // Only a host that is authorised and in the teacher's branch is chosen; if there is
            // none, the test fails with an AssertionError.
            if (h.getAsJsonObject().get("authorised").getAsBoolean()
                    && h.getAsJsonObject().get("branchId").getAsString().equals(user("teacher", "branchId"))) {
                return h.getAsJsonObject();
            }
        }
        throw new AssertionError("the seed has no authorised Zoom host");
    }

    /** {courseId, courseName} of each seed course the user teaches a section of, in the seed's order. */
    private static List<String[]> coursesTaughtBy(String userId) {
        List<String> courseIds = new ArrayList<>();
        // Collects the course id of each section the user teaches. A course can be added twice,
        // but the list is only used with contains.
        for (JsonElement t : seed.getAsJsonArray("teaching")) {
            if (t.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                for (JsonElement s : seed.getAsJsonArray("sections")) {
                    if (s.getAsJsonObject().get("sectionId").equals(t.getAsJsonObject().get("sectionId"))) {
                        courseIds.add(s.getAsJsonObject().get("courseId").getAsString());
                    }
                }
            }
        }
        List<String[]> out = new ArrayList<>();
        // The result follows the order of the seed's courses, with each course at most once.
        for (JsonElement c : seed.getAsJsonArray("courses")) {
            String id = c.getAsJsonObject().get("courseId").getAsString();
            if (courseIds.contains(id)) {
                out.add(new String[]{id, c.getAsJsonObject().get("courseName").getAsString()});
            }
        }
        return out;
    }

    /** {testName, testStartDate} of the seed's scheduled tests the user made in the teacher's branch, earliest first. */
    private static List<String[]> scheduledTestsBy(String userId) {
        List<String[]> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("tests")) {
            JsonObject t = e.getAsJsonObject();
            // A test counts when the user made it, its status is SCHEDULED and it belongs to the
            // teacher's branch.
            if (t.get("createdBy").getAsString().equals(userId) && t.get("status").getAsString().equals("SCHEDULED")
                    && t.get("branchId").getAsString().equals(user("teacher", "branchId"))) {
                out.add(new String[]{t.get("testName").getAsString(), t.get("testStartDate").getAsString()});
            }
        }
        // Sorts by start date as text, which gives time order for timestamps written in the same
        // fixed-width form.
        Collections.sort(out, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return a[1].compareTo(b[1]);
            }
        });
        return out;
    }

    private static View liveClassCard(TeacherHome home, String name) {
        RecyclerView strip = home.findViewById(R.id.rv_liveclass_list);
        // Fails with a message if the strip is hidden or has no adapter yet, instead of failing
        // later inside itemWith.
        assertTrue("the live classes are shown", strip.isShown() && strip.getAdapter() != null);
        return itemWith(strip, name);
    }

    private static int checklistSize(TeacherHome home) {
        RecyclerView list = home.findViewById(R.id.rv_check_box_list_teacher);
        // A list with no adapter yet counts as having no rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The checklist's box at that position (the adapter re-ids its boxes by position, so not found by id). */
    private static CheckBox checklistItem(TeacherHome home, int position) {
        return (CheckBox) item((RecyclerView) home.findViewById(R.id.rv_check_box_list_teacher), position);
    }
}
