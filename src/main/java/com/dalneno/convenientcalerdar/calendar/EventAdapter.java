/*
 * Base list adapter for calendar events. It fills the shared item views, while subclasses supply
 * the rest of the adapter and may set headerView so that the holder built for that view skips its
 * view lookups. bind builds the date line from the event's start time and shows or hides the
 * repeat and alarm icons.
 */
package com.dalneno.convenientcalerdar.calendar;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalneno.calendar.models.Event;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.util.DateTimeUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Date;

public abstract class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolder>{
    /**
     * A holder built for this exact view gets no child view references.
     */
    protected View headerView;

    protected void bind(EventViewHolder holder, Event event) {
        // Starts as month, day and time. A start at 00:00 drops the time and, for all-day events,
        // adds the all-day suffix, and a start outside the current year gets its year in front.
        // For example, an all-day event this year starting at midnight shows only month, day and
        // the suffix.
        String text = DateTimeUtils.formatTime(event.getStartTS(), "MM月dd日 HH:mm");
        if (text.endsWith("00:00")) {
            text = DateTimeUtils.formatTime(event.getStartTS(), "MM月dd日");
            if (event.getIsAllDay()) text += " 全天";
        }
        CalendarDay day = CalendarDay.from(new Date(event.getStartTS()));
        if (day.getYear() != CalendarDay.today().getYear()) {
            text = day.getYear() + "年" + text;
        }
        holder.detailDate.setText(text);
        // Any nonzero repeat interval shows the repeat icon.
        if (event.getRepeatInterval() == 0) {
            holder.repeatIcon.setVisibility(View.GONE);
        } else {
            holder.repeatIcon.setVisibility(View.VISIBLE);
        }
        // A reminder of 0 minutes still shows the alarm icon; only negative values hide it.
        if (event.getReminderMinutes() >= 0) {
            holder.alarmIcon.setVisibility(View.VISIBLE);
        } else {
            holder.alarmIcon.setVisibility(View.GONE);
        }
    }

    public class EventViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        View itemLayout;
        TextView detailDate;
        TextView itemDate;
        TextView contentText;
        ImageView alarmIcon;
        ImageView repeatIcon;

        public EventViewHolder(View itemView) {
            super(itemView);
            // Views are looked up only when this holder's view differs from the adapter's headerView
            // field. Otherwise all view fields stay null.
            if (headerView != itemView) {
                this.itemView = itemView;
                itemLayout = itemView;
                detailDate = (TextView) itemView.findViewById(R.id.detail_date);
                itemDate = (TextView) itemView.findViewById(R.id.item_date);
                contentText = (TextView) itemView.findViewById(R.id.text);
                alarmIcon = (ImageView) itemView.findViewById(R.id.image_alarm);
                repeatIcon = (ImageView) itemView.findViewById(R.id.image_repeat);
            }
        }
    }
}
