/*
 * Shows the camera preview under a draggable rectangle and turns the rectangle's on-screen height
 * into a distance estimate, given the phone's height above the ground. Drags that start on the
 * rectangle's handle go to RectangleView as Y deltas. calculateDistance then combines the
 * resulting displacement with the camera focal length and myheight, and unitConversion shows the
 * result in the unit picked from a spinner. The height and unit dialogs open each other and share
 * one spinner listener. The camera and wake lock follow onPause/onResume, and location updates
 * stop in onDestroy.
 */
package com.bravevan.toolkit.distance.measure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;

public class CameraActivity extends AdWrapperActivity {

    Button restart, help, setting;
    TextView positionlong, positionlat;
    float screenWidth, screenHeight;
    Camera cam;
    CameraPreview cameraPreview;
    FrameLayout previewLayout;
    TextView heightIndicator, distanceIndicator, heightIndicatorText, distanceIndicatorText, help1, help2;
    SensorManager mSensorManager;
    Sensor accSensor, magnetSensor;
    float[] gravity;

    float[] geoMagnetic;
    /**
     * myheight is kept in metres whatever unit is shown; setPhoneHeight converts into metres and
     * unitConversion converts back out. prevY is the last finger Y, used to turn each move event
     * into a delta.
     */
    float azimut, pitch, roll, myheight=1, distance, prevX, prevY;
    /**
     * Spinner position and unit index: 0 feet, 1 metres, 2 centimetres, 3 millimetres, 4 inches,
     * matching the cases in setPhoneHeight and unitConversion.
     */
    int unitOfConversion = 1;
    RelativeLayout rectangleLayout;
    RectangleView rectView;
    PowerManager pm;
    PowerManager.WakeLock wl;
    LinearLayout helpTextLayout;
    NumberFormat format;
    Spinner units;
    /**
     * True only from an ACTION_DOWN on the zoom handle until the next ACTION_UP; only while it is
     * set do move events resize the rectangle.
     */
    boolean buttonTouched;

    LocationManager lm;
    LocationListener locationListner;
    /**
     * Both the settings dialog spinner and the height dialog spinner use this listener, so
     * changing either one re-renders both indicators at once in the new unit.
     */
    AdapterView.OnItemSelectedListener spinnerItemSelectListner = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            unitOfConversion = pos;
            heightIndicator.setText(unitConversion(myheight, unitOfConversion) + "");
            distanceIndicator.setText(unitConversion(distance, unitOfConversion) + "");
            Log.d("unit", distance + "");

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    View.OnClickListener buttonClickListner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // While no camera is open, all three buttons do nothing, including settings and help.
            if (cam != null) {
                switch (v.getId()) {
                    case R.id.restart:

                        // Clearing the distance and switching which indicator is clickable returns
                        // the screen to the distance step, and the help texts are changed to
                        // match.
                        distance = 0;
                        heightIndicator.setText(unitConversion(myheight, unitOfConversion) + "");
                        distanceIndicator.setText(unitConversion(distance, unitOfConversion) + "");
                        heightIndicatorText.setClickable(false);
                        heightIndicator.setClickable(false);
                        distanceIndicatorText.setClickable(true);
                        distanceIndicator.setClickable(true);
                        help1.setText(R.string.distanceHelp1);
                        help2.setText(R.string.distanceHelp2);

                        break;
                    case R.id.setting:
                        settingOption();
                        break;
                    case R.id.help:
                        showHelpDialog();
                        break;
                    default:
                        break;
                }

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera);

        // showDialog only shows anything when the device reports no camera feature, and its button
        // finishes the activity; the help dialog is shown on every start.
        showDialog();
        showHelpDialog();

        restart = findViewById(R.id.restart);
        distanceIndicator = findViewById(R.id.distanceIndicator);
        help = findViewById(R.id.help);
        positionlat = findViewById(R.id.positonLat);
        positionlong = findViewById(R.id.positonLong);
        setting = findViewById(R.id.setting);
        // Raw pixel size of the default display; it sizes RectangleView, the hit test in
        // isZoomTouched, the image height in calculateDistance and the indicator text size.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        rectView = new RectangleView(CameraActivity.this, screenWidth, screenHeight);
        rectangleLayout = findViewById(R.id.rectangleViewLayout);
        rectangleLayout.addView(rectView);
        heightIndicatorText = findViewById(R.id.heightIndicatorText);
        distanceIndicatorText = findViewById(R.id.distanceIndicatorText);
        help1 = findViewById(R.id.helpText1);
        help2 = findViewById(R.id.helpText2);
        help1.setVisibility(View.VISIBLE);
        help2.setVisibility(View.VISIBLE);
        heightIndicator = findViewById(R.id.heightIndicator);
        helpTextLayout = findViewById(R.id.helpText);
        heightIndicator.setOnClickListener(buttonClickListner);
        restart.setOnClickListener(buttonClickListner);
        setting.setOnClickListener(buttonClickListner);
        help.setOnClickListener(buttonClickListner);
        // Plain float concatenation gives "1.0 m" here, unlike the formatted output of
        // unitConversion; the first restart or unit change replaces it.
        heightIndicator.setText(myheight + " m");
        // Exactly two fraction digits for both coordinates and measurements; grouping and the
        // decimal separator follow the default locale.
        format = NumberFormat.getNumberInstance();
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen on while measuring. onResume acquires the lock and onPause releases it.
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "CameraActivity");


        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListner = new LocationListener() {

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onLocationChanged(Location loc) {
                // A fix at exactly 0,0 hides both labels, but their text is still updated below.
                if (loc.getLatitude() == 0 && loc.getLongitude() == 0) {
                    positionlat.setVisibility(View.INVISIBLE);
                    positionlong.setVisibility(View.INVISIBLE);
                } else {
                    positionlat.setVisibility(View.VISIBLE);
                    positionlong.setVisibility(View.VISIBLE);
                }
                positionlat.setText("latitude:" + format.format(loc.getLatitude()));
                positionlong.setText("longitude" + format.format(loc.getLongitude()));
            }
        };
        // A minimum time and minimum distance of 0 ask for every network update; onDestroy removes
        // this listener.
        lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListner);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accSensor = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        previewLayout = findViewById(R.id.camera_preview);
        // When the camera opens here, onResume finds cam non-null and skips its own opening block.
        if (hasCamera()) {
            cam = getCameraInstance();
            if (cam != null) {

                cameraPreview = new CameraPreview(CameraActivity.this, cam);

                previewLayout.addView(cameraPreview);
            } else {
                Log.d("CameraActivity", " cam" + cam);
            }
        } else {
            Toast.makeText(this, "error in getting camera", Toast.LENGTH_SHORT).show();
        }

        // Scales the text with screen height in scaled pixels, e.g. 0.0625 × 1920 gives 120.
        distanceIndicator.setTextSize(0.0625F * screenHeight);
        distanceIndicatorText.setTextSize(0.0625F * screenHeight);
        heightIndicator.setTextSize(0.0625F * screenHeight);
        heightIndicatorText.setTextSize(0.0625F * screenHeight);

    }

    void showHelpDialog() {
        // A new dialog is built on each call; the OK button only dismisses it.
        final Dialog customDia = new Dialog(this);
        customDia.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDia.setContentView(R.layout.help_dialog);
        Button ok = customDia.findViewById(R.id.dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDia.dismiss();
            }
        });
        customDia.show();
    }

    @Override
    public void onBackPressed() {

        // A loaded AdMob interstitial takes precedence over the Facebook one; whichever is shown
        // is reloaded, and the activity finishes in every branch.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
            loadAdmobInterstitial();
            finish();
        } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
            fbInterstitialAd.show();
            loadFBInterstitialAd();
            finish();
        }

        finish();

    }

    void showDialog() {
        if (!(getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA))) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // set dialog message
            alertDialogBuilder
                    .setMessage(
                            "Error Measuring tool Can't work... Your Device Does not have Required Sensor.... ")
                    .setCancelable(false)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }
    }

    /**
     * The spinner here also goes through spinnerItemSelectListner, so unitOfConversion changes as
     * soon as a unit is picked, and the typed value is read in that unit.
     */
    public void enterYourHeight() {

        final Dialog d = new Dialog(this);

        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.customtext);
        d.setCanceledOnTouchOutside(true);

        final TextView tv = d.findViewById(R.id.ageValue);

        Spinner spiner = d.findViewById(R.id.heightunits);
        spiner.setSelection(unitOfConversion);
        spiner.setOnItemSelectedListener(spinnerItemSelectListner);

        d.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String height = tv.getText().toString().trim();
                // Empty input, or text that is not a number, leaves the height unchanged.
                if (height != null && height.length() != 0) {
                    try {
                        setPhoneHeight(Float.parseFloat(height), unitOfConversion);
                    } catch (NumberFormatException e) {
                    }

                }
                d.dismiss();
                // Reopens the settings dialog so it shows the height just entered.
                settingOption();

            }
        });
        d.show();
    }


    /**
     * Converts a value typed in the given unit into metres, e.g. 5.5 in unit 0 (feet) gives 5.5 /
     * 3.28084 ≈ 1.676 m; unknown unit indices store the value unchanged.
     */
    public void setPhoneHeight(float value, int unit) {
        switch (unit) {
            case 0:
                value = value / 3.28084F;
                break;
            case 1:
                break;
            case 2:
                value = value / 100;
                break;
            case 3:
                value = value / 1000;
                break;
            case 4:
                value = value / 39.3701F;
                break;
            default:
                break;
        }
        myheight = value;

    }

    public void settingOption() {

        final Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.setting);
        d.setCanceledOnTouchOutside(true);
        // units is reassigned to the spinner of the most recently opened settings dialog.
        units = d.findViewById(R.id.units);
        EditText et = d.findViewById(R.id.editHeight);
        Button ok = d.findViewById(R.id.settingSubmit);
        units.setSelection(unitOfConversion);
        units.setOnItemSelectedListener(spinnerItemSelectListner);
        et.setText((unitConversion(myheight, unitOfConversion) + ""));
        // Tapping the height field closes settings and opens enterYourHeight. The OK button only
        // dismisses, because unit changes are already applied by the spinner listener.
        et.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                enterYourHeight();
                d.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    public Camera getCameraInstance() {
        Camera c = null;
        try {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // if there is none; when it throws (for example, camera busy), a toast is shown and
            // null is returned.
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            Toast.makeText(this, "Error:camera is used by another application" + e.getMessage(), Toast.LENGTH_LONG).show();
            Log.d("CameraActivity", " Exception" + e.getMessage());
        }
        return c; // returns null if camera is unavailable
    }

    public boolean hasCamera() {

        return getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);

    }

    // Estimates the distance from the focal length, the phone height and the marked height on screen
    public void calculateDistance() {

        // Without a camera there is no focal length, so the last estimate stays.
        if (cam == null) {
            return;
        }
        float focus = cam.getParameters().getFocalLength();
        float realHeight = myheight;
        float imagePixHeight = screenHeight;
        float sensor = .00227F;
        // displacement is half the rectangle's height, so doubling gives its full height in
        // pixels. abs covers a displacement dragged below zero.
        float objectHeight = Math.abs(rectView.getDisplacement() * 2);
        // Example: focal length 4, myheight 1, screenHeight 1920 and the initial displacement of
        // 480 give objectHeight 960, so distance = 7680 / (960 × 0.00227 × 1000) ≈ 3.52.
        distance = (focus * realHeight * imagePixHeight) / (objectHeight * sensor * 1000);
        distanceIndicator.setText(unitConversion(distance, unitOfConversion) + "");

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Returning true only for a press on the handle makes the activity receive the
                // rest of the gesture; a press elsewhere falls through to super.
                if (isZoomTouched(event.getX(), event.getY())) {
                    help1.setText(R.string.heightHelp1);
                    help2.setText(R.string.heightHelp2);
                    prevX = event.getX();
                    prevY = event.getY();
                    buttonTouched = true;
                    return true;

                }
                break;
            case MotionEvent.ACTION_UP:

                buttonTouched = false;
                // Any lift switches the help text to the reset hint, whether or not the gesture
                // started on the handle.
                help1.setText(R.string.resetHelp1);
                help2.setText(R.string.resetHelp2);
                break;

            case MotionEvent.ACTION_MOVE:

                if (buttonTouched) {
                    // The delta from the previous event, not from the press, is passed on; prevY
                    // must be updated after it or the next move would count the same distance
                    // twice.
                    rectView.setDisplacement(event.getY() - prevY);
                    prevY = event.getY();
                    calculateDistance();
                } else {
                    // Moves that did not start on the handle are consumed here without reaching
                    // super.
                    return true;
                }
                break;
            default:
                break;
        }
        //cascade event further
        return super.onTouchEvent(event);
    }

    /**
     * Hit-tests a box the size of the zoom bitmap, centred horizontally and at screenHeight/2 −
     * displacement, the same centre RectangleView.onDraw uses for the bitmap.
     */
    boolean isZoomTouched(float x, float y) {
        if (x >= screenWidth * 0.5F - (rectView.getZoomButtonWidth() * 0.5F) && x <= screenWidth * 0.5F + (rectView.getZoomButtonWidth() * 0.5F) &&
                y >= screenHeight * 0.5F - rectView.getDisplacement() - (rectView.getZoomButtonHeight() * 0.5F) && y <= screenHeight * 0.5F - rectView.getDisplacement() + (rectView.getZoomButtonHeight() * 0.5F)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        lm.removeUpdates(locationListner);
        try {
            // After onPause has run, cam is null here, so the call throws and the empty catch
            // absorbs it.
            cam.release();
        } catch (Exception e) {

        }
        super.onDestroy();

    }

    /**
     * Formats a metre value for display, e.g. 1.5 in unit 2 gives "150.00cm" (separator per
     * locale); an unknown unit index returns "0.00 m".
     */
    public String unitConversion(float value, int unit) {
        String result = "0.00 m";
        float feet;
        switch (unit) {

            case 0:
                feet = value * 3.28084F;
                // Splits feet into whole feet and whole inches, truncating both: 1.676 m gives
                // 5.4987 ft, so "5 feet 5 Inch" (0.4987 × 12 = 5.98 is cut to 5).
                result = (int) feet + " feet " + (int) ((feet - (int) feet) * 12) + " Inch";
                break;
            case 1:
                result = format.format(value) + "m";
                break;
            case 2:
                result = format.format(value * 100) + "cm";
                break;
            case 3:
                result = format.format(value * 1000) + "mm";
                break;
            case 4:
                result = format.format(value * 39.3701F) + "Inch";
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    protected void onPause() {
        if (cam != null && cameraPreview != null) {
            try {
                // The preview is stopped before its view is removed and the camera released;
                // nulling both fields lets onResume reopen them.
                cameraPreview.stoppreview();
                previewLayout.removeAllViews();
                cameraPreview = null;
                cam.release();
                cam = null;

            } catch (Exception e) {

            }

        }

        // Releases the lock that onResume acquired; the two calls alternate over the lifecycle.
        wl.release();
        super.onPause();
    }

    @Override
    protected void onResume() {

        // Opens the camera when onPause cleared both, or when onCreate could not open it. Right
        // after an onCreate that opened the camera this is skipped.
        if (cam == null && cameraPreview == null) {
            try {
                if (hasCamera()) {
                    cam = getCameraInstance();
                    if (cam != null) {

                        cameraPreview = new CameraPreview(CameraActivity.this, cam);

                        previewLayout.addView(cameraPreview);
                    }
                }
            } catch (Exception e) {

            }
        }
        wl.acquire();
        super.onResume();
    }
}
