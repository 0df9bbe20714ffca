/*
 * Adds meetings to the school server over HTTP, opens AdminLiveClasses as an admin or a student,
 * settles the looper, then reads the rendered rows. Admins get the add button, the number and
 * passcode rows and a Start button; students get none of those and a Join button instead. Starting
 * and joining are checked through lines logged under the ZoomSDK tag.
 */
package quaretia.io.quaretia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A section's live classes for an admin (start) or a student (join). */
public class AdminLiveClassesTest extends AppTest {

    /**
     * Section id given to each meeting these tests add.
     */
    static final String SECTION = "41";

    /**
     * Sign-in comes first so the screen starts with the admin role stored; settle then lets its
     * loads finish.
     */
    private static AdminLiveClasses asAdmin() {
        signIn("admin");
        Intent i = TeacherLiveClassesTest.extras().setClass(RuntimeEnvironment.getApplication(), AdminLiveClasses.class);
        AdminLiveClasses a = Robolectric.buildActivity(AdminLiveClasses.class, i).setup().get();
        settle();
        return a;
    }

    @Test
    public void anAdminSeesNumberAndPasscodeAndStartsAZoomMeeting() throws Exception {
        // Worked example: the meeting starts 30 minutes ago, or at the month's start if that is
        // later, and lasts 90 minutes, so it is under way.
        String number = addZoomMeeting("ALC zoom for admin", SECTION, earlierThisMonth(30), 90);
        AdminLiveClasses a = asAdmin();

        assertEquals(View.VISIBLE, a.imgadd.getVisibility());
        View row = itemWith(a.rvlistlive, "ALC zoom for admin");
        assertTrue(row.findViewById(R.id.ll_meetingNumber).isShown());
        assertEquals(number, ((TextView) row.findViewById(R.id.tv_meetingNumber)).getText().toString());
        assertTrue(row.findViewById(R.id.ll_meetingPassword).isShown());
        Button start = row.findViewById(R.id.btn_joinmeet);
        assertEquals("Start", start.getText().toString());
        cutOff("http"); // the start token comes over https only
        // drainLooper restores the proxy port after each test, so this cut-off does not leak into
        // later ones.
        start.performClick();
        settle();
        assertTrue(zoomLog(), zoomLog().contains("startMeeting " + number + " as " + user("admin", "userName")
                + " for Zoom user zq8XkT2uRm6Vb1Lp with token "));
    }

    @Test
    public void startOnAMeetingThatHasEndedToasts() throws Exception {
        // Worked example: the meeting starts 90 minutes ago and ends now, since
        // earlierThisMonth(0) gives the current minute.
        addGeneralMeeting("ALC ended", SECTION, earlierThisMonth(90), earlierThisMonth(0), "502");
        AdminLiveClasses a = asAdmin();

        itemWith(a.rvlistlive, "ALC ended").findViewById(R.id.btn_joinmeet).performClick();
        assertEquals("Meeting has ended", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStudentSeesNoNumberNorAddAndJoinsWithTheirName() throws Exception {
        String number = addZoomMeeting("ALC zoom for student", SECTION, earlierThisMonth(30), 90);
        signIn("student");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AdminLiveClasses.class);
        i.putExtra("branchId", user("student", "branchId"));
        i.putExtra("sectionId", user("student", "classCourseSectionId"));
        AdminLiveClasses a = Robolectric.buildActivity(AdminLiveClasses.class, i).setup().get();
        settle();

        assertEquals(View.GONE, a.imgadd.getVisibility());
        View row = itemWith(a.rvlistlive, "ALC zoom for student");
        assertEquals(View.GONE, row.findViewById(R.id.ll_meetingNumber).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ll_meetingPassword).getVisibility());
        // The passcode view is hidden but still filled, and its text is what the join must send.
        String password = ((TextView) row.findViewById(R.id.tv_meetingPassword)).getText().toString();
        Button join = row.findViewById(R.id.btn_joinmeet);
        assertEquals("Join", join.getText().toString());
        join.performClick();
        settle();
        // The trailing newline pins the password to the end of the logged line, so a longer value
        // would fail.
        assertTrue(zoomLog(), zoomLog().contains("joinMeeting " + number + " as " + user("student", "studentName") + " with password " + password + "\n"));
    }
}
