/*
 * Start screen that opens the measuring screen, links to store pages for other packages and shows
 * ads and a privacy link. A "rate" flag in shared preferences decides whether back shows a rating
 * prompt or leaves normally. The flag is set by the rate button and by two of the prompt's
 * buttons. The ad objects and loaders come from the parent activity, and the ad loads are started
 * in onCreate.
 */
package com.bravevan.toolkit.distance.measure;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.advert.icon.IconAd;

public class HomeActivity extends AdWrapperActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_acitivity);
        findViewById(R.id.start).setOnClickListener(this);
        findViewById(R.id.main_icon).setOnClickListener(this);
        findViewById(R.id.main_icon_layout).setOnClickListener(this);
        findViewById(R.id.rate_app).setOnClickListener(this);

        findViewById(R.id.market_compass).setOnClickListener(this);
        findViewById(R.id.more_app).setOnClickListener(this);
        findViewById(R.id.market_height).setOnClickListener(this);
        findViewById(R.id.market_magnify).setOnClickListener(this);
        findViewById(R.id.market_metal).setOnClickListener(this);
        findViewById(R.id.market_mirror).setOnClickListener(this);
        findViewById(R.id.market_sound).setOnClickListener(this);


        TextView link = findViewById(R.id.privacy_policy);
        link.setClickable(true);
        link.setMovementMethod(LinkMovementMethod.getInstance());
        // The privacy-policy URL from resources is wrapped in an HTML anchor; LinkMovementMethod
        // above makes the link open when tapped.
        String text = "<a href='" + getString(R.string.privacy_policy) + "' style='color:red'><font color='white'>You agree our Privacy Policy</font> </a>";
        link.setText(Html.fromHtml(text));


        new IconAd(this, "gamingconsole", findViewById(R.id.iconad));
        loadMoreApp();

        loadAdmobInterstitial();
        loadFBInterstitialAd();
        setFBIntersttialListener();
    }

    /**
     * @return true if Rated
     */
    boolean isRated() {
        // The preferences file and the key are both named "rate"; a missing value reads as not
        // rated.
        SharedPreferences sharedPref = this.getSharedPreferences("rate", MODE_PRIVATE);
        return sharedPref.getBoolean("rate", false);
    }

    void rated(boolean rated) {
        SharedPreferences pref = this.getSharedPreferences("rate", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("rate", rated);
        // commit writes synchronously, so the flag is stored before the activity finishes.
        editor.commit();
    }

    void showRateOption() {
        Log.d("check", "ShowRateOption");

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("Rate This App");
        builder.setMessage("If you like the application please rate us 5 Star in the market")
                .setCancelable(false)
                .setNegativeButton("Rate 5 Star", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Uri marketUri = Uri.parse(String.format("market://details?id=%s", getPackageName()));
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
                        startActivity(marketIntent);

                        dialog.cancel();
                        finish();
                        rated(true);
                    }
                }).setNeutralButton("Need Work", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
                rated(true);
            }
        })
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        // Back leaves normally only once the rated flag is set; until then the rating prompt is
        // shown.
        if (!isRated()) {
            showRateOption();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start:
            case R.id.main_icon:
            case R.id.main_icon_layout:
                // All three ids start the measuring screen.
                startActivity(new Intent(this, CameraActivity.class));
                break;
            case R.id.rate_app:
                Uri marketUri = Uri.parse(String.format("market://details?id=%s", getPackageName()));
                Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
                startActivity(marketIntent);
                // Opening the store page counts as rated, whether or not the user actually rates.
                rated(true);
                break;
            case R.id.more_app:
                // Falls back to the Facebook interstitial when moreapp is not loaded, and reloads
                // the interstitial after showing it; when neither is loaded, the tap does nothing.
                if (moreapp != null && moreapp.isAdLoaded()) {
                    moreapp.show();
                } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                    fbInterstitialAd.show();
                    loadFBInterstitialAd();
                }
                break;
            case R.id.market_compass:
                openMarket("com.bravevan.toolkit.compass");
                break;
            case R.id.market_sound:
                openMarket("com.bravevan.toolkit.soundmeter");
                break;
            case R.id.market_metal:
                openMarket("com.bravevan.toolkit.metaldetector");
                break;
            case R.id.market_height:
                openMarket("com.bravevan.toolkit.height.measure");
                break;
            case R.id.market_magnify:
                openMarket("com.bravevan.toolkit.magnifying");
                break;
            case R.id.market_mirror:
                openMarket("com.bravevan.toolkit.mirror");
                break;

        }
    }

    public void openMarket(String packageName) {
        Uri marketUri = Uri.parse(String.format("market://details?id=%s", packageName));
        Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
        startActivity(marketIntent);
    }
}
