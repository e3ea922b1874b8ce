/*
 * A lazily created singleton that reads the city list from assets into two parallel lists, names
 * and positions, which share one index per city; each position is {latitude, longitude}. Nothing
 * is read until load is called. count returns 0 until then, and MoveStats uses that to load on
 * first need.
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
 * The cities Santa visits, in the order he visits them, from assets/cities.tsv
 * (name, latitude, longitude, one city a line).
 */
public class CityDatabase {

    public static final String FILE = "cities.tsv";

    public static CityDatabase instance;

    public Context context;
    public List<String> names = new ArrayList<>();
    public List<double[]> positions = new ArrayList<>();

    public static synchronized CityDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new CityDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public CityDatabase(Context context) {
        this.context = context;
    }

    public void load() {
        // Clearing first makes a repeated load replace the lists instead of appending to them. If
        // reading fails midway, the lists keep only the cities read so far.
        names.clear();
        positions.clear();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(FILE), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split("\t");
                // Lines without exactly three tab-separated fields are skipped; a coordinate that
                // is not a number makes parseDouble throw.
                if (fields.length == 3) {
                    names.add(fields[0]);
                    positions.add(new double[]{Double.parseDouble(fields[1]), Double.parseDouble(fields[2])});
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + FILE, e);
        }
    }

    public int count() {
        return names.size();
    }

    public String getCityName(int index) {
        return names.get(index);
    }

    public double getLatitude(int index) {
        return positions.get(index)[0];
    }

    public double getLongitude(int index) {
        return positions.get(index)[1];
    }
}
