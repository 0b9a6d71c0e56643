/*
 * Shows a dialog where the user picks a start and an end date-time and confirms them as a pair.
 * Two buttons both display the two values and decide which one the shared date and time pickers
 * edit. The boolean flag records that choice, and each picker change is written as text into the
 * active button. On confirm, the two button texts are parsed back to timestamps and the span is
 * checked. A valid pair goes to the registered listener as those same strings. When the view is
 * built, the number wheels inside each picker are given new layout params.
 */
package com.jaltato.hbcar.views;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jaltato.hbcar.R;
import com.jaltato.hbcar.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TimeSelectionFragment extends DialogFragment {

    /**
     * Receives the chosen pair. It stays null until setTimeSelectorListener is called, and while
     * it is null, confirming a valid range does nothing.
     */
    private TimeSelectorListener listener = null;
    private View mRootView;
    /**
     * Kept from onAttach. onCreateView inflates with it rather than with the inflater it is
     * passed, and every toast uses it.
     */
    private Context context;
    /**
     * True while the start button is the target of picker changes. It is reset to true on each
     * view creation and flipped by the two button clicks.
     */
    private boolean isStartTimeSelector;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it sits in
        // onCreate rather than in onCreateView.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Base_AlertDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.fragment_time_selector, container, false);
        isStartTimeSelector = true;
        initView();
        return mRootView;
    }


    private void initView() {

        Button endTime = mRootView.findViewById(R.id.end_time);

        Button startTime = mRootView.findViewById(R.id.start_time);

        TextView okButton = mRootView.findViewById(R.id.ok);

        TimePicker timePicker = mRootView.findViewById(R.id.time_pick);

        DatePicker datePick = mRootView.findViewById(R.id.date_pick);


        // Re-lays out the number wheels of each picker; findNumberPicker decides which wheels are
        // reached.
        resizePikcer(datePick);
        resizePikcer(timePicker);
        timePicker.setIs24HourView(true);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button texts are the only record of the chosen times, so the check parses
                // whatever they show, including text never set by a picker.
                String et = endTime.getText().toString();
                String st = startTime.getText().toString();

                // Difference of the two parsed stamps. Negative or zero rejects the pair with a
                // toast, and so does anything above 10*24*60*60*1000 = 864,000,000, which is ten
                // days in milliseconds. For example, an end one hour after the start gives
                // 3,600,000 and reaches the listener.
                long ltime = TimeUtil.dateToTimeStamp(et) - TimeUtil.dateToTimeStamp(st);
                if (ltime < 0) {
                    Toast.makeText(context, "结束时间小于开始时间", Toast.LENGTH_SHORT).show();
                } else if (ltime == 0) {
                    Toast.makeText(context, "结束时间等于开始时间", Toast.LENGTH_SHORT).show();
                } else if (ltime > 10 * 24 * 60 * 60 * 1000) {
                    Toast.makeText(context, "时间间隔不能大于十天", Toast.LENGTH_SHORT).show();
                } else {
                    if (listener != null) {
                        listener.timeSelectorOK(st, et);
                    }
                }
            }
        });

        // Every picker and button listener is registered only on API level 26 or higher; below
        // that, moving the pickers changes nothing in the buttons.
        if (Build.VERSION.SDK_INT >= 26) {
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    // Writes the new time into whichever button is active, taking the date from
                    // the picker's current state. getMonth counts from 0, hence the +1, and the
                    // format pads nothing, so minute 5 shows as 5, not 05.
                    if (isStartTimeSelector) {
                        startTime.setSelected(true);
                        endTime.setSelected(false);

                        startTime.setText(String.format(Locale.CHINA, "%d-%d-%d %d:%d", datePick.getYear(),
                                datePick.getMonth() + 1, datePick.getDayOfMonth(), hourOfDay, minute));

                    } else {
                        endTime.setText(String.format(Locale.CHINA, "%d-%d-%d %d:%d", datePick.getYear(),
                                datePick.getMonth() + 1, datePick.getDayOfMonth(), hourOfDay, minute));
                    }
                }
            });
            datePick.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Mirrors the time listener: the new date plus the time picker's current hour
                    // and minute go into the active button, with monthOfYear shifted by one
                    // because it counts from 0.
                    if (isStartTimeSelector) {
                        startTime.setSelected(true);
                        endTime.setSelected(false);
                        startTime.setText(String.format(Locale.CHINA, "%d-%d-%d %d:%d", year,
                                monthOfYear + 1, dayOfMonth, timePicker.getHour(), timePicker.getMinute()));

                    } else {
                        endTime.setText(String.format(Locale.CHINA, "%d-%d-%d %d:%d", year,
                                monthOfYear + 1, dayOfMonth, timePicker.getHour(), timePicker.getMinute()));
                    }

                }
            });

            // Clicking a button makes it the picker target and at once fills it with the pickers'
            // current value. So clicking both buttons without moving the pickers yields equal
            // times and the equal-time toast.
            startTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startTime.setSelected(true);
                    endTime.setSelected(false);
                    isStartTimeSelector = true;
                    startTime.setText(String.format(Locale.CHINA, "%d-%d-%d %d:%d", datePick.getYear(),
                            datePick.getMonth() + 1, datePick.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute()));
                }
            });

            endTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startTime.setSelected(false);
                    endTime.setSelected(true);
                    isStartTimeSelector = false;
                    endTime.setText(String.format(Locale.CHINA, "%d-%d-%d %d:%d", datePick.getYear(),
                            datePick.getMonth() + 1, datePick.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute()));
                }
            });

        }
    }

    /**
     * Collects the number wheels under the picker and gives each one new wrap-content layout
     * params.
     */
    private void resizePikcer(FrameLayout tp) {
        List<NumberPicker> npList = findNumberPicker(tp);
        for (NumberPicker np : npList) {
            resizeNumberPicker(np);
        }
    }

    /*
     * 得到viewGroup里面的numberpicker组件
     */
    private static List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
        // Scans only direct children and descends only into LinearLayout children. The first such
        // child whose subtree yields any wheel returns that result at once, dropping wheels
        // collected so far and skipping later siblings. A null group, or one with no wheels, gives
        // an empty list.
        List<NumberPicker> npList = new ArrayList<>();
        if (null == viewGroup) return npList;
        View child;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            child = viewGroup.getChildAt(i);
            if (child instanceof NumberPicker) {
                npList.add((NumberPicker) child);
            } else if (child instanceof LinearLayout) {
                List<NumberPicker> result = findNumberPicker((ViewGroup) child);
                if (result.size() > 0) {
                    return result;
                }
            }
        }
        return npList;
    }

    /*
     * 调整numberpicker大小
     */
    private static void resizeNumberPicker(NumberPicker np) {
        // Replaces the wheel's params with wrap-content LinearLayout params and uses its current
        // left and right coordinates within its parent as the horizontal margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(np.getLeft(), 0, np.getRight(), 0);
        np.setLayoutParams(layoutParams);
    }

    public void setTimeSelectorListener(TimeSelectorListener listener) {
        this.listener = listener;
    }

    /**
     * Called with the start and end texts exactly as shown on the buttons, and only after the span
     * check passes.
     */
    public interface TimeSelectorListener {
        void timeSelectorOK(String sTime, String eTime);
    }

}
