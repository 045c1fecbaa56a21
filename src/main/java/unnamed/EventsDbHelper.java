package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local store behind provider.EventsProvider: table events_rsvp keeps the user's answer to an
 * event's invitation, one row per event, keyed by the event's pk.
 */
public class EventsDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "events.db";
    private static final int DATABASE_VERSION = 1;

    public EventsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events_rsvp ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "event_pk INTEGER NOT NULL, "
                + "rsvp_state TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS events_rsvp");
        onCreate(db);
    }
}
