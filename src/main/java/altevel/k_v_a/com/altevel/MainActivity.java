/*
 * Keeps a schedule of brightness-and-tint time ranges: the saved JSON in the "TimedBrightness"
 * preferences is loaded into brightnessItem and listed through CustomArrayAdapter, and an editor
 * pane previews each new entry live on the system brightness and on a full-screen overlay window.
 * The list is shown once brightness mode is manual and the stored toggleStatus flag is true;
 * onCreate and onResume repeat these checks and, on Android M and later, the settings and overlay
 * grants. Time pickers and the save button compare new times with the stored JSON to flag or
 * switch off overlaps. A drawer exports and imports the schedule and sends a contact form.
 */
package altevel.k_v_a.com.altevel;

import android.Manifest;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The editor pane uses the screen title's text as its mode marker: save treats a title containing
 * "Edit Time" as an edit of editPosition and anything else as a new entry. The title's tag holds
 * the index that the overlap loops skip, and it is reset to 99999 after save and cancel.
 */
public class MainActivity extends AppCompatActivity implements FormProcessFinished {

    ListView timeLV;
    /**
     * Adapter over brightnessItem; the activity changes that list directly, then calls
     * notifyDataSetChanged, and the save button calls saveValuesToPreferences on it afterwards.
     */
    CustomArrayAdapter arrayAdapter;
    TextView noItems,pageTitleTextView,importTV;
    TextView disabledAutoBrightnessStatus;
    TextView enabledTimedBrightnessStatus;
    CardView tintCV,brightnessPermCV,tintPermCV;
    CheckBox tintCB,previewTintCB;
    Switch disableAutoBrightness,enableTimedBrightness;
    RelativeLayout disabledBrightnessRelativeLayout,brightnessCreatingLayout,rateRL,contactRL,exportRL,importRL;
    FloatingActionButton addNewTimeFAB;
    Button save,cancel,grantBrightness,grantTint;

    TextView createTimePercentageTV;
    SeekArc createTimeSeekArc;
    /**
     * Backing list of the schedule. It is filled in stored JSON order, which the overlap loop in
     * the save handler relies on when it uses a JSON index as a list position.
     */
    ArrayList<ArrayItem> brightnessItem = new ArrayList<ArrayItem>();
    /**
     * System brightness captured when the editor opens, kept as a decimal string; save and cancel
     * parse it back and write it to the system setting, which undoes the live preview from the
     * arc.
     */
    String currentBrightnessValue = "";
    EditText startTimeET,stopTimeET;
    SeekBar tintStrengthSB;
    TextView tintPercentageAFTV,increaseTintStrengthAFTV,decreaseTintStrengthAFTV;
    TextView increaseBrightnessAFTV,decreaseBrightnessAFTV;
    Spinner colorSpinner;
    /**
     * Spinner rows built once in onCreate from ColorParser; a row's position is what an entry
     * stores as colorPosition.
     */
    ArrayList<SpinnerArrayItem> colorItem = new ArrayList<SpinnerArrayItem>();
    ColorParser cParser = new ColorParser();
    SpinnerCustomArrayAdapater colorAdapter;
    /**
     * Full-screen view used as the tint preview. Only its background colour changes, and the
     * preview checkbox, onStart and onStop attach it to or remove it from the window manager.
     */
    LinearLayout overlayPreview;
    CoordinatorLayout mainCoordLayout;
    /**
     * Index that save replaces when the title marks an edit; starts at -1.
     */
    int editPosition = -1;
    /**
     * Window parameters built when the preview checkbox is checked; onStart reuses them to attach
     * the preview again.
     */
    WindowManager.LayoutParams overlayParams;
    ImageButton drawerButton;
    LinearLayout drawerSettingsLL;
    DrawerLayout drawerLayout;
    /**
     * Mirror of the stored toggleStatus flag. onCreate reads it from preferences, the
     * timed-brightness switch updates both, and onResume picks the schedule view or the
     * pre-configuration view from it.
     */
    Boolean toggledOrNot= false;
    /**
     * Binds the views, builds the colour list and adapters, loads the saved schedule, picks the
     * pre-configuration or schedule view, and only then installs the listeners. Because the
     * listeners come last, the setChecked calls made during setup do not run their handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        pageTitleTextView = (TextView) findViewById(R.id.pageNameTextView);
        importTV = (TextView) findViewById(R.id.importTV);
        noItems = (TextView) findViewById(R.id.noItems);
        disabledAutoBrightnessStatus = (TextView) findViewById(R.id.disabledAutoBrightnessStatus);
        enabledTimedBrightnessStatus = (TextView) findViewById(R.id.enabledTimedBrightnessStatus);
        tintCV = (CardView) findViewById(R.id.tintContainerCV);
        brightnessPermCV = (CardView)findViewById(R.id.brightnessPermCV);
        tintPermCV =(CardView)findViewById(R.id.tintPermCV);
        tintCB = (CheckBox) findViewById(R.id.tintCB);
        previewTintCB = (CheckBox)findViewById(R.id.previewTintCB);
        disableAutoBrightness = (Switch) findViewById(R.id.disabledAutoBrightness);
        enableTimedBrightness = (Switch) findViewById(R.id.enableTimedBrightness);
        disabledBrightnessRelativeLayout = (RelativeLayout) findViewById(R.id.disabledBrightnessRelativeLayout);
        brightnessCreatingLayout = (RelativeLayout) findViewById(R.id.brightnessCreatingLayout);
        timeLV = (ListView) findViewById(R.id.timeLV);
        addNewTimeFAB = (FloatingActionButton) findViewById(R.id.addNewTimeFAB);
        save = (Button) findViewById(R.id.saveBTN);
        cancel = (Button) findViewById(R.id.cancelBTN);
        grantBrightness = (Button) findViewById(R.id.getBrightnessChangingPermission);
        grantTint = (Button)findViewById(R.id.getTintingPermission);
        createTimePercentageTV = (TextView) findViewById(R.id.createTimePercentageTV);
        createTimeSeekArc = (SeekArc) findViewById(R.id.createTimeSeekArc);
        startTimeET = (EditText) findViewById(R.id.startTimeET);
        stopTimeET = (EditText) findViewById(R.id.stopTimeET);
        tintStrengthSB = (SeekBar) findViewById(R.id.tintStrengthSB);
        tintPercentageAFTV = (TextView) findViewById(R.id.tintStrenthPercentageAFTV);
        increaseTintStrengthAFTV = (TextView) findViewById(R.id.increaseTintStrengthAFTV);
        decreaseTintStrengthAFTV = (TextView) findViewById(R.id.decreaseTintStrengthAFTV);
        increaseBrightnessAFTV = (TextView) findViewById(R.id.increaseBrightnessAFTV);
        decreaseBrightnessAFTV = (TextView) findViewById(R.id.decreaseBrightnessAFTV);
        colorSpinner = (Spinner) findViewById(R.id.colorSpinner);
        rateRL = (RelativeLayout) findViewById(R.id.rateAppRL);
        contactRL = (RelativeLayout) findViewById(R.id.contactRL);
        exportRL = (RelativeLayout) findViewById(R.id.exportConfigRL);
        importRL = (RelativeLayout)findViewById(R.id.importRL);
        drawerButton = (ImageButton) findViewById(R.id.drawerButton);
        drawerSettingsLL = (LinearLayout) findViewById(R.id.mdrawerSettingsLinearLayout);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mainCoordLayout = (CoordinatorLayout) findViewById(R.id.mainCoordLayout);
        overlayPreview = new LinearLayout(getApplicationContext());
        // The overlap loops in the save and stop-time handlers skip the JSON index equal to this
        // tag; with 99999 every index below it is checked.
        pageTitleTextView.setTag(99999);
        // For each colour name, the hex value comes from hexColorValue and the RGB text from
        // getRGB of that hex, giving one spinner row per name in listOfColors order.
        String[] clrs = cParser.listOfColors();
        for (int i = 0; i< clrs.length; i++){
            String rgb =  cParser.getRGB(cParser.hexColorValue(clrs[i]));
            String hex = cParser.hexColorValue(clrs[i]);
            String clrsName = clrs[i];
            colorItem.add(new SpinnerArrayItem(clrsName,rgb,hex));
        }
        colorAdapter = new SpinnerCustomArrayAdapater(colorItem,this);
        colorSpinner.setAdapter(colorAdapter);
        // brightnessItem is passed to the adapter; the handlers below change that list and then
        // call notifyDataSetChanged to refresh the view.
        arrayAdapter = new CustomArrayAdapter(brightnessItem, this);
        timeLV.setAdapter(arrayAdapter);
        // Opening the editor slides it in from the left while the list slides out to the right;
        // save and cancel play the other pair to reverse the move.
        final Animation slideInFromLeft = AnimationUtils.loadAnimation(MainActivity.this,R.anim.anim1);
        final Animation slideOutToRight = AnimationUtils.loadAnimation(MainActivity.this,R.anim.anim12);
        final Animation slideOutToLeft = AnimationUtils.loadAnimation(MainActivity.this,R.anim.animr);
        final Animation slideInFromRight = AnimationUtils.loadAnimation(MainActivity.this,R.anim.animr2);
        //GET DATA
        SharedPreferences sharedPreferences = this.getSharedPreferences("TimedBrightness",Context.MODE_PRIVATE);
        // False on a first launch because nothing is stored yet; the timed-brightness switch
        // writes it.
        toggledOrNot = sharedPreferences.getBoolean("toggleStatus",false);
        final String brightnessJSON = sharedPreferences.getString("brightnessValuesJSON",null);
        // A missing key or an empty array leaves the list empty. Each element becomes one
        // ArrayItem; a JSONException stops the loop, and the entries read before the bad one stay
        // in the list.
        if (brightnessJSON != null && !brightnessJSON.equals("[]")){
            try{
                JSONArray brightnessTimesArray = new JSONArray(brightnessJSON);
                for (int i =0; i < brightnessTimesArray.length();i++){
                    JSONObject brightnessTimeObj = new JSONObject(String.valueOf(brightnessTimesArray.get(i)));
                    // Start and stop are stored as millisecond timestamps and turned here into
                    // 12-hour text such as "07:05 PM", the form used for display and for the
                    // overlap checks.
                    String startTime = AMPMFormatter(brightnessTimeObj.getString("startTime"));
                    String stopTime = AMPMFormatter(brightnessTimeObj.getString("stopTime"));
                    String tintColor = brightnessTimeObj.getString("tintColor");
                    Boolean tintStatus  = brightnessTimeObj.getBoolean("tintStatus");
                    Boolean timeStatus = brightnessTimeObj.getBoolean("timeStatus");
                    int brightnessPercent = brightnessTimeObj.getInt("percent");
                    int tintPercent = brightnessTimeObj.getInt("tintPercent");
                    int colorPosition = brightnessTimeObj.getInt("colorPosition");

                    brightnessItem.add(new ArrayItem(startTime,stopTime,tintColor,tintStatus,timeStatus,brightnessPercent,tintPercent,colorPosition));
                    arrayAdapter.notifyDataSetChanged();
                }

            } catch (JSONException e){
                e.printStackTrace();
            }
        }


        // From Android M, writing system settings and drawing overlays each need a separate grant;
        // without write access the auto-brightness switch is disabled and the grant card is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean permissionWrite = Settings.System.canWrite(MainActivity.this);

            // Check the result. We can set state
            if (permissionWrite){
                tintPermCV.setEnabled(true);
                brightnessPermCV.setVisibility(View.GONE);

                disableAutoBrightness.setEnabled(true);
            }
            else{
                tintPermCV.setEnabled(false);
                disableAutoBrightness.setEnabled(false);
               brightnessPermCV.setVisibility(View.VISIBLE);

            }

            // Without the overlay grant the auto-brightness switch is disabled as well, so both
            // grants are needed before setup can go on.
            if (Settings.canDrawOverlays(MainActivity.this)) {
                tintPermCV.setVisibility(View.GONE);
            }else{
                disableAutoBrightness.setEnabled(false);
                tintPermCV.setVisibility(View.VISIBLE);
            }
        }else{

            // Before M both permissions are granted at install time, so neither card is shown.
            tintPermCV.setVisibility(View.GONE);
            brightnessPermCV.setVisibility(View.GONE);
        }
        //Disabled Time Brightness Init Setup for view
        try {
            // The schedule is only set up while brightness is manual.
            if (Settings.System.getInt(MainActivity.this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {

                //Check real quick if time brightness is toggled on or off
                if (toggledOrNot == false) {
                    //First Time Launch
                enableTimedBrightness.setEnabled(true);
                // This runs before the switch listener is attached below, so it only updates the
                // switch and does not write the brightness mode.
                disableAutoBrightness.setChecked(true);
                disabledAutoBrightnessStatus.setText("Great, Auto-Brightness is disabled!");
                pageTitleTextView.setText("Pre-Configuration");
                timeLV.setVisibility(View.GONE);
                } else{
                   //Launch
                    timeLV.setVisibility(View.VISIBLE);
                    disabledBrightnessRelativeLayout.setVisibility(View.GONE);
                    addNewTimeFAB.setVisibility(View.VISIBLE);
                    pageTitleTextView.setText("Altevel Schedule List");
                    // startForegroundService exists only from Android O (API 26); older versions
                    // use startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(getApplicationContext(), CheckScreenService.class));
                    }else{
                        startService(new Intent(getApplicationContext(), CheckScreenService.class));
                    }
                    // The empty-list hint follows the adapter count: 0 items shows it, 1 or more
                    // hides it.
                    if (arrayAdapter.getCount() < 1){
                        noItems.setVisibility(View.VISIBLE);
                    }else{
                        noItems.setVisibility(View.GONE);
                    }
                }
            } else {
                //If auto brightness is enabled, only show the status
                disabledAutoBrightnessStatus.setText("Auto-Brightness is enabled! Disable to use the app...");
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // Opens the system screen where the user grants write-settings access to this package;
        // onResume checks the grant again when the user comes back.
        grantBrightness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + MainActivity.this.getApplicationContext().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainActivity.this.startActivity(intent);
            }
        });
        // Opens the overlay grant screen for this package, addressed by its package: URI; onResume
        // reads the result on return.
        grantTint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + MainActivity.this.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainActivity.this.startActivity(intent);
            }
        });
        //Disable auto brightness
        disableAutoBrightness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means manual brightness, which the schedule needs; unchecking restores
                // automatic mode and disables the timed-brightness switch.
                if (isChecked){
                    enableTimedBrightness.setEnabled(true);
                    setAutoBright(false);
                }else{
                    enableTimedBrightness.setEnabled(false);
                    setAutoBright(true);
                }

            }
        });
        enableTimedBrightness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes the flag synchronously, so the next onCreate reads the new value
                // even if the process ends right after.
                if (isChecked) {

                    disabledBrightnessRelativeLayout.setVisibility(View.GONE);
                    addNewTimeFAB.setVisibility(View.VISIBLE);
                    //Save the on of timed brightness view to true
                    SharedPreferences.Editor editor = getSharedPreferences("TimedBrightness",MODE_PRIVATE).edit();
                    editor.putBoolean("toggleStatus",true);
                    editor.commit();
                    pageTitleTextView.setText("Altevel Schedule List");
                    if (arrayAdapter.getCount() < 1){
                        noItems.setVisibility(View.VISIBLE);
                    }else{
                        noItems.setVisibility(View.GONE);
                    }
                    // The field is updated as well because onResume chooses the view from it, not
                    // from the preference.
                    MainActivity.this.toggledOrNot = true;
                }else{
                    disabledBrightnessRelativeLayout.setVisibility(View.VISIBLE);
                    addNewTimeFAB.setVisibility(View.GONE);
                    //Save the off setting of enabledTimedBrightness
                    SharedPreferences.Editor editor = getSharedPreferences("TimedBrightness",MODE_PRIVATE).edit();
                    editor.putBoolean("toggleStatus",false);
                    editor.commit();
                    pageTitleTextView.setText("Pre-Configuration");
                    MainActivity.this.toggledOrNot = false;
                }
            }
        });

        //Add new time/tint
        addNewTimeFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Opens the editor pane with placeholder times and the tint controls disabled until
               // the tint checkbox is ticked.
               timeLV.startAnimation(slideOutToRight);
               brightnessCreatingLayout.startAnimation(slideInFromLeft);
               brightnessCreatingLayout.setVisibility(View.VISIBLE);
                timeLV.setVisibility(View.GONE);
                noItems.setVisibility(View.GONE);
                addNewTimeFAB.setVisibility(View.GONE);
                pageTitleTextView.setText("Add New Time & Tint");
                startTimeET.setText("Select Start Time");
                stopTimeET.setText("Select Stop Time");
                colorSpinner.setEnabled(false);
                tintStrengthSB.setEnabled(false);
                tintPercentageAFTV.setEnabled(false);
                increaseTintStrengthAFTV.setEnabled(false);
                decreaseTintStrengthAFTV.setEnabled(false);
                save.setBackgroundColor(Color.parseColor("#66c0b7"));
                try {
                    // Captures the current system brightness (0 to 255) for restoring later,
                    // writes it back unchanged, and starts the arc at that value.
                    currentBrightnessValue = "" + Settings.System.getInt(MainActivity.this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                    Settings.System.putInt(MainActivity.this.getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, Integer.valueOf(currentBrightnessValue));
                    createTimeSeekArc.setProgress(Integer.parseInt(currentBrightnessValue));
                    // The percent is progress divided by 2.54 and rounded: 128 gives round(50.39)
                    // = 50%, and 255 gives round(100.39) = 100%.
                    createTimePercentageTV.setText("" + Math.round(Integer.parseInt(currentBrightnessValue) / 2.54) + "%");
                }catch (Settings.SettingNotFoundException e){
                    e.printStackTrace();
                }

            }
        });
        //save button
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hex text is read from the view of the spinner row currently shown, not from
                // colorItem.
                TextView selectedItemColorHEX = (TextView)colorSpinner.getSelectedView().findViewById(R.id.colorHEXAFTV);
                Boolean tint = false;
                if (tintCB.isChecked()){
                   tint = true;
                }

                // The title text decides the mode: a title containing "Edit Time" replaces the
                // entry at editPosition, and any other title appends a new entry.
                if (pageTitleTextView.getText().toString().contains("Edit Time")){
                    // Both percent labels are parsed back to ints after removing "%"; the saved
                    // entry's time status starts as true and its tint status follows the checkbox.
                    brightnessItem.set(editPosition,new ArrayItem(startTimeET.getText().toString().trim(),stopTimeET.getText().toString().trim(),selectedItemColorHEX.getText().toString(),tint,true,Integer.parseInt(createTimePercentageTV.getText().toString().trim().replace("%","")),Integer.parseInt(tintPercentageAFTV.getText().toString().trim().replace("%","")),colorSpinner.getSelectedItemPosition()));
                }else{
                    brightnessItem.add(new ArrayItem(startTimeET.getText().toString().trim(),stopTimeET.getText().toString().trim(),selectedItemColorHEX.getText().toString(),tint,true,Integer.parseInt(createTimePercentageTV.getText().toString().trim().replace("%","")),Integer.parseInt(tintPercentageAFTV.getText().toString().trim().replace("%","")),colorSpinner.getSelectedItemPosition()));
                }
                brightnessCreatingLayout.startAnimation(slideOutToLeft);
                timeLV.startAnimation(slideInFromRight);
                timeLV.setVisibility(View.VISIBLE);
                brightnessCreatingLayout.setVisibility(View.GONE);
                addNewTimeFAB.setVisibility(View.VISIBLE);
                pageTitleTextView.setText("Altevel Schedule List");
                arrayAdapter.notifyDataSetChanged();
                //REVERT BACK TO ORIGINAL SYSTEM SETTINGS BRIGHTNESS
                android.provider.Settings.System.putInt(MainActivity.this.getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, Integer.valueOf(currentBrightnessValue));
                createTimeSeekArc.setProgress(Integer.parseInt(currentBrightnessValue));
                tintStrengthSB.setProgress(0);
                createTimePercentageTV.setText("" + Math.round(Integer.parseInt(currentBrightnessValue) / 2.54) + "%");
                tintPercentageAFTV.setText("0%");
                colorSpinner.setSelection(0);
                tintCB.setChecked(false);
                // Unchecking the preview runs its listener, which takes the overlay window off the
                // screen; if the box was already unchecked the listener does not run and nothing
                // is removed.
                previewTintCB.setChecked(false);
                // Saved entries whose range contains the new start or stop time have their time
                // and tint turned off, on screen or not. The schedule is read as saved now, so its
                // indexes match the list's entries; the entry being edited is skipped.
                String brightnessJSON = getSharedPreferences("TimedBrightness", MODE_PRIVATE).getString("brightnessValuesJSON", null);
                if (brightnessJSON != null && !brightnessJSON.equals("[]")) {
                    try {
                        JSONArray brightnessTimesArray = new JSONArray(brightnessJSON);
                        for (int i = 0 ; i < brightnessTimesArray.length();i++) {
                            // The tag is read as text and parsed, so it must hold an integer.
                            if (i == Integer.parseInt(pageTitleTextView.getTag()+"")) continue;
                            JSONObject brightnessTimeObj = new JSONObject(String.valueOf(brightnessTimesArray.get(i)));
                            String savedBrightnessStartTime = AMPMFormatter(brightnessTimeObj.getString("startTime"));
                            String savedBrightnessStopTime = AMPMFormatter(brightnessTimeObj.getString("stopTime"));
                            //Switch off saved entries that overlap the new start or stop time
                            SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a", Locale.US);
                            SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm", Locale.US);
                            try {
                                // The new times are shown as 12-hour text and are turned into
                                // 24-hour "HH:mm" because isTimeWithinInterval expects its third
                                // argument in that form; "07:05 PM" becomes "19:05".
                                String _24HourTime = _24HourSDF.format(_12HourSDF.parse(startTimeET.getText().toString().trim()));
                                String _24HourTimeStop = _24HourSDF.format(_12HourSDF.parse(stopTimeET.getText().toString().trim()));
                            if (isTimeWithinInterval(savedBrightnessStartTime,savedBrightnessStopTime,_24HourTime) || isTimeWithinInterval(savedBrightnessStartTime,savedBrightnessStopTime,_24HourTimeStop)) {
                                // Matching entries are changed only in memory here; they reach
                                // storage through the saveValuesToPreferences call after the loop.
                                brightnessItem.get(i).setTimeStatus(false);
                                brightnessItem.get(i).setTintStatus(false);
                            }
                            } catch (ParseException e){
                               e.printStackTrace();
                            }
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                // Runs after the overlap loop, so the JSON scanned above does not yet hold the
                // entry just added, and that entry is not switched off by its own times.
                arrayAdapter.saveValuesToPreferences();
                pageTitleTextView.setTag(99999);
                // Save stays disabled until an editor control changes again; the arc, a valid stop
                // time, the tint checkbox, the tint strength and the colour spinner all enable it.
                save.setEnabled(false);

            }
        });
       //cancel button
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the editor without touching brightnessItem, and puts the title,
                // brightness and tint controls back to their resting state.
                brightnessCreatingLayout.startAnimation(slideOutToLeft);
                timeLV.startAnimation(slideInFromRight);
                timeLV.setVisibility(View.VISIBLE);
                brightnessCreatingLayout.setVisibility(View.GONE);
                addNewTimeFAB.setVisibility(View.VISIBLE);
                pageTitleTextView.setText("Altevel Schedule List");
                //REVERT BACK TO ORIGINAL SYSTEM SETTINGS BRIGHTNESS
                android.provider.Settings.System.putInt(MainActivity.this.getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, Integer.valueOf(currentBrightnessValue));
                createTimeSeekArc.setProgress(Integer.parseInt(currentBrightnessValue));
                tintStrengthSB.setProgress(0);
                createTimePercentageTV.setText("" + Math.round(Integer.parseInt(currentBrightnessValue) / 2.54) + "%");
                tintPercentageAFTV.setText("0%");
                tintCB.setChecked(false);
                previewTintCB.setChecked(false);
                // Resets the edit tag so the next overlap checks skip no low index.
                pageTitleTextView.setTag(99999);
                // Only the hint is updated; the list itself was not changed, so it is not
                // refreshed.
                if (arrayAdapter.getCount() < 1){
                    noItems.setVisibility(View.VISIBLE);
                }

            }
        });
        //Arc Seek Stuff
        createTimeSeekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                // Each arc move writes the raw progress straight to the system brightness, so the
                // screen shows the value before saving; save and cancel later restore
                // currentBrightnessValue.
                createTimePercentageTV.setText("" + Math.round(progress / 2.54) + "%");
                android.provider.Settings.System.putInt(MainActivity.this.getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
                save.setEnabled(true);
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {

            }
        });

        //Instantiate The timePicker
        startTimeET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker opens at the current time, in the 12-hour layout chosen by the false
                // argument below.
                final Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        try {
                            // Choosing "No" on an overlap dialog puts back the times shown before
                            // this pick.
                            final String previousStart = startTimeET.getText().toString();
                            final String previousStop = stopTimeET.getText().toString();
                            SharedPreferences sharedPreferences = MainActivity.this.getSharedPreferences("TimedBrightness", Context.MODE_PRIVATE);
                            final String brightnessJSON = sharedPreferences.getString("brightnessValuesJSON", null);
                            // Builds "H:m" text such as "19:5"; SimpleDateFormat parsing accepts
                            // the missing leading zeros and gives a Date holding only the time of
                            // day, 7:05 PM.
                            String time = selectedHour + ":" + selectedMinute;
                            SimpleDateFormat fmt = new SimpleDateFormat("HH:mm", Locale.US);
                            Date startTime = fmt.parse(time);

                            if (brightnessJSON != null && !brightnessJSON.equals("[]")) {
                                try {
                                    JSONArray brightnessTimesArray = new JSONArray(brightnessJSON);
                                    for (int i = 0; i < brightnessTimesArray.length(); i++) {
                                        JSONObject brightnessTimeObj = new JSONObject(String.valueOf(brightnessTimesArray.get(i)));
                                        String savedBrightnessStartTime = AMPMFormatter(brightnessTimeObj.getString("startTime"));
                                        String savedBrightnessStopTime = AMPMFormatter(brightnessTimeObj.getString("stopTime"));
                                        SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm", Locale.US);
                                        String _24HourTime = _24HourSDF.format(startTime);


                                        // Each stored entry whose range contains the picked start
                                        // opens its own dialog, since this loop has no break.
                                        if (isTimeWithinInterval(savedBrightnessStartTime, savedBrightnessStopTime, _24HourTime)) {

                                            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                                            alertDialog.setTitle("Time Exists Or Overlaps!!");
                                            alertDialog.setMessage("Are you sure you want to select this time?");
                                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Yes keeps the pick, which has already been written
                                                            // to the fields after the loop.
                                                            dialog.dismiss();

                                                        }
                                                    });
                                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            startTimeET.setText(previousStart);
                                                            stopTimeET.setText(previousStop);
                                                            dialog.dismiss();

                                                        }
                                                    });
                                            alertDialog.show();

                                        }
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }

                            }
                            // The dialogs do not block, so this runs right away: the start is
                            // shown and the stop is reset, and a later "No" puts both earlier
                            // values back.
                            SimpleDateFormat fmt2 = new SimpleDateFormat("hh:mm aa", Locale.US);
                            startTimeET.setText(fmt2.format(startTime));
                            stopTimeET.setText("Select Stop Time");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                },hour, minute, false);
                mTimePicker.show();

            }
        });
        stopTimeET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // A stop can be picked only after a start, because its order is checked
                        // against the start field.
                        if (!startTimeET.getText().toString().trim().contains("Select Start Time")) {
                            long startTime2 = 0;
                            long stopTime2 = 0;
                            // Choosing "No" on the overlap dialog puts back the stop time shown
                            // before this pick.
                            final String previousStop = stopTimeET.getText().toString();
                            try {
                                String time = selectedHour + ":" + selectedMinute;
                                SimpleDateFormat fmt = new SimpleDateFormat("HH:mm", Locale.US);
                                Date stopTimeFormatted = fmt.parse(time);//Time provided to check

                                SimpleDateFormat fmt2 = new SimpleDateFormat("hh:mm aa", Locale.US);
                                Date startTimeFormatted = fmt2.parse(startTimeET.getText().toString().trim());

                                // Both Dates are parsed from time-only text, so they fall on the
                                // same day and their millisecond values order them by time of day:
                                // start 09:00 PM with stop 22:30 gives stop greater than start.
                                stopTime2 = stopTimeFormatted.getTime();
                                startTime2 = startTimeFormatted.getTime();

                                //DO NOT RUN SAME TIME 2 TIMES
                                String brightnessJSON = getSharedPreferences("TimedBrightness", MODE_PRIVATE).getString("brightnessValuesJSON", null);
                                if (brightnessJSON != null && !brightnessJSON.equals("[]")){
                                    try {

                                        JSONArray brightnessTimesArray = new JSONArray(brightnessJSON);
                                        for (int i = 0; i < brightnessTimesArray.length(); i++) {
                                            // Skips the JSON index held in the title's tag.
                                            if  (i != Integer.parseInt(pageTitleTextView.getTag()+"")){
                                            JSONObject brightnessTimeObj = new JSONObject(String.valueOf(brightnessTimesArray.get(i)));
                                            String savedBrightnessStartTime = AMPMFormatter(brightnessTimeObj.getString("startTime"));
                                            String savedBrightnessStopTime = AMPMFormatter(brightnessTimeObj.getString("stopTime"));
                                            SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm", Locale.US);
                                            String _24HourTime = _24HourSDF.format(stopTimeFormatted);

                                            if (isTimeWithinInterval(savedBrightnessStartTime, savedBrightnessStopTime, _24HourTime)) {
                                                AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                                                alertDialog.setTitle("Time Exists Or Overlaps!!");
                                                alertDialog.setMessage("Are you sure you want to select this time?");


                                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                                                        new DialogInterface.OnClickListener() {

                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();

                                                            }
                                                        });

                                                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                                                        new DialogInterface.OnClickListener() {

                                                            public void onClick(DialogInterface dialog, int which) {
                                                                stopTimeET.setText(previousStop);
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                alertDialog.show();
                                                // Only the first overlapping entry opens a dialog.
                                                break;

                                            }
                                            }
                                        }
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // If parsing failed both values stay 0, and 0 < 0 is false, so the
                            // rejection toast is shown; equal times are rejected too. The overlap
                            // dialog is separate from this test, so a stop that overlaps but comes
                            // after the start is still written and enables save.
                            if (startTime2 < stopTime2) {
                                try {
                                    String time = selectedHour + ":" + selectedMinute;
                                    SimpleDateFormat fmt = new SimpleDateFormat("HH:mm", Locale.US);
                                    Date stopTime = fmt.parse(time);
                                    SimpleDateFormat fmt2 = new SimpleDateFormat("hh:mm aa",Locale.US);
                                    stopTimeET.setText(fmt2.format(stopTime));
                                    save.setEnabled(true);
                                    save.setBackgroundColor(Color.parseColor("#009688"));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Please make sure stop time is after start time and does not already exist in the list or between the range... Check the AM and PM when selecting the time range. Thank you!", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Please select a starting time before selecting a stopping time... Thank you!", Toast.LENGTH_LONG).show();
                        }
                    }
                },hour, minute, false);
                mTimePicker.show();



            }
        });

        //Tint options (enabled only while tinting is checked)
        tintCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The colour, strength and preview controls follow the checkbox, and any change to
                // it counts as an edit for the save button.
                if (isChecked){
                    colorSpinner.setEnabled(true);
                    tintStrengthSB.setEnabled(true);
                    tintPercentageAFTV.setEnabled(true);
                    increaseTintStrengthAFTV.setEnabled(true);
                    decreaseTintStrengthAFTV.setEnabled(true);
                    previewTintCB.setEnabled(true);
                }else{
                    colorSpinner.setEnabled(false);
                    tintStrengthSB.setEnabled(false);
                    tintPercentageAFTV.setEnabled(false);
                    increaseTintStrengthAFTV.setEnabled(false);
                    decreaseTintStrengthAFTV.setEnabled(false);
                    previewTintCB.setEnabled(false);
                }
                save.setEnabled(true);
            }
        });
        tintStrengthSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The preview colour is recomputed only while the preview is on; otherwise only
                // the label changes.
                tintPercentageAFTV.setText(progress+"%");
                if (previewTintCB.isChecked()){
                    TextView selectedItemColorHEX = (TextView)colorSpinner.getSelectedView().findViewById(R.id.colorHEXAFTV);
                    overlayPreview.setBackgroundColor(Color.parseColor(getColorPreviewTintColorWithAlpha(progress,selectedItemColorHEX.getText().toString().trim())));
                }
                save.setEnabled(true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        increaseTintStrengthAFTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentValue = Integer.parseInt(tintPercentageAFTV.getText().toString().trim().replace("%",""));
                // Steps by one through the seek bar, whose listener updates the label and the
                // preview; this button stops at 80.
                if (currentValue < 80){
                    currentValue += 1;
                    tintStrengthSB.setProgress(currentValue);
                }
            }
        });
        decreaseTintStrengthAFTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentValue = Integer.parseInt(tintPercentageAFTV.getText().toString().trim().replace("%",""));
                // Stops at 0. The current value is parsed back from the label, so the label must
                // hold a number followed by "%".
                if (currentValue > 0){
                    currentValue -=1;
                    tintStrengthSB.setProgress(currentValue);
                }
            }
        });
        increaseBrightnessAFTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentValue = Integer.parseInt(createTimePercentageTV.getText().toString().trim().replace("%",""));
                // Stops at 100%; the new percent is converted back to arc progress below.
                if (currentValue < 100){
                    currentValue += 1;
                    // Converts the percent back to a 0..255 progress. For example, 50% steps to
                    // 51, and round(51 * 2.54) = 130, which the arc listener shows again as
                    // round(130 / 2.54) = 51%.
                    MainActivity.this.createTimeSeekArc.setProgress((int) Math.round(currentValue * 2.54));
                }
            }
        });
        decreaseBrightnessAFTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentValue = Integer.parseInt(createTimePercentageTV.getText().toString().trim().replace("%",""));
                // Stops at 0%, where round(0 * 2.54) = 0 progress.
                if (currentValue > 0){
                    currentValue -=1;
                    MainActivity.this.createTimeSeekArc.setProgress((int) Math.round(currentValue * 2.54));
                }
            }
        });
        colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TextView selectedItemColorHEX = (TextView)view.findViewById(R.id.colorHEXAFTV);
                // The overlay background is recoloured with the current strength whether or not
                // the preview is attached, so it matches the selection whenever it is shown.
                overlayPreview.setBackgroundColor(Color.parseColor(getColorPreviewTintColorWithAlpha(Integer.parseInt(tintPercentageAFTV.getText().toString().trim().replace("%","")),selectedItemColorHEX.getText().toString().trim())));
                save.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        previewTintCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    TextView selectedItemColorHEX = (TextView)colorSpinner.getSelectedView().findViewById(R.id.colorHEXAFTV);
                    // The colour is set before attaching, so the overlay first appears in the
                    // chosen colour and strength.
                    overlayPreview.setBackgroundColor(Color.parseColor(getColorPreviewTintColorWithAlpha(Integer.parseInt(tintPercentageAFTV.getText().toString().trim().replace("%","")),selectedItemColorHEX.getText().toString().trim())));
                    //Attach To WindowManager
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // From Android O, apps draw overlays with TYPE_APPLICATION_OVERLAY;
                        // earlier versions use TYPE_SYSTEM_OVERLAY below. The TRANSLUCENT format
                        // lets the alpha byte from getColorPreviewTintColorWithAlpha show the
                        // screen beneath.
                        overlayParams = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.MATCH_PARENT, //WIDTH
                                WindowManager.LayoutParams.MATCH_PARENT, //HEIGHT
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                                        WindowManager.LayoutParams.FLAG_FULLSCREEN, // OVERLAY TAKES NO FOCUS AND LETS TOUCHES PASS THROUGH TO THE VIEWS BELOW.
                                PixelFormat.TRANSLUCENT);
                    }else{
                        overlayParams = new WindowManager.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, //WIDTH
                                ViewGroup.LayoutParams.MATCH_PARENT, //HEIGHT
                                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                                        WindowManager.LayoutParams.FLAG_FULLSCREEN, // OVERLAY TAKES NO FOCUS AND LETS TOUCHES PASS THROUGH TO THE VIEWS BELOW.
                                PixelFormat.TRANSLUCENT);
                    }

                    ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).addView(overlayPreview, overlayParams);

                }else{
                    // Unchecking takes the preview window off the screen again.
                    if (overlayPreview != null){
                        ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).removeView(overlayPreview);
                    }
                }
            }
        });
        //NAVIGATION DRAWER BUTTON
        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawerLayout.isDrawerOpen(drawerSettingsLL)) {
                    // The arrow turns -180 degrees when closing and 180 when opening, around its
                    // centre; setFillAfter keeps the final angle after the 250 ms animation.
                    RotateAnimation rotate = new RotateAnimation(0, -180, drawerButton.getWidth() / 2, drawerButton.getHeight() / 2);
                    rotate.setDuration(250);
                    rotate.setFillAfter(true);
                    drawerButton.startAnimation(rotate);
                    drawerLayout.closeDrawer(drawerSettingsLL);
                }else {
                    RotateAnimation rotate = new RotateAnimation(0, 180, drawerButton.getWidth() / 2, drawerButton.getHeight() / 2);
                    rotate.setDuration(250);
                    rotate.setFillAfter(true);
                    drawerButton.startAnimation(rotate);
                    drawerLayout.openDrawer(drawerSettingsLL);
                }
            }
        });

        //RATE MY APPLICATION
        rateRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the store listing for this package through ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=altevel.k_v_a.com.altevel")));
            }
        });
        //CONTACT FORM
        contactRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new full-screen dialog is built on each tap, so its fields start empty every
                // time.
                final Dialog diag = new Dialog(MainActivity.this, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
                diag.setContentView(R.layout.contact_layout);

                final EditText nameET = (EditText) diag.findViewById(R.id.nameET);
                final EditText emailET = (EditText)diag.findViewById(R.id.emailET);
                final EditText messageET = (EditText)diag.findViewById(R.id.messageET);
                final CheckBox responseCB = (CheckBox)diag.findViewById(R.id.contactRequestCB);
                Button submit = (Button) diag.findViewById(R.id.submitContactButton);

                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends only if name and message are non-empty and the email matches
                        // Patterns.EMAIL_ADDRESS; otherwise the dialog closes and a snackbar asks
                        // for all fields.
                        if (!nameET.getText().toString().isEmpty() && isEmailValid(emailET.getText().toString()) && !messageET.getText().toString().isEmpty()){
                            //send the contact request in the background
                            String name = nameET.getText().toString();
                            String email = emailET.getText().toString();
                            String message = messageET.getText().toString();
                            // The reply choice is sent as one of two fixed phrases.
                            String needReply;
                            if (responseCB.isChecked()){
                                needReply = "Yes Respond";
                            }else{
                                needReply = "No Do not Respond";
                            }
                            ContactProcessor cp = new ContactProcessor();
                            // The delegate is set before execute so the outcome can come back
                            // through ProcessFinished, which shows a success or failure snackbar.
                            cp.delegate = MainActivity.this;
                            cp.execute(name,email,message,needReply);
                            diag.dismiss();
                        }else{
                            diag.dismiss();
                            Snackbar.make(mainCoordLayout,"Make Sure To Fill Out All Fields Accurately", Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
                responseCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            responseCB.setText("Yes I Would Like A Response!");
                        }else{
                            responseCB.setText("No I Would Not Like A Response!");
                        }
                    }
                });
                diag.show();
            }
        });
        exportRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Reads the stored schedule JSON to export; it is null if nothing has been saved
               // yet.
               SharedPreferences sharedPreferences = MainActivity.this.getSharedPreferences("TimedBrightness",Context.MODE_PRIVATE);
                String brightnessJSON = sharedPreferences.getString("brightnessValuesJSON",null);
                String fileName = "altevelSettingsExport.data";
                if (isReadStorageAllowed()){
                    // Exports to a Altevel folder on external storage. An existing file of the
                    // same name is overwritten.
                    File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Altevel");
                    // The file holds the output of EncryptionDecryption.encrypt rather than plain
                    // JSON; openPath runs decrypt on import.
                    String encryptedValue = EncryptionDecryption.encrypt(brightnessJSON);
                    boolean success = true;
                    // mkdirs also creates missing parent folders; if the folder already exists,
                    // success stays true.
                    if (!folder.exists()) {
                        success = folder.mkdirs();
                    }
                    if (success) {
                        FileWriter writer = null;
                        try{
                            File file = new File(folder, fileName);
                            writer = new FileWriter(file);
                            // The whole text is written in one append, then flushed and closed
                            // before the success dialog is shown.
                            writer.append(encryptedValue);
                            writer.flush();
                            writer.close();
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle("File Saved Successfully!!")
                                    .setMessage("Altevel settings have been exported to "+ folder +" named as "+fileName)
                                    .setCancelable(false)
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    //cancel the dialog
                                                }});
                            AlertDialog alert = builder.create();
                            alert.show();

                        }catch (Exception e){
                            e.printStackTrace();
                            // On failure the writer is closed if it was opened, and a toast
                            // reports the problem.
                            try { if (writer != null) writer.close(); } catch (IOException ignored) { }
                            Toast.makeText(getApplicationContext(),"We encountered an issue while saving the file... Please notify support to fix this issue...",Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(),"We encountered an issue while creating the destination folder... Please notify support to fix this issue...",Toast.LENGTH_LONG).show();
                    }
                } else{
                     //If permission isn't granted
                    checkPerm();
                }
                // Closes the drawer and turns the arrow back, after either the export or the
                // permission request.
                if (drawerLayout.isDrawerOpen(drawerSettingsLL)) {
                    RotateAnimation rotate = new RotateAnimation(0, -180, drawerButton.getWidth() / 2, drawerButton.getHeight() / 2);
                    rotate.setDuration(250);
                    rotate.setFillAfter(true);
                    drawerButton.startAnimation(rotate);
                    drawerLayout.closeDrawer(drawerSettingsLL);
                }
            }
        });
        importRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the storage grant, checkPerm asks for it and the user taps import again
                // once it is granted.
                if (isReadStorageAllowed()){
                    //Select File to Open
                    Intent intent = new Intent();
                    intent.setType("*/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);

                    // Request code 123 routes the picked file to onActivityResult.
                    startActivityForResult(Intent.createChooser(intent, "Select a file"), 123);
                }else{
                    //If permission isn't granted
                    checkPerm();
                }
                if (drawerLayout.isDrawerOpen(drawerSettingsLL)) {
                    RotateAnimation rotate = new RotateAnimation(0, -180, drawerButton.getWidth() / 2, drawerButton.getHeight() / 2);
                    rotate.setDuration(250);
                    rotate.setFillAfter(true);
                    drawerButton.startAnimation(rotate);
                    drawerLayout.closeDrawer(drawerSettingsLL);
                }
            }
        });
        // importTV carries the picked URI from onActivityResult to this watcher: setting its text
        // is what raises the confirmation dialog.
        importTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Nothing is read until the user confirms; cancelling leaves the stored schedule
                // as it is.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("Import Settings?")
                        .setMessage("Are you positive you want to load this configuration file???")
                        .setCancelable(false)
                        .setPositiveButton("Import File",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The URI is read back from importTV's text, which
                                        // onActivityResult set from the picker result.
                                        openPath(Uri.parse(importTV.getText().toString()));
                                        dialog.cancel();
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        //cancel the dialog
                                    }
                                });
                final AlertDialog alert = builder.create();
                alert.show();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * Returns true only when the whole text matches the platform email pattern.
     */
    boolean isEmailValid(CharSequence email){
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Shows the result of the contact request on the main coordinator layout.
     */
    @Override
    public void ProcessFinished(Boolean success) {
        if (success){
            Snackbar.make(mainCoordLayout," Request/Contact Has Been Sent. Thank You.", Snackbar.LENGTH_LONG).show();
        }else{
            Snackbar.make(mainCoordLayout, "Oh No!!!Something Went Wrong..Try Again Later..", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Back first closes an open drawer and turns the arrow; with the drawer closed it finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(drawerSettingsLL)) {
            RotateAnimation rotate = new RotateAnimation(0, -180, drawerButton.getWidth() / 2, drawerButton.getHeight() / 2);
            rotate.setDuration(250);
            rotate.setFillAfter(true);
            drawerButton.startAnimation(rotate);
            drawerLayout.closeDrawer(drawerSettingsLL);
        } else {
            finish();
        }
    }

    /**
     * Returns the AssetManager of this activity's Resources.
     */
    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    /**
     * Repeats onCreate's permission and mode checks, so the screen reflects grants or
     * brightness-mode changes made in system settings while the user was away.
     */
    @Override
    protected void onResume() {
        //Disabled Time Brightness Init Setup for view
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if (Settings.System.canWrite(MainActivity.this)) {
                tintPermCV.setEnabled(true);
                brightnessPermCV.setVisibility(View.GONE);

                disableAutoBrightness.setEnabled(true);
            }
            else{
                tintPermCV.setEnabled(false);
                disableAutoBrightness.setEnabled(false);

                brightnessPermCV.setVisibility(View.VISIBLE);

            }

            if (Settings.canDrawOverlays(MainActivity.this)) {
                tintPermCV.setVisibility(View.GONE);
            }else{
                disableAutoBrightness.setEnabled(false);
                tintPermCV.setVisibility(View.VISIBLE);
            }
        }
        try {
            if (Settings.System.getInt(MainActivity.this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {

                //Check real quick if time brightness is toggled on or off
                if (toggledOrNot == false) {
                    //First Time Launch
                    enableTimedBrightness.setEnabled(true);
                    // Unlike in onCreate, the switch listener is attached by now, so a change of
                    // state here runs it and writes manual brightness mode.
                    disableAutoBrightness.setChecked(true);
                    disabledAutoBrightnessStatus.setText("Great, Auto-Brightness is disabled!");
                    pageTitleTextView.setText("Pre-Configuration");
                    timeLV.setVisibility(View.GONE);
                } else{
                    //Launch
                    timeLV.setVisibility(View.VISIBLE);
                    disabledBrightnessRelativeLayout.setVisibility(View.GONE);
                    addNewTimeFAB.setVisibility(View.VISIBLE);
                    pageTitleTextView.setText("Altevel Schedule List");
                    // Reached on every resume while the schedule is on, so the service start
                    // request is sent again each time.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(getApplicationContext(), CheckScreenService.class));
                    }else{
                        startService(new Intent(getApplicationContext(), CheckScreenService.class));
                    }
                    if (arrayAdapter.getCount() < 1){
                        noItems.setVisibility(View.VISIBLE);
                    }else{
                        noItems.setVisibility(View.GONE);
                    }
                }
            } else {
                //If auto brightness is enabled, only show the status
                disabledAutoBrightnessStatus.setText("Auto-Brightness is enabled! Disable to use the app...");
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // The tint preview leaves the screen with the app and comes back with it.
    @Override
    protected void onStart() {
        super.onStart();
        // Attached only if the checkbox is still checked, which matches the removal in onStop;
        // overlayParams was built when the box was checked.
        if (previewTintCB.isChecked()) {
            ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).addView(overlayPreview, overlayParams);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the preview when the activity stops, so the overlay does not stay on screen
        // while the app is not shown.
        if (previewTintCB.isChecked()) {
            ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).removeView(overlayPreview);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }
    /**
     * From Android M this needs the WRITE_SETTINGS grant, which is why the switch stays disabled
     * without it.
     */
    private void setAutoBright(boolean isAuto) {
        if(isAuto) {
            //Set Auto Brightness ON
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } else {
            //Set Auto Brightness Off
            Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

        }
    }
    /**
     * Builds a "#AARRGGBB" string from a 0–100 strength and a "#RRGGBB" or "RRGGBB" colour. For
     * 50, alpha = 0.5 * 255 = 127.5, truncated to 127, hex "7f", so the result is "#7f" followed
     * by the six colour digits.
     */
    public String getColorPreviewTintColorWithAlpha(int percent, String color){

        double alpha = (percent);
        alpha = alpha / 100;
        int a = (int) (alpha * 255);
        color = color.replace("#","");
        StringBuilder rgbValue = new StringBuilder(color);
        // Single hex digits are padded: strength 5 gives 12.75, truncated to 12, hex "c", written
        // as "#0c"; strength 0 gives "#00", fully transparent.
        if (Integer.toHexString(a).length() == 1){
            rgbValue.insert(0,"#0"+Integer.toHexString(a));
        }else{
            rgbValue.insert(0,"#"+Integer.toHexString(a));
        }

        return rgbValue.toString();
    }
    /**
     * Parses the stored value as milliseconds since the epoch and formats it as "hh:mm AM/PM" in
     * the device's time zone; non-numeric text throws NumberFormatException.
     */
    private String AMPMFormatter(String savedTime){
        long currentTime = Long.parseLong(savedTime.trim());
        Date formatCurrentTime = new Date(currentTime);
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa",Locale.US);
        String formattedTime = sdf.format(formatCurrentTime);
        return formattedTime;

    }
    /**
     * Takes a start and stop in 12-hour form and a check time in 24-hour "HH:mm" form, and tests
     * start <= check <= stop by hour and then by minute, with both ends included. For 09:30 AM to
     * 11:15 AM, 09:45 and 11:15 are inside, while 09:15 and 11:20 are not.
     */
    public boolean isTimeWithinInterval(String _12StartTime, String _12StopTime, String checkTime) throws ParseException {

        SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a",Locale.US);
        SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm",Locale.US);
        // Both ends are converted to 24-hour text so that all three times can be split on ':' and
        // compared as integers.
        String _24StartTime = _24HourSDF.format(_12HourSDF.parse(_12StartTime));
        String _24StopTime = _24HourSDF.format(_12HourSDF.parse(_12StopTime));

        String[] startTimeSplit = _24StartTime.split(":");
        String[] stopTimeSplit = _24StopTime.split(":");
        String[] checkTimeSplit = checkTime.split(":");

        // When the check hour is after the start hour, the time is inside if it is before the stop
        // hour, or in the stop hour at or before the stop minute.
        if(Integer.parseInt(checkTimeSplit[0]) > Integer.parseInt(startTimeSplit[0])) {
            if(Integer.parseInt(checkTimeSplit[0]) < Integer.parseInt(stopTimeSplit[0])){
                return true;
            } else if (Integer.parseInt(checkTimeSplit[0]) == Integer.parseInt(stopTimeSplit[0])) {
                if(Integer.parseInt(checkTimeSplit[1])<= Integer.parseInt(stopTimeSplit[1])){
                    return true;
                }
            }
        } else if(Integer.parseInt(checkTimeSplit[0]) == Integer.parseInt(startTimeSplit[0])) {
            // When the check hour equals the start hour, the minute must be at or after the start
            // minute before the stop side is tested in the same way.
            if(Integer.parseInt(checkTimeSplit[1]) >= Integer.parseInt(startTimeSplit[1])) {
                if(Integer.parseInt(checkTimeSplit[0]) < Integer.parseInt(stopTimeSplit[0])){
                    return true;
                } else if (Integer.parseInt(checkTimeSplit[0]) == Integer.parseInt(stopTimeSplit[0])){
                    if(Integer.parseInt(checkTimeSplit[1])<= Integer.parseInt(stopTimeSplit[1])){
                        return true;
                    }
                }
            }
        }
        // Any other case, such as a check time before the start or after the stop, returns false.
        return false;
    }


    /**
     * Checks WRITE_EXTERNAL_STORAGE, which also covers reading, and creates the Altevel folder
     * when the permission is granted.
     */
    private boolean isReadStorageAllowed() {
        //Getting the permission status
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        //If permission is granted returning true
        if (result == PackageManager.PERMISSION_GRANTED) {
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Altevel");
            if (!folder.exists()) {
                folder.mkdir();
            }
            return true;
        }

        //If permission is not granted returning false
        return false;


    }
    //Requesting permission
    private void requestStoragePermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        //And finally ask for the permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 23);
    }


    /**
     * Requests the storage grant when it is missing; when it is present, makes sure the folder
     * exists, which isReadStorageAllowed has already done.
     */
    private void checkPerm() {
        if (isReadStorageAllowed()) {
            //If permission is already granted, make sure the folder exists
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Altevel");
            if (!folder.exists()) {
                folder.mkdir();
            }
        } else {
            //If the app does not have the permission, ask for it
            requestStoragePermission();
        }
    }

    /**
     * Only passes the result on; export and import check the grant again on their next tap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the file-picker request is handled; a cancelled pick leaves importTV unchanged, so
        // no import dialog appears.
        switch (requestCode) {
            case 123:
                if (resultCode == RESULT_OK) {
                    Uri currFileURI = data.getData();
                    importTV.setText("" + currFileURI);
                }
                break;
        }

    }
    /**
     * Reads the whole picked file, decrypts it, and replaces the stored schedule and the list only
     * if every entry parses. Read errors are only logged.
     */
    public void openPath(Uri uri) {
        try {
            InputStream is = MainActivity.this.getContentResolver().openInputStream(uri);
            StringBuffer buf = new StringBuffer();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            // Lines are joined with no separator, so decrypt receives the file's text with its
            // line breaks removed.
            String str = br.readLine();
            while ((str != null)) {
                buf.append(str);
                str = br.readLine();
            }

            is.close();

            // A null or "[]" result is refused with a toast; text without "startTime" passes that
            // test but is then left unused, with no message.
            String decrypedValue = EncryptionDecryption.decrypt(buf.toString());
            if (decrypedValue != null && !decrypedValue.equals("[]")){
                if (decrypedValue.contains("startTime")) {
                    // The text is parsed first. Only a whole schedule replaces the stored JSON and
                    // the in-memory list.
                    ArrayList<ArrayItem> importedItems = new ArrayList<ArrayItem>();
                    try {
                        JSONArray brightnessTimesArray = new JSONArray(decrypedValue);
                        for (int i = 0; i < brightnessTimesArray.length(); i++) {
                            JSONObject brightnessTimeObj = new JSONObject(String.valueOf(brightnessTimesArray.get(i)));
                            String startTime = AMPMFormatter(brightnessTimeObj.getString("startTime"));
                            String stopTime = AMPMFormatter(brightnessTimeObj.getString("stopTime"));
                            String tintColor = brightnessTimeObj.getString("tintColor");
                            Boolean tintStatus = brightnessTimeObj.getBoolean("tintStatus");
                            Boolean timeStatus = brightnessTimeObj.getBoolean("timeStatus");
                            int brightnessPercent = brightnessTimeObj.getInt("percent");
                            int tintPercent = brightnessTimeObj.getInt("tintPercent");
                            int colorPosition = brightnessTimeObj.getInt("colorPosition");

                            importedItems.add(new ArrayItem(startTime, stopTime, tintColor, tintStatus, timeStatus, brightnessPercent, tintPercent, colorPosition));

                        }

                    } catch (JSONException | NumberFormatException e) {
                        // A bad entry stops the whole import before anything is written, so the
                        // stored schedule and the list stay as they were.
                        e.printStackTrace();
                        Toast.makeText(this, "Please make sure you selected the correct file to load...", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The decrypted text is stored as it is, not rebuilt from importedItems.
                    SharedPreferences.Editor editor = this.getSharedPreferences("TimedBrightness", MODE_PRIVATE).edit();
                    editor.putString("brightnessValuesJSON", "" + decrypedValue);
                    editor.commit();
                    // The list object is cleared and refilled rather than replaced, so the object
                    // passed to the adapter in onCreate now holds the imported entries.
                    brightnessItem.clear();
                    brightnessItem.addAll(importedItems);

                    Toast.makeText(this, "Brightness configurations imported successfully... If you do not see it loaded please restart the application... Thank You!", Toast.LENGTH_LONG).show();
                    pageTitleTextView.setText("Altevel Schedule List");
                    if (arrayAdapter.getCount() < 1) {
                        noItems.setVisibility(View.VISIBLE);
                    } else {
                        noItems.setVisibility(View.GONE);
                    }
                    arrayAdapter.notifyDataSetChanged();
                }
            }
            else{
                Toast.makeText(this, "Please make sure you selected the correct file to load...", Toast.LENGTH_LONG).show();
            }

        } catch (FileNotFoundException e) {
            // Both read failures are only logged; no toast is shown.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
