/*
 * Shows a map that tracks Santa and the user's home, with an overlay for one chosen action.
 * onCreate binds the buttons, fills the action arrays and overlay text from ActionRepository, then
 * asks for the map, and onMapReady later decides what to draw by comparing the clock with the
 * SantaUtils date bounds. In the departure-to-arrival window with fine location granted, a Handler
 * runnable moves Santa's marker from the North Pole toward the saved home coordinates once a
 * second, redrawing two polylines and writing its position to preferences. In the other cases the
 * marker is placed at the North Pole or at a CityDatabase city picked by RegionIndexHelper. The
 * click listener routes to selectTarget and fetchLastLocation, which marks home and saves the
 * coordinates, locality and country code that the map branches and the animation read back;
 * onPause and onResume stop and restart the ticks and pause or resume MoveStats.
 */
package com.lorroren.santatracker;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.lorroren.santatracker.Popup.DialogLocation;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import de.hdodenhof.circleimageview.CircleImageView;

import santa.tracker.app.data.ActionRepository;
import santa.tracker.app.data.CityDatabase;
import santa.tracker.app.state.MoveState;
import santa.tracker.app.state.MoveStats;
import santa.tracker.app.state.RegionIndexHelper;
import shared.core.util.SantaUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Holds the map, marker, path and animation state as public fields, shared between the lifecycle
 * callbacks, the click listener and the animation runnable.
 */
public class ActivitySantaTrack extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Used as the tag for every SantaUtils.log call here, so these lines carry ActivityCountdown's
     * class name.
     */
    public String tag = ActivityCountdown.class.getName();
    public GoogleMap map;
    /**
     * The same 82.0, 3.0 pair is written as literals wherever santaLatitude and santaLongitude
     * fall back to the North Pole.
     */
    public LatLng northPole = new LatLng(82.0, 3.0);
    public LatLng myLatLng;
    /**
     * The point the zoom buttons recentre on before zooming; it is updated whenever the camera is
     * sent to Santa, the North Pole or home.
     */
    public LatLng focusLatLng;
    /**
     * Built in onCreate from the MoveStats day and hour values and used as the title of the home
     * marker.
     */
    public String                  homeTitle = "";
    /**
     * Passed on to ActivityActionView, and used in onCreate as an index into actionThumbnailIds
     * and the repository's actions.
     */
    public int                     actionNumber = -1;                     // 선택한 move 번호 저장
    public Location lastLocation;
    public ImageButton backButton, zoomInButton, zoomOutButton, satelliteButton, santaButton, arcticButton, homeButton;
    public String actionTitle, actionDescription;
    public ImageView touchArea; // 터치 영역
    public CircleImageView actionPhoto; // 동영상 오버레이 이미지
    public AppCompatTextView actionTitleText, actionDescriptionText; // 동영상 오버레이 텍스트
    public double myLatitude, myLongitude;

    public boolean locationPermissionGranted = false;
    public boolean                 satelliteOn = false;                  // 지형 도로
    public boolean                 playActionView = false;                  // 동작 보기 View 실행 여부
    /**
     * santaPath runs grey from the North Pole to the current position and homePath red from there
     * to home; each animation tick replaces both.
     */
    public Polyline santaPath, homePath;                      // 경비행기 이동 경로
    public Marker santaMarker;                           // 경비행기 마커
    /**
     * Set only by selectTarget; while true, each animation tick opens the marker's info window.
     */
    public boolean                 followSanta = false;
    /**
     * Incremented on every animation tick and reset to 0 by the ARCTIC and HOME targets; the
     * runnable recentres the camera only on the tick where it equals 1 and followSanta is set.
     */
    public int                     followTick = 0;
    public String                  countryCode;                          // 국가 코드

    public String[]   actionImageNames;                          // 동작 이미지 이름
    public int[]      actionThumbnailIds;                          // 동작 미리보기 썸네일
    public int        actionCount;                          // 정의한 동작 개수
    public FusedLocationProviderClient locationClient;
    public Date today;
    public String todayText = "";
    /**
     * Derived from time rather than position: remainingPercent is the share of the
     * departure-to-delivery-start interval still ahead, and the distances are split from the
     * great-circle total by that share.
     */
    public double remainingPercent, totalDistance, movedDistance, remainingDistance;          // 남은 퍼센트 거리, 전체 거리, 움직인 거리, 남은 거리

    /**
     * progress is the 0-to-1 fraction of the flight already elapsed when onMapReady ran;
     * animateSanta adds its own interpolation on top of it.
     */
    public double                  movedTime, progress;                      // 북극 기준 -> 타겟 좌표 이동 시, 각 측정 기준값
    public LatLng santaLatLng;

    public String santaCityName;
    public double santaLatitude, santaLongitude;
    public LatLng santaPosition;

    /**
     * Both are null until animateSanta runs; moveTask is kept so onResume can post the same
     * runnable again after onPause cleared it.
     */
    public Handler moveHandler;
    public Runnable moveTask;
    public static final int         DEFAULT_INDEX = 0;


    /**
     * Only request code 1001 is handled. The flag is cleared first, so a denial, an empty result
     * or any other code leaves it false, and the location is fetched only on a grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        locationPermissionGranted = false;
        switch (requestCode) {
            case 1001: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationPermissionGranted = true;
                    fetchLastLocation();
                }
                break;
            }
        }
    }

    /**
     * One listener serves every button and the bottom touch area, switching on the view id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.track_santa_back_btn:
                    finish();
                    break;
                // Both zoom buttons first jump to focusLatLng, then animate to a fixed zoom: 13
                // in, 3.5 out, which equals the minimum zoom set in onMapReady.
                case R.id.track_santa_zoom_in:
                    map.moveCamera(CameraUpdateFactory.newLatLng(focusLatLng));
                    map.animateCamera(CameraUpdateFactory.zoomTo(13.0f));
                    break;
                case R.id.track_santa_zoom_out:
                    map.moveCamera(CameraUpdateFactory.newLatLng(focusLatLng));
                    map.animateCamera(CameraUpdateFactory.zoomTo(3.5f));
                    break;

                case R.id.track_santa_satellite:
                    // MAP_TYPE_SATELLITE / MAP_TYPE_TERRAIN / MAP_TYPE_HYBRID / MAP_TYPE_NORMAL / MAP_TYPE_NONE
                    if (satelliteOn) {
                        // Toggles between the normal and hybrid map types, keeping the button
                        // background in step with satelliteOn.
                        satelliteOn = false;
                        satelliteButton.setBackgroundResource(R.drawable.btn_map_satellite_off);
                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    } else {
                        satelliteOn = true;
                        satelliteButton.setBackgroundResource(R.drawable.btn_map_satellite_on);
                        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    }
                    break;

                case R.id.track_santa_santa:
                    selectTarget("SANTA");
                    break;
                case R.id.track_santa_arctic:
                    selectTarget("ARCTIC");
                    break;
                // With permission the fetch runs and its callback switches the target to HOME;
                // without it the DialogLocation screen is opened and nothing on the map changes.
                case R.id.track_santa_home:
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        locationPermissionGranted = true;
                        fetchLastLocation();
                    } else {
                        startActivity(new Intent(getApplicationContext(), DialogLocation.class));
                    }
                    break;

                // Opens the action viewer for the action number this screen was started with.
                case R.id.track_santa_bottom_touch_area:
                    // 동작 선택 View 실행
                    Intent intent = new Intent(getApplicationContext(), ActivityActionView.class);
                    intent.putExtra("action_num", actionNumber);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Each call adds a new marker at santaLatLng titled with santaCityName, so both must be set
     * and the map ready. Inside the delivery window (checked against the current instant) or the
     * departure-to-arrival window (checked against today, the date set in onMapReady) it returns
     * without adding anything when fine location is granted, because onMapReady draws its own
     * marker in those cases.
     */
    public final void showSantaMarker() {
        Date dateObj = new Date();
        Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_map_santa)).getBitmap();
        // The icon is scaled to 110 by 110 pixels without filtering, the same size used for the
        // North Pole and the other Santa markers.
        Bitmap scaled = Bitmap.createScaledBitmap(b, 110, 110, false);

        if (dateObj.compareTo(SantaUtils.getDeliveryStartDate()) >= 0 && dateObj.compareTo(SantaUtils.getDeliveryEndDate()) <= 0) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(scaled)).position(santaLatLng).title("in " + santaCityName)).showInfoWindow();
        } else if (today.compareTo(SantaUtils.getDepartureDate()) >= 0 && today.compareTo(SantaUtils.getArrivalDate()) <= 0) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(scaled)).position(santaLatLng).title("in " + santaCityName)).showInfoWindow();
        } else {
            map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(scaled)).position(santaLatLng).title("in " + santaCityName)).showInfoWindow();
        }
    }
    /**
     * The North Pole or city branch is chosen by MoveState's regionIndex, while the city lookup
     * uses the index RegionIndexHelper returned. In the city branch a marker is added here before
     * showSantaMarker runs, and the camera and focus end on Santa.
     */
    public final void setupSantaLocation() {
        int regionIndex = RegionIndexHelper.getIndex(getApplicationContext());

        // 북극 좌표
        if (MoveState.getInstance().regionIndex < 0) {
            santaCityName = getResources().getString(R.string.north_pole);
            santaLatitude = 82.0;
            santaLongitude = 3.0;

        } else {
            santaCityName = CityDatabase.getInstance(getApplicationContext()).getCityName(regionIndex);
            santaLatitude = CityDatabase.getInstance(getApplicationContext()).getLatitude(regionIndex);
            santaLongitude = CityDatabase.getInstance(getApplicationContext()).getLongitude(regionIndex);
            santaLatLng = new LatLng(santaLatitude, santaLongitude);

            // 산타 좌표 위치
            Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_map_santa)).getBitmap();
            Bitmap scaled = Bitmap.createScaledBitmap(b, 110, 110, false);
            map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(scaled)).position(santaLatLng).title("in " + santaCityName)).showInfoWindow();
        }
        // Rebuilt after both branches so the North Pole case also gets a position.
        santaLatLng = new LatLng(santaLatitude, santaLongitude);
        showSantaMarker();
        map.moveCamera(CameraUpdateFactory.newLatLng(santaLatLng));
        focusLatLng = santaLatLng;
    }

    /**
     * Adds the house icon at northPole; every call adds another marker, and selectTarget calls
     * this each time ARCTIC is chosen.
     */
    public final void showNorthPoleMarker() {
        // North Pole
        Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.img_map_intro_santahouse)).getBitmap();
        Bitmap scaled = Bitmap.createScaledBitmap(b, 110, 110, false);
        map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(scaled)).position(northPole).title("North Pole")).showInfoWindow();
    }

    /**
     * Runs once the fragment's map is ready. It clears any previous map, sets the zoom limits and
     * the North Pole marker, places or animates Santa according to which date window the clock
     * falls in, and ends by selecting the SANTA target.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if(this.map != null) {
            this.map.clear();
        }

        this.map = googleMap;

        // 구글 맵의 기능상태를 결정한다.
        this.map.setMinZoomPreference(3.5f);                                     // 최소 줌 값
        this.map.setMaxZoomPreference(17.0f);                                    // MaxZoom 지정

        showNorthPoleMarker();

        // Format: 년 월 일
        SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // Santa Track current Date info.
        Date dateObj = new Date();

        // Formatting to yyyy-MM-dd and parsing back truncates the current time to local midnight;
        // for example 14:30 on a day becomes 00:00 of that day. The departure and return windows
        // compare today, while the delivery windows compare the exact instant dateObj.
        try {
            todayText = sdf_date.format(dateObj);
            today = sdf_date.parse(todayText);

            // Both bounds are inclusive, so an instant equal to the delivery end date matches this
            // branch before the next one is tested.
            if (dateObj.compareTo(SantaUtils.getDeliveryStartDate()) >= 0 && dateObj.compareTo(SantaUtils.getDeliveryEndDate()) <= 0) {
                Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_map_santa)).getBitmap();
                Bitmap scaled = Bitmap.createScaledBitmap(b, 110, 110, false);

                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // 내 위치 좌표 - 마커 찍어두기
                    double homeLatitude = SantaUtils.getPrefDouble(getApplicationContext(), "MY_LATITUDE");
                    double homeLongitude = SantaUtils.getPrefDouble(getApplicationContext(), "MY_LONGITUDE");
                    santaPosition = new LatLng(homeLatitude, homeLongitude);
                    santaLatLng = santaPosition;

                    this.map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(scaled)).position(santaPosition).title("Delivering gifts...")).showInfoWindow();
                } else {
                    int regionIndex = RegionIndexHelper.getIndex(getApplicationContext());

                    // 북극 좌표
                    if (MoveState.getInstance().regionIndex < 0) {
                        santaCityName = getResources().getString(R.string.north_pole);
                        santaLatitude = 82.0;
                        santaLongitude = 3.0;
                    } else {
                        santaCityName = CityDatabase.getInstance(getApplicationContext()).getCityName(regionIndex);
                        santaLatitude = CityDatabase.getInstance(getApplicationContext()).getLatitude(regionIndex);
                        santaLongitude = CityDatabase.getInstance(getApplicationContext()).getLongitude(regionIndex);
                    }
                    santaLatLng = new LatLng(santaLatitude, santaLongitude);

                    // 산타 좌표 위치
                    showSantaMarker();
                    map.moveCamera(CameraUpdateFactory.newLatLng(santaLatLng));
                    focusLatLng = santaLatLng;
                }
            } else if (dateObj.compareTo(SantaUtils.getDeliveryEndDate()) >= 0 && dateObj.compareTo(SantaUtils.getReturnStartDate()) <= 0) {
                int regionIndex = RegionIndexHelper.getIndex(getApplicationContext());

                // 북극 좌표
                if (MoveState.getInstance().regionIndex < 0) {
                    santaCityName = getResources().getString(R.string.north_pole);
                    santaLatitude = 82.0;
                    santaLongitude = 3.0;
                } else {
                    santaCityName = CityDatabase.getInstance(getApplicationContext()).getCityName(regionIndex);
                    santaLatitude = CityDatabase.getInstance(getApplicationContext()).getLatitude(regionIndex);
                    santaLongitude = CityDatabase.getInstance(getApplicationContext()).getLongitude(regionIndex);
                }
                santaLatLng = new LatLng(santaLatitude, santaLongitude);

                // 산타 좌표 위치
                showSantaMarker();
                map.moveCamera(CameraUpdateFactory.newLatLng(santaLatLng));
                focusLatLng = santaLatLng;
            } else if (today.compareTo(SantaUtils.getDepartureDate()) >= 0 && today.compareTo(SantaUtils.getArrivalDate()) <= 0) {

                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_map_santa)).getBitmap();
                    Bitmap scaled = Bitmap.createScaledBitmap(b, 110, 110, false);
                    double homeLatitude = SantaUtils.getPrefDouble(this, "MY_LATITUDE");
                    double homeLongitude = SantaUtils.getPrefDouble(this, "MY_LONGITUDE");
                    LatLng mine = new LatLng(homeLatitude, homeLongitude);
                    LatLng north = northPole;
                    santaLatLng = north;

                    // The label keeps two decimals: a distance of 5123.456 km gives
                    // round(512345.6) = 512346, shown as 5123.46 km.
                    long roundedDistance = Math.round(calculateDistance(northPole, mine) * 100.0);
                    String str = Double.toString(roundedDistance / 100.0) + " km";
                    santaMarker = this.map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(scaled))              // 산타 비행기 아이콘 선택
                            .position(santaLatLng)                                                       // 이동 위치 좌표 설정
                            .title(str));
                    // flightTime is the departure-to-delivery-start interval in milliseconds;
                    // distanceRemaining holds the milliseconds still left until delivery start.
                    long flightTime = SantaUtils.getDeliveryStartDate().getTime() - SantaUtils.getDepartureDate().getTime();
                    long distanceRemaining = SantaUtils.getDeliveryStartDate().getTime() - System.currentTimeMillis();
                    long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(flightTime);
                    long remainingSeconds = TimeUnit.MILLISECONDS.toSeconds(distanceRemaining);
                    // The multiplying and dividing by 100 cancel, so remainingPercent is
                    // remainingSeconds / totalSeconds * 100; with 86400 total seconds and 21600
                    // left it is 25.
                    int distanceLeftInPercent = Math.round(remainingSeconds * 100L);
                    int estimatedTotal = Math.round(100L * totalSeconds);
                    remainingPercent = ((double) distanceLeftInPercent / 100) / ((double) estimatedTotal / 100) * 100;

                    // Copied into the MoveStats singleton so other code reading it sees the same
                    // figures.
                    MoveStats.getInstance(getApplicationContext()).remainingPercent = remainingPercent;
                    // 출발지점에서 목적지까지 거리 체크
                    totalDistance = Math.round(calculateDistance(northPole, mine));
                    MoveStats.getInstance(getApplicationContext()).totalDistance = totalDistance;                // totalDistance 전체 남은 거리 설정
                    double roundedTotal = Math.round(calculateDistance(northPole, mine));
                    movedDistance = (100 - remainingPercent) * roundedTotal / 100;           // movedDistance 이동한 거리
                    MoveStats.getInstance(getApplicationContext()).movedDistance = movedDistance;
                    remainingDistance = Math.round(totalDistance - movedDistance);    // remainingDistance 남은 이동 거리
                    MoveStats.getInstance(getApplicationContext()).remainingDistance = remainingDistance;

                    double totalTime = totalSeconds;
                    // movedTime is the elapsed share of the flight in seconds, and progress
                    // reduces to movedTime / totalTime, because T - (T - m) equals m; 75 percent
                    // elapsed gives 0.75.
                    movedTime = (100 - remainingPercent) * totalTime / 100;       // 전체 이동 시간에서 이동한 시간(초)
                    SantaUtils.log(tag, "출발지점에서 도착지점까지 기준으로 현재 이동한 시간 :" + movedTime);

                    // 북극 기준, 목적지까지 총 거리 시간에서 이동한 비율 구하기
                    progress = (totalTime - (totalTime - movedTime)) / totalTime;
                    SantaUtils.log(tag, "남은 거리를 0 -> 1 로 계산 : " + progress);

                    SantaUtils.log(tag, "총 거리시간(초) - " + totalSeconds + ", 도착까지 남은 이동 시간(초) - " + remainingSeconds);

                    // currentMove only feeds the log line below.
                    long currentMove = SantaUtils.getDepartureDate().getTime() + SystemClock.uptimeMillis();
                    SantaUtils.log(tag, "uptimeMillis - " + SystemClock.uptimeMillis() + ", currentMove - " + currentMove + ", Arrived - " + SantaUtils.getArrivalDate().getTime());
                    SantaUtils.log(tag, "총 이동 거리 --------------- " + Double.toString(totalDistance) + " km");
                    SantaUtils.log(tag, "남은 거리 백분율 : " + remainingPercent + " %");
                    SantaUtils.log(tag, "이동한 거리 : " + movedDistance + " km");
                    SantaUtils.log(tag, "runDistance() : " + (System.currentTimeMillis() - SantaUtils.getDepartureDate().getTime()));
                    SantaUtils.log(tag, "도착까지 남은 거리 : " + remainingDistance + " km");
                    SantaUtils.log(tag, "도착까지 남은 거리 : " + formatMiles(remainingDistance) + " miles");

                    // The marker starts at the North Pole and heads for home; the duration handed
                    // over is the whole flight in milliseconds, not the time left.
                    animateSanta(santaMarker, santaLatLng, mine, flightTime);                   // 경비행기 지정 좌표로 이동
                } else  {
                    // Without fine location no home is known, so the region city or the North Pole
                    // is shown instead.
                    setupSantaLocation();
                }
            } else if (today.compareTo(SantaUtils.getReturnStartDate()) >= 0 && today.compareTo(SantaUtils.getReturnEndDate()) <= 0) {
                int regionIndex = RegionIndexHelper.getIndex(getApplicationContext());

                // 북극 좌표
                if (MoveState.getInstance().regionIndex < 0) {
                    santaCityName = getResources().getString(R.string.north_pole);
                    santaLatitude = 82.0;
                    santaLongitude = 3.0;
                } else {
                    santaCityName = CityDatabase.getInstance(getApplicationContext()).getCityName(regionIndex);
                    santaLatitude = CityDatabase.getInstance(getApplicationContext()).getLatitude(regionIndex);
                    santaLongitude = CityDatabase.getInstance(getApplicationContext()).getLongitude(regionIndex);
                }
                santaLatLng = new LatLng(santaLatitude, santaLongitude);
                // 산타 좌표 위치
                showSantaMarker();
                map.moveCamera(CameraUpdateFactory.newLatLng(santaLatLng));
                focusLatLng = santaLatLng;
            } else  {

                int regionIndex = RegionIndexHelper.getIndex(getApplicationContext());

                // 북극 좌표
                if (MoveState.getInstance().regionIndex < 0) {
                    santaCityName = getResources().getString(R.string.north_pole);
                    santaLatitude = 82.0;
                    santaLongitude = 3.0;
                } else {
                    santaCityName = CityDatabase.getInstance(getApplicationContext()).getCityName(regionIndex);
                    santaLatitude = CityDatabase.getInstance(getApplicationContext()).getLatitude(regionIndex);
                    santaLongitude = CityDatabase.getInstance(getApplicationContext()).getLongitude(regionIndex);
                }
                santaLatLng = new LatLng(santaLatitude, santaLongitude);

                // 산타 좌표 위치
                showSantaMarker();
                map.moveCamera(CameraUpdateFactory.newLatLng(santaLatLng));
                focusLatLng = santaLatLng;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Runs after every branch: it sets followSanta, so the animation opens the info window and
        // recentres on its first tick, and it moves the camera to santaLatLng.
        selectTarget("SANTA");
    }

    /**
     * Haversine great-circle distance in kilometres on a sphere of radius 6371 km. Two points one
     * degree of latitude apart on one meridian give dLat = 0.017453 rad, a = 7.615e-5, c =
     * 0.017453 and about 111.19 km.
     */
    public double calculateDistance(LatLng StartP, LatLng EndP) {
        int Radius = 6371;// radius of earth in Km
        double lat1 = StartP.latitude;
        double lat2 = EndP.latitude;
        double lon1 = StartP.longitude;
        double lon2 = EndP.longitude;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        double valueResult = Radius * c;

        // The integer strings built below are written only to the log; the method returns the
        // unrounded Radius * c.
        double km = valueResult / 1;
        DecimalFormat newFormat = new DecimalFormat("####");
        int kmInDec = Integer.valueOf(newFormat.format(km));
        double meter = valueResult % 1000;
        int meterInDec = Integer.valueOf(newFormat.format(meter));

        Log.i("Radius Value", "" + valueResult + "   KM  " + kmInDec
                + " Meter   " + meterInDec);

        return Radius * c;
    }

    /**
     * Binds the views and listeners first, builds the action arrays, reads the extras, fills the
     * overlay, then requests the map, whose onMapReady arrives later. The location dialog opens
     * last when permission is missing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_track_santa);

        backButton = findViewById(R.id.track_santa_back_btn);
        zoomInButton = findViewById(R.id.track_santa_zoom_in);
        zoomOutButton = findViewById(R.id.track_santa_zoom_out);
        satelliteButton = findViewById(R.id.track_santa_satellite);

        backButton.setOnClickListener(clickListener);
        zoomInButton.setOnClickListener(clickListener);
        zoomOutButton.setOnClickListener(clickListener);
        satelliteButton.setOnClickListener(clickListener);

        santaButton = findViewById(R.id.track_santa_santa);
        arcticButton = findViewById(R.id.track_santa_arctic);
        homeButton = findViewById(R.id.track_santa_home);

        santaButton.setOnClickListener(clickListener);
        arcticButton.setOnClickListener(clickListener);
        homeButton.setOnClickListener(clickListener);

        touchArea = findViewById(R.id.track_santa_bottom_touch_area);
        touchArea.setOnClickListener(clickListener);

        actionPhoto = findViewById(R.id.track_santa_photo);
        actionTitleText = findViewById(R.id.track_santa_ani_title);
        actionDescriptionText = findViewById(R.id.track_santa_ani_txt);


        // The count comes from the repository after load; each thumbnail id is looked up by
        // drawable name, and getIdentifier returns 0 when no drawable has that name.
        ActionRepository.getInstance(this).load();
        actionCount = ActionRepository.getInstance(this).count;

        actionImageNames	= new String[actionCount];
        actionThumbnailIds = new int[actionCount];

        for (int i = 0; i < actionCount; i++) {
            actionImageNames[i] = ActionRepository.getInstance(this).getImageName(i);
            actionThumbnailIds[i] = getResources().getIdentifier(actionImageNames[i], "drawable", getPackageName());
        }

        // lastLocation is restored from the saved state under the key "location".
        if (savedInstanceState != null) {
            lastLocation = savedInstanceState.getParcelable("location");
            CameraPosition camPos = savedInstanceState.getParcelable("camera_position");
        }

        Places.getGeoDataClient(this, null);
        Places.getPlaceDetectionClient(this, null);
        // The fused client that fetchLastLocation queries for the last known position.
        locationClient = LocationServices.getFusedLocationProviderClient(this);


        Intent intent = getIntent();

        // Builds the home marker title. For example, days 2 and hours 5 give "2 <day label> 5
        // <hour label>", days 0 and hours 3 give "3 <hour label>", and days 0 and hours 0 give the
        // any_minute string.
        int setTimeDay		= MoveStats.getInstance(getApplicationContext()).days;
        int								setTimeHour		= MoveStats.getInstance(getApplicationContext()).hours;
        String                          setTimeDateKr   = MoveStats.getInstance(getApplicationContext()).dayLabel;			// 일
        String							setTimeHourKr	= MoveStats.getInstance(getApplicationContext()).hourLabel;			// 시간

        if (setTimeDay == 0) {
            // 시간 값이 0이라면 0 분 이하
            if (setTimeHour == 0) {
                homeTitle = getString(R.string.any_minute);
            } else {
                homeTitle = setTimeHour + " " + setTimeHourKr;
            }
        } else {
            // 일, 시간 모두 있을때
            homeTitle = setTimeDay + " " + setTimeDateKr + " " + setTimeHour + " " + setTimeHourKr;
        }
        // Without the extra this is -1.
        actionNumber = intent.getIntExtra("action_num", -1);            // 선택한 ActionNumber 넘겨 받기

        // 산타 동작 보기
        playActionView = intent.getBooleanExtra("play_action_view", false);

        // When asked by the caller, the action viewer is opened at once, on top of this screen.
        if (playActionView) {
            // 오버레이 비디오 뷰 실행
            Intent intent_next = new Intent(getApplicationContext(), ActivityActionView.class);
            intent_next.putExtra("action_num", actionNumber);
            startActivity(intent_next);
        }

        SantaUtils.log(tag, "santaActionNumber = " + actionNumber);

        // 텍스트 가져오기
        CityDatabase.getInstance(getApplicationContext()).load();                    // 데이터 갱신
        ActionRepository.getInstance(getApplicationContext()).load();                // 데이터 갱신

        // actionNumber is used directly as an index here and below, so the caller must pass a
        // value from 0 to actionCount - 1.
        actionTitle = ActionRepository.getInstance(getApplicationContext()).getTitle(actionNumber);      // 동작 가져오기
        actionDescription = ActionRepository.getInstance(getApplicationContext()).actions.get(actionNumber).description;      // 동작 설명
        actionPhoto.setImageResource(actionThumbnailIds[actionNumber]);                                          // 동작 오버레이 이미지 셋팅
        actionTitleText.setText(actionTitle);                                                       // 동작 오버레이 텍스트 - 타이틀
        actionDescriptionText.setText(actionDescription);                                                       // 동작 오버레이 텍스트 - 동작 설명

        // getMapAsync delivers onMapReady later; map stays null until then, and every listener or
        // callback that uses map depends on it having run.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // The dialog opens even while the action viewer started above may already be on screen.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(getApplicationContext(), DialogLocation.class));
        }
    }

    /**
     * Removing every pending post stops the animation while this screen is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (moveHandler != null) {
            moveHandler.removeCallbacksAndMessages(null);
        }

        Context context = getApplicationContext();
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // If the top task's top activity belongs to another package, or is still this screen (from
        // Android 5 only the app's own tasks are listed), the user is treated as having left the
        // app and the move stats are paused. Switching to another screen of this app does not
        // pause them.
        List<ActivityManager.RunningTaskInfo> task = manager.getRunningTasks(1);
        boolean isHome = false;

        // An empty task list leaves isHome false, so the stats keep running.
        if( !task.isEmpty() ) {
            ComponentName componentInfo = task.get(0).topActivity;
            String strPackageName = componentInfo.getPackageName();
            isHome = !strPackageName.equals(context.getPackageName()) || componentInfo.equals(getComponentName());
        }
        if (isHome) {
            SantaUtils.log(tag, "ActivitySantaTrack HomeButton!!");
            MoveStats.getInstance(getApplicationContext()).pause();
        }
    }

    /**
     * Runs after onCreate as well, when moveHandler is still null, and after each return from
     * pause.
     */
    @Override
    public void onResume() {
        super.onResume();

        MoveStats.getInstance(getApplicationContext()).resume();

        // The animation ticks stopped by onPause go on.
        if (moveHandler != null) {
            // If the animation had already finished, this runs one more tick, which redraws and
            // does not post again.
            moveHandler.post(moveTask);
        }

        // Without fine location, MoveState is refreshed from the "SANTA_MOVE_NUM" preference and
        // the current region index.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            MoveState.getInstance().moveCount = SantaUtils.getPrefInt(getApplicationContext(), "SANTA_MOVE_NUM");
            MoveState.getInstance().regionIndex = RegionIndexHelper.getIndex(getApplicationContext());
        }
    }

    /**
     * Moves the marker in a straight line in latitude and longitude from start to end. The
     * runnable reruns once a second, recomputing the remaining distance from the clock, retitling
     * the marker in miles or kilometres, redrawing both paths and saving the position to
     * preferences.
     */
    public final void animateSanta(final Marker marker, final LatLng start, final LatLng end, final long duration) {
        // 선택한 위치로 마커가 이동
        moveHandler = new Handler();
        final long startTime = SystemClock.uptimeMillis();
        SantaUtils.log(tag,"startTime:" + startTime + ", pass Time:" + (System.currentTimeMillis() - SantaUtils.getDepartureDate().getTime()));
        final Interpolator interpolator = new LinearInterpolator();

        moveHandler.post(moveTask = new Runnable() {
            @Override
            public void run() {
                double lng, lat;
                followTick++;

                long elapsed = SystemClock.uptimeMillis() - startTime;
                // t is the share of duration passed since the animation began; with duration equal
                // to the full flight time in milliseconds, t grows by 1000 / duration per tick.
                float t = interpolator.getInterpolation((float) elapsed / duration);       // 선형 보간

                // Adding progress makes the first tick start where the clock places Santa; with
                // progress 0.75 the marker begins three quarters of the way home.
                float v = (float) progress + t;      // 양 극에서 목적지.

                // When the longitude gap is over 180 degrees, 360 is taken off in the gap's
                // direction so the path crosses the antimeridian. Start 170 and end -170 give a
                // gap of -340, turned into +20.
                double start_fra = Math.abs(end.longitude - start.longitude);
                double end_fra = 0.0;
                if (Math.abs(start_fra) > 180) {
                    end_fra = (end.longitude - start.longitude) - Math.signum(end.longitude - start.longitude) * 360;
                } else {
                    end_fra = (end.longitude - start.longitude);
                }

                // With start (82, 3), end (37, 127) and v = 0.5, the point is (59.5, 65). The
                // LatLng constructor wraps longitude into range and clamps latitude.
                lng = (double) v * end_fra + start.longitude;
                lat = (double) v * (end.latitude - start.latitude) + start.latitude;

                // 선택한 좌표로 마커 이동
                santaPosition = new LatLng(lat, lng);
                santaLatLng = santaPosition;

                // 산타 선택할때 산타 이동 좌표로 자동 맞춤
                if (followSanta && followTick == 1) {
                    map.moveCamera(CameraUpdateFactory.newLatLng(santaLatLng));       // 좌표 설정
                    focusLatLng = santaLatLng;
                }

                // The same time-based split as in onMapReady, recomputed every tick against end.
                long flightTime = SantaUtils.getDeliveryStartDate().getTime() - SantaUtils.getDepartureDate().getTime();
                long distanceRemaining = SantaUtils.getDeliveryStartDate().getTime() - System.currentTimeMillis();
                int distanceLeftInPercent = Math.round(TimeUnit.MILLISECONDS.toSeconds(distanceRemaining) * 100L);

                int estimatedTotal = Math.round(TimeUnit.MILLISECONDS.toSeconds(flightTime) * 100L);
                remainingPercent = ((double) distanceLeftInPercent / 100) / ((double) estimatedTotal / 100) * 100;

                // 출발지점에서 목적지까지 남은 거리 체크
                totalDistance = Math.round(calculateDistance(northPole, end));
                double roundedTotal = Math.round(calculateDistance(northPole, end));
                movedDistance = (100 - remainingPercent) * roundedTotal / 100;           // movedDistance 이동한 거리
                remainingDistance = Math.round(totalDistance - movedDistance);    // remainingDistance 남은 이동 거리

                String str;

                // The country code saved by getLocalityName selects the unit: "GB" or "US" shows
                // miles with one decimal, anything else shows kilometres.
                if (SantaUtils.getPrefString(getApplicationContext(), "COUNTRY_CODE").equals("GB") || SantaUtils.getPrefString(getApplicationContext(), "COUNTRY_CODE").equals("US")) {
                    str = formatMiles(remainingDistance) + " mi";
                } else {
                    str = Double.toString(remainingDistance) + " km";
                }

                // 내 위치 좌표
                double homeLatitude = SantaUtils.getPrefDouble(getApplicationContext(), "MY_LATITUDE");
                double homeLongitude = SantaUtils.getPrefDouble(getApplicationContext(), "MY_LONGITUDE");
                LatLng mine = new LatLng(homeLatitude, homeLongitude);

                // Once the moved distance reaches the total, which happens when the delivery start
                // time arrives, both paths are removed and the marker is pinned at the saved home
                // position.
                if (totalDistance - movedDistance <= 0.0) {
                    santaPath.remove();
                    homePath.remove();

                    // 내 위치 좌표 - 마커 찍어두기
                    santaPosition = new LatLng(SantaUtils.getPrefDouble(getApplicationContext(), "MY_LATITUDE"), SantaUtils.getPrefDouble(getApplicationContext(), "MY_LONGITUDE"));
                    santaLatLng = santaPosition;
                    // 선택한 좌표로 마커 이동
                    marker.setPosition(santaLatLng);

                    marker.setTitle("Delivering gifts...");

                } else {
                    marker.setPosition(santaPosition);
                    // 선택한 좌표로 마커 이동
                    marker.setTitle(str);
                    // 경비행기 선물 배달 경로 생성
                    if (santaPath != null && homePath != null) {
                        // 산타팀으로 DEFAULT 경로,   목적지로 가는 경로
                        santaPath.remove();
                        homePath.remove();
                    }

                    santaPath = map.addPolyline(new PolylineOptions()
                            .add(northPole, santaPosition)
                            .width(8)
                            .color(Color.GRAY));

                    homePath = map.addPolyline(new PolylineOptions()
                            .add(santaPosition, mine)
                            .width(8)
                            .color(Color.RED));
                }

                // 산타 선택 시 정보창 표시
                if (followSanta) {
                    marker.showInfoWindow();
                }

                // shared 선택한 좌표 기억하기
                SantaUtils.putPrefDouble(getApplicationContext(), "SANTA_LATITUDE", santaLatLng.latitude);          // 선택한 좌표
                SantaUtils.putPrefDouble(getApplicationContext(), "SANTA_LONGITUDE", santaLatLng.longitude);
                SantaUtils.putPrefLong(getApplicationContext(), "MOVING_DURATION", duration);

                // The runnable reposts itself once a second until t reaches 1.0. onPause removes
                // these callbacks, and onResume posts the runnable again.
                if (t < 1.0) {
                    moveHandler.postDelayed(this, 1000);
                }
            }
        });
    }



    /**
     * Multiplies by 0.621371 and keeps one decimal in the default locale: 2000 km gives 1242.742,
     * shown as 1242.7.
     */
    public final String formatMiles(double km) {
        double miles = km * 0.621371;               // 1마일 1.609344 km
        return String.format("%.1f", miles);
    }

    /**
     * Asks the Geocoder for one address. With a locality the result is "locality, " followed by
     * the admin area; without one it scans up to ten addresses for the first non-empty locality.
     * The address's country code is saved to preferences. An empty lookup returns an empty string,
     * and an IOException returns the saved "city_name" or the no_location string.
     */
    public final String getLocalityName(Double lat, Double lng) {
        String locality = null;
        try {
            double latitude = lat;
            double longitude = lng;
            Geocoder gcd = new Geocoder(this, Locale.getDefault());
            List<Address> addresses;
            StringBuilder mStringBuilder;
            addresses = gcd.getFromLocation(latitude, longitude, 1);
            mStringBuilder = new StringBuilder();

            if (addresses.size() > 0) {
                Address address = addresses.get(0);

                if (address.getLocality() != null) {
                    mStringBuilder.append(address.getLocality());
                    mStringBuilder.append(", ");
                    locality = address.getAdminArea();
                } else {
                    List<Address> list = null;
                    list = gcd.getFromLocation(lat, lng, 10);

                    if (list != null && list.size() > 0) {
                        for(Address temp : list){
                            if(temp.getLocality() != null && temp.getLocality().length() > 0){
                                locality = temp.getLocality() ;
                                break;
                            }
                        }
                    }
                }

                mStringBuilder.append(locality);

                // The saved country code decides the unit the animation shows.
                SantaUtils.putPrefString(this, "COUNTRY_CODE", countryCode = address.getCountryCode());
                SantaUtils.log(tag, "get Country name - " + address.getCountryName() + ", get Country code - " + address.getCountryCode());
            }

            return mStringBuilder.toString();
        } catch (IOException e) {
            // A saved "city_name" equal to the empty string counts as no stored city.
            if (SantaUtils.getPrefString(getApplicationContext(), "city_name").equals("")) {
                return getString(R.string.no_location);
            } else {
                return SantaUtils.getPrefString(getApplicationContext(), "city_name");
            }
        }
    }

    /**
     * Resets all three button backgrounds and then highlights the chosen one. SANTA follows and
     * recentres, ARCTIC stops following, resets the tick counter and recentres on the North Pole,
     * and HOME only stops following, since fetchLastLocation has already moved the camera. Any
     * other string leaves every button unpressed.
     */
    public final void selectTarget(final String target) {
        santaButton.setBackgroundResource(R.drawable.btn_map_santa);
        arcticButton.setBackgroundResource(R.drawable.btn_map_arctic);
        homeButton.setBackgroundResource(R.drawable.btn_map_home);

        if (target.equals("SANTA")) {
            followSanta = true;                   // 산타 쫓아가기 기능
            showSantaMarker();      // 산타 마커 표시
            map.moveCamera(CameraUpdateFactory.newLatLng(santaLatLng));       // 좌표 설정
            focusLatLng = santaLatLng;
            santaButton.setBackgroundResource(R.drawable.btn_map_santa_press);
        } else if (target.equals("ARCTIC")) {
            followSanta = false;
            showNorthPoleMarker();
            map.moveCamera(CameraUpdateFactory.newLatLng(northPole));       // 북극 설정
            focusLatLng = northPole;
            followTick = 0;
            arcticButton.setBackgroundResource(R.drawable.btn_map_arctic_press);
        } else if (target.equals("HOME")) {
            followSanta = false;
            homeButton.setBackgroundResource(R.drawable.btn_map_home_press);
            followTick = 0;
        }
    }

    /**
     * Does nothing unless the permission flag is set. The last-location result arrives
     * asynchronously on a listener bound to this activity, and a SecurityException from the
     * request is only logged.
     */
    public final void fetchLastLocation() {
        try {
            if (locationPermissionGranted) {
                locationClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        // An unsuccessful task changes nothing.
                        if (task.isSuccessful()) {
                            lastLocation = task.getResult();

                            // A null last location keeps the previous coordinates. If none was
                            // ever fetched there is no home to mark or save.
                            if (lastLocation != null) {
                                myLatitude = lastLocation.getLatitude();
                                myLongitude = lastLocation.getLongitude();
                            } else if (myLatLng == null) {
                                return;
                            }

                            // 내 위치 표시
                            myLatLng = new LatLng(myLatitude, myLongitude);
                            map.moveCamera(CameraUpdateFactory.newLatLng(myLatLng));

                            // 내 위치 표시 수동 설정
                            Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_map_home)).getBitmap();
                            Bitmap scaled = Bitmap.createScaledBitmap(b, 120, 120, false);
                            map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(scaled)).position(myLatLng).title(homeTitle)).showInfoWindow();


                            map.moveCamera(CameraUpdateFactory.newLatLng(myLatLng));
                            focusLatLng = myLatLng;
                            // getLocalityName runs twice, once for this log line and once for the
                            // preference below, so the Geocoder is queried twice.
                            SantaUtils.log(tag, "My Locality =[" + getLocalityName(myLatitude, myLongitude) + "]");

                            SantaUtils.putPrefString(getApplicationContext(), "city_name", getLocalityName(myLatitude, myLongitude));

                            // Called after the camera has moved to home, so focusLatLng stays on
                            // home.
                            selectTarget("HOME");

                            // These are the coordinates onMapReady and every animation tick read
                            // back as home.
                            SantaUtils.putPrefDouble(getApplicationContext(), "MY_LATITUDE", myLatitude);
                            SantaUtils.putPrefDouble(getApplicationContext(), "MY_LONGITUDE", myLongitude);
                        }

                    }

                });
            }

        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    /**
     * Only defers to the superclass; pending animation posts are cleared in onPause.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
