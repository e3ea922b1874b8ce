/*
 * A lazily created singleton that reads the actions table from assets into Action records; nothing
 * is read until load is called. Callers read entries by index, either through the getters or
 * directly from actions, and check count to see whether load has run. ActivityDbHelper uses the
 * titles to seed its table, and MoveStats uses the durations.
 */
package santa.tracker.app.data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Santa's 30 actions, one per sound of ActivityActionView and in the same order, from
 * assets/actions.tsv: title, description, picture, background, locked picture (drawable names)
 * and duration in ms, one action a line.
 */
public class ActionRepository {

    public static final String FILE = "actions.tsv";

    public static ActionRepository instance;

    public Context context;
    public List<Action> actions = new ArrayList<>();
    public int count;

    public static class Action {
        public String title;
        public String description;
        public String imageName;
        public String backgroundName;
        public String altImageName;
        public int duration;
    }

    public static synchronized ActionRepository getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton does not hold on to an activity.
            instance = new ActionRepository(context.getApplicationContext());
        }
        return instance;
    }

    public ActionRepository(Context context) {
        this.context = context;
    }

    public void load() {
        List<Action> loaded = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(FILE), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // String.split drops trailing empty fields, so a line whose last field is empty
                // yields fewer than six parts and is skipped, like blank or malformed lines.
                String[] fields = line.split("\t");
                if (fields.length == 6) {
                    Action action = new Action();
                    action.title = fields[0];
                    action.description = fields[1];
                    action.imageName = fields[2];
                    action.backgroundName = fields[3];
                    action.altImageName = fields[4];
                    // A duration that is not a number makes parseInt throw NumberFormatException
                    // out of load.
                    action.duration = Integer.parseInt(fields[5]);
                    loaded.add(action);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + FILE, e);
        }
        // The new list replaces the old one only after a full read, so a failed read leaves the
        // previous actions and count in place.
        actions = loaded;
        count = loaded.size();
    }

    public String getTitle(int index) {
        return actions.get(index).title;
    }

    public String getImageName(int index) {
        return actions.get(index).imageName;
    }
}
