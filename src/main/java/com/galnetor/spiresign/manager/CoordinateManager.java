/*
 * Obtains the device position through the Google Play services fused location provider and
 * forwards each fix to a single CoordinateListener. Each getCurrentLatLong variant stores the
 * listener and activity, optionally overrides the update count, distance or interval, and builds a
 * fresh GoogleApiClient bound to that activity. The completed connection triggers a permission
 * check, after which getLocation registers for updates and checks location settings, possibly
 * showing the system dialog. The host activity must forward its permission and activity results to
 * permissionRequestHandler and onActivityRequestHandler so that a grant or an accepted dialog runs
 * getLocation again. Overridden settings persist in the shared instance across later calls.
 */
package com.galnetor.spiresign.manager;

import android.Manifest;
import android.app.Activity;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.galnetor.spiresign.interfaces.CoordinateListener;

public class CoordinateManager implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    // Request Callback Code
    public static final int REQUEST_CHECK_SETTINGS_GPS = 1;

    /**
     * Created on first use; all callers share the listener, activity and request settings held
     * below.
     */
    private static CoordinateManager sharedInstance = null;

    // Callback
    private CoordinateListener latlnglistener;
    /**
     * Must be a FragmentActivity, because setUpGClient casts it for enableAutoManage and any other
     * Activity throws ClassCastException there.
     */
    private Activity activity; // reference to the calling activity

    // Minimum distance to detect movement update
    private long defaultDistance = 100L;
    // Minimum time before we sense a location change (milliseconds)
    private long defaultTimeInterval = 10000L; // 10 sec
    // Last known location
    private double latitude = 0.0, langitude = 0.0;
    /**
     * Passed to setNumUpdates, so by default the provider stops after a single fix per request.
     */
    private int maxUpdate =1;
    /**
     * Filled from the last known location in getLocation, but only fixes delivered to
     * onLocationChanged reach the listener.
     */
    private Location mylocation;
    private GoogleApiClient googleApiClient;
    FusedLocationProviderClient mFusedLocationProviderClient;


    public static CoordinateManager getSharedInstance() {

        if (sharedInstance == null) {
            sharedInstance = new CoordinateManager();
        }
        return sharedInstance;
    }

    /**
     * Keeps whatever count, distance and interval earlier calls left in place; each call replaces
     * the previous listener and activity.
     */
    public void getCurrentLatLong(Activity act, CoordinateListener llistener) {
        this.latlnglistener = llistener;
        this.activity = act;


        setUpGClient();
    }

    /**
     * The count set here stays in effect for every later request, including those made through the
     * other variants.
     */
    public void getCurrentLatLongbyNumber(Activity act, int nol, CoordinateListener llistener) {
        this.maxUpdate = nol;
        this.latlnglistener = llistener;
        this.activity = act;

        setUpGClient();
    }

    public void getCurrentLatLongbyDistance(Activity act, long distance, CoordinateListener llistener) {
        this.defaultDistance = distance;
        this.latlnglistener = llistener;
        this.activity = act;

        setUpGClient();
    }

    public void getCurrentLatLongbyTime(Activity act, long timer, CoordinateListener llistener) {
        this.defaultTimeInterval = timer;
        this.latlnglistener = llistener;
        this.activity = act;

        setUpGClient();
    }

    /**
     * Requires one of the getCurrentLatLong methods to have set a listener first; otherwise
     * latlnglistener is null and this throws NullPointerException.
     */
    public void obtainLocation(double lat, double lng) {
        latlnglistener.onlatlang(lat, lng);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }



    /**
     * Runs after googleApiClient.connect() completes asynchronously; only then can updates be
     * requested on the client.
     */
    @Override
    public void onConnected(Bundle bundle) {

        checkPermissions();


    }

    @Override
    public void onConnectionSuspended(int i) {

    }


    /**
     * Auto-management of the previous client is stopped first, since an activity accepts only one
     * auto-managed client per id and a second enableAutoManage call on the same activity would
     * fail. The auto-managed client also connects and disconnects with the activity lifecycle.
     */
    private synchronized void setUpGClient() {
        if (googleApiClient != null) {
            googleApiClient.stopAutoManage((FragmentActivity) activity);
        }
        googleApiClient = new GoogleApiClient.Builder(activity.getApplicationContext())
                .enableAutoManage((FragmentActivity) activity /* FragmentActivity */,
                        this /* OnConnectionFailedListener */)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }



    /**
     * On API 23 and later, fine or coarse permission is enough; when neither is granted only fine
     * location is requested, with request code 1, which permissionRequestHandler matches. Below
     * API 23 permissions are granted at install, so getLocation runs directly.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(activity.getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                // getLocation all we want
                getLocation();
            } else {
                {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                            1);
                }
            }
        } else {
            getLocation();
        }

    }

    private void getLocation() {

        // Does nothing when the client is missing, not yet connected or lacks permission, so a
        // call made before onConnected is dropped rather than queued.
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {

                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {

                    mylocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                    // Interval and fastest interval are both defaultTimeInterval, so fixes arrive
                    // no more often than that, and only after the device moves at least
                    // defaultDistance metres.
                    LocationRequest mLocationRequest = new LocationRequest();
                    mLocationRequest.setInterval(defaultTimeInterval);
                    mLocationRequest.setFastestInterval(defaultTimeInterval);
                    mLocationRequest.setNumUpdates(maxUpdate);
                    mLocationRequest.setSmallestDisplacement(defaultDistance);
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
                    builder.setAlwaysShow(true);
                    // Updates are requested before the settings result arrives; the settings
                    // callback never requests them again.
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this);
                    PendingResult<LocationSettingsResult> result =
                            LocationServices.SettingsApi.checkLocationSettings(googleApiClient,
                                    builder.build());
                    mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity.getApplicationContext());


                        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                            @Override
                            public void onResult(LocationSettingsResult locationSettingsResult) {
                                final Status status = locationSettingsResult.getStatus();
                                // SUCCESS only refreshes mylocation; RESOLUTION_REQUIRED shows the
                                // system dialog, whose answer returns to the activity under
                                // REQUEST_CHECK_SETTINGS_GPS; SETTINGS_CHANGE_UNAVAILABLE changes
                                // nothing.
                                switch (status.getStatusCode()) {
                                    case LocationSettingsStatusCodes.SUCCESS:
                                        // All location settings are satisfied.
                                        if (
                                                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                                                        != PackageManager.PERMISSION_GRANTED &&
                                                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                                                        != PackageManager.PERMISSION_GRANTED
                                                ) {
                                        } else {
                                            mylocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                                        }

                                        break;
                                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                        // Location settings are not satisfied. But could be fixed by showing the user
                                        // a dialog.
                                        try {
                                            // Show the dialog by calling startResolutionForResult(),
                                            // and check the result in onActivityResult().
                                            status.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS_GPS);
                                        }
                                        catch (IntentSender.SendIntentException e) {
                                            // Ignore the error.
                                        }
                                        break;
                                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                        // Location settings are not satisfied. However, we have no way
                                        // to fix the settings so we won't show the dialog.
                                        break;
                                }
                            }
                        });

                }
            }


        }


    }



    @Override
    public void onLocationChanged(Location lct) {

        if (lct != null) {

            // These fields back getLatitude and getLongitude, which read 0.0 until the first fix
            // arrives.
            latitude = lct.getLatitude();
            langitude = lct.getLongitude();

            obtainLocation(latitude, langitude);
        }

    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return langitude;
    }

    /**
     * Removes this instance as the update listener only while the client is connected; the client
     * itself stays connected.
     */
    public void stopGetingLocation() {
        Log.e("MainActivity", "Unregister location receiver");

        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    googleApiClient, this);
        }



    }

    /**
     * Matches the request code 1 used in checkPermissions and reads only the first result, which
     * is fine location, the only permission that call requests.
     */
    public void permissionRequestHandler(int requestCode, int[] grantResults) {
        if (
                requestCode == 1
                        && (grantResults.length > 0)
                        && (grantResults[0]
                        == PackageManager.PERMISSION_GRANTED)) {
            // permission granted
            getLocation();
        }
    }

    /**
     * Call from the activity's onActivityResult; RESULT_OK means the user accepted the settings
     * dialog, so location is requested again, while cancel leaves no request running.
     */
    public void onActivityRequestHandler(int requestCode, int resultCode) {
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS_GPS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        getLocation();
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                    default:
                        break;
                }
                break;
        }
    }


}
