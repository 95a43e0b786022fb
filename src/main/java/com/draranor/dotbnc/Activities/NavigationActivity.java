/*
 * Shows one destination on a Google map, along with the device's position when one is available.
 * The launching intent supplies a "Name" used as the title and a "Latlng" string array holding the
 * label, latitude and longitude in that order. onCreate reads the device location and stores it in
 * fields. onMapReady, which runs later, uses those fields to add a "You are Here!" marker beside
 * the destination marker, then animates the camera to the destination.
 */
package com.draranor.dotbnc.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.draranor.dotbnc.R;
import com.draranor.dotbnc.Utils.CurrentLocation;
import com.draranor.dotbnc.Utils.InternetDetect;
import com.draranor.dotbnc.Utils.MyLocation;

public class NavigationActivity extends AppCompatActivity implements OnMapReadyCallback {
    ProgressDialog pd;
    TextView tv;
    ArrayAdapter<String> malls_adapter;
    String[] latlng;
    /**
     * Zero in either field counts as no device location, and onMapReady then skips the user
     * marker.
     */
    double longitude = 0.0, latitude = 0.0;
    CameraUpdate cu;
    CurrentLocation gps;
    int size = 0;

    InternetDetect cd = new InternetDetect(this);
    Toolbar toolbar;

    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        setContentView(R.layout.navigation_layout);


        tv = findViewById(R.id.lable);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Intent intent = getIntent();
        // Index 0 goes to the label and marker title; indexes 1 and 2 are parsed as doubles in
        // onMapReady and AnimateCamera, so the array needs at least three entries with numeric
        // strings there.
        latlng = intent.getStringArrayExtra("Latlng");
        setTitle(getIntent().getStringExtra("Name"));
        System.out.println(":: " + latlng[0] + " ::");
        tv.setText(latlng[0]);


        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady arrives asynchronously and reads the latitude and longitude fields assigned
        // below.
        mapFragment.getMapAsync(this);


        // When no location can be obtained, the fields stay 0.0 and the user is prompted to open
        // the location settings.
        CurrentLocation gps = new CurrentLocation(NavigationActivity.this);
        if (gps.canGetLocation()) // gps enabled
        {
            latitude = gps.getLatitude(); // returns latitude
            longitude = gps.getLongitude(); // returns longitude
        } else {

            gps.showSettingsAlert();
        }


        setTitle(getIntent().getStringExtra("Name"));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        double latitude = Double.parseDouble(latlng[1]);
        double longitude = Double.parseDouble(latlng[2]);
        LatLng destination = new LatLng(latitude, longitude);
        mMap.addMarker(new MarkerOptions().position(destination).title(latlng[0]));
        // Each point gets one titled marker and feeds the bounds builder; the camera move itself
        // centres on the destination alone rather than on these bounds.
        builder.include(destination);
        AnimateCamera();
        LatLng my = null;
        Location loc = new Location("");
        // These are exact comparisons with 0.0, so a real position on the equator or the prime
        // meridian is treated as missing.
        if (this.latitude != 0.0 && this.longitude != 0.0) {

            my = new LatLng(this.latitude, this.longitude);
            mMap.addMarker(new MarkerOptions().position(my).title("You are Here!"));
            builder.include(my);

        }


        // This callback has an empty body, so a location reported through MyLocation does not
        // change the map.
        MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {

            }
        };

        MyLocation myLocation = new MyLocation();
        myLocation.getLocation(this, locationResult);


        LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
    }

    private void AnimateCamera() {

        double latitude = Double.parseDouble(latlng[1]);
        double longitude = Double.parseDouble(latlng[2]);
        CameraUpdate location = CameraUpdateFactory.
                newLatLngZoom(new LatLng(latitude, longitude), 14);
        mMap.animateCamera(location);
    }


    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }


}
