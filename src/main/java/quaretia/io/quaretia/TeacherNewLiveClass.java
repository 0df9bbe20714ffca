/*
 * Lets a teacher schedule a live class and posts it to the backend. It offers two kinds: a general
 * meeting, with link, number, passcode, name and start and end times, or a Zoom meeting, with
 * topic, host, start time and a duration in minutes. onCreate binds the views, fills both subject
 * spinners from the "subjects" intent extra, switches between the two forms with the radio group,
 * and wires the submit buttons. Each submit checks the fields and times on the UI thread before
 * starting AddNewMeeting or AddZoomMeeting. getBranchHosts runs on every resume and refills
 * hostList, which the Zoom submit reads by spinner position. A server StatusCode of "200" closes
 * the activity.
 */
package quaretia.io.quaretia;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import quaretia.io.quaretia.Model.TeacherCCSSSubject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both forms live in one layout, inside two ScrollViews. Which one is shown is only a visibility
 * toggle, so the values typed in the hidden form are kept but ignored by the other form's submit
 * button.
 */
public class TeacherNewLiveClass extends AppCompatActivity {
    public static final String TAG = TeacherNewLiveClass.class.getName();
    /**
     * tvMeetName, tvMeetNumber, tvMeetPasscode, tvMeetLink, tvStartTime and tvEndTime belong to
     * the general form. tvTopic, tvDuration and tStartTime belong to the Zoom form. The three time
     * fields are not typed; they are filled by datePicker and timePicker.
     */
    TextView tvMeetName, tvMeetNumber, tvMeetPasscode, tvMeetLink, tvStartTime, tvEndTime,
            tvDuration, tStartTime, tvTopic;

    /**
     * spSub serves the general form and spSubject the Zoom form. Both share one adapter over
     * subjectList, so a position in either spinner indexes subjectList directly.
     */
    Spinner spSubject, spHost;
    public static Spinner spSub;
    Button bAddMeet, bAddZoom, bAddZoomUser;
    RadioButton meetType;
    SpinAdapter adapter;
    private Toolbar toolbar;
    /**
     * Preferences read once in onCreate, only to decide whether the add-host button is shown.
     */
    SharedPreferences sh_Pref;
    /**
     * Holds the date part, as "year-month-day" with month and day not zero-padded, between the
     * date dialog closing and the time dialog finishing. Every time field shares it, so one
     * date-then-time sequence must finish before the next begins.
     */
    String date_time = "";
    /**
     * Set from the clock each time the time dialog opens and used as its starting hour and minute.
     */
    int mHour, mMinute;
    /**
     * Host mail addresses from the last successful getBranchHosts call. The Zoom submit picks from
     * it by spHost position, so its order must match the adapter built from it.
     */
    ArrayList<String> hostList;
    ScrollView svZoom, svGeneral;

    /**
     * Static, so it outlives this activity instance. onCreate clears and refills it, and
     * SpinAdapter keeps a reference to this same list rather than a copy of its own.
     */
    public static List<TeacherCCSSSubject> subjectList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_liveclass);
        // Bound before the manual findViewById calls below, which set every view field this class
        // uses.
        ButterKnife.bind(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar exists only after setSupportActionBar, so these calls must stay after it.
        getSupportActionBar().setTitle("Add Meeting");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        svZoom = findViewById(R.id.sv_zoom);
        svGeneral = findViewById(R.id.sv_general);
        tvMeetName = findViewById(R.id.et_meetName);
        tvMeetNumber = findViewById(R.id.et_meetNumber);
        tvMeetPasscode = findViewById(R.id.et_meetPasscode);
        tvMeetLink = findViewById(R.id.et_meetLink);
        tvStartTime = findViewById(R.id.tv_starttime);
        tvEndTime = findViewById(R.id.tv_endtime);
        spSub = findViewById(R.id.sp_sub);
        spSubject = findViewById(R.id.sp_subject);

        spHost = findViewById(R.id.sp_host);
        bAddMeet = findViewById(R.id.btn_addmeet);
        tvTopic = findViewById(R.id.et_topic);
        tvDuration = findViewById(R.id.et_duration);
        tStartTime = findViewById(R.id.tv_start_time);
        bAddZoom = findViewById(R.id.btn_add_zoom);
        bAddZoomUser = findViewById(R.id.b_add_user);
        RadioGroup radioGroup = findViewById(R.id.rg_meet_type);
        hostList = new ArrayList<>();

        // The list is static, so entries left by an earlier instance are cleared before the new
        // extra is added. Both adapters are detached first so no spinner is bound to the list
        // while it changes.
        subjectList.clear();
        spSub.setAdapter(null);
        spSubject.setAdapter(null);
        // Precondition: the launching intent must carry a serializable List of TeacherCCSSSubject
        // under "subjects". Otherwise addAll receives null and throws.
        subjectList.addAll((List<TeacherCCSSSubject>) getIntent().getSerializableExtra("subjects"));

        adapter = new SpinAdapter(this, android.R.layout.simple_spinner_item, subjectList);

        spSub.setAdapter(adapter);
        spSubject.setAdapter(adapter);

        // The Zoom form starts visible. The general form's starting visibility comes from the
        // layout.
        svZoom.setVisibility(View.VISIBLE);

        // Setting an adapter also selects position 0, so this check runs once for the first
        // subject without any tap. A subject whose content type is null triggers the alert, but
        // the selection itself is not changed.
        spSub.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A null content type is what marks a subject as having no chapters. An empty list
                // would already fail at get(i), but a populated adapter only calls back with valid
                // positions.
                if (subjectList.get(i).getContentType() == null) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(TeacherNewLiveClass.this);
                    alertDialog.setMessage("No chapters for this subject. Please select another one.");
                    alertDialog.setCancelable(true);

                    alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog alert = alertDialog.create();
                    alert.show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Same check as for spSub, applied to the Zoom form's subject spinner.
        spSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (subjectList.get(i).getContentType() == null) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(TeacherNewLiveClass.this);
                    alertDialog.setMessage("No chapters for this subject. Please select another one.");
                    alertDialog.setCancelable(true);

                    alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog alert = alertDialog.create();
                    alert.show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spHost.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Fires only when an item is selected, using the hostList size at that moment. The
                // list is rebuilt by getBranchHosts on each resume.
                if (hostList.size() == 0)
                    Toast.makeText(TeacherNewLiveClass.this, "No Host's  available", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Swaps which form is visible. Other checked ids leave both views as they are.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_zoom) {
                    svGeneral.setVisibility(View.GONE);
                    svZoom.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.rb_general) {
                    svZoom.setVisibility(View.GONE);
                    svGeneral.setVisibility(View.VISIBLE);
                }
            }
        });

        sh_Pref = getSharedPreferences("eka5398", Context.MODE_PRIVATE);
        // The button that adds a Zoom host is shown only when the "admin_loggedin" flag is true. A
        // missing key counts as false.
        if (sh_Pref.getBoolean("admin_loggedin", false)) {
            bAddZoomUser.setVisibility(View.VISIBLE);
        }

        bAddZoomUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the current branchId and a "notAlertDialog" flag, both read by
                // AddZoomUserFragment.
                DialogFragment newFragment = new AddZoomUserFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("notAlertDialog", true);
                bundle.putString("branchId", getIntent().getStringExtra("branchId"));
                newFragment.setArguments(bundle);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // Any fragment already tagged "dialog" is removed in the same transaction, so at
                // most one such dialog is shown. addToBackStack lets the back key undo the
                // transaction and close it.
                Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                // Create and show the dialog.
                newFragment.show(ft, "dialog");
            }
        });


        bAddMeet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handles submit for the general form. Both times are parsed as "yyyy-MM-dd
                // HH:mm", matching what timePicker writes: a date such as year-3-5 followed by
                // 09:07.
                Date startDate = null, currentDate, endDate = null;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                currentDate = new Date();
                boolean check = true;

                try {
                    startDate = simpleDateFormat.parse(tvStartTime.getText().toString());
                    endDate = simpleDateFormat.parse(tvEndTime.getText().toString());


                } catch (ParseException e) {
                    e.printStackTrace();
                }


                // Ids for branch, user, class, course and section come from the launching intent
                // unchanged. Only the subject id comes from the UI, from spSub's selected
                // position.
                String branchId = getIntent().getStringExtra("branchId");
                String userId = getIntent().getStringExtra("userId");
                String classId = getIntent().getStringExtra("classId");
                String courseId = getIntent().getStringExtra("courseId");
                String sectionId = getIntent().getStringExtra("sectionId");
                String subjectId = subjectList.get(spSub.getSelectedItemPosition()).getSubjectId();
                String meetingLink, meetingPassword, meetingNumber, meetingName, meetingType, startTime, endTime;


                // Each empty field sets check to false and its value to null, so all fields are
                // still assigned even when the submit is refused. The six fields checked are link,
                // passcode, number, name, end time and start time.
                if (tvMeetLink.getText().toString().isEmpty()) {
                    check = false;
                    meetingLink = null;
                } else {
                    meetingLink = tvMeetLink.getText().toString();
                }
                if (tvMeetPasscode.getText().toString().isEmpty()) {
                    check = false;
                    meetingPassword = null;
                } else {
                    meetingPassword = tvMeetPasscode.getText().toString();
                }
                if (tvMeetNumber.getText().toString().isEmpty()) {
                    check = false;
                    meetingNumber = null;
                } else {
                    meetingNumber = tvMeetNumber.getText().toString();
                }
                if (tvMeetName.getText().toString().isEmpty()) {
                    check = false;
                    meetingName = null;
                } else {
                    meetingName = tvMeetName.getText().toString();
                }
                // The general form always sends the fixed type "General"; no field sets it.
                meetingType = "General";
                if (tvEndTime.getText().toString().isEmpty()) {
                    check = false;
                    endTime = null;
                } else {
                    endTime = tvEndTime.getText().toString();
                }

                if (tvStartTime.getText().toString().isEmpty()) {
                    check = false;
                    startTime = null;
                } else {
                    startTime = tvStartTime.getText().toString();
                }
                if (check == true) {
                    // The start must be strictly before the end, and the end must lie after the
                    // click time. For example, a start of 10:00 and an end of 09:30 fail, as does
                    // an end that has already passed. A start in the past is accepted if the end
                    // is still ahead.
                    if (startDate.before(endDate) && endDate.after(currentDate)) {
                        // The argument order here is the contract with
                        // AddNewMeeting.doInBackground, which reads args[0] to args[12] by
                        // position. Reorder both together.
                        new AddNewMeeting().execute(branchId, classId, courseId, sectionId, subjectId, meetingLink,
                                meetingType, meetingPassword, meetingNumber, meetingName, endTime, userId, startTime);
                    } else {
                        Toast.makeText(TeacherNewLiveClass.this, "Please enter Valid Date and Time", Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(TeacherNewLiveClass.this, "Please enter Valid Data", Toast.LENGTH_SHORT).show();
            }
        });

        bAddZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handles submit for the Zoom form. There is no end-time field, so the end is
                // worked out from the start time plus the duration.
                Date startDate = null, currentDate, endDate = null;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                currentDate = new Date();
                boolean check = true;

                try {
                    startDate = simpleDateFormat.parse(tStartTime.getText().toString());
                    // The start text is parsed a second time to get a separate Date object.
                    // endDate can then be moved forward without changing startDate.
                    endDate = simpleDateFormat.parse(tStartTime.getText().toString());

                    // end time is the start time plus the duration in minutes
                    long curTime = endDate.getTime();
                    // Minutes are turned into milliseconds. For example, 45 minutes becomes
                    // 2,700,000 ms, so a 10:00 start gives a 10:45 end.
                    long dur = Integer.parseInt(tvDuration.getText().toString()) * 60000;
                    endDate.setTime(curTime + dur);

                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }


                String branchId = getIntent().getStringExtra("branchId");
                String userId = getIntent().getStringExtra("userId");
                String classId = getIntent().getStringExtra("classId");
                String courseId = getIntent().getStringExtra("courseId");
                String sectionId = getIntent().getStringExtra("sectionId");
                String subjectId = subjectList.get(spSubject.getSelectedItemPosition()).getSubjectId();
                String host;
                String topic, startTime, duration;

                // No hosts loaded means no spinner position to read, so the submit is refused
                // instead of indexing an empty list.
                if (hostList.isEmpty()) {
                    check = false;
                    host = null;
                } else {
                    host = hostList.get(spHost.getSelectedItemPosition());
                }
                if (tvTopic.getText().toString().isEmpty()) {
                    check = false;
                    topic = null;
                } else {
                    topic = tvTopic.getText().toString();
                }
                if (tvDuration.getText().toString().isEmpty()) {
                    check = false;
                    duration = null;
                } else {
                    duration = tvDuration.getText().toString();
                }

                if (tStartTime.getText().toString().isEmpty()) {
                    check = false;
                    startTime = null;
                } else {
                    startTime = tStartTime.getText().toString();
                }
                if (check == true) {
                    // Because the end is the start plus the duration, a duration of 0 or less
                    // gives an end no later than the start and is refused. The end must also be
                    // after the click time.
                    if (startDate.compareTo(endDate) < 0 && currentDate.compareTo(endDate) < 0) {
                        // The argument order is the contract with AddZoomMeeting.doInBackground:
                        // args[0] to args[5] are the ids, and args[6] to args[9] are topic, host,
                        // duration and start. Duration is sent as the typed text, not in
                        // milliseconds.
                        new AddZoomMeeting().execute(branchId, classId, courseId, sectionId, subjectId, userId, topic,
                                host, duration, startTime);
                    } else {
                        Toast.makeText(TeacherNewLiveClass.this, "Please enter Valid Date and Time", Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(TeacherNewLiveClass.this, "Please enter Valid Data", Toast.LENGTH_SHORT).show();
            }
        });

        // Each time field opens the date dialog first. The chosen date and time are written into
        // the field that was tapped.
        tvStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker(tvStartTime);
            }
        });
        tvEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker(tvEndTime);
            }
        });

        tStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePicker(tStartTime);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate. The host list is refetched
        // and the spinner gets a fresh adapter each time the activity returns to the foreground.
        new getBranchHosts().execute();
    }

    /**
     * First step of a two-dialog sequence. The chosen date goes into date_time, and only then does
     * timePicker open for the same field. If the date dialog is dismissed, the field and date_time
     * are left as they were.
     */
    public void datePicker(final TextView textView) {
        Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(TeacherNewLiveClass.this, R.style.DialogTheme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months run from 0, hence the +1. Month and day are not
                        // padded, so March 5 becomes "…-3-5". SimpleDateFormat still reads these
                        // because each number is set off by a dash.
                        date_time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        Log.v("date", date_time);
                        timePicker(textView);
                    }
                }, mYear, mMonth, mDay);
        // The minimum is the current moment, so earlier days cannot be picked. The time of day is
        // not limited, which is why the submit handlers compare the end with the current time.
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Second step of the sequence. It reads the date_time left by datePicker, so it is meant to be
     * called only from there.
     */
    public void timePicker(final TextView textView) {
        final Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(TeacherNewLiveClass.this, R.style.DialogTheme,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        Log.v("date", date_time + " " + hourOfDay + ":" + minute);
                        // The hour and minute are zero-padded into 24-hour "HH:mm", so 9:07 pm
                        // becomes "21:07", matching the parse pattern. The false passed to the
                        // dialog only sets a 12-hour display.
                        textView.setText(date_time + " " + String.format("%02d:%02d", hourOfDay, minute));
                    }
                }, mHour, mMinute, false);
        timePickerDialog.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves the same as the back key.
        onBackPressed();
        return true;
    }

    /**
     * Posts a Zoom meeting and reports the result. A spinner dialog that cannot be cancelled
     * blocks the screen from onPreExecute until onPostExecute ends.
     */
    public class AddZoomMeeting extends AsyncTask<String, Void, String> {
        ProgressDialog loading;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loading = new ProgressDialog(TeacherNewLiveClass.this);
            loading.setMessage("Please wait...");
            loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loading.setCancelable(false);
            loading.show();
        }

        @Override
        public String doInBackground(String... args) {
            // Starts as the four-character text "null". If the call fails, that text is returned;
            // it is not a JSON object, so onPostExecute's JSONObject constructor throws and the
            // error toast is shown.
            String JsonResponse = "null";
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS).build();

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            // The ids sit at the top level. The Zoom-specific values are nested under "zoomObj",
            // which gives args[6] to args[9] a different place than in AddNewMeeting.
            JSONObject json = new JSONObject();
            try {
                json.put("schemaName", "eka5398");
                json.put("branchId", args[0]);
                json.put("classId", args[1]);
                json.put("courseId", args[2]);
                json.put("sectionId", args[3]);
                json.put("subjectId", args[4]);
                json.put("createdBy", args[5]);

                JSONObject meet = new JSONObject();
                meet.put("topic", args[6]);
                meet.put("host", args[7]);
                meet.put("duration", args[8]);
                meet.put("startTime", args[9]);
                json.put("zoomObj", meet);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(JSON, String.valueOf(json));
            Log.v(TAG, "https://liveclass.example/addZoomMeeting?");
            Log.v(TAG, "" + json);

            Request request = new Request.Builder()
                    .url("https://liveclass.example/addZoomMeeting?")
                    .post(body)
                    .build();
            try {

                // A blocking call, allowed here because doInBackground runs off the UI thread.
                // Each of the connect, write and read phases may take up to 30 seconds.
                Response response = client.newCall(request).execute();
                JsonResponse = response.body().string();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return JsonResponse;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // "200" counts as success and closes the activity. "302" is shown as a host
                    // that still has to authorize through Zoom's mail. Any other code, or a
                    // missing StatusCode key, ends in the generic error toast.
                    if (jsonObject.getString("StatusCode").equalsIgnoreCase("200")) {
                        Toast.makeText(TeacherNewLiveClass.this, "Meeting Added Sucessfully", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (jsonObject.getString("StatusCode").equalsIgnoreCase("302"))
                        Toast.makeText(TeacherNewLiveClass.this, "User not Authorized. Please authorize the mail sent from Zoom.", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(TeacherNewLiveClass.this, "Something went wrong!!\u2666", Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(TeacherNewLiveClass.this, "Something went wrong!!\u2666", Toast.LENGTH_SHORT).show();
                }
            }
            // The dialog is dismissed on every path that reaches this line, including after
            // finish() on success.
            loading.dismiss();
        }
    }

    /**
     * Posts a general meeting with the same request and dialog pattern as AddZoomMeeting, but all
     * fields sit flat at the top level of the JSON.
     */
    public class AddNewMeeting extends AsyncTask<String, Void, String> {
        ProgressDialog loading;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loading = new ProgressDialog(TeacherNewLiveClass.this);
            loading.setMessage("Please wait...");
            loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loading.setCancelable(false);
            loading.show();
        }

        @Override
        public String doInBackground(String... args) {
            String JsonResponse = "null";
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS).build();

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            JSONObject json = new JSONObject();
            try {
                json.put("schemaName", "eka5398");
                json.put("branchId", args[0]);
                json.put("classId", args[1]);
                json.put("courseId", args[2]);
                json.put("sectionId", args[3]);
                json.put("subjectId", args[4]);

                // Indexes 5 to 12 follow the order of the execute call in the general submit
                // handler: link, type, passcode, number, name, end time, creator, start time.
                json.put("meetingLink", args[5]);
                json.put("meetingType", args[6]);
                json.put("meetingPassword", args[7]);
                json.put("meetingNumber", args[8]);
                json.put("meetingName", args[9]);
                json.put("endTime", args[10]);
                json.put("createdBy", args[11]);
                json.put("startTime", args[12]);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(JSON, String.valueOf(json));
            Log.v(TAG, "https://liveclass.example/addMeeting?");

            Request request = new Request.Builder()
                    .url("https://liveclass.example/addMeeting?")
                    .post(body)
                    .build();
            try {

                Response response = client.newCall(request).execute();
                JsonResponse = response.body().string();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return JsonResponse;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // Only "200" counts as success here. There is no special case for "302",
                    // unlike the Zoom task.
                    if (jsonObject.getString("StatusCode").equalsIgnoreCase("200")) {
                        Toast.makeText(TeacherNewLiveClass.this, "Meeting Added Sucessfully", Toast.LENGTH_SHORT).show();
                        finish();
                    } else
                        Toast.makeText(TeacherNewLiveClass.this, "Something went wrong!!\u2666", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(TeacherNewLiveClass.this, "Something went wrong!!\u2666", Toast.LENGTH_SHORT).show();
                }
            }
            loading.dismiss();
        }
    }


    /**
     * Loads the host mail addresses for the intent's branch and rebinds spHost. The constructor is
     * private, but this inner class is still built by the outer activity in onResume.
     */
    public class getBranchHosts extends AsyncTask<String, Void, String> {
        ProgressDialog loading;

        private getBranchHosts() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loading = new ProgressDialog(TeacherNewLiveClass.this);
            loading.setMessage("Please wait...");
            loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loading.setCancelable(false);
            loading.show();
        }

        @Override
        public String doInBackground(String... strings) {
            String JsonResponse = "null";
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS).build();

            // The branch id goes into the query string as it is, with no URL encoding.
            String url = "https://liveclass.example/getBranchHosts?" + "schemaName=" + "eka5398"
                    + "&branchId=" + getIntent().getStringExtra("branchId");

            Log.v(TeacherHomeWorks.TAG, url);
            Request request = new Request.Builder().url(url).build();
            try {

                Response response = client.newCall(request).execute();
                JsonResponse = response.body().string();
                Log.v(TeacherHomeWorks.TAG, "Hosts responce - " + JsonResponse);


            } catch (IOException e) {
                e.printStackTrace();
            }

            return JsonResponse;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // hostList is cleared only after a "200" reply. On any other code or a parse
                    // error, the previous hosts are kept and shown again.
                    if (jsonObject.getString("StatusCode").equalsIgnoreCase("200")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("hostDetails");
                        hostList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject hostObject = jsonArray.getJSONObject(i);
                            // Each host is stored by its "mail" field only. A host entry without
                            // it throws, and the catch below then leaves hostList holding the
                            // entries added before it.
                            hostList.add(hostObject.getString("mail"));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            loading.dismiss();

            // A new adapter is built on every run, whatever the outcome, so spHost always shows
            // the current hostList. This includes an empty list, in which case nothing can be
            // selected.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(TeacherNewLiveClass.this,
                    android.R.layout.simple_spinner_item, hostList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            spHost.setAdapter(dataAdapter);
        }
    }


    /**
     * Spinner adapter for subjects. It shows each subject's name instead of the toString text that
     * ArrayAdapter would show by default.
     */
    public class SpinAdapter extends ArrayAdapter<TeacherCCSSSubject> {
        private Context context;
        private List<TeacherCCSSSubject> sub;


        public SpinAdapter(Context context,
                           int textViewResourceId, List<TeacherCCSSSubject> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            sub = objects;
        }

        @Override
        public int getCount() {
            // Counts come from the list held by this adapter, which is the static subjectList
            // passed in by onCreate.
            return sub.size();
        }

        @Override
        public TeacherCCSSSubject getItem(int position) {
            return sub.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the position; nothing reads a subject's own id through this method.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast relies on simple_spinner_item having a TextView as its root, which lets
            // super handle view reuse. Only the color and text are replaced.
            TextView label = (TextView) super.getView(position, convertView, parent);
            label.setTextColor(Color.BLACK);

            label.setText(sub.get(position).getSubjectName());

            return label;

        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The drop-down rows get the same black subject-name text as the closed spinner's
            // view.
            TextView label = (TextView) super.getDropDownView(position, convertView, parent);
            label.setTextColor(Color.BLACK);
            label.setText(sub.get(position).getSubjectName());

            return label;

        }
    }

}
