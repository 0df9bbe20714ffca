/*
 * Lists one month's live classes for the section and branch passed in the launching intent,
 * fetched from a remote endpoint into a RecyclerView. init reads the signed-in student or admin
 * from shared preferences and sets the role flags and display name that the adapter and the
 * meeting calls use. onResume, and each month picked in the header, runs GetAdminMeetings, whose
 * result replaces lcList and installs a new LCAdapter. A row's button checks the current time
 * against the class window, then opens a General class's link, joins a ZOOM class as a student, or
 * fetches a token through getZAK and starts it.
 */
package quaretia.io.quaretia;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import quaretia.io.quaretia.Model.AdminObj;
import quaretia.io.quaretia.Model.LiveClass;
import quaretia.io.quaretia.Model.StudentObj;
import quaretia.io.quaretia.Utils.MonthYearPickerDialog;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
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
import us.zoom.sdk.StartMeetingOptions;
import us.zoom.sdk.StartMeetingParamsWithoutLogin;
import us.zoom.sdk.ZoomSDK;

public class AdminLiveClasses extends AppCompatActivity {

    SharedPreferences sh_Pref;
    SharedPreferences.Editor toEdit;

    private Toolbar toolbar;
    public static final String TAG=AdminLiveClasses.class.getCanonicalName();
    Calendar calendar=Calendar.getInstance();
    RecyclerView rvlistlive;
    TextView tvMonyear,tvMsg;
    List<LiveClass> lcList=new ArrayList<>();
    /**
     * selMon is the 1-based month, because Calendar.MONTH counts from 0; in March MONTH is 2, so
     * selMon starts at 3. Both values feed the header label and the monthId and yearId query
     * parameters.
     */
    public int selMon=calendar.get(Calendar.MONTH)+1, selYear=calendar.get(Calendar.YEAR);
    String sectionId,branchId,userName;
    /**
     * init sets exactly one of these: studentLoggedIn when the studentloggedin preference is true,
     * otherwise adminLoggedIn, so any session without that preference is treated as an admin.
     */
    boolean studentLoggedIn=false,adminLoggedIn=false;
    ImageView imgadd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_liveclasses);
        ButterKnife.bind(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Live Classes");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        rvlistlive = findViewById(R.id.rv_liveclasslist);
        tvMonyear = findViewById(R.id.tv_monyear);
        tvMsg = findViewById(R.id.tv_msg);
        imgadd=findViewById(R.id.img_add);

        // init runs after the findViewById calls because it changes the visibility of imgadd.
        init();

        // Parsing "MM/yyyy" and then formatting with "MMMM yyyy" turns the numeric month into its
        // full name for the header; the lenient parse also accepts a single-digit month such as
        // "3/".
        SimpleDateFormat formatter = new SimpleDateFormat("MM/yyyy");
        Date date=null;
        try {
            date = formatter.parse(selMon+"/"+selYear);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat newFormat = new SimpleDateFormat("MMMM yyyy");
        tvMonyear.setText(newFormat.format(date));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is refetched on every resume, so it is reloaded when the user returns from the
        // new-class screen opened by img_add.
        new GetAdminMeetings().execute();
    }

    private void init() {
        branchId=getIntent().getStringExtra("branchId");
        sectionId=getIntent().getStringExtra("sectionId");
        sh_Pref = getSharedPreferences("eka5398", Context.MODE_PRIVATE);
        toEdit = sh_Pref.edit();
        // Gson returns null for an empty string, so the add button is shown only when an adminObj
        // value is stored.
        AdminObj adminObj = new Gson().fromJson(sh_Pref.getString("adminObj", ""), AdminObj.class);
        if(adminObj==null)
        {
            imgadd.setVisibility(View.GONE);
        }else
        {
            imgadd.setVisibility(View.VISIBLE);
        }

        // Only a student session parses studentObj; every other session reads adminObj again for
        // the display name used in joinMeeting and startMeeting.
        if(sh_Pref.getBoolean("studentloggedin",false)) {
            StudentObj studentObj = new Gson().fromJson(sh_Pref.getString("studentObj", ""), StudentObj.class);
            studentLoggedIn=true;
            userName=studentObj.getStudentName();
        }else {
            AdminObj admin=new Gson().fromJson(sh_Pref.getString("adminObj",""), AdminObj.class);
            adminLoggedIn=true;
            userName=admin.getUserName();
        }

    }

    /**
     * This reads the intent directly instead of the field, but it returns the same value that init
     * stored in sectionId.
     */
    public String getSectionId() {
        return getIntent().getStringExtra("sectionId");
    }

    public String getBranchId() {
        return getIntent().getStringExtra("branchId");
    }

    /**
     * Both clickable views share this handler; AdminLiveClasses_ViewBinding routes their clicks
     * here.
     */
    @OnClick({R.id.img_add, R.id.tv_monyear})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_add:
                // The subjects extra is copied into an ArrayList, which is Serializable, so it can
                // be passed on as an extra to TeacherNewLiveClass.
                ArrayList subjects = new ArrayList<>();
                subjects.addAll((List) getIntent().getSerializableExtra("subjects"));
                Intent intent = new Intent(AdminLiveClasses.this, TeacherNewLiveClass.class);
                intent.putExtra("subjects", subjects);
                intent.putExtra("branchId", branchId);
                intent.putExtra("userId", getIntent().getStringExtra("userId"));
                intent.putExtra("sectionId", getIntent().getStringExtra("sectionId"));
                intent.putExtra("courseName", getIntent().getStringExtra("courseName"));
                intent.putExtra("courseId", getIntent().getStringExtra("courseId"));
                intent.putExtra("classId", getIntent().getStringExtra("classId"));
                startActivity(intent);
                break;

            case R.id.tv_monyear:
                MonthYearPickerDialog pd = new MonthYearPickerDialog();
                pd.setListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        // The picker's values are stored as they arrive; the label and the next
                        // request both read selMon and selYear.
                        selMon=monthOfYear;
                        selYear=year;

                        SimpleDateFormat formatter = new SimpleDateFormat("MM/yyyy");
                        Date date=null;
                        try {
                            date = formatter.parse(selMon+"/"+selYear);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat newFormat = new SimpleDateFormat("MMMM yyyy");
                        tvMonyear.setText(newFormat.format(date));

                        // Reloads the list for the newly chosen month.
                        new GetAdminMeetings().execute();
                    }
                });
                pd.show(getSupportFragmentManager(), "MonthYearPickerDialog");
                break;
        }
    }

    /**
     * Binds each LiveClass to a row and reads the outer activity's role flags to decide which
     * fields to show and what the action button does.
     */
    class LCAdapter extends RecyclerView.Adapter<LCAdapter.ViewHolder>{

        List<LiveClass> listliveclass;
        public LCAdapter(List<LiveClass> listliveclass){
            this.listliveclass=listliveclass;
        }

        @Override
        public LCAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(AdminLiveClasses.this).inflate(R.layout.item_liveclassdetails_teacher,parent,false);
            return new LCAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final LCAdapter.ViewHolder holder, final int position) {
            // Students do not see the meeting number or password, and admins see the button
            // labelled Start.
            if(studentLoggedIn)
            {
                holder.llMeetNumber.setVisibility(View.GONE);
                holder.llMeetPassword.setVisibility(View.GONE);
            }

            if(adminLoggedIn)
            {
                holder.btnJoinmeet.setText("Start");
            }
            holder.tvSubName.setText(listliveclass.get(position).getSubjectName());
            holder.tMeetName.setText(listliveclass.get(position).getMeetName());
            holder.tMeetNumber.setText(listliveclass.get(position).getMeetNumber());
            holder.tMeetPassword.setText(listliveclass.get(position).getMeetPassword());
            holder.tvStartTime.setText(listliveclass.get(position).getStartTime());

            // A General class shows its end time and a ZOOM class shows its duration; any other
            // type shows neither. Each branch sets visibility both ways so that a recycled row
            // does not keep the previous row's state.
            if(listliveclass.get(position).getMeetType().equalsIgnoreCase("General"))
            {
                holder.tvEndTime.setText(listliveclass.get(position).getEndTime());
                holder.llEndTime.setVisibility(View.VISIBLE);
            }else
            {
                holder.llEndTime.setVisibility(View.GONE);
            }

            if(listliveclass.get(position).getMeetType().equalsIgnoreCase("ZOOM"))
            {
                holder.tvDuration.setText(listliveclass.get(position).getDuration());
                holder.llDuration.setVisibility(View.VISIBLE);
            }else
            {
                holder.llDuration.setVisibility(View.GONE);
            }

            holder.btnJoinmeet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Start and end times must be in "yyyy-MM-dd HH:mm" form; if one fails to
                    // parse, the catch below prints the trace and the tap does nothing else.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date currentTime = new Date();
                    Date startTime = null,endTime=null;
                    try {
                        startTime = sdf.parse(listliveclass.get(position).getStartTime());

                        if(listliveclass.get(position).getMeetType().equalsIgnoreCase("General"))
                        {
                            endTime=sdf.parse(listliveclass.get(position).getEndTime());
                        }

                        if(listliveclass.get(position).getMeetType().equalsIgnoreCase("ZOOM"))
                        {
                            // A ZOOM class has no stored end, so the end is the start plus the
                            // duration in minutes; for a start of 10:00 and a duration of "45", ms
                            // = 45*60*1000 = 2,700,000 and the end is 10:45.
                            endTime = sdf.parse(listliveclass.get(position).getStartTime());
                            long ms = Integer.parseInt(listliveclass.get(position).getDuration()) * 60 * 1000;
                            endTime.setTime(endTime.getTime() + ms);
                        }

                        // The button acts only when start < now < end; a tap before the start or
                        // after the end shows a toast instead.
                        if (startTime.before(currentTime)) {

                            if (currentTime.before(endTime)) {
                                if (listliveclass.get(position).getMeetType().equalsIgnoreCase("General")) {
                                    String url = listliveclass.get(position).getMeetLink();
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    startActivity(i);
                                }
                                if (listliveclass.get(position).getMeetType().equalsIgnoreCase("ZOOM")) {
                                    // Students join with the meeting number and password. Admins
                                    // first request a token with the meeting number and host, and
                                    // getZAK starts the meeting when the token arrives.
                                    if(studentLoggedIn) {
                                        joinMeeting(AdminLiveClasses.this, listliveclass.get(position).getMeetNumber(), listliveclass.get(position).getMeetPassword());
                                    }else {
                                        new getZAK().execute(listliveclass.get(position).getMeetNumber(), listliveclass.get(position).getHost());
                                    }
                                }
                            } else {
                                Toast.makeText(AdminLiveClasses.this, "Meeting has ended", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(AdminLiveClasses.this, "Meeting not yet started", Toast.LENGTH_SHORT).show();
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
            TextView tMeetName,tMeetNumber,tMeetPassword,tvSubName;
            Button btnJoinmeet;
            TextView tvStartTime,tvEndTime,tvDuration;
            LinearLayout llEndTime,llDuration,llMeetNumber,llMeetPassword;

            public ViewHolder(View itemView) {
                super(itemView);
                tMeetName=itemView.findViewById(R.id.tv_meetingName);
                tMeetNumber=itemView.findViewById(R.id.tv_meetingNumber);
                tMeetPassword=itemView.findViewById(R.id.tv_meetingPassword);
                btnJoinmeet=itemView.findViewById(R.id.btn_joinmeet);
                tvStartTime=itemView.findViewById(R.id.tv_start_time);
                tvEndTime=itemView.findViewById(R.id.tv_end_time);
                tvDuration=itemView.findViewById(R.id.tv_duration);
                tvSubName=itemView.findViewById(R.id.tv_subname);
                llEndTime=itemView.findViewById(R.id.ll_end_time);
                llDuration=itemView.findViewById(R.id.ll_duration);
                llMeetNumber=itemView.findViewById(R.id.ll_meetingNumber);
                llMeetPassword=itemView.findViewById(R.id.ll_meetingPassword);
            }
        }
    }

    /**
     * Fetches the meetings for the current selMon and selYear, showing a spinner the user cannot
     * cancel until onPostExecute dismisses it.
     */
    public class GetAdminMeetings extends AsyncTask<String, Void, String> {
        ProgressDialog loading;

        private GetAdminMeetings() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loading = new ProgressDialog(AdminLiveClasses.this);
            loading.setMessage("Please wait...");
            loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loading.setCancelable(false);
            loading.show();

        }

        @Override
        public String doInBackground(String... arg0) {

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            Request.Builder builder = new Request.Builder();
            // sectionId, branchId, selMon and selYear are read when the task runs, so a month
            // picked just before execute is the one requested.
            String getMeetingsAPI = "https://school-api.example/getSectionMeetingDetails?" + "schemaName="+"eka5398"+"&sectionId="+sectionId+"&branchId="+branchId+"&monthId="+selMon+"&yearId="+selYear+"&newFlag=1";

            Log.v(TeacherHomeWorks.TAG,getMeetingsAPI);

            Request request = builder.url(getMeetingsAPI).build();
            // If the request throws, the literal "null" is returned; new JSONObject("null") then
            // throws JSONException, and onPostExecute shows the error toast.
            String responseString = "null";
            try {
                Response response = client.newCall(request).execute();
                responseString = response.body().string();
                Log.v(TeacherHomeWorks.TAG, "HW Sub responce - " + responseString);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Status 200 replaces the list, 300 shows the empty message, and any other
                    // code leaves the current list and views unchanged.
                    if (jsonObject.getString("StatusCode").equalsIgnoreCase("200")) {
                        lcList.clear();
                        JSONArray jsmeetarray = jsonObject.getJSONArray("meetingdetails");
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<LiveClass>>() {
                        }.getType();
                        lcList.clear();
                        // Gson builds a new list object for lcList, and a new adapter is bound to
                        // it below rather than the old one being notified.
                        lcList = gson.fromJson(jsmeetarray.toString(), listType);
                        Log.v(TeacherHomeWorks.TAG, "hwListSize - " + lcList.size());

                        if(lcList.size()>0)
                        {
                            // Rows appear in the reverse of the server's order.
                            Collections.reverse(lcList);
                            tvMsg.setVisibility(View.GONE);
                            rvlistlive.setVisibility(View.VISIBLE);

                            rvlistlive.setLayoutManager(new LinearLayoutManager(AdminLiveClasses.this));
                            LCAdapter lcAdapter=new LCAdapter(lcList);
                            rvlistlive.setAdapter(lcAdapter);

                        }else
                        {
                            tvMsg.setVisibility(View.VISIBLE);
                            rvlistlive.setVisibility(View.GONE);
                        }
                    }else
                    if (jsonObject.getString("StatusCode").equalsIgnoreCase("300")) {

                        tvMsg.setVisibility(View.VISIBLE);
                        rvlistlive.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AdminLiveClasses.this, "Something went wrong!!", Toast.LENGTH_SHORT).show();
                }
            }
            // The spinner is dismissed on every path, including after a JSONException, because the
            // catch does not return.
            loading.dismiss();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's Up arrow behaves like the back button.
        onBackPressed();
        return true;
    }

    /**
     * Joins as a participant, using the name from init as the display name.
     */
    public void joinMeeting(Context context,String meetNumber,String meetPassword) {
        MeetingService meetingService = ZoomSDK.getInstance().getMeetingService();

        JoinMeetingOptions options = new JoinMeetingOptions();

        JoinMeetingParams params = new JoinMeetingParams();
        params.displayName = userName;
        params.meetingNo = meetNumber;
        params.password = meetPassword;

        meetingService.joinMeetingWithParams(context, params, options);
    }


    /**
     * Takes the meeting number and the host as arg0[0] and arg0[1]. On status 200 it passes the
     * meetNumber, token and id from the response to startMeeting.
     */
    public class getZAK extends AsyncTask<String, Void, String> {
        ProgressDialog loading;

        private getZAK() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            //Showing the progress dialog
            loading = new ProgressDialog(AdminLiveClasses.this);
            loading.setMessage("Please wait...");
            loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loading.setCancelable(false);
            loading.show();
        }

        @Override
        public String doInBackground(String... arg0) {

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            Request.Builder builder = new Request.Builder();
            String getZakAPI = "https://school-api.example/getZAK?" + "schemaName=" + "eka5398" + "&meetNumber=" + arg0[0] + "&host="+arg0[1];

            Request request = builder.url(getZakAPI).build();
            Log.v(TeacherHomeWorks.TAG, getZakAPI);
            String responseString = "null";
            try {
                Response response = client.newCall(request).execute();
                responseString = response.body().string();
                // The response carries the meeting access token, so its body is not logged
                Log.v(TeacherHomeWorks.TAG, "JWT responce received");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // For any other status code the spinner closes without a message.
                    if (jsonObject.getString("StatusCode").equalsIgnoreCase("200")) {
                        startMeeting(AdminLiveClasses.this, jsonObject.getString("meetNumber"), jsonObject.getString("token"), jsonObject.getString("id"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AdminLiveClasses.this, "Something went wrong!!", Toast.LENGTH_SHORT).show();
                }
            }
            loading.dismiss();
        }
    }

    /**
     * Starts the meeting as host without an SDK login; the fetched token is passed as
     * zoomAccessToken and the id as userId.
     */
    public void startMeeting(Context context,String meetNumber,String zak,String id) {
        MeetingService meetingService = ZoomSDK.getInstance().getMeetingService();

        StartMeetingOptions options = new StartMeetingOptions();

        StartMeetingParamsWithoutLogin params = new StartMeetingParamsWithoutLogin();
        params.displayName = userName;
        params.meetingNo = meetNumber;
        params.userId=id;
        params.zoomAccessToken=zak;

        meetingService.startMeetingWithParams(context, params, options);

    }

}
