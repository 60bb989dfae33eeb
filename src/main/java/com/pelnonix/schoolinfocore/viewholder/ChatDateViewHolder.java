/*
 * Binds a chat date header. A date on the current local day shows the localized "today" string,
 * and a date on the previous local day shows "yesterday". Any other date shows the full weekday
 * and date.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ChatDateViewHolder extends RecyclerView.ViewHolder {

    /**
     * The pattern gives the full weekday name, a dash, the full month name, the day without
     * padding and a four-digit year.
     */
    private static final DateTimeFormatter formatter = DateTimeFormat.forPattern("EEEE - MMMM d, yyyy");

    private TextView dateText;

    public ChatDateViewHolder(@NonNull View itemView) {
        super(itemView);

        dateText = itemView.findViewById(R.id.chatDateText);
    }

    public void bind(DateTime date) {
        // The comparison is by calendar day in the default time zone, so any time on today's date
        // counts as today. minusDays(1) handles month and year boundaries. Dates in the future
        // also fall through to the formatted text.
        LocalDate today = DateTime.now().toLocalDate();
        LocalDate otherDay = date.toLocalDate();
        if (today.equals(otherDay)) {
            dateText.setText(itemView.getContext().getString(R.string.today));
        } else if (today.minusDays(1).equals(otherDay)) {
            dateText.setText(itemView.getContext().getString(R.string.yesterday));
        } else {
            dateText.setText(date.toString(formatter));
        }
    }

}
