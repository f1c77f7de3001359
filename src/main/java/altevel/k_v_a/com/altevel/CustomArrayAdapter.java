/*
 * Shows a list of ArrayItem entries as rows with a percentage, a 12-hour time range, a tint colour
 * swatch, two switches and edit/delete icons. The list passed to the constructor goes to the
 * ArrayAdapter superclass and is also kept as listItems, so removing from listItems changes what
 * the adapter shows. getView fills a recycled row through a ViewHolder and attaches listeners that
 * change entries in that shared list. Each row action ends in saveValuesToPreferences, which
 * writes the whole list as one JSON string built by convertValuesToJSON. Turning an entry's time
 * switch on turns off every other entry whose range overlaps it, tested with isTimeWithinInterval.
 */
package altevel.k_v_a.com.altevel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomArrayAdapter extends ArrayAdapter<ArrayItem> {
    /**
     * The empty list here is replaced by the constructor's list before any use.
     */
    private ArrayList<ArrayItem> listItems = new ArrayList<>();
    private Context mContext;
    /**
     * Loaded once per adapter and reused by every edit click, which plays them on the MainActivity
     * list and form.
     */
    final Animation slideInFromLeft, slideOutToRight;

    public CustomArrayAdapter(ArrayList<ArrayItem> aListItems, Context aContext) {
        super(aContext, R.layout.brightness_item_layout, aListItems);

        this.listItems = aListItems;
        this.mContext = aContext;
        slideInFromLeft = AnimationUtils.loadAnimation(aContext, R.anim.anim1);
        slideOutToRight = AnimationUtils.loadAnimation(aContext, R.anim.anim12);
    }

    /**
     * Caches a row's child views and is stored as the row's tag, so findViewById runs only when a
     * row is first inflated.
     */
    private static class ViewHolder {
        AutofitTextView percentageAFTV;
        AutofitTextView timeRangeAFTV;
        Switch tintStatusSwitch;
        Switch timeStatusSwitch;
        ImageView editIV;
        ImageView deleteIV;
        CircularProgressBar percentProgress;
        View tintColor;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final ArrayItem dataModel = getItem(position);
        ViewHolder viewHolder;

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.brightness_item_layout, parent, false);

            viewHolder.percentageAFTV = (AutofitTextView) convertView.findViewById(R.id.percentageAFTV);
            viewHolder.timeRangeAFTV = (AutofitTextView) convertView.findViewById(R.id.timeRangeAFTV);
            viewHolder.tintStatusSwitch = (Switch) convertView.findViewById(R.id.tintColorSwitch);
            viewHolder.timeStatusSwitch = (Switch) convertView.findViewById(R.id.timeSwitch);
            viewHolder.editIV = (ImageView) convertView.findViewById(R.id.editIV);
            viewHolder.deleteIV = (ImageView) convertView.findViewById(R.id.deleteIV);
            viewHolder.percentProgress = (CircularProgressBar) convertView.findViewById(R.id.percentageProgress);
            viewHolder.tintColor = convertView.findViewById(R.id.tintColorView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.percentageAFTV.setText(dataModel.getPercent() + "%");
        viewHolder.timeRangeAFTV.setText(dataModel.getFormatedTime());
        // getTintColorValue must return a string Color.parseColor accepts, such as "#RRGGBB", or
        // parseColor throws IllegalArgumentException and the row cannot be drawn.
        viewHolder.tintColor.setBackgroundColor(Color.parseColor(dataModel.getTintColorValue()));
        // The 2000 ms animation restarts each time the row is bound, including rebinds after
        // notifyDataSetChanged.
        viewHolder.percentProgress.setProgressWithAnimation(dataModel.getPercent(), 2000); // =2s


        // A recycled row still holds the listeners of the entry it showed before.
        viewHolder.timeStatusSwitch.setOnCheckedChangeListener(null);
        viewHolder.tintStatusSwitch.setOnCheckedChangeListener(null);
        // The switches are set while no listener is attached, so these programmatic changes do not
        // run the save and overlap logic below; the tint switch is usable only while the time
        // switch is on.
        if (dataModel.isTimeStatus() == true) {
            viewHolder.timeStatusSwitch.setChecked(true);
            viewHolder.tintStatusSwitch.setEnabled(true);
        } else {
            viewHolder.tintStatusSwitch.setEnabled(false);
            viewHolder.timeStatusSwitch.setChecked(false);
        }
        viewHolder.tintStatusSwitch.setChecked(dataModel.isTintStatus());

        viewHolder.deleteIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position was captured when the row was bound; notifyDataSetChanged rebinds the
                // rows, so later clicks use the shifted positions.
                listItems.remove(position);
                notifyDataSetChanged();

                saveValuesToPreferences();
            }
        });

        // Copies the entry into MainActivity's editing form, so mContext must be a MainActivity or
        // each cast throws ClassCastException; the seek arc gets percent times 2.54 rounded, so
        // 50% gives 127 and 100% gives 254.
        viewHolder.editIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) mContext).createTimeSeekArc.setProgress((int) Math.round(dataModel.getPercent() * 2.54));
                ((MainActivity) mContext).createTimePercentageTV.setText(dataModel.getPercent() + "%");
                ((MainActivity) mContext).tintPercentageAFTV.setText(dataModel.getAlphaPercent() + "%");
                ((MainActivity) mContext).tintStrengthSB.setProgress(dataModel.getAlphaPercent());
                ((MainActivity) mContext).startTimeET.setText(dataModel.getStartTime());
                ((MainActivity) mContext).stopTimeET.setText(dataModel.getEndTime());
                // This branch only enables the tint controls; when tint is off, they keep whatever
                // enabled state they already had.
                if (dataModel.isTintStatus()) {
                    ((MainActivity) mContext).colorSpinner.setEnabled(true);
                    ((MainActivity) mContext).tintStrengthSB.setEnabled(true);
                    ((MainActivity) mContext).tintPercentageAFTV.setEnabled(true);
                    ((MainActivity) mContext).increaseTintStrengthAFTV.setEnabled(true);
                    ((MainActivity) mContext).decreaseTintStrengthAFTV.setEnabled(true);
                }
                ((MainActivity) mContext).tintCB.setChecked(dataModel.isTintStatus());
                ((MainActivity) mContext).colorSpinner.setSelection(dataModel.getColorPosition());
                ((MainActivity) mContext).timeLV.startAnimation(slideOutToRight);
                ((MainActivity) mContext).brightnessCreatingLayout.startAnimation(slideInFromLeft);
                ((MainActivity) mContext).brightnessCreatingLayout.setVisibility(View.VISIBLE);
                ((MainActivity) mContext).timeLV.setVisibility(View.GONE);
                ((MainActivity) mContext).addNewTimeFAB.setVisibility(View.GONE);
                ((MainActivity) mContext).pageTitleTextView.setText("Edit Time & Tint");
                ((MainActivity) mContext).pageTitleTextView.setTag(position);
                ((MainActivity) mContext).editPosition = position;
                //Edit Mode
                try {
                    ((MainActivity) mContext).currentBrightnessValue = ("" + android.provider.Settings.System.getInt(mContext.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS));
                } catch (Settings.SettingNotFoundException e) {
                    // If the brightness setting cannot be read, currentBrightnessValue keeps its
                    // previous value.
                    e.printStackTrace();
                }
                saveValuesToPreferences();
            }
        });


        // Stores the new tint flag and saves; no rebind is needed because the switch already shows
        // the new state.
        viewHolder.tintStatusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    dataModel.setTintStatus(true);
                } else {
                    //set flag
                    dataModel.setTintStatus(false);
                }
                saveValuesToPreferences();
            }
        });


        // A final copy lets the listener enable or disable this row's tint switch.
        final ViewHolder holder = viewHolder;
        viewHolder.timeStatusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    //set flag
                    dataModel.setTimeStatus(true);
                    holder.tintStatusSwitch.setEnabled(true);
                    // Turn off every other enabled time range that overlaps this one
                    for (int i = 0; i < listItems.size(); i++) {
                        String startTime1 = listItems.get(i).getStartTime();
                        String endTime1 = listItems.get(i).getEndTime();

                        String startTime2 = dataModel.getStartTime();
                        String endTime2 = dataModel.getEndTime();

                        // Reference comparison skips only this exact entry; a different entry with
                        // equal times is still tested and turned off.
                        if (listItems.get(i) == dataModel) {
                            //do nothing;
                        } else {
                            try {
                                // Either range holding the other's start or end counts as overlap,
                                // so partial overlap and containment are both caught. For example,
                                // with this entry at 09:00 AM–11:00 AM and another at 10:00
                                // AM–12:00 PM, the second test finds 11:00 AM inside the other
                                // range and turns it off.
                                if ((isTimeWithinInterval(startTime1, endTime1, startTime2)) || (isTimeWithinInterval(startTime1, endTime1, endTime2))) {
                                    listItems.get(i).setTimeStatus(false);
                                } else if ((isTimeWithinInterval(startTime2, endTime2, startTime1)) || (isTimeWithinInterval(startTime2, endTime2, endTime1)))
                                    listItems.get(i).setTimeStatus(false);
                            } catch (ParseException e) {
                                // A time that fails to parse leaves that entry's flag unchanged,
                                // and the loop goes on to the next entry.
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    //set flag
                    dataModel.setTimeStatus(false);
                    holder.tintStatusSwitch.setEnabled(false);

                }
                saveValuesToPreferences();
                // Needed because other entries may have been switched off, and their rows must be
                // redrawn to show it.
                notifyDataSetChanged();
            }
        });


        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Builds one JSON object per entry in list order, with times as millisecond strings and the
     * alpha percent under the key "tintPercent". For example, "09:30 AM" parses to 34200000 when
     * the default time zone is UTC; other zones shift it by their offset.
     */
    private String convertValuesToJSON() {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;
        for (ArrayItem arrayItem : listItems) {
            String startTime = "" + timeMiliseconds(arrayItem.getStartTime());
            String stopTime = "" + timeMiliseconds(arrayItem.getEndTime());
            String tintColor = arrayItem.getTintColor();
            int percent = arrayItem.getPercent();
            int alphaPercent = arrayItem.getAlphaPercent();
            int colorPosition = arrayItem.getColorPosition();
            Boolean tintStatus = arrayItem.isTintStatus();
            Boolean timeStatus = arrayItem.isTimeStatus();

            jsonObject = new JSONObject();
            try {
                jsonObject.put("startTime", startTime);
                jsonObject.put("stopTime", stopTime);
                jsonObject.put("tintColor", tintColor);
                jsonObject.put("percent", percent);
                jsonObject.put("tintPercent", alphaPercent);
                jsonObject.put("colorPosition", colorPosition);
                jsonObject.put("tintStatus", tintStatus);
                jsonObject.put("timeStatus", timeStatus);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }

        return jsonArray.toString();
    }

    /**
     * Replaces the single "brightnessValuesJSON" string in the private "TimedBrightness"
     * preferences; apply updates the in-memory value at once and writes to disk in the background.
     */
    public void saveValuesToPreferences() {
        SharedPreferences settings = mContext.getSharedPreferences("TimedBrightness", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("brightnessValuesJSON", convertValuesToJSON());
        editor.apply();
    }

    /**
     * Parses a 12-hour time with no date, giving milliseconds from the epoch day in the default
     * time zone; a string that fails to parse yields 0.
     */
    private long timeMiliseconds(String startTime) {
        long timeMiliSeconds = 0;
        try {
            // Locale.US makes the AM/PM marker parse as "AM" or "PM" whatever the device language
            // is.
            SimpleDateFormat f = new SimpleDateFormat("hh:mm aa", Locale.US);
            Date d1 = f.parse(startTime);
            timeMiliSeconds = d1.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeMiliSeconds;
    }

    /**
     * Parses three 12-hour times, reformats them as 24-hour "HH:mm", and compares hour and then
     * minute, inclusive at both ends, throwing ParseException on a bad string. With an interval of
     * 09:15 AM–05:00 PM, 05:00 PM becomes 17:00 and is inside, while 09:10 AM is outside because
     * 10 < 15. A range whose end is earlier than its start, such as 10:00 PM–02:00 AM, contains no
     * time under this test.
     */
    public boolean isTimeWithinInterval(String startInterval, String endInterval, String time) throws ParseException {
        SimpleDateFormat fmt12Hour = new SimpleDateFormat("hh:mm a", Locale.US);
        SimpleDateFormat fmt24Hour = new SimpleDateFormat("HH:mm", Locale.US);
        Date fromTime = fmt12Hour.parse(startInterval);
        Date toTime = fmt12Hour.parse(endInterval);
        Date inputTime = fmt12Hour.parse(time);
        String startTime = fmt24Hour.format(fromTime);
        String stopTime = fmt24Hour.format(toTime);
        String nowTime = fmt24Hour.format(inputTime);
        boolean result = false;
        String[] fSplit = startTime.split(":");
        String[] tSplit = stopTime.split(":");
        String[] cSplit = nowTime.split(":");
        // There are three cases: an hour after the start hour, the start hour with minutes at or
        // after the start minutes, or before the start; only the first two go on to check the end.
        if (Integer.parseInt(cSplit[0]) > Integer.parseInt(fSplit[0])) {
            if (Integer.parseInt(cSplit[0]) < Integer.parseInt(tSplit[0])) {
                result = true;
            } else if ((Integer.parseInt(cSplit[0]) == Integer.parseInt(tSplit[0])) && (Integer.parseInt(cSplit[1]) <= Integer.parseInt(tSplit[1]))) {
                result = true;
            } else {
                result = false;
            }
        } else if ((Integer.parseInt(cSplit[0]) == Integer.parseInt(fSplit[0])) && (Integer.parseInt(cSplit[1]) >= Integer.parseInt(fSplit[1]))) {
            if (Integer.parseInt(cSplit[0]) < Integer.parseInt(tSplit[0])) {
                result = true;
            } else if ((Integer.parseInt(cSplit[0]) == Integer.parseInt(tSplit[0])) && (Integer.parseInt(cSplit[1]) <= Integer.parseInt(tSplit[1]))) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }
}
