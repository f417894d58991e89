// Stand-in of Google Play services maps (play-services-maps): SupportMapFragment, written from this app's callers.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A fragment that shows a map. It holds one GoogleMap for its whole life; its view is an empty
 * FrameLayout on which the map draws and which takes the user's drags and taps. The lifecycle
 * methods are androidx's own, so an activity may also forward them by hand.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MapSurfaceView mapView = new MapSurfaceView(inflater.getContext(), map);
        map.attachView(mapView);
        return mapView;
    }

    @Override
    public void onDestroyView() {
        map.attachView(null);
        super.onDestroyView();
    }

    /**
     * Hands the map to the callback, posted on the main looper, so onMapReady runs after the
     * caller has returned. Must be called on the main thread. Once the map has been handed out
     * and laid out, its camera idle listener is called once, as when a map has loaded.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        if (callback == null) {
            throw new NullPointerException("callback must not be null.");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
                map.onHandedOut();
            }
        });
    }
}
