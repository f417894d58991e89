// Stand-in of Google Play services location (play-services-location): FusedLocationProviderApi, written from this app's callers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fused location provider, fed from Android's LocationManager: the last fix is the newest one
 * the LocationManager knows, and updates come from its GPS and network providers (network only for
 * balanced power), never closer together than the request's fastest interval. A fix can thus be set
 * on the device, or with Robolectric's ShadowLocationManager. Reached as LocationServices.FusedLocationApi.
 */
public final class FusedLocationProviderApi {

    /** One listener's updates: registered with the LocationManager until removed or the client disconnects. */
    private final class Registration implements android.location.LocationListener {
        final GoogleApiClient client;
        final LocationListener listener;
        final LocationManager locationManager;

        Registration(GoogleApiClient client, LocationListener listener, LocationManager locationManager) {
            this.client = client;
            this.listener = listener;
            this.locationManager = locationManager;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!client.isConnected()) {
                // The client was disconnected: its updates end with it.
                unregister(this);
                return;
            }
            listener.onLocationChanged(new Location(location));
        }
    }

    private final Map<LocationListener, Registration> registrations = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * The newest fix any provider has, or null when there is none yet.
     *
     * @throws IllegalStateException when the client is not connected
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = locationManager(client);
        Location best = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best != null ? new Location(best) : null;
    }

    /**
     * Starts sending fixes to the listener, on the calling thread's looper (the main looper when the
     * thread has none). A listener already registered is registered anew with this request.
     *
     * @throws IllegalStateException when the client is not connected
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager locationManager = locationManager(client);
        Registration old = registrations.get(listener);
        if (old != null) {
            unregister(old);
        }
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        Registration registration = new Registration(client, listener, locationManager);
        registrations.put(listener, registration);
        for (String provider : providersFor(request, locationManager)) {
            locationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, registration, looper);
        }
    }

    /** Stops the listener's updates. */
    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Registration registration = registrations.get(listener);
        if (registration != null) {
            unregister(registration);
        }
    }

    private void unregister(Registration registration) {
        if (registrations.get(registration.listener) == registration) {
            registrations.remove(registration.listener);
        }
        registration.locationManager.removeUpdates(registration);
    }

    private static List<String> providersFor(LocationRequest request, LocationManager locationManager) {
        List<String> wanted = new ArrayList<>();
        if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            wanted.add(LocationManager.GPS_PROVIDER);
        }
        wanted.add(LocationManager.NETWORK_PROVIDER);
        wanted.retainAll(locationManager.getAllProviders());
        return wanted;
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        LocationManager locationManager =
                (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            throw new IllegalStateException("This device has no location service.");
        }
        return locationManager;
    }
}
