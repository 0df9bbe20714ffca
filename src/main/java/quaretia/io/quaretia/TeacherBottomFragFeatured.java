/*
 * Drives a teacher's home dashboard fragment: it greets the stored teacher, keeps a local to-do
 * checklist, and loads class-subject tiles, upcoming tests and live classes from the school
 * portal. onCreateView binds the views, and init reads the teacher from shared preferences and the
 * notes from the local database. GetTeacherCCSSDetails then starts a chain: on a 200 status it
 * fills the course grid and starts GetTeacherTests, which in turn starts GetTeacherMeetings
 * whatever its own outcome. Each of those two fills a shared list field and, two seconds later and
 * only while the view exists, hands it to setUpcomingTests or setUpcomingLiveClasses, which
 * replace the shimmer placeholder with a list or a not-available label. Starting a live class
 * either opens its link or fetches a Zoom token through getZAK and then calls startMeeting.
 */
package quaretia.io.quaretia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import quaretia.io.quaretia.Model.LiveClass;
import quaretia.io.quaretia.Model.Note;
import quaretia.io.quaretia.Model.TeacherCCSSObj;
import quaretia.io.quaretia.Model.TeacherObj;
import quaretia.io.quaretia.Model.TeacherTestsObj;
import quaretia.io.quaretia.Utils.AutofitGridLayoutManager;
import quaretia.io.quaretia.Utils.DatabaseHelper;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.zoom.sdk.MeetingService;
import us.zoom.sdk.StartMeetingOptions;
import us.zoom.sdk.StartMeetingParamsWithoutLogin;
import us.zoom.sdk.ZoomSDK;

/**
 * Expects its host activity to be TeacherHome, since the test-tab clicks cast getActivity() to
 * that type.
 */
public class TeacherBottomFragFeatured extends Fragment {
    /**
     * Filled by GetTeacherTests from the dashboard response; setUpcomingTests shows at most its
     * first three entries.
     */
    List<TeacherTestsObj> allUpcomingTests = new ArrayList<>();
    @BindView(R.id.user_name_featured)
    TextView usernameFeatured;
    @BindView(R.id.tv_datetime)
    TextView tvDatetime;
    @BindView(R.id.rv_check_box_list_teacher)
    RecyclerView rvCheckBoxList;
    /**
     * Rebuilt whenever the notes are reloaded (on add and on resume), always over the same
     * notesList instance.
     */
    CheckAdapter checkAdapter;
    /**
     * Checklist text input; init looks it up by id, and it is read when the add icon is clicked.
     */
    EditText etAddChecklist;
    /**
     * init looks up both shimmer layouts by id again, so shimmerLiveClasses ends up holding the
     * view with id shimmerLiveClasses.
     */
    @BindView(R.id.shimmerTests)
    ShimmerLayout shimmerTests, shimmerLiveClasses;
    @BindView(R.id.skeletonTests)
    LinearLayout skeletonTests, skeletonLiveClasses;
    @BindView(R.id.rv_test_list_teacher)
    RecyclerView rvTestList;
    @BindView(R.id.rv_liveclass_list)
    RecyclerView rvLiveClassesList;
    /**
     * Label shown when there are no upcoming tests; tv_not_available below plays the same role for
     * live classes.
     */
    @BindView(R.id.tv_notavailable)
    TextView tv_notavailable;
    @BindView(R.id.tv_not_available)
    TextView tv_not_available;
    @BindView(R.id.rv_course_grid)
    RecyclerView rvCourseGrid;
    /**
     * Set in init from JSON in shared preferences; its user id, branch id and name feed every
     * request and the Zoom display name, so init must run before any task starts.
     */
    TeacherObj teacherObj;
    /**
     * Opened under the same string that every request sends as schemaName.
     */
    SharedPreferences sh_Pref;
    View teachFeaturedView;
    public static final String TAG = "AppLog -" + TeacherBottomFragFeatured.class.getName();
    TeacherHome teacherHome = (TeacherHome) getActivity();
    /**
     * Class-section-subject rows from GetTeacherCCSSDetails; this same list object is given to
     * AdapterClass and, on a tile click, passed whole to TeacherClassSections.
     */
    List<TeacherCCSSObj> teacherList = new ArrayList<>();
    Unbinder unbinder;
    /**
     * Created in init; onResume and the checkbox callbacks use it, which works because
     * onCreateView, and so init, runs before onResume.
     */
    DatabaseHelper dbHelper;
    /**
     * Replaced, not refilled, by GetTeacherMeetings with the parsed list; setUpcomingLiveClasses
     * filters it before display.
     */
    private List<LiveClass> allUpcomingLiveClasses = new ArrayList<>();
    /**
     * Notes stored under the owner tag TEACHER; always cleared and refilled in place, so each
     * adapter built over it sees the same instance.
     */
    private List<Note> notesList = new ArrayList<>();

    public TeacherBottomFragFeatured() {
        // Required empty public constructor
    }

    /**
     * Order matters here: binding must come before init, which writes to bound views, and init
     * must set teacherObj before its user id is handed to the first request. The skeleton is shown
     * before any data arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        teachFeaturedView = inflater.inflate(R.layout.fragment_teacher_bottom_frag_featured, container, false);
        unbinder = ButterKnife.bind(this, teachFeaturedView);
        init();
        showSkeleton();
        new GetTeacherCCSSDetails().execute(teacherObj.getUserId());
        return teachFeaturedView;


    }

    /**
     * Assumes a teacher object was saved as JSON under the teacherObj key; if it is missing, Gson
     * returns no object and the getUserName call fails.
     */
    private void init() {
        sh_Pref = getActivity().getSharedPreferences("eka5398", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String usr_details = sh_Pref.getString("teacherObj", "");
        teacherObj = gson.fromJson(usr_details, TeacherObj.class);
        String fname = teacherObj.getUserName();
        // The greeting text is fixed whatever the time of day; the HTML puts it in bold on a line
        // above the teacher's name.
        usernameFeatured.setText(Html.fromHtml("<b>" + "Good Morning" + "</b><br/>" + fname));
        // Shows a 12-hour clock with an AM/PM marker, then the weekday name, then day, month
        // abbreviation and year run together with no separators.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a - EEEE, ddMMMyyyy");
        tvDatetime.setText(simpleDateFormat.format(Calendar.getInstance().getTime()));
        rvCheckBoxList = teachFeaturedView.findViewById(R.id.rv_check_box_list_teacher);
        etAddChecklist = teachFeaturedView.findViewById(R.id.et_addCheckList_teacher);
        rvCheckBoxList.setLayoutManager(new LinearLayoutManager(getActivity()));
        dbHelper = new DatabaseHelper(getActivity());
        // Loads every note saved under the TEACHER owner tag, the same tag used when a note is
        // inserted.
        notesList.addAll(dbHelper.getAllNotes("TEACHER"));
        checkAdapter = new CheckAdapter(notesList);
        rvCheckBoxList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvCheckBoxList.setAdapter(checkAdapter);
        tv_notavailable = teachFeaturedView.findViewById(R.id.tv_notavailable);
        tv_not_available = teachFeaturedView.findViewById(R.id.tv_not_available);
        rvTestList = teachFeaturedView.findViewById(R.id.rv_test_list_teacher);
        rvLiveClassesList = teachFeaturedView.findViewById(R.id.rv_liveclass_list);
        shimmerTests = teachFeaturedView.findViewById(R.id.shimmerTests);
        skeletonTests = teachFeaturedView.findViewById(R.id.skeletonTests);
        shimmerLiveClasses = teachFeaturedView.findViewById(R.id.shimmerLiveClasses);
        skeletonLiveClasses = teachFeaturedView.findViewById(R.id.skeletonLiveClasses);


    }

    /**
     * Only the tests section gets an inflated skeleton here; the live-class shimmer is not
     * touched, and setUpcomingLiveClasses stops and hides it later.
     */
    public void showSkeleton() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.skeleton_upcoming_tests, null, false);
        rvTestList.setVisibility(View.GONE);
        shimmerTests.setVisibility(View.VISIBLE);
        // Clearing first keeps repeated calls from stacking several skeleton copies.
        skeletonTests.removeAllViews();
        skeletonTests.addView(view);
        shimmerTests.startShimmerAnimation();
        skeletonTests.setVisibility(View.VISIBLE);
        skeletonTests.bringToFront();
    }

    /**
     * Swaps the tests shimmer for the list or the not-available label; it runs only from the
     * delayed runnable in GetTeacherTests.
     */
    public void setUpcomingTests() {
        shimmerTests.stopShimmerAnimation();
        shimmerTests.setVisibility(View.GONE);
        // Example: five tests show the first three, two tests show both, and zero tests show
        // tv_notavailable and leave the list without an adapter.
        if (allUpcomingTests.size() >= 3) {
            List<TeacherTestsObj> limitedTests = new ArrayList<>();
            // Copies into a new list so the adapter only ever sees the first three entries.
            for (int i = 0; i < 3; i++) {
                limitedTests.add(allUpcomingTests.get(i));
            }
            rvTestList.setLayoutManager(new LinearLayoutManager(getActivity()));
            TeacherUpcomingTests upcomingTests = new TeacherUpcomingTests(limitedTests);
            rvTestList.setAdapter(upcomingTests);
        } else if (allUpcomingTests.size() == 0) {
            tv_notavailable.setVisibility(View.VISIBLE);
        } else {
            rvTestList.setLayoutManager(new LinearLayoutManager(getActivity()));
            TeacherUpcomingTests upcomingTests = new TeacherUpcomingTests(allUpcomingTests);
            rvTestList.setAdapter(upcomingTests);
        }

    }

    /**
     * Keeps only classes whose end has not passed, so classes that have not started yet are kept
     * as well.
     */
    public void setUpcomingLiveClasses() {
        shimmerLiveClasses.stopShimmerAnimation();
        shimmerLiveClasses.setVisibility(View.GONE);
        if (allUpcomingLiveClasses.size() > 0) {
            rvLiveClassesList.setVisibility(View.VISIBLE);
            List<LiveClass> liveClasses = new ArrayList<>();
            liveClasses.clear();
            for (int i = 0; i < allUpcomingLiveClasses.size(); i++) {
                // Times are parsed as yyyy-MM-dd HH:mm in the device's default time zone; a string
                // in any other layout throws, and the catch below skips that entry.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date startDate = new Date();
                Date endDate = null;
                try {
                    startDate = sdf.parse(allUpcomingLiveClasses.get(i).getStartTime());
                    // A General meeting ends at its own stored end time.
                    if (allUpcomingLiveClasses.get(i).getMeetType().equalsIgnoreCase("General")) {
                        endDate = sdf.parse(allUpcomingLiveClasses.get(i).getEndTime());
                    }
                    // A ZOOM meeting ends at its start plus its duration in minutes: a start at
                    // 10:00 with duration 45 gives 45 * 60000 = 2,700,000 ms, so it ends at 10:45.
                    if (allUpcomingLiveClasses.get(i).getMeetType().equalsIgnoreCase("ZOOM")) {
                        endDate = sdf.parse(allUpcomingLiveClasses.get(i).getStartTime());
                        long durationMillis = Integer.parseInt(allUpcomingLiveClasses.get(i).getDuration()) * 60000;
                        endDate.setTime(endDate.getTime() + durationMillis);
                    }
                    Date currentDate = new Date();
                    // For any other meet type endDate stays null, before(null) throws, and the
                    // catch drops that entry.
                    if (currentDate.before(endDate))
                        liveClasses.add(allUpcomingLiveClasses.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // If every class has already ended, the label shows instead of an empty list.
            if (liveClasses.size() > 0) {
                // Horizontal layout, so the cards scroll sideways.
                rvLiveClassesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                LCAdapter adapter = new LCAdapter(liveClasses);
                rvLiveClassesList.setAdapter(adapter);
            } else {
                tv_not_available.setVisibility(View.VISIBLE);
            }


        } else {
            tv_not_available.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Releases the ButterKnife bindings; the delayed runnables check getView() so they do not
     * reach the views after this.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * One handler for every dashboard tile and link, dispatched on the id of the clicked view.
     */
    @OnClick({R.id.cv_msg, R.id.tv_todo_view_more_teacher, R.id.img_addCheckList_teacher, R.id.tv_viewallTests, R.id.tv_calEvents, R.id.tv_timeTable, R.id.tv_myattendance, R.id.cv_gallery, R.id.cv_circulars})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cv_circulars:
                startActivity(new Intent(getActivity(), TeacherCirculars.class));
                break;
            case R.id.cv_gallery:
                startActivity(new Intent(getActivity(), GalleryView.class));
                break;
            case R.id.tv_myattendance:
                Intent intent1 = new Intent(getActivity(), TeacherAttendance.class);
                startActivity(intent1);
                break;
            case R.id.tv_timeTable:
                Intent intent = new Intent(getActivity(), TeacherTimeTable.class);
                startActivity(intent);
                break;
            case R.id.cv_msg:
                Intent in = new Intent(getActivity(), UserMessages.class);
                startActivity(in);
                break;
            case R.id.tv_todo_view_more_teacher:
                Intent in2 = new Intent(getActivity(), ToDoActivity.class);
                startActivity(in2);
                break;
            case R.id.img_addCheckList_teacher:
                // Empty input only shows a toast; any non-empty text, even spaces alone, is
                // stored.
                if (!etAddChecklist.getText().toString().equalsIgnoreCase("")) {
                    // Stored as not completed (0) under the TEACHER tag, with the user id as text;
                    // the list is then reread from the database rather than appended locally.
                    dbHelper.insertNote(etAddChecklist.getText().toString(), 0, "TEACHER", "" + teacherObj.getUserId());
                    notesList.clear();
                    notesList.addAll(dbHelper.getAllNotes("TEACHER"));
                    checkAdapter = new CheckAdapter(notesList);
                    rvCheckBoxList.setAdapter(checkAdapter);
                    etAddChecklist.setText("");
                    // getCurrentFocus can return null when no view holds focus; the catch keeps
                    // that case from crashing the click.
                    try {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(getActivity(), "Enter Some value", Toast.LENGTH_LONG).show();
                }
                break;
            // Switches the host TeacherHome to its tests tab instead of starting a new activity.
            case R.id.tv_viewallTests:
                ((TeacherHome) getActivity()).selectTestTab();
                break;
            case R.id.tv_calEvents:
                startActivity(new Intent(getActivity(), CalendarAndEvents.class));
                break;
        }
    }

    /**
     * Shows each note as a checkbox and writes each check change straight back to the database by
     * note id.
     */
    class CheckAdapter extends RecyclerView.Adapter<CheckAdapter.ViewHolder> {
        List<Note> listOption;

        CheckAdapter(List<Note> listOption) {
            this.listOption = listOption;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_checkbox, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            holder.cbOp.setText(listOption.get(position).getNote());
            holder.cbOp.setId(position);
            // The old listener is removed before setChecked so that binding a recycled holder does
            // not fire it and write this row's state onto the note that holder showed before.
            holder.cbOp.setOnCheckedChangeListener(null);
            // A value of 1 means done; any other value shows the box unchecked.
            if (listOption.get(position).isCompleted() == 1) {
                holder.cbOp.setChecked(true);
            } else {
                holder.cbOp.setChecked(false);
            }

            holder.cbOp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Checking strikes the text through and stores 1; unchecking clears only the
                    // strike-through bit and stores 0.
                    if (isChecked) {
                        buttonView.setPaintFlags(buttonView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        dbHelper.onTableUpdate(listOption.get(position).getId(), 1);
                    } else {
                        buttonView.setPaintFlags(buttonView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

                        dbHelper.onTableUpdate(listOption.get(position).getId(), 0);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return listOption.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            CheckBox cbOp;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                cbOp = itemView.findViewById(R.id.cb_option);
            }
        }


    }

    /**
     * Rereads the notes each time the fragment resumes, so edits made while another screen was on
     * top appear on return.
     */
    @Override
    public void onResume() {
        notesList.clear();
        notesList.addAll(dbHelper.getAllNotes("TEACHER"));
        checkAdapter = new CheckAdapter(notesList);
        rvCheckBoxList.setAdapter(new CheckAdapter(notesList));
        super.onResume();
    }

    /**
     * Horizontal cards for live classes that have not ended; the Start button checks the time
     * window again when it is tapped.
     */
    class LCAdapter extends RecyclerView.Adapter<LCAdapter.ViewHolder> {
        List<LiveClass> listliveclass;

        public LCAdapter(List<LiveClass> listliveclass) {
            this.listliveclass = listliveclass;
        }


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_liveclassdetails_teacher, parent, false));
        }


        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

            // The button is always labelled Start on this teacher card.
            holder.btnJoinmeet.setText("Start");
            holder.tvSubName.setText(listliveclass.get(position).getSubjectName());
            holder.tMeetName.setText(listliveclass.get(position).getMeetName());
            holder.tMeetNumber.setText(listliveclass.get(position).getMeetNumber());
            holder.tMeetPassword.setText(listliveclass.get(position).getMeetPassword());
            holder.tvStartTime.setText(listliveclass.get(position).getStartTime());
            // General meetings show an end time and ZOOM meetings a duration; any other type shows
            // neither row.
            if (listliveclass.get(position).getMeetType().equalsIgnoreCase("General")) {
                holder.tvEndTime.setText(listliveclass.get(position).getEndTime());
                holder.llEndTime.setVisibility(View.VISIBLE);
            } else {
                holder.llEndTime.setVisibility(View.GONE);
            }
            if (listliveclass.get(position).getMeetType().equalsIgnoreCase("ZOOM")) {
                holder.tvDuration.setText(listliveclass.get(position).getDuration());
                holder.llDuration.setVisibility(View.VISIBLE);
            } else {
                holder.llDuration.setVisibility(View.GONE);
            }
            holder.btnJoinmeet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The window is recomputed on each tap, because a card may stay on screen long
                    // after the list was filtered.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date startDate = new Date();
                    Date endDate = null;
                    try {
                        startDate = sdf.parse(listliveclass.get(position).getStartTime());
                        if (listliveclass.get(position).getMeetType().equalsIgnoreCase("General")) {
                            endDate = sdf.parse(listliveclass.get(position).getEndTime());
                        }
                        if (listliveclass.get(position).getMeetType().equalsIgnoreCase("ZOOM")) {
                            endDate = sdf.parse(listliveclass.get(position).getStartTime());
                            long durationMillis = Integer.parseInt(listliveclass.get(position).getDuration()) * 60000;
                            endDate.setTime(endDate.getTime() + durationMillis);
                        }
                        Date currentDate = new Date();
                        // Start must be before now and now before the end: for a ZOOM class at
                        // 10:00 with duration 30, a tap at 09:50 says not yet started, at 10:15
                        // goes ahead, and at 10:40 says ended.
                        if (startDate.before(currentDate)) {
                            if (currentDate.before(endDate)) {
                                // A General meeting opens its stored link in whatever app handles
                                // ACTION_VIEW for that URI.
                                if (listliveclass.get(position).getMeetType().equalsIgnoreCase("General")) {
                                    String url = listliveclass.get(position).getMeetLink();
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                    browserIntent.setData(Uri.parse(url));
                                    startActivity(browserIntent);
                                }
                                // Zoom needs a start token from the portal first; getZAK fetches
                                // it with the meeting number and host, then calls startMeeting.
                                if (listliveclass.get(position).getMeetType().equalsIgnoreCase("ZOOM")) {
                                    new getZAK().execute(listliveclass.get(position).getMeetNumber(), listliveclass.get(position).getHost());
                                }
                            } else {
                                Toast.makeText(getActivity(), "Meeting has ended", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Meeting not yet started", Toast.LENGTH_SHORT).show();
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            });
        }


        @Override
        public int getItemCount() {
            return listliveclass.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tMeetName, tMeetNumber, tMeetPassword, tvStartTime, tvEndTime, tvSubName;
            LinearLayout llEndTime, llDuration;
            Button btnJoinmeet;
            TextView tvDuration;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tMeetName = itemView.findViewById(R.id.tv_meetingName);
                tMeetNumber = itemView.findViewById(R.id.tv_meetingNumber);
                tMeetPassword = itemView.findViewById(R.id.tv_meetingPassword);
                btnJoinmeet = itemView.findViewById(R.id.btn_joinmeet);
                tvStartTime = itemView.findViewById(R.id.tv_start_time);
                tvEndTime = itemView.findViewById(R.id.tv_end_time);
                tvSubName = itemView.findViewById(R.id.tv_subname);
                llEndTime = itemView.findViewById(R.id.ll_end_time);
                llDuration = itemView.findViewById(R.id.ll_duration);
                tvDuration = itemView.findViewById(R.id.tv_duration);
            }
        }
    }

    /**
     * Starts a Zoom meeting through the SDK without a signed-in SDK user, using the token and user
     * id returned by getZAK; the teacher's name is the display name and the options are left at
     * their defaults.
     */
    public void startMeeting(Context context, String meetingNo, String zoomAccessToken, String userId) {
        MeetingService meetingService = ZoomSDK.getInstance().getMeetingService();
        StartMeetingOptions options = new StartMeetingOptions();

        StartMeetingParamsWithoutLogin params = new StartMeetingParamsWithoutLogin();
        params.displayName = teacherObj.getUserName();
        params.meetingNo = meetingNo;
        params.userId = userId;
        params.zoomAccessToken = zoomAccessToken;

        meetingService.startMeetingWithParams(context, params, options);
    }



    /**
     * Fetches this month's meetings for the teacher's branch; it is started only from
     * GetTeacherTests.onPostExecute.
     */
    public class GetTeacherMeetings extends AsyncTask<String, Void, String> {
        ProgressDialog loading;

        private GetTeacherMeetings() {
        }

        @Override
        public String doInBackground(String... params) {
            Calendar calendar = Calendar.getInstance();
            int yearId = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so the request sends monthId + 1, for example 1 for
            // January.
            int monthId = calendar.get(Calendar.MONTH);
            // Starts as the text null; after an IOException that text is returned, new JSONObject
            // rejects it, and the list keeps its old content.
            String result = "null";
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            String url_meetings = "https://school-portal.example/getTeacherMeetingDetailsForHome?";
            Log.v(TeacherHomeWorks.TAG, "https://school-portal.example/getTeacherMeetingDetailsForHome?schemaName=eka5398&branchId=" + teacherObj.getBranchId() + "&monthId=" + (monthId + 1) + "&yearId=&userId=" + yearId + "&newFlag=1");
            Request.Builder builder = new Request.Builder();
            url_meetings = url_meetings + "schemaName=" + "eka5398" + "&branchId=" + teacherObj.getBranchId() + "&monthId=" + (monthId + 1) + "&yearId=" + yearId + "&userId=" + teacherObj.getUserId() + "&newFlag=1";
            Request request = builder.url(url_meetings).build();
            try {
                Response response = client.newCall(request).execute();
                // Reads the whole response body into one string on this background thread.
                result = response.body().string();
                Log.v(TeacherHomeWorks.TAG, "HW Sub responce - " + result);
            } catch (IOException e) {
                e.printStackTrace();

            }
            return result;


        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null) {
                try {
                    JSONObject json = new JSONObject(s);
                    // Only a StatusCode of 200 replaces the list; any other status leaves it as it
                    // was.
                    if (json.getString("StatusCode").equalsIgnoreCase("200")) {
                        allUpcomingLiveClasses.clear();
                        JSONArray jsonArray = json.getJSONArray("meetingdetails");
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<LiveClass>>() {
                        }.getType();
                        allUpcomingLiveClasses.clear();
                        // Gson builds a new list from the meetingdetails array, and this field now
                        // points to it.
                        allUpcomingLiveClasses = gson.fromJson(jsonArray.toString(), type);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Whatever the outcome, the live-class section is rendered two seconds later, and only
            // if the view still exists.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        setUpcomingLiveClasses();
                    }
                }
            }, 2000);
        }
    }

    /**
     * Fetches a Zoom start token for one meeting and starts that meeting; params[0] is the meeting
     * number and params[1] the host.
     */
    public class getZAK extends AsyncTask<String, Void, String> {
        ProgressDialog loading;

        private getZAK() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loading = new ProgressDialog(getActivity());
            loading.setMessage("Please wait...");
            loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loading.setCancelable(false);
            loading.show();
        }

        @Override
        public String doInBackground(String... params) {
            String result = "null";
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            String url_zak = "https://school-portal.example/getZAK?";
            Request.Builder builder = new Request.Builder();
            // The meeting number and host go into the query string exactly as given.
            url_zak = url_zak + "schemaName=" + "eka5398" + "&meetNumber=" + params[0] + "&host=" + params[1];
            Request request = builder.url(url_zak).build();
            Log.v(TeacherHomeWorks.TAG, url_zak);
            try {
                Response response = client.newCall(request).execute();
                result = response.body().string();
                Log.v(TeacherHomeWorks.TAG, "JWT responce received");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                try {
                    JSONObject json = new JSONObject(s);
                    // On 200 the meeting number, token and id all come from the response, not from
                    // the tapped card.
                    if (json.getString("StatusCode").equalsIgnoreCase("200")) {
                        startMeeting(getActivity(), json.getString("meetNumber"), json.getString("token"), json.getString("id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // JSON errors are caught above, so the dialog is dismissed whether or not the meeting
            // started.
            loading.dismiss();
        }
    }

    /**
     * Lists each test's name and start date; tapping any row switches to the host's test tab.
     */
    class TeacherUpcomingTests extends RecyclerView.Adapter<TeacherUpcomingTests.ViewHolder> {

        List<TeacherTestsObj> listExams;

        TeacherUpcomingTests(List<TeacherTestsObj> listExams) {
            this.listExams = listExams;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_upcoming_tests, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.tvTestDate.setText(listExams.get(position).getTestStartDate());
            holder.tvTestName.setText(listExams.get(position).getTestName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((TeacherHome) getActivity()).selectTestTab();
                }
            });
        }

        @Override
        public int getItemCount() {
            return listExams.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvTestDate, tvTestName;


            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvTestDate = itemView.findViewById(R.id.tv_test_date);
                tvTestName = itemView.findViewById(R.id.tv_test_name);

            }
        }
    }

    /**
     * Loads the teacher's dashboard tests; it is started only after a class-subject response with
     * status 200.
     */
    private class GetTeacherTests extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... params) {

            String result = "null";

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            String url_get_all_tests = "https://school-portal.example/getTestsForTeacherDashBoard?";
            Log.v(TAG, "URL - " + url_get_all_tests + "schemaName=" + "eka5398" + "&userId=" + teacherObj.getUserId() + "&branchId=" + teacherObj.getBranchId());

            Request.Builder builder = new Request.Builder();
            url_get_all_tests = url_get_all_tests + "schemaName=" + "eka5398" + "&userId=" + teacherObj.getUserId() + "&branchId=" + teacherObj.getBranchId();
            Request request = builder.url(url_get_all_tests).build();
            try {
                Response response = client.newCall(request).execute();
                result = response.body().string();
                Log.v(TAG, "Online Test List Responce- " + result);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(String res) {
            super.onPostExecute(res);
            // Parsing and the delayed render run only while the fragment is attached; the meetings
            // request below runs in every case.
            if (getActivity() != null && isAdded() && res != null) {
                try {
                    JSONObject json = new JSONObject(res);
                    if (json.getString("StatusCode").equalsIgnoreCase("200")) {
                        JSONArray jsonArray = json.getJSONArray("TestCategories");
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<TeacherTestsObj>>() {
                        }.getType();
                        // Appends the parsed TestCategories entries to allUpcomingTests rather
                        // than replacing it.
                        allUpcomingTests.addAll(gson.fromJson(jsonArray.toString(), type));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // setUpcomingTests runs two seconds later, right after rvTestList, hidden by
                // showSkeleton, is made visible again.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            rvTestList.setVisibility(View.VISIBLE);
                            setUpcomingTests();
                        }
                    }
                }, 2000);

            }
            // Chains to the meetings request, so the three requests run one after another.
            new GetTeacherMeetings().execute();

        }
    }

    /**
     * First request of the chain, started from onCreateView with the teacher's user id as
     * params[0]; its result fills the course grid.
     */
    private class GetTeacherCCSSDetails extends AsyncTask<String, Void, String> {
        ProgressDialog loading;

        /**
         * Shows a spinner that cannot be cancelled until onPostExecute dismisses it.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loading = new ProgressDialog(getActivity());
            loading.setMessage("Please wait...");
            loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loading.setCancelable(false);
            loading.show();
        }


        @Override
        public String doInBackground(String... params) {
            String result = "null";
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            String url_ccss = "https://school-portal.example/getTeacherClassSectionSubjects?";
            Log.v(TAG, "Teacher CCSS responce - " + url_ccss + "schemaName=" + "eka5398" + "&userId=" + params[0]);

            Request.Builder builder = new Request.Builder();
            url_ccss = url_ccss + "schemaName=" + "eka5398" + "&userId=" + params[0];
            Request request = builder.url(url_ccss).build();
            try {
                Response response = client.newCall(request).execute();
                result = response.body().string();
                Log.v(TAG, "Teacher CCSS responce - " + result);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed inside this attached check, once the grid is set up or
            // parsing has failed.
            if (getActivity() != null && isAdded()) {
                if (s != null) {
                    try {
                        JSONObject json = new JSONObject(s);
                        if (json.getString("StatusCode").equalsIgnoreCase("200")) {
                            // The tests request starts as soon as the status is 200, before the
                            // array is parsed; any other status ends the chain here, so tests and
                            // live classes keep their placeholders.
                            new GetTeacherTests().execute();
                            JSONArray jsonArray = json.getJSONArray("userClassSubjects");
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<TeacherCCSSObj>>() {
                            }.getType();
                            teacherList.clear();
                            // Cleared and refilled in place, so AdapterClass and the later click
                            // intent share this one instance.
                            teacherList.addAll(gson.fromJson(jsonArray.toString(), type));
                            Log.v(TAG, "TeacherList Size " + teacherList.size());
                            rvCourseGrid.setLayoutManager(new AutofitGridLayoutManager(getActivity(), 273));
                            rvCourseGrid.setAdapter(new AdapterClass(getActivity(), teacherList));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                loading.dismiss();
            }
        }
    }

    /**
     * Course tiles built over teacherList; tapping one opens TeacherClassSections with that
     * course's name and id and the full class-subject list.
     */
    class AdapterClass extends RecyclerView.Adapter<AdapterClass.ViewHolder> {

        List<TeacherCCSSObj> teacherCCSSObjs;
        Context context;


        public AdapterClass(Context context, List<TeacherCCSSObj> teacherCCSSObjs) {
            this.teacherCCSSObjs = teacherCCSSObjs;
            this.context = context;

        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_classname, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            holder.tvClassname.setText(teacherCCSSObjs.get(position).getCourseName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), TeacherClassSections.class);
                    intent.putExtra("courseName", teacherCCSSObjs.get(position).getCourseName());
                    intent.putExtra("courseId", teacherCCSSObjs.get(position).getCourseId());
                    // The cast holds because the list passed in is teacherList, an ArrayList,
                    // which implements Serializable; the next screen gets every row, not only this
                    // course's.
                    intent.putExtra("teacherCCSSList", (Serializable) teacherCCSSObjs);
                    context.startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            return teacherCCSSObjs.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvClassname;
            TextView tvCount;


            ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvClassname = itemView.findViewById(R.id.tv_class);
                tvCount = itemView.findViewById(R.id.tv_count);
            }
        }

    }
}
