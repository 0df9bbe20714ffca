/*
 * Builds the student's home dashboard: a time-of-day greeting, the profile header, subject cards
 * with course and class pickers, upcoming tests, live classes, recent practice chapters, the
 * pending homework count, attendance and a timetable dialog. onCreateView looks up the views and
 * calls init, which reads the stored student record into sObj and starts a chain of AsyncTasks,
 * most of which start the next one from their onPostExecute, so requests go out in a fixed order:
 * default courses, student subjects, tests, then meetings and practice, then homework, attendance
 * and timetable. The tasks fill shared list fields, and the set* methods turn those lists into
 * RecyclerView adapters two seconds after the data arrives, replacing the shimmer placeholders.
 * The inner adapters read sObj and the spinner selections to build the Intents that open detail
 * screens, or to join a meeting.
 */
package quaretia.io.quaretia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import quaretia.io.quaretia.Model.Course;
import quaretia.io.quaretia.Model.CourseClass;
import quaretia.io.quaretia.Model.FeaturedTimeTableObj;
import quaretia.io.quaretia.Model.FeaturedTimeTablePeriod;
import quaretia.io.quaretia.Model.LiveClass;
import quaretia.io.quaretia.Model.StudentObj;
import quaretia.io.quaretia.Model.StudentOnlineTestObj;
import quaretia.io.quaretia.Model.StudentOnlineTests;
import quaretia.io.quaretia.Model.StudentPracChapObj;
import quaretia.io.quaretia.Model.StudentSub;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.ZoomSDK;

/**
 * Expects to be hosted by StudentHome, because several click handlers cast getActivity() to it and
 * the host must also contain the drawer_layout and ll_top views.
 */
public class StudentBottomFragFeatured extends Fragment {

    /**
     * Root view inflated in onCreateView; the tasks look up further views on it after their data
     * arrives.
     */
    private View stdFeaturedView;
    private Unbinder unbinder;
    private SharedPreferences sh_Pref;
    /**
     * Student record read once in init; every request URL and most Intent extras use its ids, so
     * it must be set before any task starts.
     */
    private StudentObj sObj;
    /**
     * The cover and practice shimmers are started in showSkeleton; the tests and live classes
     * shimmers are only stopped, in setUpcomingTests and setUpcomingLiveClasses.
     */
    private ShimmerLayout shimmerCoverflow,shimmerSkeleton,shimmerTests,shimmerLiveClasses;
    private LinearLayout skeletonCoverflow, skeletonLayout;
    private RecyclerView rvPracticeList,rvTestList,rvLiveClassesList,rvCourses;
    private CircleImageView navImg;
    private TextView tvName, bName, tvGreeting, tvTitleContinue, tv_notavailable, tv_not_available;
    private Spinner spCourses, spClasses;
    /**
     * Test groups filled by GetStudentTests and flattened by setUpcomingTests.
     */
    private List<StudentOnlineTests> allUpcomingTests = new ArrayList<>();
    /**
     * GetAdminMeetings replaces this reference outright with the parsed list, instead of refilling
     * the existing one.
     */
    private List<LiveClass> allUpcomingLiveClasses = new ArrayList<>();
    /**
     * Filled by GetDefaultStudentSubjects; index i here matches index i in listCourseNames and
     * position i in the course spinner.
     */
    private List<Course> courses_list = new ArrayList<>();
    private List<StudentPracChapObj> listChapters = new ArrayList<>();
    /**
     * Course names in the same order as courses_list; this is the course spinner's data.
     */
    private List<String> listCourseNames = new ArrayList<>();
    /**
     * Overwritten with the current day's periods each time TimeTableAdapter binds a row.
     */
    private List<FeaturedTimeTablePeriod> listPeriod = new ArrayList<>();
    /**
     * Assigned only when the timetable response holds at least one day; the tv_tt click checks its
     * size before opening the dialog.
     */
    private List<FeaturedTimeTableObj> listTimeTable = new ArrayList<>();
    /**
     * Course name to that course's class names, used to fill the class spinner; if two courses
     * share a name, the later one's classes win.
     */
    private HashMap<String, List<String>> map = new HashMap<>();
    /**
     * One list shared by every AdapterClassCourse created here; the class spinner and
     * GetStudentSubjects both clear and refill it in place, and whichever runs last decides what
     * rvCourses shows.
     */
    private List<StudentSub> subject_list = new ArrayList<>();
    /**
     * Background colour counter for ChapterAdapter, cycling 0, 1, 2 across bind calls.
     */
    private int colorIndex = 0;

    /**
     * ButterKnife routes clicks on these ids here once onCreateView has bound the fragment.
     */
    @OnClick({R.id.cv_att, R.id.cv_hw, R.id.cv_repo, R.id.nav_img, R.id.tv_viewall, R.id.tv_viewallTests,
            R.id.tv_viewallLiveClasses, R.id.tv_tt})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cv_att:
                Intent i1 = new Intent(getActivity(), StudentAttendance.class);
                // The id goes in with its own type here, while the report card screen below
                // receives every id as a String.
                i1.putExtra("studentId", sObj.getStudentId());
                startActivity(i1);
                break;
            case R.id.cv_hw:
                Intent i2 = new Intent(getActivity(), StudentDiary.class);
                i2.putExtra("studentId", sObj.getStudentId());
                startActivity(i2);
                break;
            case R.id.cv_repo:
                Intent i3 = new Intent(getActivity(), StudentReportCard.class);
                // Prefixing with "" turns each id into a String extra, which is the form this
                // screen receives all four values in.
                i3.putExtra("studentId", "" + sObj.getStudentId());
                i3.putExtra("courseId", "" + sObj.getCourseId());
                i3.putExtra("classId", "" + sObj.getClassId());
                i3.putExtra("sectionId", "" + sObj.getClassCourseSectionId());
                startActivity(i3);
                break;
            case R.id.nav_img:
                // Opens the host's navigation drawer if it is closed and closes it if it is open.
                DrawerLayout drawer = getActivity().findViewById(R.id.drawer_layout);
                if (!drawer.isDrawerOpen(GravityCompat.START))
                    drawer.openDrawer(GravityCompat.START);
                else
                    drawer.closeDrawer(GravityCompat.START);
                break;

            case R.id.tv_viewall:
                // Swaps the host to the My School tab and checks the matching nav item so the menu
                // shows the tab that is actually loaded.
                StudentBottomFragMySchool fragment = new StudentBottomFragMySchool();
                ((StudentHome) getActivity()).loadFragment(fragment);
                ((StudentHome) getActivity()).navView.getMenu().findItem(R.id.nav_school).setChecked(true);
                break;
            case R.id.tv_viewallTests:
                StudentBottomFragTests testsFragment = new StudentBottomFragTests();
                ((StudentHome) getActivity()).loadFragment(testsFragment);
                ((StudentHome) getActivity()).navView.getMenu().findItem(R.id.nav_tests).setChecked(true);
                break;
            case R.id.tv_viewallLiveClasses:
                // Live classes open in a separate activity, but the nav_online item is still
                // marked checked in the host menu.
                Intent intent = new Intent(getActivity(), AdminLiveClasses.class);
                intent.putExtra("branchId", sObj.getBranchId());
                intent.putExtra("sectionId", sObj.getClassCourseSectionId());
                startActivity(intent);
                ((StudentHome) getActivity()).navView.getMenu().findItem(R.id.nav_online).setChecked(true);
                break;
            case R.id.tv_tt:
                // Before GetStudentTimetable has stored at least one day, a tap on the timetable
                // does nothing.
                if (listTimeTable.size() > 0) {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.dialog_time_table);
                    RecyclerView rv_ttList = dialog.findViewById(R.id.rv_timeTable_list);
                    rv_ttList.setLayoutManager(new LinearLayoutManager(getActivity()));
                    // Each row of this list shows one working day with its own nested list of
                    // periods.
                    rv_ttList.setAdapter(new TimeTableAdapter(listTimeTable));
                    dialog.show();
                }
                break;
        }
    }


    @SuppressLint("SimpleDateFormat")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife can only bind after the layout exists, so inflation has to come first.
        stdFeaturedView = inflater.inflate(R.layout.student_frag_featured_new, container, false);
        unbinder = ButterKnife.bind(this, stdFeaturedView);
        // Hides the host activity's top bar while this screen is shown.
        getActivity().findViewById(R.id.ll_top).setVisibility(View.GONE);
        shimmerCoverflow = stdFeaturedView.findViewById(R.id.shimmer_coverflow);
        skeletonCoverflow = stdFeaturedView.findViewById(R.id.skeleton_coverflow);
        shimmerSkeleton = stdFeaturedView.findViewById(R.id.shimmerSkeleton);
        skeletonLayout = stdFeaturedView.findViewById(R.id.skeletonLayout);
        rvPracticeList = stdFeaturedView.findViewById(R.id.rv_practice_list);
        tvTitleContinue = stdFeaturedView.findViewById(R.id.tv_titleContinue);
        tv_notavailable = stdFeaturedView.findViewById(R.id.tv_notavailable);
        tv_not_available = stdFeaturedView.findViewById(R.id.tv_not_available);
        rvTestList = stdFeaturedView.findViewById(R.id.rv_test_list);
        rvLiveClassesList = stdFeaturedView.findViewById(R.id.rv_liveclass_list);
        shimmerTests = stdFeaturedView.findViewById(R.id.shimmerTests);
        shimmerLiveClasses = stdFeaturedView.findViewById(R.id.shimmerLiveClasses);
        navImg = stdFeaturedView.findViewById(R.id.nav_img);
        tvName = stdFeaturedView.findViewById(R.id.tv_name);
        bName = stdFeaturedView.findViewById(R.id.b_name);
        tvGreeting = stdFeaturedView.findViewById(R.id.tv_greeting);
        rvCourses = stdFeaturedView.findViewById(R.id.rv_courses);
        spCourses = stdFeaturedView.findViewById(R.id.sp_courses);
        spClasses = stdFeaturedView.findViewById(R.id.sp_classes);

        // Has to run after the lookups above, since init writes into navImg, tvName and bName and
        // sets up the recycler views.
        init();

        Date dt;
        // "HH" gives the hour of day from 00 to 23 on the device clock.
        SimpleDateFormat sdf = new SimpleDateFormat("HH", Locale.getDefault());
        dt = new Date();
        String time = sdf.format(dt);

        // Each hour falls in exactly one range: for example hour 11 gives morning, 15 gives
        // afternoon and 16 gives evening.
        if (Integer.parseInt(time) >= 0 && Integer.parseInt(time) < 12)
            tvGreeting.setText("Good Morning");
        if (Integer.parseInt(time) >= 12 && Integer.parseInt(time) < 16)
            tvGreeting.setText("Good Afternoon");
        if (Integer.parseInt(time) >= 16 && Integer.parseInt(time) <= 23)
            tvGreeting.setText("Good Evening");

        return stdFeaturedView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint("WrongConstant")
    private void init() {
        Gson gson;
        // The student record is stored as JSON under "studentObj" in private preferences and is
        // turned back into a StudentObj here.
        sh_Pref = getActivity().getSharedPreferences("eka5398", Context.MODE_PRIVATE);
        gson = new Gson();
        String json = sh_Pref.getString("studentObj", "");
        sObj = gson.fromJson(json, StudentObj.class);

        // The profile picture is fetched by its stored file path; skipMemoryCache makes Picasso
        // skip its in-memory cache, and the default image shows while it loads.
        Picasso.with(getActivity())
                .load("https://learning-portal.example/studentProfileDownload?filePath=" + sObj.getProfilePic())
                .placeholder(R.drawable.default_student)
                .skipMemoryCache()
                .into(navImg);

        tvName.setText(sObj.getStudentName());
        bName.setText(sObj.getBranchName());

        // To get Default Student Subjects
        new GetDefaultStudentSubjects().execute();

        // Tests scroll vertically and practice chapters horizontally; the live class and course
        // lists get their layout managers when their data arrives. Just before this,
        // GetDefaultStudentSubjects begins the request chain.
        rvTestList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvPracticeList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // Runs after the chain has started, which is fine because every task result is delivered
        // later on the main thread.
        showSkeleton();
    }

    /**
     * Places placeholder layouts into the cover and practice containers and starts their shimmer.
     * The cover placeholder is removed by GetStudentOverallAttendance and the practice placeholder
     * by setContinuePractise.
     */
    private void showSkeleton() {
        skeletonCoverflow.addView(LayoutInflater.from(getActivity()).inflate(R.layout.skeleton_home_cover, null, false));
        shimmerCoverflow.startShimmerAnimation();
        // bringToFront draws the placeholder above its siblings until the real content replaces
        // it.
        skeletonCoverflow.bringToFront();
        shimmerCoverflow.setVisibility(View.VISIBLE);
        skeletonCoverflow.setVisibility(View.VISIBLE);
        skeletonLayout.addView(LayoutInflater.from(getActivity()).inflate(R.layout.skeleton_continuepractise, null, false));
        shimmerSkeleton.startShimmerAnimation();
        skeletonLayout.bringToFront();
        shimmerSkeleton.setVisibility(View.VISIBLE);
        skeletonLayout.setVisibility(View.VISIBLE);
        // The practice list stays hidden until setContinuePractise decides whether there is
        // anything to show.
        rvPracticeList.setVisibility(View.GONE);
    }

    /**
     * Posted two seconds after GetPracticeItems gets a response; removes the practice placeholder
     * and shows the list and its title only when at least one chapter was loaded.
     */
    public void setContinuePractise() {
        skeletonLayout.setVisibility(View.GONE);
        shimmerSkeleton.setVisibility(View.GONE);
        if (listChapters.size() > 0) {
            rvPracticeList.setVisibility(View.VISIBLE);
            // The adapter reads listChapters directly, without making a copy.
            rvPracticeList.setAdapter(new ChapterAdapter(listChapters));
            tvTitleContinue.setVisibility(View.VISIBLE);
        } else {
            rvPracticeList.setVisibility(View.GONE);
            tvTitleContinue.setVisibility(View.GONE);
        }
    }

    /**
     * Posted two seconds after GetStudentTests gets a response. Flattens the tests of every group,
     * drops those whose status reads COMPLETED in any letter case, and shows at most three; when
     * nothing is left, the not-available text appears.
     */
    public void setUpcomingTests() {
        shimmerTests.stopShimmerAnimation();
        shimmerTests.setVisibility(View.GONE);
        if (allUpcomingTests.size() > 0) {
            rvTestList.setVisibility(View.VISIBLE);
            List<StudentOnlineTestObj> listTest = new ArrayList<>();
            listTest.clear();
            // For example, groups holding 2 and 4 tests, one of them completed, leave 5 entries in
            // listTest, in group order.
            for (int i = 0; i < allUpcomingTests.size(); i++) {
                for (int j = 0; j < allUpcomingTests.get(i).getTests().size(); j++) {
                    if (!allUpcomingTests.get(i).getTests().get(j).getStudentTestStatus().equalsIgnoreCase("COMPLETED")) {
                        listTest.add(allUpcomingTests.get(i).getTests().get(j));
                    }
                }
            }
            // With 5 pending tests only the first three are shown; subList gives a view over
            // listTest, not a copy.
            if (listTest.size() > 3) {
                rvTestList.setAdapter(new TestAdapter(listTest.subList(0, 3)));
            } else {
                if (listTest.size() > 0) {
                    rvTestList.setAdapter(new TestAdapter(listTest));
                } else {
                    tv_notavailable.setVisibility(View.VISIBLE);
                }
            }
        } else {
            tv_notavailable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posted two seconds after GetAdminMeetings finishes. Keeps every class whose end time is
     * still in the future, including ones not yet started, and shows them in a horizontal list;
     * otherwise the not-available text appears.
     */
    public void setUpcomingLiveClasses() {
        shimmerLiveClasses.stopShimmerAnimation();
        shimmerLiveClasses.setVisibility(View.GONE);
        if (allUpcomingLiveClasses.size() > 0) {
            rvLiveClassesList.setVisibility(View.VISIBLE);
            List<LiveClass> listLiveClass = new ArrayList<>();
            listLiveClass.clear();
            Date start_date, end_date;
            for (int i = 0; i < allUpcomingLiveClasses.size(); i++) {
                // Start and end times are expected as "yyyy-MM-dd HH:mm" in the device's time
                // zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                start_date = new Date();
                // End time stays null unless the meeting type is General or ZOOM.
                end_date = null;
                Date currentTime = new Date();
                try {
                    start_date = sdf.parse(allUpcomingLiveClasses.get(i).getStartTime());
                    if (allUpcomingLiveClasses.get(i).getMeetType().equalsIgnoreCase("General")) {
                        end_date = sdf.parse(allUpcomingLiveClasses.get(i).getEndTime());
                    }
                    if (allUpcomingLiveClasses.get(i).getMeetType().equalsIgnoreCase("ZOOM")) {
                        // ZOOM meetings have no end time of their own, so the end is the start
                        // plus the duration in minutes: a start at 10:00 with duration "45" ends
                        // at 10:45.
                        end_date = sdf.parse(allUpcomingLiveClasses.get(i).getStartTime());
                        // convert duration to milliseconds
                        long milliseconds = Integer.parseInt(allUpcomingLiveClasses.get(i).getDuration()) * 60 * 1000;
                        // Update the start time object
                        end_date.setTime(end_date.getTime() + milliseconds);
                    }
                    // A class is kept until its end time passes, so one running right now is still
                    // listed.
                    if (currentTime.before(end_date)) {
                        listLiveClass.add(allUpcomingLiveClasses.get(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (listLiveClass.size() > 0) {
                // The horizontal layout manager is only set when there is something to show.
                rvLiveClassesList.setLayoutManager(new LinearLayoutManager(getActivity(),
                        LinearLayoutManager.HORIZONTAL, false));
                rvLiveClassesList.setAdapter(new LCAdapter(listLiveClass));
            } else {
                tv_not_available.setVisibility(View.VISIBLE);
            }
        } else {
            tv_not_available.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView along with the view.
        unbinder.unbind();
    }

    /**
     * Subject cards for the courses row, each showing a name and an icon and background chosen by
     * subject group. A tap opens the chapter listing, with course and class ids taken from the
     * spinners or from the student record.
     */
    private class AdapterClassCourse extends RecyclerView.Adapter<AdapterClassCourse.ViewHolder> {

        private List<StudentSub> list;

        AdapterClassCourse(List<StudentSub> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public AdapterClassCourse.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.cv_course_home, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

            // The group is matched exactly, case included; anything that is not one of the four
            // names gets the same look as Biology.
            holder.tvSubName.setText(list.get(position).getSubjectName());
            switch (list.get(position).getSubjectGroup()) {
                case "Maths":
                    holder.imgSub.setImageResource(R.mipmap.img_subm);
                    holder.llBack.setBackgroundResource(R.drawable.rounded_corners_279a5e);
                    break;
                case "Physics":
                    holder.imgSub.setImageResource(R.mipmap.img_subp);
                    holder.llBack.setBackgroundResource(R.drawable.rounded_corners_3077d9);
                    break;
                case "Chemistry":
                    holder.imgSub.setImageResource(R.mipmap.img_subc);
                    holder.llBack.setBackgroundResource(R.drawable.rounded_corners_e5a000);
                    break;
                case "Biology":
                    holder.imgSub.setImageResource(R.mipmap.img_subb);
                    holder.llBack.setBackgroundResource(R.drawable.rounded_corners_30d2be);
                    break;
                default:
                    holder.imgSub.setImageResource(R.mipmap.img_subb);
                    holder.llBack.setBackgroundResource(R.drawable.rounded_corners_30d2be);
                    break;
            }


            // The listener captures the position it was bound at, so it reads that entry of the
            // list when tapped.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Subjects whose elective group is "NA" take their course and class from
                        // the two spinners; all others use the student's own course and class.
                        if (list.get(position).getElectiveGroupId().equalsIgnoreCase("NA")) {
                            Intent intenttopic = new Intent(getActivity(), StudentCourseSubChapListing.class);
                            intenttopic.putExtra("subjectId", list.get(position).getSubjectId());
                            intenttopic.putExtra("subjectName", list.get(position).getSubjectName());
                            intenttopic.putExtra("subjectGroup", list.get(position).getSubjectGroup());
                            intenttopic.putExtra("contentType", list.get(position).getContentType() + "," + sObj.getCourseName());
                            TextView tv_classId = ((View) ((View) holder.itemView.getParent()).getParent()).findViewById(R.id.tv_classId);
                            String str_courseId = null, str_classId = null;

                            // Finds the course whose name equals the selected course and then the
                            // class whose name equals the selected class, ignoring case; if
                            // nothing matches the ids stay null and go out as null extras, and
                            // with duplicate names the last match wins.
                            for (int i = 0; i < courses_list.size(); i++) {
                                if (spCourses.getSelectedItem().toString().equalsIgnoreCase(courses_list.get(i).getCourseName())) {
                                    str_courseId = courses_list.get(i).getCourseId();
                                    for (int j = 0; j < courses_list.get(i).getClasses().size(); j++) {
                                        if (spClasses.getSelectedItem().toString()
                                                .equalsIgnoreCase(courses_list.get(i).getClasses().get(j).getClassName())) {
                                            str_classId = courses_list.get(i).getClasses().get(j).getClassId() + "";
                                        }
                                    }
                                }
                            }
                            intenttopic.putExtra("courseId", str_courseId);
                            intenttopic.putExtra("classId", str_classId);
                            intenttopic.putExtra("className", spClasses.getSelectedItem().toString());
                            startActivity(intenttopic);
                        } else {
                            Intent intenttopic = new Intent(getActivity(), StudentCourseSubChapListing.class);
                            intenttopic.putExtra("subjectId", list.get(position).getSubjectId());
                            intenttopic.putExtra("subjectName", list.get(position).getSubjectName());
                            intenttopic.putExtra("subjectGroup", list.get(position).getSubjectGroup());
                            // This branch ignores the spinners and sends the student's own class,
                            // class name and course.
                            intenttopic.putExtra("classId", sObj.getClassId() + "");
                            intenttopic.putExtra("className", sObj.getClassName());
                            intenttopic.putExtra("courseId", sObj.getCourseId() + "");
                            intenttopic.putExtra("contentType", list.get(position).getContentType() + "," + sObj.getCourseName());
                            startActivity(intenttopic);
                        }
                    } catch (Exception e) {
                        // Any exception while building the Intent, such as a spinner with no
                        // selected item, is printed and no screen opens.
                        e.printStackTrace();
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Holds the subject name, icon and background views of one card.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvSubName;
            ImageView imgSub;
            LinearLayout llBack;

            public ViewHolder(View itemView) {
                super(itemView);
                tvSubName = itemView.findViewById(R.id.tv_subName);
                imgSub = itemView.findViewById(R.id.img_sub);
                llBack = itemView.findViewById(R.id.ll_back);
            }
        }
    }

    /**
     * First task in the chain: fetches the default courses, each with its classes and their
     * subjects, for the student's branch, course, class and id, and fills the course and class
     * spinners.
     */
    private class GetDefaultStudentSubjects extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Each request waits at most 30 seconds to connect, 30 to send and 30 to read; all the
            // tasks below use the same settings.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            Request.Builder builder = new Request.Builder();
            String url = "https://learning-portal.example/getDefaultCourseClassByInstType?" +
                    "schemaName=eka5398" + "&" +
                    "branchId=" + sObj.getBranchId() + "&" +
                    "courseId=" + sObj.getCourseId() + "&" +
                    "classId=" + sObj.getClassId() + "&" +
                    "studentId=" + sObj.getStudentId();
            Log.v(StudentBottomFragFeatured.class.getName(), url);
            // try-with-resources closes the response after the body is read; on a network error
            // the task returns null.
            try (Response response = client.newCall(builder.url(url).build()).execute()) {
                return response.body().string();
            } catch (IOException e) {
                Log.e(StudentBottomFragFeatured.class.getName(), "Error", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Views are touched only while the fragment is still attached; if it has been detached
            // the chain stops here and no later task runs.
            if (getActivity() != null && isAdded()) {
                if (s != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // The server sends its status code as a string, so it is compared as text.
                        if (jsonObject.getString("StatusCode").equalsIgnoreCase("200")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("defaultCourseClasses");
                            // Parsed courses are appended to courses_list, and their order sets
                            // the order of the spinner entries.
                            courses_list.addAll(new Gson().fromJson(jsonArray.toString(),
                                    new TypeToken<List<Course>>() {
                                    }.getType()));
                            // Collects each course's name for the spinner and maps it to the names
                            // of its classes.
                            for (int i = 0; i < courses_list.size(); i++) {
                                listCourseNames.add(courses_list.get(i).getCourseName());
                                List<String> listClassNames = new ArrayList<>();
                                for (int j = 0; j < courses_list.get(i).getClasses().size(); j++) {
                                    listClassNames.add(courses_list.get(i).getClasses().get(j).getClassName());
                                }
                                map.put(courses_list.get(i).getCourseName(), listClassNames);
                            }
                            ArrayAdapter<String> courseAdapter = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_spinner_item, listCourseNames);
                            courseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // Setting the adapter makes the Spinner report its first item as
                            // selected once laid out, so the class spinner and subject cards fill
                            // without the user touching anything.
                            spCourses.setAdapter(courseAdapter);
                            spCourses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Both branches behave the same for any course: they show the
                                    // class picker and load the selected course's class names into
                                    // it.
                                    if (position == 0) {
                                        stdFeaturedView.findViewById(R.id.ll_classes).setVisibility(View.VISIBLE);
                                        ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(getActivity(),
                                                android.R.layout.simple_spinner_item, map.get(listCourseNames.get(position)));
                                        classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        spClasses.setAdapter(classAdapter);
                                        spClasses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                                                // Uses the course position captured from the outer
                                                // listener and the class position i to pick the
                                                // subjects; for example course 1, class 2 loads the
                                                // subjects of the third class of the second course.
                                                subject_list.clear();
                                                subject_list.addAll(courses_list.get(position)
                                                        .getClasses().get(i).getSubjects());
                                                rvCourses.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                                                rvCourses.setAdapter(new AdapterClassCourse(subject_list));
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {

                                            }
                                        });
                                    } else {
                                        // Same steps as the branch for the first course.
                                        stdFeaturedView.findViewById(R.id.ll_classes).setVisibility(View.VISIBLE);
                                        ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(getActivity(),
                                                android.R.layout.simple_spinner_item, map.get(listCourseNames.get(position)));
                                        classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        spClasses.setAdapter(classAdapter);
                                        spClasses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                                                subject_list.clear();
                                                subject_list.addAll(courses_list.get(position)
                                                        .getClasses().get(i).getSubjects());
                                                rvCourses.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                                                rvCourses.setAdapter(new AdapterClassCourse(subject_list));
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {

                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }

                            });
                        }
                    } catch (JSONException e) {
                        // A parse failure is only printed; the chain still goes on to
                        // GetStudentSubjects as long as the fragment is attached.
                        e.printStackTrace();
                    }
                }
                // To get student sub
                new GetStudentSubjects().execute();
            }
        }
    }

    /**
     * Fetches the subjects of the student's own section, class and course, and shows them in the
     * courses row.
     */
    private class GetStudentSubjects extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            Request.Builder builder = new Request.Builder();
            String url = "https://learning-portal.example/getStudentSubjects?" +
                    "schemaName=eka5398" + "&" +
                    "sectionId=" + sObj.getClassCourseSectionId() + "&" +
                    "classId=" + sObj.getClassId() + "&" +
                    "courseId=" + sObj.getCourseId() + "&" +
                    "studentId=" + sObj.getStudentId();

            // The JSON is parsed on the background thread; a network or parse error gives null,
            // which onPostExecute skips.
            try (Response response = client.newCall(builder.url(url).build()).execute()) {
                String str_Responce = response.body().string();
                if (str_Responce != null) {
                    return new JSONObject(str_Responce);
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // GetStudentTests is started only while the fragment is attached, even when the
            // subjects failed to load.
            if (getActivity() != null && isAdded()) {
                try {
                    if (jsonObject != null) {
                        if (jsonObject.getString("StatusCode").equalsIgnoreCase("200")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("studentSub");
                            Gson gsonT = new Gson();
                            Type type = new TypeToken<List<StudentSub>>() {
                            }.getType();
                            // Overwrites whatever the class spinner last put in subject_list; if
                            // the spinner fires afterwards, its subjects replace these.
                            subject_list.clear();
                            subject_list.addAll(gsonT.fromJson(jsonArray.toString(), type));

                            // To set student subject adapter
                            rvCourses.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                            // A new adapter on the same shared list.
                            rvCourses.setAdapter(new AdapterClassCourse(subject_list));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // To get Student Tests
                new GetStudentTests().execute();
            }
        }
    }

    /**
     * Fetches the student's active tests for the branch and shows the upcoming ones.
     */
    private class GetStudentTests extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            Request.Builder builder = new Request.Builder();
            String url = "https://learning-portal.example/getStudentTests" +
                    "?" + "schemaName=eka5398" +
                    "&" + "studentId=" + sObj.getStudentId()
                    + "&" + "branchId=" + sObj.getBranchId()
                    + "&" + "flag=" + "active";

            Log.v(StudentBottomFragFeatured.class.getName(), url);
            try (Response response = client.newCall(builder.url(url).build()).execute()) {
                return response.body().string();
            } catch (IOException e) {
                Log.e(StudentBottomFragFeatured.class.getName(), "Error", e);
            }
            return null;
        }

        /**
         * Starts GetAdminMeetings and GetPracticeItems whatever the result; with execute()
         * AsyncTasks run one after another, so the meetings request runs first.
         */
        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            // Only a response body schedules setUpcomingTests; after a network failure the tests
            // shimmer keeps running.
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("StatusCode").equalsIgnoreCase("200")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("StudentTest");
                        // The stored tests are replaced only while attached, but the display is
                        // scheduled either way.
                        if (getActivity() != null && isAdded()) {
                            Gson gsonTest = new Gson();
                            Type typeTests = new TypeToken<List<StudentOnlineTests>>() {
                            }.getType();
                            allUpcomingTests.clear();
                            allUpcomingTests.addAll(gsonTest.fromJson(jsonArray.toString(), typeTests));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The Handler is created on the main thread in onPostExecute, so the display step
                // runs there two seconds later.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        setUpcomingTests();
                    }
                }, 2000);
            }
            // To get Admin Meetings
            new GetAdminMeetings().execute();
            // To get Student Practice
            new GetPracticeItems().execute();
        }
    }

    /**
     * Fetches the section's meetings for the current month and year and schedules
     * setUpcomingLiveClasses.
     */
    public class GetAdminMeetings extends AsyncTask<String, Void, String> {
        private GetAdminMeetings() {
        }

        @Override
        public String doInBackground(String... strings) {
            Calendar calendar = Calendar.getInstance();
            String str_curYear = calendar.get(Calendar.YEAR) + "";
            // Calendar months count from zero, so March (2) is sent as "3".
            String str_CurMonth = (calendar.get(Calendar.MONTH) + 1) + "";
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            // On a network error this text is returned as it is; parsing it as a JSON object
            // throws JSONException, which is caught, so the display step still runs with the list
            // as it was before.
            String strResponce = "null";
            Log.v(TeacherHomeWorks.TAG, "https://learning-portal.example/getSectionMeetingDetails"
                    + "?schemaName=eka5398"
                    + "&sectionId=" + sObj.getClassCourseSectionId()
                    + "&branchId=" + sObj.getBranchId()
                    + "&monthId=" + str_CurMonth
                    + "&yearId=" + str_curYear
                    + "&newFlag=" + 1);
            Request.Builder builder = new Request.Builder();
            String url = "https://learning-portal.example/getSectionMeetingDetails"
                    + "?schemaName=eka5398"
                    + "&sectionId=" + sObj.getClassCourseSectionId()
                    + "&branchId=" + sObj.getBranchId()
                    + "&monthId=" + str_CurMonth
                    + "&yearId=" + str_curYear
                    + "&newFlag=" + 1;
            try {
                // Unlike the other tasks, the response is not closed in a try-with-resources block
                // here.
                strResponce = client.newCall(builder.url(url).build()).execute().body().string();
                Log.v(TeacherHomeWorks.TAG, "HW Sub responce - " + strResponce);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return strResponce;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (s != null) {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("StatusCode").equalsIgnoreCase("200")) {
                        allUpcomingLiveClasses.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("meetingdetails");
                        Gson gsonLiveClasses = new Gson();
                        Type type = new TypeToken<List<LiveClass>>() {
                        }.getType();
                        allUpcomingLiveClasses.clear();
                        // The field now points to the list Gson created; adapters built earlier
                        // keep the old one.
                        allUpcomingLiveClasses = gsonLiveClasses.fromJson(jsonArray.toString(), type);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Scheduled whether or not the request or parsing worked, so the live classes shimmer
            // always stops.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    setUpcomingLiveClasses();
                }
            }, 2000);
        }

    }

    /**
     * Fetches the chapters the student practised most recently for the Continue Practice row.
     */
    private class GetPracticeItems extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            Request.Builder builder = new Request.Builder();
            String url = "https://learning-portal.example/getLastChaptersForPractice?" +
                    "schemaName=eka5398" + "&" +
                    "studentId=" + sObj.getStudentId();
            try (Response response = client.newCall(builder.url(url).build()).execute()) {
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            // Only a response body schedules setContinuePractise, leaving the practice placeholder
            // on screen after a network failure; GetStudentPendingHW is started in every case.
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("StatusCode").equalsIgnoreCase("200")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("studentPracticeChapters");
                        if (getActivity() != null && isAdded()) {
                            Gson gsonObj = new Gson();
                            Type type = new TypeToken<List<StudentPracChapObj>>() {
                            }.getType();
                            listChapters.clear();
                            listChapters.addAll(gsonObj.fromJson(jsonArray.toString(), type));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        setContinuePractise();
                    }
                }, 2000);
            }

            // To get pending home works
            new GetStudentPendingHW().execute();
        }
    }

    /**
     * Fetches how many homeworks the student still has pending and writes that count into the
     * homework card.
     */
    private class GetStudentPendingHW extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... strings) {
            // On a network error this text is returned, fails JSON parsing and is caught, leaving
            // the homework count as it was.
            String strResponce = "null";
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            Request.Builder builder = new Request.Builder();
            String url = "https://learning-portal.example/getStudentPendingHomeWorkCount" +
                    "?schemaName=eka5398" +
                    "&studentId=" + sObj.getStudentId();
            try {
                strResponce = client.newCall(builder.url(url).build()).execute().body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return strResponce;
        }

        @Override
        public void onPostExecute(String strResponce) {
            super.onPostExecute(strResponce);
            try {
                if (strResponce != null) {
                    JSONObject jsonObject = new JSONObject(strResponce);
                    if (jsonObject.getString("StatusCode").equalsIgnoreCase("200")) {
                        // The count starts at "0" and is replaced only when the fragment is
                        // attached and the server sent something other than "0": a value of "3"
                        // shows 3.
                        String pendingHw = "0";
                        if (getActivity() != null && isAdded()) {
                            if (!jsonObject.getString("pendingHW").equalsIgnoreCase("0")) {
                                pendingHw = jsonObject.getString("pendingHW");
                            } else {
                                TextView tv_hw_left = stdFeaturedView.findViewById(R.id.tv_hw_left);
                                tv_hw_left.setText("0");
                            }
                        }
                        // This write happens even when the attached check above failed, in which
                        // case it shows "0".
                        TextView tv_hw_left = stdFeaturedView.findViewById(R.id.tv_hw_left);
                        tv_hw_left.setText(pendingHw);
                    }
                }
            } catch (Exception e) {
                // Errors are printed and the chain still goes on to GetStudentOverallAttendance.
                e.printStackTrace();
            }

            // To get overall attendance
            new GetStudentOverallAttendance().execute();
        }
    }

    /**
     * Fetches the student's overall attendance, writes it as a percentage, then reveals the My
     * School section and removes the cover placeholder.
     */
    private class GetStudentOverallAttendance extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... strings) {
            String strResponce = "null";
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            Request.Builder builder = new Request.Builder();
            String url = "https://learning-portal.example/getStudentOverallAttendance" +
                    "?schemaName=eka5398" +
                    "&studentId=" + sObj.getStudentId();
            try {
                strResponce = client.newCall(builder.url(url).build()).execute().body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return strResponce;
        }

        @Override
        public void onPostExecute(String strResponce) {
            super.onPostExecute(strResponce);
            if (strResponce != null) {
                // Any exception here, including missing fields, is ignored without a log.
                try {
                    JSONObject jsonObject = new JSONObject(strResponce);
                    if (jsonObject.getString("StatusCode").equalsIgnoreCase("200")) {
                        if (getActivity() != null && isAdded()) {
                            // The percentage is days present out of days taken: with 50 days taken
                            // and 5 leaves, (45 * 100) / 50 gives 90.0.
                            float attendancePercentage = (float) ((jsonObject.getInt("attendanceTakenDays") - jsonObject.getInt("studentLeaves")) * 100) / jsonObject.getInt("attendanceTakenDays");
                            // Two decimals in the device locale, so 90.0 becomes "90.00".
                            String attendanceString = String.format("%.2f", attendancePercentage);
                            TextView tv_attendance_percent = stdFeaturedView.findViewById(R.id.tv_attendance_percent);
                            // With zero days taken and zero leaves the division is 0/0, which
                            // gives NaN, so "0.00%" is shown.
                            if (Float.isNaN(attendancePercentage)) {
                                tv_attendance_percent.setText("0.00%");
                            } else {
                                tv_attendance_percent.setText(attendanceString + "%");
                            }
                        }
                    }
                } catch (Exception e) {

                }

                // doInBackground falls back to the text "null", so this branch runs even after a
                // network failure and the cover placeholder is always removed two seconds later;
                // GetStudentTimetable is started after this.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        shimmerCoverflow.setVisibility(View.GONE);
                        skeletonCoverflow.setVisibility(View.GONE);
                        shimmerCoverflow.stopShimmerAnimation();
                        stdFeaturedView.findViewById(R.id.my_school).setVisibility(View.VISIBLE);
                    }
                }, 2000);
            }

            // To Get time table
            new GetStudentTimetable().execute();
        }
    }

    /**
     * Last task in the chain: fetches the section's weekly timetable for the dialog opened by
     * tv_tt and starts nothing after it.
     */
    private class GetStudentTimetable extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... strings) {
            String strResponce = "null";
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            Request.Builder builder = new Request.Builder();
            String url = "https://learning-portal.example/getTimeTableForStudentDashBoard?" +
                    "schemaName=eka5398" + "&" +
                    "sectionId=" + sObj.getClassCourseSectionId();
            // The response is closed once read; on an error the text "null" is returned, which
            // fails parsing and is caught.
            try (Response response = client.newCall(builder.url(url).build()).execute()) {
                strResponce = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return strResponce;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (s != null) {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("StatusCode").equalsIgnoreCase("200")) {
                        JSONArray jsonArrayTT = jsonObject.getJSONArray("timeTableforStudentDB");
                        if (getActivity() != null && isAdded()) {
                            // An empty array leaves listTimeTable as it was, so the timetable
                            // dialog stays unavailable when the first load comes back empty.
                            if (jsonArrayTT.length() > 0) {
                                Gson gsonTT = new Gson();
                                Type typeTT = new TypeToken<List<FeaturedTimeTableObj>>() {
                                }.getType();
                                listTimeTable = gsonTT.fromJson(jsonArrayTT.toString(), typeTT);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Horizontal cards for recently practised chapters; a tap opens the practice test for that
     * chapter's topic.
     */
    class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ViewHolder> {
        List<StudentPracChapObj> listChap;

        ChapterAdapter(List<StudentPracChapObj> listChap) {
            this.listChap = listChap;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_continueprac, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            holder.tvSubName.setText(listChap.get(position).getSubjectName());
            holder.tvChapName.setText(listChap.get(position).getChapterName());
            // Colours follow the order in which rows are bound, not their position: the first
            // three binds get the three backgrounds in turn and the fourth wraps to the first.
            // Because colorIndex lives in the fragment and rows are recycled, a row can change
            // colour when it is bound again.
            switch (colorIndex) {
                case 0:
                    holder.llBackground.setBackgroundResource(R.drawable.rounded_corners_279a5e);
                    colorIndex = colorIndex + 1;
                    break;
                case 1:
                    holder.llBackground.setBackgroundResource(R.drawable.rounded_corners_e5a000);
                    colorIndex = colorIndex + 1;
                    break;
                case 2:
                    holder.llBackground.setBackgroundResource(R.drawable.rounded_corners_3077d9);
                    colorIndex = colorIndex + 1;
                    break;
                default:
            }
            // Brings the counter back to 0 after the third colour, so it only ever holds 0, 1 or
            // 2.
            if (colorIndex > 2) {
                colorIndex = 0;
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // contentType combines the chapter's content type with the student's course
                    // name, separated by a comma, as the subject cards do.
                    Intent intent = new Intent(getActivity(), StudentPracticeTestNew.class);
                    intent.putExtra("contentType", listChap.get(position).getContentType() + "," + sObj.getCourseName());
                    intent.putExtra("topicId", listChap.get(position).getTopicId());
                    intent.putExtra("topicName",listChap.get(position).getTopicName());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return listChap.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvSubName, tvChapName;
            LinearLayout llBackground;

            ViewHolder(View itemView) {
                super(itemView);
                tvSubName = itemView.findViewById(R.id.tv_sub_name);
                tvChapName = itemView.findViewById(R.id.tv_chap_name);
                llBackground = itemView.findViewById(R.id.ll_background);
            }
        }
    }

    /**
     * Shows the date and name of each upcoming test; a tap switches the host to its tests tab
     * instead of opening the test.
     */
    class TestAdapter extends RecyclerView.Adapter<TestAdapter.ViewHolder> {
        List<StudentOnlineTestObj> listExams;

        TestAdapter(List<StudentOnlineTestObj> listStatus) {
            // A null list is replaced by an empty one, so getItemCount returns 0 instead of
            // failing.
            this.listExams = listStatus == null ? new ArrayList<StudentOnlineTestObj>() : listStatus;
        }

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_upcoming_tests, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
            holder.tvTestDate.setText(listExams.get(i).getTestStartDate());
            holder.tvTestName.setText(listExams.get(i).getTestName());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((StudentHome) getActivity()).selectTestTab();
                }
            });
        }

        @Override
        public int getItemCount() {
            return listExams.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvTestDate, tvTestName;

            ViewHolder(View itemView) {
                super(itemView);
                tvTestDate = itemView.findViewById(R.id.tv_test_date);
                tvTestName = itemView.findViewById(R.id.tv_test_name);
            }
        }
    }

    /**
     * Cards for upcoming live classes; the join button opens the meeting only between its start
     * and end time.
     */
    class LCAdapter extends RecyclerView.Adapter<LCAdapter.ViewHolder> {
        List<LiveClass> listliveclass;

        public LCAdapter(List<LiveClass> listliveclass) {
            this.listliveclass = listliveclass;
        }

        @NonNull
        @Override
        public LCAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_liveclassdetails_teacher, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull LCAdapter.ViewHolder holder, final int i) {
            // The meeting number and password rows are hidden for every card, so they are never
            // shown on this screen.
            holder.llMeetNumber.setVisibility(View.GONE);
            holder.llMeetPassword.setVisibility(View.GONE);

            holder.tvSubName.setText(listliveclass.get(i).getSubjectName());
            holder.tMeetName.setText(listliveclass.get(i).getMeetName());
            holder.tvStartTime.setText(listliveclass.get(i).getStartTime());
            // General meetings show their end time and ZOOM meetings their duration; any other
            // type shows neither.
            if (listliveclass.get(i).getMeetType().equalsIgnoreCase("General")) {
                holder.tvEndTime.setText(listliveclass.get(i).getEndTime());
                holder.llEndTime.setVisibility(View.VISIBLE);
            } else {
                holder.llEndTime.setVisibility(View.GONE);
            }
            if (listliveclass.get(i).getMeetType().equalsIgnoreCase("ZOOM")) {
                holder.tvDuration.setText(listliveclass.get(i).getDuration());
                holder.llDuration.setVisibility(View.VISIBLE);
            } else {
                holder.llDuration.setVisibility(View.GONE);
            }

            // The end time is worked out as in setUpcomingLiveClasses, but again at tap time, so a
            // card that was listed earlier may have ended by now.
            holder.btnJoinmeet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Date start_date = null, end_date = null;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date currentTime = new Date();
                    try {
                        start_date = sdf.parse(listliveclass.get(i).getStartTime());
                        if (listliveclass.get(i).getMeetType().equalsIgnoreCase("General")) {
                            end_date = sdf.parse(listliveclass.get(i).getEndTime());
                        }
                        if (listliveclass.get(i).getMeetType().equalsIgnoreCase("ZOOM")) {
                            end_date = sdf.parse(listliveclass.get(i).getStartTime());
                            // convert duration to milliseconds
                            long milliseconds = Integer.parseInt(listliveclass.get(i).getDuration()) * 60 * 1000;
                            // Update the start time object
                            end_date.setTime(end_date.getTime() + milliseconds);
                        }

                        // Joining needs now to be after the start and before the end: with a start
                        // at 10:00 and an end at 10:45, a tap at 10:20 joins, one at 09:50 reports
                        // not started and one at 11:00 reports ended.
                        if (start_date.before(currentTime)) {
                            if (currentTime.before(end_date)) {
                                if (listliveclass.get(i).getMeetType().equalsIgnoreCase("General")) {
                                    // General meetings open their link in whatever app handles
                                    // that URI.
                                    String url = listliveclass.get(i).getMeetLink();
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    startActivity(intent);
                                }
                                if (listliveclass.get(i).getMeetType().equalsIgnoreCase("ZOOM")) {
                                    // ZOOM meetings are joined inside the app with their number
                                    // and password.
                                    joinMeeting(getActivity(), listliveclass.get(i).getMeetNumber(), listliveclass.get(i).getMeetPassword());
                                }
                            } else {
                                Toast.makeText(getActivity(), "Meeting has ended", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Meeting not yet started", Toast.LENGTH_SHORT).show();
                        }
                    } catch (ParseException e) {
                        // A start or end time that does not parse is printed and the tap does
                        // nothing.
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
            TextView tMeetName, tvStartTime, tvEndTime, tvDuration, tvSubName;
            LinearLayout llEndTime, llDuration, llMeetPassword, llMeetNumber;
            Button btnJoinmeet;

            public ViewHolder(View itemview) {
                super(itemview);
                tMeetName = itemview.findViewById(R.id.tv_meetingName);
                btnJoinmeet = itemview.findViewById(R.id.btn_joinmeet);
                tvStartTime = itemview.findViewById(R.id.tv_start_time);
                tvEndTime = itemview.findViewById(R.id.tv_end_time);
                tvSubName = itemview.findViewById(R.id.tv_subname);
                llEndTime = itemview.findViewById(R.id.ll_end_time);
                llDuration = itemview.findViewById(R.id.ll_duration);
                tvDuration = itemview.findViewById(R.id.tv_duration);
                llMeetPassword = itemview.findViewById(R.id.ll_meetingPassword);
                llMeetNumber = itemview.findViewById(R.id.ll_meetingNumber);
            }
        }
    }

    /**
     * Joins a meeting through the ZoomSDK meeting service with default options, showing the
     * student's name as the display name.
     */
    public void joinMeeting(Context context, String meetingNo, String meetPwd) {
        MeetingService meetingService = ZoomSDK.getInstance().getMeetingService();
        JoinMeetingOptions opts = new JoinMeetingOptions();
        JoinMeetingParams params = new JoinMeetingParams();
        params.displayName = sObj.getStudentName();
        params.meetingNo = meetingNo;
        params.password = meetPwd;
        meetingService.joinMeetingWithParams(context, params, opts);
    }

    /**
     * One row per working day in the timetable dialog, each with a nested vertical list of that
     * day's periods.
     */
    class TimeTableAdapter extends RecyclerView.Adapter<TimeTableAdapter.ViewHolder> {
        List<FeaturedTimeTableObj> listTimeTab;

        public TimeTableAdapter(List<FeaturedTimeTableObj> listTimeTab) {
            this.listTimeTab = listTimeTab;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_featured_time_table, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
            holder.tvDay.setText(listTimeTab.get(i).getWorkingDayName());
            // The fragment's listPeriod is overwritten on each bind, and the nested adapter
            // receives the day's own list.
            listPeriod = listTimeTab.get(i).getPeriods();
            holder.rvClasses.setLayoutManager(new LinearLayoutManager(getActivity()));
            holder.rvClasses.setAdapter(new ClassesAdapter(listPeriod));
        }

        @Override
        public int getItemCount() {
            return listTimeTab.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvDay;
            RecyclerView rvClasses;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvDay = itemView.findViewById(R.id.tv_day);
                rvClasses = itemView.findViewById(R.id.rv_classes);
            }
        }
    }

    /**
     * Lists the periods of one day, with breaks shown as their description centred and classes as
     * a numbered subject name.
     */
    class ClassesAdapter extends RecyclerView.Adapter<ClassesAdapter.ViewHolder> {
        List<FeaturedTimeTablePeriod> listP;

        ClassesAdapter(List<FeaturedTimeTablePeriod> listP) {
            this.listP = listP;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_featured_period, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
            // The number comes from the list position, so breaks count too: a class at index 2
            // shows as "3.  " followed by its subject, even when an earlier entry is a break.
            int num = i + 1;
            // Only the text "1" marks a break; any other value is treated as a class period.
            if (listP.get(i).getIsBreak().equalsIgnoreCase("1")) {
                holder.tvHourName.setText(listP.get(i).getBreakDesc());
                holder.tvHourName.setGravity(Gravity.CENTER);
            } else {
                holder.tvHourName.setText(num + ".  " + listP.get(i).getSubjectName());
            }
        }

        @Override
        public int getItemCount() {
            return listP.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvHourName;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvHourName = itemView.findViewById(R.id.tv_hour_name);
            }
        }
    }
}
