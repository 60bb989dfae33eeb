/*
 * Shows a two-page dialog that picks a date and then a time, starting from a Joda DateTime, and
 * hands the combined value to a listener. showDialog builds the dialog from getDialogBuilder, then
 * wires three buttons around a ViewSwitcher whose child 0 holds the date picker and child 1 the
 * time picker. Next either slides to the time page or, on that page, builds the result and
 * dismisses the dialog. Back slides back and restores the first page's button state.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import com.pelnonix.schoolinfocore.R;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.joda.time.DateTime;

@EBean
public class DateTimePickerDialogFactory {

    public interface DateTimeSelectedListener {
        void dateTimeSelected(DateTime dateTime);
    }

    @RootContext
    protected Context context;

    public AlertDialog showDialog(String title, DateTime date, final DateTimeSelectedListener listener) {
        // The views are looked up only after show(), once the dialog's custom layout has been
        // installed.
        final AlertDialog dialog = getDialogBuilder(title).show();
        final ViewSwitcher switcher = dialog.findViewById(R.id.dateTimeViewSwitcher);

        final DatePicker datePicker = dialog.findViewById(R.id.datePicker);
        final TimePicker timePicker = dialog.findViewById(R.id.timePicker);

        // DatePicker months are zero-based while Joda months run from 1 to 12, so March (3) is
        // passed as 2; the null argument means no date-change listener.
        datePicker.init(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth(), null);
        // setHour and setMinute exist only from API 23; older versions use setCurrentHour and
        // setCurrentMinute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(date.getHourOfDay());
            timePicker.setMinute(date.getMinuteOfHour());
        } else {
            timePicker.setCurrentHour(date.getHourOfDay());
            timePicker.setCurrentMinute(date.getMinuteOfHour());
        }

        final Button cancelButton = dialog.findViewById(R.id.dateTimeCancelButton);
        final Button backButton = dialog.findViewById(R.id.dateTimeBackButton);
        final Button nextButton = dialog.findViewById(R.id.dateTimeNextButton);

        cancelButton.setOnClickListener(v -> dialog.dismiss());

        nextButton.setOnClickListener(v -> {
            // On the date page, Next moves forward to the time page, shows Back and relabels
            // itself OK; on the time page it finishes the selection.
            if (switcher.getDisplayedChild() == 0) {
                switcher.setInAnimation(context, R.anim.slide_in_right);
                switcher.setOutAnimation(context, R.anim.slide_out_left);
                switcher.showNext();
                backButton.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.Ok);
            } else {
                int hour;
                int minute;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    hour = timePicker.getHour();
                    minute = timePicker.getMinute();
                } else {
                    hour = timePicker.getCurrentHour();
                    minute = timePicker.getCurrentMinute();
                }

                // The month is shifted back up by one, e.g. picker month 2 becomes March; seconds
                // and milliseconds are zero and the default time zone is used.
                DateTime result = new DateTime(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(), hour, minute);
                // A null listener is allowed; the dialog still closes without reporting anything.
                if (listener != null) {
                    listener.dateTimeSelected(result);
                }

                dialog.dismiss();
            }
        });

        backButton.setOnClickListener(v -> {
            // Only acts on the time page; it reverses the slide direction and puts the buttons
            // back to the date-page state.
            if (switcher.getDisplayedChild() > 0) {
                switcher.setInAnimation(context, R.anim.slide_in_left);
                switcher.setOutAnimation(context, R.anim.slide_out_right);
                switcher.showPrevious();
                backButton.setVisibility(View.GONE);
                nextButton.setText(R.string.next);
            }
        });

        return dialog;
    }

    private AlertDialog.Builder getDialogBuilder(String title) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent because the builder attaches the layout through setView.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_datetime_picker, null);

        builder.setTitle(title);
        builder.setView(layout);

        return builder;
    }
}
