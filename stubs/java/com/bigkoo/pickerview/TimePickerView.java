/*
 * Stand-in for Android-PickerView 3.x (com.contrarywind / com.bigkoo:pickerview, not served): wheels for the parts of a date the type asks for (year, month, day, hour, minute, second),
 * starting at the set date and kept inside the set range. Submitting reports the chosen date.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.view.BasePickerView;

import java.util.Calendar;
import java.util.Date;

/**
 * Builds the date wheels that the type array asks for and reports the chosen date on submit. Like
 * OptionsPickerView, this stub uses platform NumberPicker wheels.
 */
public class TimePickerView extends BasePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final Calendar date;
    private final Calendar startDate;
    private final Calendar endDate;
    private final NumberPicker[] wheels = new NumberPicker[6];

    private TimePickerView(Builder builder) {
        super(builder.context);
        listener = builder.listener;
        type = builder.type;
        contentSize = builder.contentSize;
        bgColor = builder.bgColor;
        cancelable = builder.cancelable;
        isDialog = builder.isDialog;
        startDate = builder.startDate;
        endDate = builder.endDate;
        Calendar selected = builder.date != null ? (Calendar) builder.date.clone() : Calendar.getInstance();
        date = clamp(selected);
    }

    private Calendar clamp(Calendar c) {
        if (startDate != null && c.before(startDate)) {
            return (Calendar) startDate.clone();
        }
        if (endDate != null && c.after(endDate)) {
            return (Calendar) endDate.clone();
        }
        return c;
    }

    private static void range(NumberPicker wheel, int min, int max, int value) {
        wheel.setMinValue(min);
        wheel.setMaxValue(Math.max(min, max));
        wheel.setValue(Math.max(min, Math.min(Math.max(min, max), value)));
    }

    private int value(int field, int calendarField) {
        NumberPicker wheel = wheels[field];
        if (wheel == null) {
            return date.get(calendarField) + (calendarField == Calendar.MONTH ? 1 : 0);
        }
        return wheel.getValue();
    }

    private void updateDays() {
        if (wheels[2] == null) {
            return;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(value(0, Calendar.YEAR), value(1, Calendar.MONTH) - 1, 1);
        range(wheels[2], 1, c.getActualMaximum(Calendar.DAY_OF_MONTH), wheels[2].getValue());
    }

    @Override
    protected View buildContent() {
        View content = super.buildContent();
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
        int minYear = startDate != null ? startDate.get(Calendar.YEAR) : 1900;
        int maxYear = endDate != null ? endDate.get(Calendar.YEAR) : 2100;
        // Only the year wheel is bounded by the set range here; months always run 1 to 12 and days
        // 1 to 31. The library also narrows the months and days in the first and last years. In
        // this stub, a date outside the range is instead clamped to the nearest bound on submit.
        int[][] limits = {{minYear, maxYear}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};
        for (int i = 0; i < 6; i++) {
            if (type != null && i < type.length && type[i]) {
                wheels[i] = addWheel();
                int current = date.get(fields[i]) + (i == 1 ? 1 : 0);
                range(wheels[i], limits[i][0], limits[i][1], current);
            }
        }
        NumberPicker.OnValueChangeListener dayUpdater = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        if (wheels[0] != null) {
            wheels[0].setOnValueChangedListener(dayUpdater);
        }
        if (wheels[1] != null) {
            wheels[1].setOnValueChangedListener(dayUpdater);
        }
        updateDays();
        return content;
    }

    @Override
    protected void onSubmit(View submitButton) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(value(0, Calendar.YEAR), value(1, Calendar.MONTH) - 1, 1,
                value(3, Calendar.HOUR_OF_DAY), value(4, Calendar.MINUTE), value(5, Calendar.SECOND));
        int day = value(2, Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        Calendar chosen = clamp(c);
        if (listener != null) {
            listener.onTimeSelect(chosen.getTime(), submitButton);
        }
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};
        private int contentSize = 18;
        private int bgColor = 0xffffffff;
        private boolean cancelable = true;
        private boolean isDialog;
        /**
         * Stored but never read: this stub draws no unit labels. In the library, this flag shows a
         * label only on the centre row.
         */
        private boolean isCenterLabel = true;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which wheels to show: year, month, day, hours, minutes, seconds. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setContentSize(int textSizeContent) {
            contentSize = textSizeContent;
            return this;
        }

        public Builder setBgColor(int bgColorWheel) {
            bgColor = bgColorWheel;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder isCenterLabel(boolean isCenterLabel) {
            this.isCenterLabel = isCenterLabel;
            return this;
        }

        public Builder isDialog(boolean isDialog) {
            this.isDialog = isDialog;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
