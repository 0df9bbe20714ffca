/*
 * Shows a teacher the live classes of one section for a chosen month and lets them start one.
 * onCreate reads the branch, the section and the stored teacher record, then shows the current
 * month. onResume and each month pick run GetTeacherMeetings, which fetches that month's meetings
 * in the background, parses them into lcList and hands the list to LCAdapter. A row's Start button
 * checks the current time against the meeting window. It then opens a General meeting's link, or
 * runs getZAK to fetch a token and start a Zoom meeting through startMeeting. selMon, selYear,
 * branchId and sectionId are shared state that the fetch reads at the moment it runs.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import quaretia.io.quaretia.Model.LiveClass;
import quaretia.io.quaretia.Model.TeacherObj;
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

import us.zoom.sdk.MeetingService;
import us.zoom.sdk.StartMeetingOptions;
import us.zoom.sdk.StartMeetingParamsWithoutLogin;
import us.zoom.sdk.ZoomSDK;

public class TeacherLiveClasses extends AppCompatActivity {

    /**
     * Captured when the activity is constructed and used only to seed selMon and selYear.
     */
    Calendar calendar = Calendar.getInstance();
    TextView tvMonyear,tvMsg;
    ImageView imgadd;
    private Toolbar toolbar;
    public static final String TAG = TeacherLiveClasses.class.getName();
    RecyclerView rvlistlive;
    /**
     * Replaced as a whole by each successful fetch, and the adapter is handed that new list.
     */
    List<LiveClass> lcList = new ArrayList<>();
    /**
     * Calendar.MONTH counts from 0, so one is added: a Calendar month of 2 gives selMon 3. The
     * fetch sends this value as monthId.
     */
    public int selMon = calendar.get(Calendar.MONTH)+1;
    public int selYear = calendar.get(Calendar.YEAR);
    String msg;
    private int mDay;
    SharedPreferences sh_Pref;
    /**
     * Built from shared preferences in init. startMeeting reads the display name from it.
     */
    TeacherObj tObj;
    /**
     * Copied from the launching intent in init, and concatenated into the meetings URL.
     */
    String branchId,sectionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
        imgadd = findViewById(R.id.img_add);

        // Must run here, before onResume starts the first fetch, because that fetch reads branchId
        // and sectionId.
        init();

        SimpleDateFormat sdf = new SimpleDateFormat ("MM/yyyy");
        Date d = null;
        try {
            // The month and year are joined as text, for example "3/" plus the year. The MM/yyyy
            // parser accepts the single-digit month.
            d = sdf.parse(selMon+"/"+selYear);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Re-formats the parsed date with the full month name followed by the four-digit year for
        // the header label.
        sdf = new SimpleDateFormat ("MMMM yyyy");
        String monthName = sdf.format(d);
        tvMonyear.setText(monthName);

    }
    @Override
    protected void onResume() {
        super.onResume();

        //        gets meeting results
        new GetTeacherMeetings().execute();
    }
    private void init() {
        branchId = getIntent().getStringExtra("branchId");
        sectionId = getIntent().getStringExtra("sectionId");
        sh_Pref = getSharedPreferences("eka5398", Context.MODE_PRIVATE);
        Gson g = new Gson();
        // When no "teacherObj" is stored, the empty default string makes Gson return null, so tObj
        // is null.
        tObj = g.fromJson(sh_Pref.getString("teacherObj", ""),TeacherObj.class);
    }

    /**
     * Reads the intent on each call, so it returns the same value that init stored in sectionId.
     */
    public String getSectionId() {
        return getIntent().getStringExtra("sectionId");
    }
    public String getBranchId() {
        return getIntent().getStringExtra("branchId");
    }


    /**
     * Both views are wired to this method by TeacherLiveClasses_ViewBinding, and the view id picks
     * the branch.
     */
    @OnClick({R.id.img_add, R.id.tv_monyear})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_add:

                ArrayList<String> aList = new ArrayList<>();
                // The "subjects" extra is copied into an ArrayList so that it can be passed on as
                // a Serializable extra.
                aList.addAll((List<String>)getIntent().getSerializableExtra("subjects"));

                // Forwards the branch, section, user, course and class context so that the new
                // class is created for the section shown here.
                Intent i = new Intent(this,TeacherNewLiveClass.class);
                i.putExtra("subjects",aList);
                i.putExtra("branchId",branchId);
                i.putExtra("userId",getIntent().getStringExtra("userId"));
                i.putExtra("sectionId",getIntent().getStringExtra("sectionId"));
                i.putExtra("courseName",getIntent().getStringExtra("courseName"));
                i.putExtra("courseId",getIntent().getStringExtra("courseId"));
                i.putExtra("classId",getIntent().getStringExtra("classId"));
                startActivity(i);
                break;
            case R.id.tv_monyear:
                MonthYearPickerDialog mpd = new MonthYearPickerDialog();
                mpd.setListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // Stores the picker's month unchanged, and the next fetch sends it as
                        // monthId.
                        selMon = monthOfYear;
                        selYear = year;
                        SimpleDateFormat sdf = new SimpleDateFormat ("MM/yyyy");
                        Date d = null;
                        try {
                            // Formats the header the same way onCreate does.
                            d = sdf.parse(monthOfYear+"/"+year);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        sdf = new SimpleDateFormat ("MMMM yyyy");
                        String monthName = sdf.format(d);
                        tvMonyear.setText(monthName);
//                        gets meeting results
                        new GetTeacherMeetings().execute();

                    }
                });
                mpd.show(getSupportFragmentManager(),"MonthYearPickerDialog");
                break;
        }
    }
    @Override
    public boolean onSupportNavigateUp()
    {
        // Makes the toolbar's up arrow act like the back button.
        onBackPressed();
        return true;
    }

    /**
     * Binds each LiveClass to a row with a Start button, and keeps a reference to the list it was
     * given.
     */
    class LCAdapter extends RecyclerView.Adapter<LCAdapter.ViewHolder>{
        List<LiveClass> listliveclass;
        public LCAdapter(List<LiveClass> listliveclass){
            this.listliveclass = listliveclass;
        }
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(TeacherLiveClasses.this).inflate(R.layout.item_liveclassdetails_teacher,parent,false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.tvSubName.setText(listliveclass.get(position).getSubjectName());
            holder.tMeetName.setText(listliveclass.get(position).getMeetName());
            holder.tMeetNumber.setText(listliveclass.get(position).getMeetNumber());
            holder.tMeetPassword.setText(listliveclass.get(position).getMeetPassword());
            holder.tvStartTime.setText(listliveclass.get(position).getStartTime());
            // A General meeting shows its end time and a ZOOM meeting shows its duration. Any
            // other type hides both rows.
            if (listliveclass.get(position).getMeetType().equalsIgnoreCase("General")){
                holder.tvEndTime.setText(listliveclass.get(position).getEndTime());
                holder.llEndTime.setVisibility(View.VISIBLE);
            }else {
                holder.llEndTime.setVisibility(View.GONE);
            }
            if (listliveclass.get(position).getMeetType().equalsIgnoreCase("ZOOM")){
                holder.tvDuration.setText(listliveclass.get(position).getDuration());
                holder.llDuration.setVisibility(View.VISIBLE);
            }else {
                holder.llDuration.setVisibility(View.GONE);
            }

            holder.btnJoinmeet.setText("Start");
            holder.btnJoinmeet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Start and end times are expected as "yyyy-MM-dd HH:mm" strings.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date currentDate = new Date();
                    Date startDate = null;
                    Date endDate = null;
                    try {
                        startDate = format.parse(listliveclass.get(position).getStartTime());
                        if (listliveclass.get(position).getMeetType().equalsIgnoreCase("General"))
                            endDate = format.parse(listliveclass.get(position).getEndTime());
                        if (listliveclass.get(position).getMeetType().equalsIgnoreCase("ZOOM")){
                            endDate = format.parse(listliveclass.get(position).getStartTime());
                            // The duration is read in minutes: "45" gives 45 × 60 × 1000 =
                            // 2,700,000 ms added to the start time.
                            long durationMillis = Integer.parseInt(listliveclass.get(position).getDuration()) * 60 * 1000;
                            endDate.setTime(endDate.getTime() + durationMillis);
                        }
                        // The meeting opens only when the start time is before now and now is
                        // before the end time, both strictly.
                        if (startDate.before(currentDate)) {
                            if(currentDate.before(endDate)) {
                                if (listliveclass.get(position).getMeetType().equalsIgnoreCase("General")) {
                                    String url = listliveclass.get(position).getMeetLink();
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    startActivity(i);
                                }
                                if (listliveclass.get(position).getMeetType().equalsIgnoreCase("ZOOM")) {
                                    // Passes the meeting number and the host to getZAK, which asks
                                    // the server for a start token.
                                    new getZAK().execute(listliveclass.get(position).getMeetNumber(), listliveclass.get(position).getHost());
                                }
                            }else{
                                Toast.makeText(TeacherLiveClasses.this, "Meeting has ended", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(TeacherLiveClasses.this, "Meeting not yet started", Toast.LENGTH_SHORT).show();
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

        /**
         * Looks up each row's views once, when the holder is created, so rebinding avoids repeated
         * findViewById calls.
         */
        class ViewHolder extends RecyclerView.ViewHolder{
            TextView tMeetName,tMeetNumber,tMeetPassword,tvStartTime,tvEndTime,tvDuration,tvSubName;
            Button btnJoinmeet;
            LinearLayout llEndTime,llDuration;
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tMeetName = itemView.findViewById(R.id.tv_meetingName);
                tMeetNumber = itemView.findViewById(R.id.tv_meetingNumber);
                tMeetPassword = itemView.findViewById(R.id.tv_meetingPassword);
                btnJoinmeet = itemView.findViewById(R.id.btn_joinmeet);
                tvStartTime = itemView.findViewById(R.id.tv_start_time);
                tvEndTime = itemView.findViewById(R.id.tv_end_time);
                tvDuration = itemView.findViewById(R.id.tv_duration);
                tvSubName = itemView.findViewById(R.id.tv_subname);
                llEndTime = itemView.findViewById(R.id.ll_end_time);
                llDuration= itemView.findViewById(R.id.ll_duration);
            }
        }
    }


    /**
     * Starts the meeting as host without an SDK login, using the access token and user id that the
     * server returned, with the teacher's name as the display name.
     */
    public void startMeeting(Context context,String meetingNo,String accessToken, String userId) {
        ZoomSDK sdk = ZoomSDK.getInstance();
        MeetingService meetingService = sdk.getMeetingService();
        StartMeetingOptions opts = new StartMeetingOptions();
        StartMeetingParamsWithoutLogin params = new StartMeetingParamsWithoutLogin();
        params.displayName = tObj.getUserName();
        params.meetingNo = meetingNo;
        params.userId = userId;
        params.zoomAccessToken = accessToken;//Users Access Token
        meetingService.startMeetingWithParams(context, params, opts);
    }
    /**
     * Fetches the Zoom start token off the main thread. strings[0] is the meeting number and
     * strings[1] is the host.
     */
    public class getZAK  extends AsyncTask<String, Void, String> {
        ProgressDialog loading;

        private getZAK() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loading = new ProgressDialog(TeacherLiveClasses.this);
            loading.setMessage("Please wait...");
            loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // A non-cancellable spinner blocks the screen until onPostExecute dismisses it.
            loading.setCancelable(false);
            loading.show();

        }

        @Override
        protected String doInBackground(String... strings) {

            // A new client is built for each call, with 30-second connect, write and read
            // timeouts.
            OkHttpClient client = new  OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // Returned only when the request throws IOException. This text is not a JSON object,
            // so onPostExecute's parse fails and a toast is shown.
            final String responseStr = "null";

            Log.v(TeacherHomeWorks.TAG,"https://school-portal.example/getZAK?schemaName=eka5398&meetNumber="+strings[0]+"&host="+strings[1]);

            Request.Builder request = new Request.Builder();


            request.url("https://school-portal.example/getZAK?schemaName=eka5398&meetNumber="+strings[0]+"&host="+strings[1]);

            try {
                Request req = request.build();
                // This call blocks, which is allowed here because doInBackground runs off the main
                // thread.
                Response response = client.newCall(req).execute();
                // The body is read whatever the HTTP status is. Success is judged by the
                // StatusCode field inside the JSON.
                String newTkn = response.body().string();
                Log.v(TeacherHomeWorks.TAG,"JWT responce received");
                return newTkn;
            } catch (IOException e) {
                e.printStackTrace();
            }

            return responseStr;
        }

        @Override
        protected void onPostExecute(String responceStr) {
            super.onPostExecute(responceStr);

            if(responceStr != null){
                try {
                    JSONObject respObj = new JSONObject(responceStr);
                    // Any StatusCode other than "200" just dismisses the spinner and starts
                    // nothing.
                    if(respObj.getString("StatusCode").equalsIgnoreCase("200")){
                        // Uses the meetNumber echoed back by the server rather than the one that
                        // was sent.
                        startMeeting(TeacherLiveClasses.this,respObj.getString("meetNumber"),respObj.getString("token"),respObj.getString("id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(TeacherLiveClasses.this, "Something went wrong!!", Toast.LENGTH_SHORT).show();
                }
            }
            // Reached after parsing on both the success path and the JSONException path, so the
            // spinner closes.
            loading.dismiss();
        }
    }
    /**
     * Loads the section's meetings for selMon and selYear and swaps the list's contents based on
     * the result.
     */
    public class GetTeacherMeetings  extends AsyncTask<String, Void, String> {
        ProgressDialog loading;

        private GetTeacherMeetings() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loading = new ProgressDialog(TeacherLiveClasses.this);
            loading.setMessage("Please wait...");
            loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loading.setCancelable(false);
            loading.show();

        }

        @Override
        protected String doInBackground(String... strings) {

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            String responseStr = "null";
            Log.v(TeacherHomeWorks.TAG,"https://school-portal.example/getTeacherSectionMeetingDetails?schemaName=eka5398&sectionId="+sectionId+"&branchId="+branchId+"&monthId="+selMon+"&yearId=&userId=&subjectId=&newFlag=1"+selYear);

            Request.Builder request = new Request.Builder();

            // Reads selMon, selYear, sectionId and branchId at the moment the task runs, so a
            // month pick must set them before execute.
            String url = "https://school-portal.example/getTeacherSectionMeetingDetails?schemaName=eka5398&sectionId="+sectionId+"&branchId="+branchId+"&monthId="+selMon+"&yearId="+selYear+"&yearId="+selYear+"&userId="+getIntent().getStringExtra("userId")+"&subjectId="+getIntent().getStringExtra("subjectId")+"&newFlag=1";
            request.url(url);

           Request req = request.build();
            try {

                Response response = client.newCall(req).execute();
                responseStr = response.body().string();
                Log.v(TeacherHomeWorks.TAG,"HW Sub responce - " + responseStr);
                return responseStr;
            } catch (IOException e) {
                e.printStackTrace();
            }

            return responseStr;
        }

        @Override
        protected void onPostExecute(String responceStr) {
            super.onPostExecute(responceStr);


            if(responceStr != null){
                try {
                    JSONObject respObj = new JSONObject(responceStr);
                    String status = respObj.getString("StatusCode");

                    if (status.equalsIgnoreCase("200")) {
                        lcList.clear();
                        JSONArray alist = respObj.getJSONArray("meetingdetails");
                        Gson g = new Gson();
                        Type listType = new TypeToken<List<LiveClass>>() {
                        }.getType();
                        lcList.clear();
                        // Gson builds a fresh list, and this list, not the cleared one, is the one
                        // passed to the adapter.
                        lcList = g.fromJson(alist.toString(), listType);

                        Log.v(TeacherHomeWorks.TAG, "hwListSize - " + lcList.size());
                        if (lcList.size() > 0) {
                            // Reverses the rows, so they appear in the opposite order to the
                            // server's array.
                            Collections.reverse(lcList);
                            tvMsg.setVisibility(View.GONE);
                            rvlistlive.setVisibility(View.VISIBLE);

                            // A new layout manager and adapter are set on each fetch, which
                            // replaces every previous row.
                            rvlistlive.setLayoutManager(new LinearLayoutManager(TeacherLiveClasses.this));
                            rvlistlive.setAdapter(new LCAdapter(lcList));

                        } else {
                            tvMsg.setVisibility(View.VISIBLE);
                            rvlistlive.setVisibility(View.GONE);
                        }
                    } else if (status.equalsIgnoreCase("300")) {
                        tvMsg.setVisibility(View.VISIBLE);
                        rvlistlive.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(TeacherLiveClasses.this, "Something went wrong!!", Toast.LENGTH_SHORT).show();
                }
            }
            // Dismissed on both the success path and the JSONException path.
            loading.dismiss();
        }
    }
}
