/*
 * Robolectric tests of TeacherNewLiveClass, the form for adding a live class. open() builds it
 * with the extras of TeacherLiveClassesTest. general() and zoom() fill the General or the Zoom
 * form, setting times through the real date and time dialogs via pick(). The tests check the
 * subject spinners, the switch between the two forms, and a successful add of each type; the
 * General meeting is then looked for in a freshly built TeacherLiveClasses. They also check the
 * refusals for an empty field, a reversed time span, a branch without Zoom hosts, an unauthorised
 * host and a failed send, and that only an admin sees the add-Zoom-user button.
 */
package quaretia.io.quaretia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding a General or a Zoom live class. */
public class TeacherNewLiveClassTest extends AppTest {

    private static TeacherNewLiveClass open(String who) {
        signIn(who);
        // The list screen's extras are reused with the component switched by setClass, so both
        // screens see the same branch, section and subjects.
        TeacherNewLiveClass a = Robolectric.buildActivity(TeacherNewLiveClass.class,
                TeacherLiveClassesTest.extras().setClass(RuntimeEnvironment.getApplication(), TeacherNewLiveClass.class)).setup().get();
        settle();
        return a;
    }

    private static Calendar days(int d) {
        // The current moment shifted by d days with the time of day kept, so days(0) is now and
        // days(1) is this time tomorrow.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, d);
        return c;
    }

    /** Fills field through its date picker, then its time picker. */
    private static void pick(TextView field, Calendar c) {
        // The click is expected to open a DatePickerDialog, and confirming it a TimePickerDialog.
        // The second dialog is looked up only after idling the main looper, so the latest dialog
        // is the time picker. updateDate takes the zero-based Calendar month, as DatePicker does.
        field.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void general(TeacherNewLiveClass a, String name, Calendar start, Calendar end) {
        a.findViewById(R.id.rb_general).performClick();
        a.tvMeetName.setText(name);
        // The number and passcode are fixed. The link is built from the name with spaces turned
        // into hyphens, so meetings with different names get different links.
        a.tvMeetNumber.setText("4455667788");
        a.tvMeetPasscode.setText("pw4455");
        a.tvMeetLink.setText("https://meet.example/" + name.replace(' ', '-'));
        // Start before end, each through both pickers; anEndBeforeTheStartIsRefused passes them
        // reversed.
        pick(a.tvStartTime, start);
        pick(a.tvEndTime, end);
    }

    /** Fills the Zoom form: a 45-minute meeting tomorrow. */
    private static void zoom(TeacherNewLiveClass a, String topic) {
        a.tvTopic.setText(topic);
        a.tvDuration.setText("45");
        pick(a.tStartTime, days(1));
    }

    @Test
    public void subjectSpinnersListTheSubjectsAndOneWithoutChaptersAlerts() {
        TeacherNewLiveClass a = open("teacher");

        // The activity's spSubject and the static spSub must agree: three entries each, with
        // Physics at position 1.
        for (Spinner sp : new Spinner[] {a.spSubject, TeacherNewLiveClass.spSub}) {
            assertEquals(3, sp.getCount());
            assertEquals("Physics", ((TextView) sp.getAdapter().getView(1, null, sp)).getText().toString());
        }
        a.spSubject.setSelection(2);    // 107 Value Education: no content type
        // Idling lets the selection's handling run, so the alert exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No chapters for this subject. Please select another one.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void meetTypeSwitchesBetweenTheZoomAndTheGeneralForm() {
        TeacherNewLiveClass a = open("teacher");

        // The Zoom form is the one shown at first. isShown is true only if the view and all its
        // ancestors are visible and it is attached to a window, so it tells which form is on
        // screen.
        assertTrue(a.svZoom.isShown());
        a.findViewById(R.id.rb_general).performClick();
        assertTrue(a.svGeneral.isShown());
        assertFalse(a.svZoom.isShown());
        a.findViewById(R.id.rb_zoom).performClick();
        assertTrue(a.svZoom.isShown());
        assertFalse(a.svGeneral.isShown());
    }

    @Test
    public void aGeneralMeetingIsAddedThroughThePickersAndThenListed() {
        TeacherNewLiveClass a = open("teacher");
        Calendar start = days(0);
        general(a, "TNL general", start, days(1));
        // The field must hold the picked start as yyyy-M-d HH:mm, with month and day unpadded and
        // a 24-hour clock.
        assertEquals(new SimpleDateFormat("yyyy-M-d HH:mm").format(start.getTime()), a.tvStartTime.getText().toString());

        cutOff("http"); // the meeting and its password go over https only
        a.bAddMeet.performClick();
        settle();
        assertEquals("Meeting Added Sucessfully", ShadowToast.getTextOfLatestToast());
        // After a successful add, the form finishes itself.
        assertTrue(a.isFinishing());
        // A new TeacherLiveClasses built with the same extras must list the meeting by its name.
        // This checks that the add is visible to the list screen's load, not only that the toast
        // appeared.
        TeacherLiveClasses list = Robolectric.buildActivity(TeacherLiveClasses.class, TeacherLiveClassesTest.extras()).setup().get();
        settle();
        assertNotNull(itemWith(list.rvlistlive, "TNL general"));
    }

    @Test
    public void aZoomMeetingIsAddedForAHostOfTheBranch() {
        TeacherNewLiveClass a = open("teacher");

        // Two hosts are offered for the teacher's branch, in this order.
        assertEquals(2, a.spHost.getCount());
        assertEquals("zoom.host1@quaretia-school.example", a.spHost.getItemAtPosition(0));
        assertEquals("zoom.host2@quaretia-school.example", a.spHost.getItemAtPosition(1));
        zoom(a, "TNL zoom");
        a.bAddZoom.performClick();
        settle();
        assertEquals("Meeting Added Sucessfully", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aZoomMeetingThatCannotBeSentIsToldSo() {
        TeacherNewLiveClass a = open("teacher");
        zoom(a, "TNL zoom offline");
        // With both http and https cut off, the send fails; the error toast shows and the form
        // stays open.
        cutOff("http");
        cutOff("https");

        a.bAddZoom.performClick();
        settle();
        assertEquals("Something went wrong!!\u2666", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aZoomMeetingWithNoHostOfTheBranchIsRefused() {
        signIn("teacher");
        // The extras are the same except branch 19, which the comment below marks as having no
        // Zoom hosts.
        TeacherNewLiveClass a = Robolectric.buildActivity(TeacherNewLiveClass.class, TeacherLiveClassesTest.extras()
                .putExtra("branchId", "19").setClass(RuntimeEnvironment.getApplication(), TeacherNewLiveClass.class)).setup().get();
        settle(); // a branch with no Zoom hosts
        zoom(a, "TNL zoom no host");

        a.bAddZoom.performClick();
        // The toast is read without settle(), so this refusal is made on the click itself, before
        // any request.
        assertEquals("Please enter Valid Data", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aHostThatHasNotAuthorisedZoomIsToldSo() {
        TeacherNewLiveClass a = open("teacher");

        // Position 1 selects the second host, for which the add must fail with the not-authorised
        // toast.
        a.spHost.setSelection(1);
        zoom(a, "TNL zoom unauthorised");
        a.bAddZoom.performClick();
        settle();
        assertEquals("User not Authorized. Please authorize the mail sent from Zoom.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void anEmptyFieldIsRefused() {
        TeacherNewLiveClass a = open("teacher");
        general(a, "TNL no link", days(0), days(1));
        // Only the link is emptied after a full fill, so the refusal can come from that field
        // alone. It is checked without settle(), as a check on the click.
        a.tvMeetLink.setText("");

        a.bAddMeet.performClick();
        assertEquals("Please enter Valid Data", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void anEndBeforeTheStartIsRefused() {
        TeacherNewLiveClass a = open("teacher");
        // The start is tomorrow and the end is now, so the end comes before the start.
        general(a, "TNL backwards", days(1), days(0));

        a.bAddMeet.performClick();
        assertEquals("Please enter Valid Date and Time", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void onlyAnAdminMayAddAZoomUser() {
        // A teacher does not see the button. An admin, opened afterwards in the same test, does.
        assertFalse(open("teacher").bAddZoomUser.isShown());
        TeacherNewLiveClass a = open("admin");

        assertTrue(a.bAddZoomUser.isShown());
        a.bAddZoomUser.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click must show an AddZoomUserFragment under the tag dialog, carrying the branchId
        // from the extras.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(f instanceof AddZoomUserFragment);
        assertEquals(user("teacher", "branchId"), f.getArguments().getString("branchId"));
    }
}
