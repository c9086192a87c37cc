/*
 * Shows a flat event list with an optional clickable header row and puts section labels on rows.
 * The first event row gets "今天", and the rows where "明天" and "接下来7天及未来" begin get those labels.
 * setEvents picks the marker events for the last two labels, and onBindViewHolder compares each
 * row against them by reference. Tapping a row opens EventAddActivity with the event as JSON and
 * refreshRequestCode, while tapping the header opens ShowAllEventsActivity with history shown.
 */
package com.dalneno.convenientcalerdar.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalneno.calendar.models.Event;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.activities.ShowAllEventsActivity;
import com.dalneno.convenientcalerdar.activities.event.EventAddActivity;
import com.google.gson.Gson;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.List;

public class ShowAllEventsAdapter extends EventAdapter {
    private List<Event> events = new ArrayList<>();
    /**
     * When true, no header row exists and events start at position 0. When false, every event
     * position is shifted by one.
     */
    private boolean hideHeader = false;

    public ShowAllEventsAdapter(RecyclerView parent, boolean hideHeader) {
        headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.show_all_event_header, parent, false);
        this.hideHeader = hideHeader;
    }

    private final int HEAD_TYPE = 0;
    private final int NORMAL_TYPE = 1;

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        int type = NORMAL_TYPE;
        // headerView is always inflated in the constructor, so hideHeader alone decides whether
        // position 0 is the header.
        if (headerView != null && position == 0 && !hideHeader) {
            type = HEAD_TYPE;
        }
        return type;
    }

    private Event tomorrowEvent = null;
    private Event futureEvent = null;

    public EventViewHolder createHolder(ViewGroup parent, int viewType) {
        EventViewHolder holder;
        if (viewType == HEAD_TYPE) {
            holder = new EventViewHolder(headerView);
            // The header listener is attached once when its holder is created, while row listeners
            // are reset on every bind.
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent showEvents = new Intent(headerView.getContext(), ShowAllEventsActivity.class);
                    showEvents.putExtra(ShowAllEventsActivity.showHistoryKey, true);
                    headerView.getContext().startActivity(showEvents);
                }
            });
        } else {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);//填充子项布局
            holder = new EventViewHolder(inflater.inflate(R.layout.main_page_event_item, parent, false));
        }
        return holder;//归还子项布局给适配器
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        if (getItemViewType(position) == HEAD_TYPE) {
            return;
        }
        final Event event = getEvent(position);
        if (event == null) return;
        holder.contentText.setText(event.getTitle());
        // The label is hidden first because holders are reused, and the checks below turn it back
        // on only for rows that start a section.
        holder.itemDate.setVisibility(View.GONE);
        if(!hideHeader&&position==1){
            holder.itemDate.setText("今天");
            holder.itemDate.setVisibility(View.VISIBLE);
        }
        // Matching is by reference, so only the exact objects picked in setEvents get these
        // labels, and they override the "今天" set just above.
        if (event == futureEvent) {
            holder.itemDate.setVisibility(View.VISIBLE);
            holder.itemDate.setText("接下来7天及未来");
        } else if (event == tomorrowEvent) {
            holder.itemDate.setVisibility(View.VISIBLE);
            holder.itemDate.setText("明天");
        }
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Activity activity = (Activity) v.getContext();
                final Intent intent = new Intent(v.getContext(), EventAddActivity.class);
                final Gson gson = new Gson();
                final String eventString = gson.toJson(event);
                intent.putExtra("param_event", eventString);
                activity.startActivityForResult(intent, ShowAllEventsActivity.refreshRequestCode);
            }
        });
        bind(holder, event);
    }

    public void refresh() {
        // Redraws every row, so call it after setEvents so the labels match the new marker events.
        notifyDataSetChanged();
    }

    public Event getEvent(int position) {
        if (!hideHeader)
            --position;
        if (position < 0 && position >= getItemCount() - 1)
            return null;
        else
            return events.get(position);

    }

    @Override
    public int getItemCount() {
        // With three events and the header shown, the count is 4.
        return (hideHeader ? 0 : 1) + events.size();
    }

    public void setEvents(List<Event> eventList) {
        tomorrowEvent = null;
        futureEvent = null;
        if (eventList == null || eventList.isEmpty()) {
            events.clear();
            return;
        }
        // The caller's list is kept by reference rather than copied, so changes the caller makes
        // to it show up here.
        events = eventList;

        // 86400000 ms is one day. tomorrowEvent is the first event in list order that starts from
        // one day up to, but not including, two days after CalendarDay.today().getDate().
        for (Event event : events) {
            if (event.getStartTS() >= CalendarDay.today().getDate().getTime() + 86400000L && event.getStartTS() < CalendarDay.today().getDate().getTime() + 172800000L) {
                tomorrowEvent = event;
                break;
            }
        }

        for (Event event : events) {
            // 172800000 ms is two days. The first event in list order that starts at or after that
            // point gets the "接下来7天及未来" label. The label lands on the true section start only if
            // the events are ordered by start time.
            if (event.getStartTS() < CalendarDay.today().getDate().getTime() + 172800000L) {
                continue;
            }
            futureEvent = event;
            break;
        }
    }
}
