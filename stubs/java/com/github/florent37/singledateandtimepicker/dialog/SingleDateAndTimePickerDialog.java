package com.github.florent37.singledateandtimepicker.dialog;

import android.app.TimePickerDialog;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the SingleDateAndTimePicker library (not served by any registry reached here): the
 * builder calls the app makes; display() lets the user pick a time with the platform's
 * TimePickerDialog, rounds its minutes down to minutesStep and hands it to the listener.
 */
public class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);
    }

    public static class Builder {

        private final Context context;
        private int minutesStep = 1;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Ignored in this stub, unlike the library, which shows the picker as a bottom sheet.
         */
        public Builder bottomSheet() {
            return this;
        }

        public Builder displayDays(boolean displayDays) {
            return this;
        }

        public Builder curved() {
            return this;
        }

        public Builder minutesStep(int minutesStep) {
            this.minutesStep = minutesStep;
            return this;
        }

        public Builder mainColor(int mainColor) {
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public void display() {
            Calendar now = Calendar.getInstance();
            new TimePickerDialog(context, (view, hourOfDay, minute) -> {
                Calendar picked = Calendar.getInstance();
                picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
                picked.set(Calendar.MINUTE, minute - minute % minutesStep);
                listener.onDateSelected(picked.getTime());
            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE) - now.get(Calendar.MINUTE) % minutesStep, true).show();
        }
    }
}
