/*
 * Holds only the id of an event_types row, as found by calendar id.
 */
package com.dalneno.calendar.models;

/**
 * A category of events (a row of the store's event_types table, which binds it to a calendar id).
 */
public class EventType {
    private int id;

    public EventType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
