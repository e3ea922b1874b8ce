// Stand-in for the in-app billing library's processor (a billing service, not rebuilt; kept under
// its obfuscated name). It answers unpaid: a buy request is refused, and nothing is owned unless a
// test stores a purchase itself (b_2.i); a buy request for such an item answers 7, already owned.
// G0 checks a purchase signature for real with java.security and fails without a key or signature.
package d.b.a.a.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class c_2 {

    /**
     * The processor's callbacks: k purchase made, h error, j purchases reloaded, d initialized.
     */
    public interface c_3 {
        void k(String productId, g details);

        void h(int errorCode, Throwable error);

        void j();

        void d();
    }

    /**
     * Stand-in for the billing service: a buy request is refused, or answered "already owned" for
     * an item in the products cache.
     */
    public class BillingService {
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle result = new Bundle();
            // Google Play's real getBuyIntent answers 0 with a purchase intent for an item that
            // can be bought; this stub only ever answers 7 or 1.
            result.putInt("RESPONSE_CODE", e.b.containsKey(sku) ? 7 : 1); // 7 already owned, 1 user cancelled; no BUY_INTENT
            return result;
        }
    }

    public BillingService b = new BillingService();
    public String c;            // package name
    public String d_4;          // license key
    public b_2 e;               // products
    public b_2 f;               // subscriptions
    public c_3 g;
    public SharedPreferences preferences;
    public boolean initialized;

    public c_2(Context context, String licenseKey, c_3 handler) {
        c = context.getPackageName();
        d_4 = licenseKey;
        g = handler;
        preferences = context.getSharedPreferences("billing", Context.MODE_PRIVATE);
        e = new b_2(preferences, b() + ".products");
        f = new b_2(preferences, b() + ".subscriptions");
    }

    /**
     * Binds to the billing service stand-in; handler.d() follows on the main looper.
     */
    public void e() {
        initialized = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (g != null) {
                    g.d();
                }
            }
        });
    }

    public boolean h() {
        return initialized;
    }

    /**
     * Stores the developer payload of the purchase under way (null clears it).
     */
    public void n(String payload) {
        preferences.edit().putString(b() + ".purchase.last.v2_6", payload).apply();
    }

    public void m(int errorCode, Throwable error) {
        if (g != null) {
            g.h(errorCode, error);
        }
    }

    /**
     * Reloads the owned purchases from the caches, then tells the handler.
     */
    public void j() {
        e.j();
        f.j();
        if (g != null) {
            g.j();
        }
    }

    public g g(String productId, b_2 cache) {
        e_2 info = cache.b.get(productId);
        return info == null ? null : new g(info);
    }

    public boolean f(g details) {
        return details != null;
    }

    public boolean i(String productId) {
        return e.b.containsKey(productId);
    }

    public void l() {
        initialized = false;
    }

    public String c(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public String b() {
        return c;
    }

    /**
     * True only when signature is a valid SHA1withRSA signature of purchaseData under the X.509
     * public key given in base64.
     */
    public static boolean G0(String productId, String base64PublicKey, String purchaseData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
