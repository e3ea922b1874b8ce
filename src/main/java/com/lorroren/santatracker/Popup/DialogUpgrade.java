/*
 * Offers an in-app upgrade purchase and, once it is bought, marks every activity as opened in the
 * local database. onCreate reads productId from resources and builds billingProcessor with a key
 * from NDK_Key, passing this activity as its c_2.c_3 listener. It also caches all activity titles
 * from ActionRepository. The upgrade button requests a buy intent and launches it with request
 * code 32459. onActivityResult checks the returned purchase, stores it and reports it to the
 * handler in processor.g through k. j and d refresh the stored purchase flag, and onDestroy calls
 * l on the processor.
 */
package com.lorroren.santatracker.Popup;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorroren.santatracker.Ndk.NDK_Key;
import com.lorroren.santatracker.R;

import d.b.a.a.a.b_2;
import d.b.a.a.a.c_2;
import d.b.a.a.a.e_2;
import d.b.a.a.a.g;

import santa.tracker.app.data.ActionRepository;
import santa.tracker.app.data.ActivityDbHelper;
import santa.tracker.app.data.PurchasePrefs;
import santa.tracker.app.state.MoveStats;
import shared.core.util.SantaUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class DialogUpgrade extends Activity implements c_2.c_3 {
    public final String className = this.getClass().getName();
    public PurchasePrefs purchaseTracker;
    public ConstraintLayout backgroundLayout;
    public ImageButton closeButton;
    public ImageButton upgradeButton;
    public c_2 billingProcessor;
    public String productId = "";
    /**
     * Number of activities when the popup opened. activities holds their titles at indexes 0 to
     * activityCount - 1, which k walks through.
     */
    public int activityCount;
    public ArrayList<String> activities = new ArrayList<>();
    public ActivityDbHelper dbHelper;
    public SQLiteDatabase database;
    /**
     * These three are reassigned on each pass of the loop in k and hold no state between calls.
     */
    public ContentValues values;

    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_upgrade);

        closeButton = findViewById(R.id.close_upgrade_popup);
        upgradeButton = findViewById(R.id.upgrade_btn);

        closeButton.setOnClickListener(clickListener);
        upgradeButton.setOnClickListener(clickListener);

        backgroundLayout = findViewById(R.id.background_layout);
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The product to buy comes from a string resource, and k compares against it to ignore
        // other products.
        productId = getResources().getString(R.string.InappItem);

        purchaseTracker = new PurchasePrefs(this);

        // Passing this makes the activity the receiver of the c_2.c_3 callbacks implemented below.
        billingProcessor = new c_2(this, new NDK_Key().getPublicKey(), this);
        billingProcessor.e();

        // load must run before count and getTitle are read, so the titles cached below match the
        // repository.
        ActionRepository.getInstance(getApplicationContext()).load();
        activityCount = ActionRepository.getInstance(getApplicationContext()).count;

        for(int i=0; i<activityCount; i++) {
            activities.add(ActionRepository.getInstance(getApplicationContext()).getTitle(i));
        }
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close_upgrade_popup:
                    finish();
                    break;
                case R.id.upgrade_btn:
                    // When the purchase flag is already set, the tap does nothing and the popup
                    // stays open.
                    if (!purchaseTracker.isPurchased()) {
                        DialogUpgrade activity = DialogUpgrade.this;
                        c_2 processor = activity.billingProcessor;
                        String itemId = activity.productId;
                        if (processor.h() && !TextUtils.isEmpty(itemId) && !TextUtils.isEmpty("inapp")) {
                            try {
                                // The developer payload takes the form "inapp:<itemId>:<random
                                // UUID>". It is passed to processor.n before the request, and
                                // onActivityResult calls n(null) after a result.
                                String purchasePayload = "inapp:" + itemId;
                                String developerPayload = purchasePayload + ":" + UUID.randomUUID().toString();
                                processor.n(developerPayload);
                                // Requests a buy intent for a one-time "inapp" item with API
                                // version 3. A null bundle ends the tap silently.
                                Bundle buyIntent = processor.b.getBuyIntent(3, processor.c, itemId, "inapp", developerPayload);
                                if (buyIntent != null) {
                                    int response = buyIntent.getInt("RESPONSE_CODE");
                                    // Response 0 launches the returned PendingIntent with request
                                    // code 32459, the code onActivityResult matches. A missing
                                    // PendingIntent is reported through processor.m instead.
                                    if (response == 0) {
                                        PendingIntent pendingIntent = (PendingIntent) buyIntent.getParcelable("BUY_INTENT");
                                        if (activity != null && pendingIntent != null) {
                                            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 32459,
                                                    new Intent(), 0, 0, 0);
                                        } else {
                                            processor.m(103, null);
                                        }
                                    } else if (response == 7) {
                                        // item already owned: reload the caches and report the existing purchase
                                        b_2 productsCache = processor.e;
                                        productsCache.j();
                                        if (!productsCache.b.containsKey(itemId)) {
                                            b_2 subscriptionsCache = processor.f;
                                            subscriptionsCache.j();
                                            if (!subscriptionsCache.b.containsKey(itemId)) {
                                                processor.j();
                                            }
                                        }
                                        // details comes from processor.e. If it is null but passes
                                        // processor.f, the lookup is repeated against processor.f
                                        // before the handler in processor.g is told through k.
                                        g details = processor.g(itemId, processor.e);
                                        if (!processor.f(details)) {
                                            Log.i("iabv3", "Invalid or tampered merchant id!");
                                            processor.m(104, null);
                                        } else if (processor.g != null) {
                                            g purchasedDetails = details == null ? processor.g(itemId, processor.f) : details;
                                            processor.g.k(itemId, purchasedDetails);
                                        }
                                    } else {
                                        processor.m(101, null);
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("iabv3", "Error in purchase", e);
                                processor.m(110, e);
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void k(String productId, g details) {
        if(productId.equals(this.productId)) {
            Toast.makeText(getApplicationContext(), "Purchased", Toast.LENGTH_LONG).show();
            purchaseTracker.setPurchased(billingProcessor.i(this.productId));

            // On Purchase, open all activities
            for(int i=0; i<activityCount; i++) {
                String selectActName = activities.get(i);

                dbHelper = ActivityDbHelper.getInstance(getApplicationContext());
                database = dbHelper.getWritableDatabase();
                values = new ContentValues();
                values.put("opened", "1"); // 열렸는지 여부
                // The row is matched on the activity column against the cached title. A title with
                // no matching row changes nothing.
                database.update("Activities", values, "activity=?", new String[]{String.valueOf(selectActName)});
            }

            // close Popup
            finish();
        }
    }

    @Override
    public void h(int errorCode, Throwable error) {

    }

    @Override
    public void j() {
        // Re-reads the purchase state for productId from billingProcessor and stores it in
        // PurchasePrefs.
        purchaseTracker.setPurchased(billingProcessor.i(this.productId));
    }

    @Override
    public void d() {
        // Same refresh as j, triggered by a different callback.
        purchaseTracker.setPurchased(billingProcessor.i(this.productId));
    }

    /**
     * Uses the top running task to tell leaving the app apart from a pause caused by closing the
     * popup or moving inside the app. It counts the app as left when the top activity belongs to
     * another package or is still this popup, and only then pauses MoveStats.
     */
    public void onPause(){
        super.onPause();

        Context context = getApplicationContext();
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        boolean isBackground = false;

        if (!taskInfo.isEmpty()) {
            ComponentName topActivity = taskInfo.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName()) || topActivity.equals(getComponentName())) {
                isBackground = true;
            }
        }

        if(isBackground) {
            SantaUtils.log(className, "DialogUpgrade HomeButton!!");
            MoveStats.getInstance(getApplicationContext()).pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ticks again after the pause in onPause that leaving the app brings.
        MoveStats.getInstance(getApplicationContext()).resume();
    }

    @Override
    public void onDestroy() {
        // l is called before super.onDestroy, and only when onCreate got far enough to create the
        // processor.
        if (billingProcessor != null) {
            billingProcessor.l();
        }

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        c_2 processor = billingProcessor;
        boolean handled = false;
        if (requestCode == 32459) {
            if (data == null) {
                Log.e("iabv3", "handleActivityResult: data is null!");
            } else {
                // A missing RESPONSE_CODE extra defaults to 0, which counts as success.
                int billingResponse = data.getIntExtra("RESPONSE_CODE", 0);
                Log.d("iabv3",
                        String.format("resultCode = %d, responseCode = %d", Integer.valueOf(responseCode),
                        Integer.valueOf(billingResponse)));
                // Both the activity result and the billing response code must succeed. Otherwise
                // the billing code is passed to processor.m.
                if (responseCode == RESULT_OK && billingResponse == 0) {
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                    try {
                        JSONObject purchase = new JSONObject(purchaseData);
                        String purchasedId = purchase.getString("productId");
                        boolean verified = false;
                        try {
                            // The purchase counts as verified only when processor.d_4 and the
                            // signature are non-empty and c_2.G0 returns true. An exception during
                            // the check leaves it unverified.
                            if (!TextUtils.isEmpty(processor.d_4) && !TextUtils.isEmpty(dataSignature)
                                    && c_2.G0(purchasedId, processor.d_4, purchaseData, dataSignature)) {
                                verified = true;
                            }
                        } catch (Exception e) {}
                        if (verified) {
                            String lastPurchase = processor.c(processor.b() + ".purchase.last.v2_6", null);
                            // "subs" is chosen when the last stored purchase starts with "subs" or
                            // the JSON has autoRenewing. For example, with a stored value
                            // "inapp:..." and no autoRenewing field, the type is "inapp" and the
                            // purchase goes into processor.e.
                            String purchaseType = (!TextUtils.isEmpty(lastPurchase) && lastPurchase.startsWith("subs"))
                                    || purchase.has("autoRenewing") ? "subs" : "inapp";
                            b_2 cache = purchaseType.equals("subs") ? processor.f : processor.e;
                            cache.i(purchasedId, purchaseData, dataSignature);
                            c_2.c_3 handler = processor.g;
                            if (handler != null) {
                                // The handler in processor.g is called with the purchased id and a
                                // g object built from the raw data and its signature.
                                handler.k(purchasedId, new g(new e_2(purchaseData, dataSignature)));
                            }
                        } else {
                            Log.e("iabv3", "Public key signature doesn't match!");
                            processor.m(102, null);
                        }
                    } catch (Exception e) {
                        Log.e("iabv3", "Error in handleActivityResult", e);
                        processor.m(110, e);
                    }
                    // Runs after success, after a signature mismatch and after a parse exception
                    // alike.
                    processor.n(null);
                } else {
                    processor.m(billingResponse, null);
                }
                handled = true;
            }
        }
        if (!handled) {
            super.onActivityResult(requestCode, responseCode, data);
        }
    }
}
