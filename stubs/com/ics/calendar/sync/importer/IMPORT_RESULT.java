// Stand-in for the ICS importer library's result type, which can't be had.
package com.ics.calendar.sync.importer;

/**
 * Outcome of {@link IcsImporter#importEvents}. Callers treat every value but IMPORT_OK as a failure.
 */
public enum IMPORT_RESULT {
    IMPORT_OK,
    IMPORT_FAIL
}
