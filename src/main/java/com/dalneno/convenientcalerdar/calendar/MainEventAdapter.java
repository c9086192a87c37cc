/*
 * Lists the selected day's events between a header and a footer, both inflated once in the
 * constructor. Position 0 is the header, the last position is the footer, and events fill
 * positions 1 to size, so the row count is always the event count plus two. Tapping an event opens
 * EventAddActivity with the event as JSON, and tapping the footer opens ShowAllEventsActivity with
 * history hidden. setEvents and setSelectedDay only store data, so the caller triggers the redraw.
 */
package com.dalneno.convenientcalerdar.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalneno.calendar.models.Event;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.activities.ShowAllEventsActivity;
import com.dalneno.convenientcalerdar.activities.event.EventAddActivity;
import com.google.gson.Gson;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.List;

public class MainEventAdapter extends EventAdapter {
    /**
     * setEvents copies into this list, so later changes to the caller's list are not seen until
     * setEvents runs again.
     */
    private List<Event> events = new ArrayList<>();
    private CalendarDay selectedDay;

    public MainEventAdapter(RecyclerView parent) {
        // headerView is inherited from EventAdapter, and both views are inflated without attaching
        // so the RecyclerView can attach them itself.
        headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_page_event_header, parent, false);
        footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_page_event_footer, parent, false);
    }

    private View footerView;

    private final int HEAD_TYPE = 0;
    private final int NORMAL_TYPE = 1;
    private final int FOOTER_TYPE = 2;

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // If headerView is null, every position is treated as a normal row.
        int type = NORMAL_TYPE;
        if (headerView != null) {
            if (position == 0) {
                type = HEAD_TYPE;
            } else if (position == getItemCount() - 1) {
                type = FOOTER_TYPE;
            }
        }
        return type;
    }

    public EventViewHolder createHolder(ViewGroup parent, int viewType) {
        EventViewHolder holder;
        // Header and footer holders wrap the single views inflated in the constructor rather than
        // inflating new ones.
        if (viewType == HEAD_TYPE) {
            holder = new EventViewHolder(headerView);
        } else if (viewType == FOOTER_TYPE) {
            holder = new EventViewHolder(footerView);
        } else {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);//填充子项布局
            holder = new EventViewHolder(inflater.inflate(R.layout.main_page_event_item, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        if (getItemViewType(position) == HEAD_TYPE) {
            return;
        } else if (getItemViewType(position) == FOOTER_TYPE) {
            // The listener is set again on every bind of the footer.
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent showEvents = new Intent(footerView.getContext(), ShowAllEventsActivity.class);
                    showEvents.putExtra(ShowAllEventsActivity.showHistoryKey, false);
                    footerView.getContext().startActivity(showEvents);
                }
            });
            return;
        } else {
            // Positions are offset by one for the header, so position 1 reads events index 0.
            final Event event = getEvent(position);
            if (event == null) return;
            holder.contentText.setText(event.getTitle());
            // Only the first event row, which is position 1, shows the date label. It reads "今天"
            // when the selected day equals CalendarDay.today().
            if (selectedDay != null && position == 1) {
                holder.itemDate.setVisibility(View.VISIBLE);
                if(selectedDay.equals(CalendarDay.today())){
                    holder.itemDate.setText("今天");
                }else {
                    // CalendarDay months are zero-based, so one is added: month 0, day 5 displays
                    // as "1月5日" after the year.
                    holder.itemDate.setText(selectedDay.getYear() + "年" + (selectedDay.getMonth() + 1) + "月" + selectedDay.getDay() + "日");
                }
            } else {
                // The date must be hidden explicitly because RecyclerView reuses holders, and a
                // recycled row that once sat at position 1 would keep showing it.
                holder.itemDate.setVisibility(View.GONE);
            }
            bind(holder, event);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Activity activity = (Activity) v.getContext();
                    final Intent intent = new Intent(activity, EventAddActivity.class);
                    final Gson gson = new Gson();
                    final String eventString = gson.toJson(event);
                    intent.putExtra("param_event", eventString);
                    // Request code 3 lets the hosting activity recognise this edit screen's result
                    // in onActivityResult.
                    activity.startActivityForResult(intent, 3);
                }
            });
        }
    }

    public Event getEvent(int position) {
        Event event = null;
        if (position >= 1 || position < getItemCount() - 1) {
            event = events.get(position - 1);
        }
        return event;
    }

    @Override
    public int getItemCount() {
        return events.size() + 2;
    }

    public void setEvents(List<Event> eventList) {
        events.clear();
        if (eventList != null && !eventList.isEmpty()) {
            events.addAll(eventList);
        }
    }

    public void setHeaderHeight(int top) {
        // The cast requires layoutHead to sit inside a LinearLayout. top is applied as its height
        // in pixels.
        View head = headerView.findViewById(R.id.layoutHead);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) head.getLayoutParams();
        lp.height = top;
        head.setLayoutParams(lp);
    }

    public void setSelectedDay(CalendarDay day) {
        selectedDay = day;
    }
}
