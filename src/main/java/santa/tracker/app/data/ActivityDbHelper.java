/*
 * A singleton SQLiteOpenHelper for the actions database, whose table is seeded from
 * ActionRepository in file order.
 */
package santa.tracker.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The Activities table: one row per action title, opened "1" for the first action and "0" for
 * the rest until they are unlocked.
 */
public class ActivityDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "santa_actions.db";
    public static final int DATABASE_VERSION = 1;

    public static ActivityDbHelper instance;

    public Context context;

    public static synchronized ActivityDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    public ActivityDbHelper(Context context) {
        // onCreate runs only when the database file does not yet exist, so later changes to the
        // actions file do not reach a table that is already installed.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Activities (activity TEXT PRIMARY KEY, opened TEXT NOT NULL)");
        ActionRepository repository = ActionRepository.getInstance(context);
        repository.load();
        for (int i = 0; i < repository.count; i++) {
            ContentValues values = new ContentValues();
            values.put("activity", repository.getTitle(i));
            values.put("opened", i == 0 ? "1" : "0");
            // insert returns -1 instead of throwing on a constraint conflict, so a title that
            // appears twice keeps only its first row.
            db.insert("Activities", null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
