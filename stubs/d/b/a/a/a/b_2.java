// Stand-in for the in-app billing library's purchase cache (kept under its obfuscated name): the
// stored purchases by product id, kept in SharedPreferences. Nothing is stored unless i() is called.
package d.b.a.a.a;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class b_2 {
    public Map<String, e_2> b = new HashMap<>();
    public SharedPreferences preferences;
    public String key;

    public b_2(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
        j();
    }

    /**
     * Reloads the stored purchases from the preferences.
     */
    public void j() {
        b.clear();
        String stored = preferences.getString(key, null);
        if (stored == null) {
            return;
        }
        try {
            JSONObject all = new JSONObject(stored);
            Iterator<String> ids = all.keys();
            while (ids.hasNext()) {
                String id = ids.next();
                JSONObject item = all.getJSONObject(id);
                b.put(id, new e_2(item.getString("data"), item.getString("signature")));
            }
        } catch (JSONException e) {
            b.clear();
        }
    }

    /**
     * Stores one purchase under its product id, in memory and in the preferences.
     */
    public void i(String productId, String purchaseData, String signature) {
        b.put(productId, new e_2(purchaseData, signature));
        JSONObject all = new JSONObject();
        try {
            for (Map.Entry<String, e_2> entry : b.entrySet()) {
                JSONObject item = new JSONObject();
                item.put("data", entry.getValue().responseData);
                item.put("signature", entry.getValue().signature);
                all.put(entry.getKey(), item);
            }
        } catch (JSONException e) {
            return;
        }
        preferences.edit().putString(key, all.toString()).apply();
    }
}
