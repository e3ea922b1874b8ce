// Stand-in for the in-app billing library's purchase details (kept under its obfuscated name): a
// purchase info and the productId read from its JSON.
package d.b.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public class g {
    public final e_2 info;
    public String productId;

    public g(e_2 info) {
        this.info = info;
        try {
            JSONObject json = new JSONObject(info.responseData);
            if (json.has("productId")) {
                productId = json.getString("productId");
            }
        } catch (JSONException e) {
            productId = null;
        }
    }
}
