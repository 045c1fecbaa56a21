/*
 * Serves the "events_rsvp" table of the EventsDbHelper database under the authority
 * "com.root.rewardz.event". Only URIs of the form events_rsvp/<number> are recognised: query
 * returns the rows whose event_pk equals that number, insert adds a row and returns a URI with the
 * new row id, and update applies the caller's own selection. Insert and update notify observers of
 * the URI, and query registers its cursor on that URI so they see those changes. Delete changes
 * nothing.
 */
package provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import unnamed.EventsDbHelper;

public class EventsProvider extends ContentProvider {
    // database field
    private EventsDbHelper dbHelper;

    // URI matcher
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // "#" matches one numeric segment; 2 is the only code used, and any other URI matches as
        // NO_MATCH.
        uriMatcher.addURI("com.root.rewardz.event", "events_rsvp/#", 2);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new EventsDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
            case 2:
                // The caller's selection and selectionArgs are ignored; the filter comes from the
                // URI alone, so events_rsvp/42 returns rows with event_pk = "42".
                Cursor cursor = db.query("events_rsvp", projection, "event_pk=?", new String[] { String.valueOf(ContentUris.parseId(uri)) }, null, null,
                        sortOrder);
                if (cursor != null) {
                    // Lets this cursor's observers be told of the notifyChange calls that insert
                    // and update make on the same URI.
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                return cursor;
            default:
                throw new IllegalArgumentException("Cannnot query unknown URI : " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        final int match = uriMatcher.match(uri);
        switch(match){
            case 2:
                return "vnd.android.cursor.item/com.root.rewardz.event/events_rsvp";
            default:
                throw new IllegalArgumentException("Unknown URI : "+uri+" with match "+match);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = uriMatcher.match(uri);
        switch(uriType){
            case 2:
                long id = dbHelper.getWritableDatabase().insert("events_rsvp", null, values);
                // SQLiteDatabase.insert returns -1 on failure; then null is returned and no change
                // is announced.
                if(id == -1){
                    return null;
                }else{
                    getContext().getContentResolver().notifyChange(uri, null);
                    // The row id is appended after the event id, so inserting into events_rsvp/42
                    // with new row 7 returns events_rsvp/42/7.
                    return ContentUris.withAppendedId(uri, id);
                }
            default:
                throw new IllegalArgumentException("Insertion not supported for uri "+uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int uriType = uriMatcher.match(uri);
        // Stays -1 for an unrecognised URI, which, unlike the other methods, does not throw;
        // observers are notified either way.
        int count = -1;

        if(uriType == 2){
            // Unlike query, the event id in the URI is not applied here; the caller's selection
            // alone picks the rows.
            count = db.update("events_rsvp", values, selection, selectionArgs);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
