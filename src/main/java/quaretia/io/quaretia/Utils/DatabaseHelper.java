/*
 * Stores checklist notes in one SQLite table, each row tagged with a type and a user id.
 * insertNote adds a row, getAllNotes reads the rows of one type in ascending id order, and
 * onTableUpdate changes only a row's completed flag. SQLiteOpenHelper opens or creates the
 * database on the first read or write.
 */
package quaretia.io.quaretia.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import quaretia.io.quaretia.Model.Note;

import java.util.ArrayList;
import java.util.List;

/** The checklist's notes, kept on the device. */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "notes_db";
    /**
     * Raising this number makes onUpgrade run on existing installs; onUpgrade drops and recreates
     * the table, so every stored note is lost.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NOTES = "notes";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NOTE = "note";
    private static final String COLUMN_COMPLETED = "completed";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_USER_ID = "user_id";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids are never reused and only grow, so ascending id order is the order of
        // insertion.
        db.execSQL("CREATE TABLE " + TABLE_NOTES + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_NOTE + " TEXT, "
                + COLUMN_COMPLETED + " INTEGER, "
                + COLUMN_TYPE + " TEXT, "
                + COLUMN_USER_ID + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTES);
        onCreate(db);
    }

    public long insertNote(String note, int completed, String type, String userId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NOTE, note);
        values.put(COLUMN_COMPLETED, completed);
        values.put(COLUMN_TYPE, type);
        values.put(COLUMN_USER_ID, userId);
        // Returns the new row id, or -1 if the insert fails, as SQLiteDatabase.insert does.
        return getWritableDatabase().insert(TABLE_NOTES, null, values);
    }

    public List<Note> getAllNotes(String type) {
        List<Note> notes = new ArrayList<>();
        // Only id, note and completed are selected, in that order; the column indexes 0, 1 and 2
        // used below depend on that order.
        Cursor cursor = getReadableDatabase().query(TABLE_NOTES,
                new String[]{COLUMN_ID, COLUMN_NOTE, COLUMN_COMPLETED},
                COLUMN_TYPE + " = ?", new String[]{type},
                null, null, COLUMN_ID + " ASC");
        // The finally block closes the cursor even when reading a row throws.
        try {
            while (cursor.moveToNext()) {
                notes.add(new Note(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
            }
        } finally {
            cursor.close();
        }
        return notes;
    }

    /**
     * Updates by id alone; an id with no row changes nothing, and the count of rows touched is not
     * returned.
     */
    public void onTableUpdate(int id, int completed) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_COMPLETED, completed);
        getWritableDatabase().update(TABLE_NOTES, values,
                COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
    }
}
