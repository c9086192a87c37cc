/*
 * Keeps one process-wide record of which calendar days have events inside a fixed window around
 * the time of first use. loadEvents rebuilds the day marks from the events helper for startDay to
 * endDay, then calls the registered LoadCallback. hasEvent and isInRange answer queries from that
 * state, while eventChanged is only stored and read here.
 */
package com.dalneno.convenientcalerdar.calendar;

import android.util.Log;

import com.dalneno.calendar.extensions.ContextHelper;
import com.dalneno.calendar.interfaces.EventsListener;
import com.dalneno.calendar.models.Event;
import com.dalneno.screenlockcommonlib.support.AppInitializer;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class EventManager {
    private LoadCallback listener;
    private ArrayList<Event> events = new ArrayList<>();
    private boolean eventChanged = false;//表示事件有更新
    private HashMap<CalendarDay, Integer> dayEventCounts = new HashMap<>();
    private CalendarDay startDay;//事件管理加载的起始日
    private CalendarDay endDay;//事件加载的结束日


    private EventManager() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(System.currentTimeMillis()));

        // The window is fixed once: back two months, then forward eight from there. A first use on
        // 15 May gives a range from 15 March to 15 November.
        c.add(Calendar.MONTH, -2);
        startDay = CalendarDay.from(c.getTime());
        c.add(Calendar.MONTH, 8);
        endDay = CalendarDay.from(c.getTime());

    }

    /**
     * Both ends are exclusive, so startDay and endDay themselves return false.
     */
    public boolean isInRange(CalendarDay day) {
        return day.isAfter(startDay) && day.isBefore(endDay);
    }

    public boolean hasEvent(CalendarDay day) {
        if(dayEventCounts.get(day)!=null)
            return dayEventCounts.get(day)>0;
        else
        return false;
    }

    public void loadEvents() {
        // Marks are rebuilt from scratch on each call, so days whose events are gone stop
        // reporting true.
        dayEventCounts.clear();
        ContextHelper.getEventsHelper(AppInitializer.appContext).loadEvents(AppInitializer.appContext, startDay.getDate().getTime(), endDay.getDate().getTime(), new EventsListener() {
            @Override
            public void onEventsLoaded(ArrayList<Event> eventArrayList) {
                if (eventArrayList != null && eventArrayList.size() > 0) {
                    for (Event event : eventArrayList) {
                        markDay(event);
                    }
                }
                // onLoaded always receives 0 here, whatever number of events was loaded.
                if (listener != null) {
                    listener.onLoaded(0);
                }

            }
        });
    }

    private void markDay(Event event) {
        // Only the day of the start timestamp is marked, so a multi-day event marks its first day
        // alone.
        dayEventCounts.put(CalendarDay.from(new Date(event.getStartTS())), 1);
    }

    public void setListener(LoadCallback listener) {
        this.listener = listener;
    }

    public boolean isEventChanged() {
        return eventChanged;
    }

    public void setEventChanged(boolean eventChanged) {
        Log.e("xxx", "setEventChange " + eventChanged);
        this.eventChanged = eventChanged;
    }

    public static class InstanceHolder {
        /**
         * Holder idiom: the instance is built, and its window fixed, when getInstance is first
         * called.
         */
        private static EventManager instance = new EventManager();
    }

    public static EventManager getInstance() {
        return EventManager.InstanceHolder.instance;
    }

    public interface LoadCallback {
        void onLoaded(int size);
    }

}
