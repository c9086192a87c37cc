/*
 * Callback through which EventsHelper hands over a sorted list of events or occurrences.
 */
package com.dalneno.calendar.interfaces;

import com.dalneno.calendar.models.Event;

import java.util.ArrayList;

/**
 * Receives the events of a store query, on the main thread.
 */
public interface EventsListener {
    void onEventsLoaded(ArrayList<Event> events);
}
