package quaretia.io.quaretia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileReader;
import java.io.IOException;
import java.net.BindException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import quaretia.io.quaretia.Model.TeacherCCSSSubject;

import schoolstub.SchoolStandIn;

/** What the screen tests share: the school stand-in, the signed-in user as the login leaves it, and the looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Parsed once per test class; signIn, user and the helpers below read users and lists from it
     * by key.
     */
    static JsonObject seed;
    /**
     * Minute precision in the local time zone. SimpleDateFormat is not thread-safe, and this
     * instance is a shared static.
     */
    static final SimpleDateFormat MINUTE = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @BeforeClass
    public static void startSchool() throws IOException {
        try {
            // The port comes from system property school.port and defaults to 18080.
            SchoolStandIn.start(Integer.getInteger("school.port", 18080));
        } catch (BindException alreadyServing) {
            // started by an earlier test class of this run
        }
        seed = new Gson().fromJson(new FileReader("stubs/schoolstub/school.json"), JsonObject.class);
    }

    @Before
    public void runTasksAtOnce() {
        // AsyncTasks run on the calling thread, so their results exist before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /** ButterKnife's debouncing flag is reset by a main-looper message that Robolectric drops between tests. */
    @After
    public void drainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
        // Undoes cutOff for both schemes, setting https back to the http value. Requires
        // http.proxyPort for the run, because System.setProperty rejects a null value.
        System.setProperty("http.proxyPort", PROXY_PORT);
        System.setProperty("https.proxyPort", PROXY_PORT);
    }

    /**
     * Read once at class load, before any cutOff can change it.
     */
    static final String PROXY_PORT = System.getProperty("http.proxyPort");

    /** Points the scheme's proxy where nothing listens: what goes that way fails as on a lost network. */
    static void cutOff(String scheme) {
        System.setProperty(scheme + ".proxyPort", "1");
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("eka5398", Context.MODE_PRIVATE);
    }

    /** Leaves the user of the seed under key as the login does ("teacher" as teacherObj, ...). */
    static void signIn(String who) {
        // For example, "teacher" is stored as teacherObj with both flags false. commit writes
        // synchronously, so an activity built next sees it.
        prefs().edit().putString(who + "Obj", new Gson().toJson(seed.get(who)))
                .putBoolean("studentloggedin", who.equals("student"))
                .putBoolean("admin_loggedin", who.equals("admin")).commit();
    }

    static String user(String who, String field) {
        return seed.getAsJsonObject(who).get(field).getAsString();
    }

    /** Runs the loads, their chained tasks and the screens' postDelayed(..., 2000) steps. */
    static void settle() {
        // Four rounds of 2.1 s: a 2000 ms step posted by a chained task still runs within the
        // following round.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        }
    }

    /** The subjects the teacher teaches in that section, as TeacherLiveClasses hands them on. */
    static ArrayList<TeacherCCSSSubject> teacherSubjects(String sectionId) {
        ArrayList<TeacherCCSSSubject> list = new ArrayList<>();
        for (JsonElement teaching : seed.getAsJsonArray("teaching")) {
            JsonObject t = teaching.getAsJsonObject();
            // Ids are compared as strings, so numeric and string ids in the seed match alike.
            if (t.get("userId").getAsString().equals(user("teacher", "userId")) && t.get("sectionId").getAsString().equals(sectionId)) {
                for (JsonElement id : t.getAsJsonArray("subjectIds")) {
                    for (JsonElement subject : seed.getAsJsonArray("subjects")) {
                        // JsonElement.equals compares type as well as value, so a numeric 101 does
                        // not equal the string "101".
                        if (subject.getAsJsonObject().get("subjectId").equals(id)) {
                            list.add(new Gson().fromJson(subject, TeacherCCSSSubject.class));
                        }
                    }
                }
            }
        }
        return list;
    }

    static String minutesFromNow(int minutes) {
        // The 60000L keeps the multiplication in long.
        return MINUTE.format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    /** Posts to the stand-in as TeacherNewLiveClass does; a test adds the meetings it needs for "now". */
    static String post(String path, JsonObject body) throws IOException {
        body.addProperty("schemaName", "eka5398");
        Request request = new Request.Builder().url("http://liveclass.example/" + path)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString())).build();
        // Sent as plain http and executed synchronously, so a cutOff("http") made earlier makes
        // this call fail too.
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /** m minutes ago, but not before this month began: a meeting started then is listed in this month. */
    static String earlierThisMonth(int m) {
        // On the 1st at 00:20, for example, earlierThisMonth(30) gives 00:00 that day rather than
        // a time in the previous month.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        return MINUTE.format(new Date(Math.max(c.getTimeInMillis(), System.currentTimeMillis() - m * 60000L)));
    }

    /** Adds a Zoom meeting of the teacher in subject 101 as TeacherNewLiveClass does; returns its number. */
    static String addZoomMeeting(String topic, String sectionId, String start, int minutes) throws IOException {
        JsonObject z = new JsonObject();
        z.addProperty("topic", topic);
        z.addProperty("host", seed.getAsJsonArray("zoomHosts").get(0).getAsJsonObject().get("mail").getAsString());
        z.addProperty("duration", "" + minutes);
        z.addProperty("startTime", start);
        JsonObject m = new JsonObject();
        m.addProperty("branchId", user("teacher", "branchId"));
        m.addProperty("sectionId", sectionId);
        m.addProperty("subjectId", "101");
        m.addProperty("createdBy", user("teacher", "userId"));
        m.add("zoomObj", z);
        // Throws if the response carries no meetNumber.
        return new Gson().fromJson(post("addZoomMeeting", m), JsonObject.class).get("meetNumber").getAsString();
    }

    static String addGeneralMeeting(String name, String sectionId, String start, String end, String createdBy) throws IOException {
        JsonObject m = new JsonObject();
        m.addProperty("branchId", user("teacher", "branchId"));
        m.addProperty("sectionId", sectionId);
        m.addProperty("subjectId", "101");
        m.addProperty("meetingLink", "https://meet.example/" + name.replace(' ', '-'));
        m.addProperty("meetingType", "General");
        m.addProperty("meetingPassword", "pass");
        // The same name always gives the same number. Math.abs of Integer.MIN_VALUE stays
        // negative.
        m.addProperty("meetingNumber", "" + Math.abs(name.hashCode()));
        m.addProperty("meetingName", name);
        m.addProperty("startTime", start);
        m.addProperty("endTime", end);
        m.addProperty("createdBy", createdBy);
        return post("addMeeting", m);
    }

    /** The item at i of rv, scrolled to and laid out. */
    static View item(RecyclerView rv, int i) {
        // A fixed 1000x3000 layout binds the holder at i. If it is not laid out,
        // findViewHolderForAdapterPosition returns null and this throws NullPointerException.
        rv.scrollToPosition(i);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Each item's texts, joined by " | ". */
    static List<String> items(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(String.join(" | ", texts(item(rv, i))));
        }
        return out;
    }

    /** The item of rv that shows text. */
    static View itemWith(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (texts(item(rv, i)).contains(text)) {
                // item() is called again so the view returned is the one bound after this layout.
                return item(rv, i);
            }
        }
        // The failure lists every row's texts, showing what was there instead.
        throw new AssertionError(text + " not in " + items(rv));
    }

    static String zoomLog() {
        StringBuilder sb = new StringBuilder();
        // Only lines tagged ZoomSDK, each ended by '\n', so callers can match a whole line.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZoomSDK")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    /** The text of every shown TextView below root, in order. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden view skips its whole subtree; isShown also requires every ancestor to be
        // visible and attached.
        if (!v.isShown()) {
            return;
        }
        // Empty texts are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
