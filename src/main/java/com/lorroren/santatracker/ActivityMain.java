/*
 * The menu screen. onCreate wires the five menu buttons to one shared listener and then schedules
 * the departure alarm. The listener picks the target screen by the clicked view's id. Only the
 * tracking screen gets an extra, action_num, which is the move number last stored under
 * SANTA_MOVE_NUM. The alarm sends a broadcast to MyNotificationPublisher at the computed departure
 * time.
 */
package com.lorroren.santatracker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

import shared.core.util.SantaUtils;

/**
 * The hub: one button per screen. It schedules the departure notification.
 */
public class ActivityMain extends AppCompatActivity {

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids not listed here fall through the switch and do nothing.
            switch (v.getId()) {
                case R.id.main_track_btn:
                    Intent intent = new Intent(getApplicationContext(), ActivitySantaTrack.class);
                    intent.putExtra("action_num", SantaUtils.getPrefInt(getApplicationContext(), "SANTA_MOVE_NUM"));
                    startActivity(intent);
                    break;
                case R.id.main_countdown_btn:
                    startActivity(new Intent(getApplicationContext(), ActivityCountdown.class));
                    break;
                case R.id.main_action_btn:
                    startActivity(new Intent(getApplicationContext(), ActivitySantaAction.class));
                    break;
                case R.id.main_about_me_btn:
                    startActivity(new Intent(getApplicationContext(), ActivityAboutMe.class));
                    break;
                case R.id.main_more_apps_btn:
                    startActivity(new Intent(getApplicationContext(), ActivityMoreApps.class));
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);

        findViewById(R.id.main_track_btn).setOnClickListener(clickListener);
        findViewById(R.id.main_countdown_btn).setOnClickListener(clickListener);
        findViewById(R.id.main_action_btn).setOnClickListener(clickListener);
        findViewById(R.id.main_about_me_btn).setOnClickListener(clickListener);
        findViewById(R.id.main_more_apps_btn).setOnClickListener(clickListener);

        scheduleNotification();
    }

    /**
     * Santa's departure this year, or next year's once this year's has passed.
     */
    public final void scheduleNotification() {
        Calendar departure = Calendar.getInstance();
        departure.setTime(SantaUtils.getDepartureDate());
        // For example, if the stored departure has already passed when the hub opens, one year is
        // added, so the alarm is set for the same moment a year later.
        if (departure.getTimeInMillis() <= System.currentTimeMillis()) {
            departure.add(Calendar.YEAR, 1);
        }
        // Request code 0 and the same target give an equal PendingIntent each time, so every
        // onCreate replaces the earlier alarm rather than adding another. FLAG_IMMUTABLE is
        // required for PendingIntents on recent Android versions.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(this, MyNotificationPublisher.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP measures wall-clock time and wakes the device when the alarm fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, departure.getTimeInMillis(), pendingIntent);
    }
}
