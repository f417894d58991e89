// Stand-in of Google Play services maps (play-services-maps): GoogleMap, written from this app's callers.
package com.google.android.gms.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapObjectHost;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map: it keeps its markers, polygons and polylines and its camera, draws them on the view of its
 * SupportMapFragment, and tells its listeners when the camera starts moving, when it comes to rest,
 * and when the user taps a marker or the map. Everything runs on the main looper: camera
 * animations advance in 16 ms frames, and the idle listener is posted after the move ends, so it
 * runs after the code that started the move has returned.
 *
 * The getters getMarkers/getPolygons/getPolylines are stand-in accessors for tests that look at
 * what the app has drawn.
 */
public final class GoogleMap {

    /** Called with the point tapped on the map, when no marker was hit. */
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    /** Called when a marker is tapped; returning false lets the map centre on it and open its info window. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Called when the camera starts moving, with the reason. */
    public interface OnCameraMoveStartedListener {
        /** The user dragged the map. */
        int REASON_GESTURE = 1;
        /** The map moved by itself in answer to a user action (centring on a tapped marker). */
        int REASON_API_ANIMATION = 2;
        /** The app moved the camera (moveCamera / animateCamera). */
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    /** Called when the camera has stopped moving. */
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    /** Told when an animateCamera finishes, or is cut short by another camera move. */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    private static final int DEFAULT_ANIMATION_MS = 300;
    private static final int FRAME_MS = 16;
    private static final int DEFAULT_BACKGROUND = 0xffebe7df;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    /** Polygons and polylines in the order they were added, drawn in that order under the markers. */
    private final List<Object> shapes = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();

    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private CameraAnimation animation;
    private Marker infoWindowMarker;
    private int backgroundColor = DEFAULT_BACKGROUND;
    private View view;
    private Bitmap defaultPin;
    private int nextId;
    private boolean handedOut;
    private boolean loaded;

    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    private final Runnable idleDispatch = new Runnable() {
        @Override
        public void run() {
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        }
    };

    private final MapObjectHost host = new MapObjectHost() {
        @Override
        public void removeObject(Object mapObject) {
            if (markers.remove(mapObject) || shapes.remove(mapObject)) {
                invalidate();
            }
        }

        @Override
        public void objectChanged() {
            invalidate();
        }

        @Override
        public void showInfoWindow(Marker marker) {
            if (markers.contains(marker)) {
                infoWindowMarker = marker;
                invalidate();
            }
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (infoWindowMarker == marker) {
                infoWindowMarker = null;
                invalidate();
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return infoWindowMarker == marker;
        }
    };

    GoogleMap() {
    }

    // ------------------------------------------------------------------------------------------
    // Objects on the map

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(host, "m" + nextId++, options);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(host, "pg" + nextId++, options);
        shapes.add(polygon);
        invalidate();
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(host, "pl" + nextId++, options);
        shapes.add(polyline);
        invalidate();
        return polyline;
    }

    /** Removes every marker, polygon and polyline, and closes the info window. The camera stays. */
    public void clear() {
        for (Marker marker : markers) {
            marker.onRemovedByMap();
        }
        markers.clear();
        shapes.clear();
        infoWindowMarker = null;
        invalidate();
    }

    /** The markers now on the map, oldest first (stand-in accessor). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** The polygons now on the map, oldest first (stand-in accessor). */
    public List<Polygon> getPolygons() {
        List<Polygon> result = new ArrayList<>();
        for (Object shape : shapes) {
            if (shape instanceof Polygon) result.add((Polygon) shape);
        }
        return result;
    }

    /** The polylines now on the map, oldest first (stand-in accessor). */
    public List<Polyline> getPolylines() {
        List<Polyline> result = new ArrayList<>();
        for (Object shape : shapes) {
            if (shape instanceof Polyline) result.add((Polyline) shape);
        }
        return result;
    }

    // ------------------------------------------------------------------------------------------
    // Look and settings

    /**
     * Applies a style (null goes back to the default look). Returns false, keeping the previous
     * style, when the JSON is not a style array. The stand-in draws only the background from it:
     * the colour of the last rule for all features' geometry (or the landscape's).
     */
    public boolean setMapStyle(MapStyleOptions options) {
        if (options == null) {
            backgroundColor = DEFAULT_BACKGROUND;
            invalidate();
            return true;
        }
        try {
            JSONArray rules = new JSONArray(options.getJson());
            int background = DEFAULT_BACKGROUND;
            for (int i = 0; i < rules.length(); i++) {
                JSONObject rule = rules.getJSONObject(i);
                String feature = rule.optString("featureType", "all");
                String element = rule.optString("elementType", "all");
                boolean ground = feature.equals("all") || feature.startsWith("landscape");
                boolean geometry = element.equals("all") || element.startsWith("geometry");
                JSONArray stylers = rule.optJSONArray("stylers");
                if (!ground || !geometry || stylers == null) continue;
                for (int j = 0; j < stylers.length(); j++) {
                    String color = stylers.getJSONObject(j).optString("color", null);
                    if (color != null) {
                        try {
                            background = Color.parseColor(color);
                        } catch (IllegalArgumentException ignored) {
                            // a colour the parser does not know leaves the previous one
                        }
                    }
                }
            }
            backgroundColor = background;
            invalidate();
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // ------------------------------------------------------------------------------------------
    // Camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** A projection for the current camera and view size. */
    public Projection getProjection() {
        int width = view != null ? view.getWidth() : 0;
        int height = view != null ? view.getHeight() : 0;
        return new Projection(camera, width, height, density());
    }

    /** Moves the camera at once; the idle listener follows on the main looper. */
    public void moveCamera(CameraUpdate update) {
        startMove(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        camera = clamp(update.applyTo(camera));
        invalidate();
        scheduleIdle();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null);
    }

    /**
     * Moves the camera over durationMs milliseconds. A camera move started meanwhile (by the app or
     * a drag) cuts this one short and calls callback.onCancel; otherwise callback.onFinish runs at
     * the end, before the idle listener.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        animate(update, durationMs, callback, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    private void animate(CameraUpdate update, int durationMs, CancelableCallback callback, int reason) {
        startMove(reason);
        CameraPosition target = clamp(update.applyTo(camera));
        if (durationMs <= 0) {
            camera = target;
            invalidate();
            if (callback != null) callback.onFinish();
            scheduleIdle();
            return;
        }
        animation = new CameraAnimation(camera, target, durationMs, callback);
        handler.post(animation);
    }

    /** Stops a running animation (telling its callback), holds back a pending idle, and reports the start. */
    private void startMove(int reason) {
        CameraAnimation running = animation;
        animation = null;
        handler.removeCallbacks(idleDispatch);
        if (running != null) {
            handler.removeCallbacks(running);
            if (running.callback != null) running.callback.onCancel();
        }
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(reason);
        }
    }

    private void scheduleIdle() {
        handler.removeCallbacks(idleDispatch);
        handler.post(idleDispatch);
    }

    private static CameraPosition clamp(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        return new CameraPosition(position.target, zoom, position.tilt, position.bearing);
    }

    /** One camera animation, stepping on the main looper from its start to its end position. */
    private final class CameraAnimation implements Runnable {
        final CameraPosition from;
        final CameraPosition to;
        final int durationMs;
        final CancelableCallback callback;
        long startTime = -1;

        CameraAnimation(CameraPosition from, CameraPosition to, int durationMs, CancelableCallback callback) {
            this.from = from;
            this.to = to;
            this.durationMs = durationMs;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (animation != this) return;
            long now = SystemClock.uptimeMillis();
            if (startTime < 0) startTime = now;
            float t = Math.min(1f, (now - startTime) / (float) durationMs);
            if (t >= 1f) {
                camera = to;
                animation = null;
                invalidate();
                if (callback != null) callback.onFinish();
                idleDispatch.run();
                return;
            }
            double fromLng = from.target.longitude;
            double deltaLng = to.target.longitude - fromLng;
            if (deltaLng > 180) deltaLng -= 360;
            if (deltaLng < -180) deltaLng += 360;
            LatLng target = new LatLng(
                    from.target.latitude + (to.target.latitude - from.target.latitude) * t,
                    fromLng + deltaLng * t);
            camera = new CameraPosition(target, from.zoom + (to.zoom - from.zoom) * t,
                    from.tilt + (to.tilt - from.tilt) * t, from.bearing + (to.bearing - from.bearing) * t);
            invalidate();
            handler.postDelayed(this, FRAME_MS);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Listeners

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        this.cameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    // ------------------------------------------------------------------------------------------
    // The view (SupportMapFragment's) and the user's gestures on it

    void attachView(View mapView) {
        this.view = mapView;
        invalidate();
        loadIfReady();
    }

    /** The map has been given to an OnMapReadyCallback (called by the fragment after onMapReady). */
    void onHandedOut() {
        handedOut = true;
        loadIfReady();
    }

    /** The view got its size. */
    void onViewSized() {
        loadIfReady();
    }

    /**
     * Once the map has been handed out and its view has a size, it has loaded: like a real map it
     * then reports its camera idle once, unless a camera animation is already under way (whose end
     * reports it).
     */
    private void loadIfReady() {
        if (!loaded && handedOut && viewWidth() > 0 && viewHeight() > 0) {
            loaded = true;
            if (animation == null) scheduleIdle();
        }
    }

    /** A drag began: the camera follows the finger from now on. */
    void onDragStarted() {
        startMove(OnCameraMoveStartedListener.REASON_GESTURE);
    }

    /** The finger moved by (dx, dy) pixels; the map moves with it. */
    void onDragBy(float dx, float dy) {
        Point center = new Point(Math.round(viewWidth() / 2f - dx), Math.round(viewHeight() / 2f - dy));
        LatLng target = getProjection().fromScreenLocation(center);
        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
        invalidate();
    }

    /** The finger was lifted after a drag: the camera is at rest. */
    void onDragEnded() {
        scheduleIdle();
    }

    /**
     * A tap at (x, y) pixels of the map view. The topmost marker under the finger gets the click;
     * unless its listener returns true, the map opens the marker's info window and centres on it.
     * A tap beside every marker closes the info window and goes to the map click listener.
     */
    void onTap(float x, float y) {
        Marker hit = markerAt(x, y);
        if (hit != null) {
            boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(hit);
            if (!consumed && markers.contains(hit)) {
                hit.showInfoWindow();
                animate(CameraUpdateFactory.newLatLng(hit.getPosition()), DEFAULT_ANIMATION_MS, null,
                        OnCameraMoveStartedListener.REASON_API_ANIMATION);
            }
            return;
        }
        if (infoWindowMarker != null) {
            infoWindowMarker = null;
            invalidate();
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    private Marker markerAt(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            RectF bounds = iconBounds(marker, projection);
            if (bounds != null && marker.getAlpha() > 0f && bounds.contains(x, y)) {
                return marker;
            }
        }
        return null;
    }

    private RectF iconBounds(Marker marker, Projection projection) {
        Bitmap icon = iconOf(marker);
        if (icon == null) return null;
        Point at = projection.toScreenLocation(marker.getPosition());
        float left = at.x - marker.getAnchorU() * icon.getWidth();
        float top = at.y - marker.getAnchorV() * icon.getHeight();
        return new RectF(left, top, left + icon.getWidth(), top + icon.getHeight());
    }

    private Bitmap iconOf(Marker marker) {
        Context context = context();
        BitmapDescriptor descriptor = marker.getIcon();
        Bitmap icon = descriptor != null ? descriptor.getBitmap(context) : null;
        return icon != null ? icon : defaultPin();
    }

    /** The pin drawn for a marker without an icon: a red drop 20 x 32 dp with its tip at the bottom. */
    private Bitmap defaultPin() {
        if (defaultPin == null) {
            float d = density();
            int w = Math.max(1, Math.round(20 * d));
            int h = Math.max(1, Math.round(32 * d));
            defaultPin = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(defaultPin);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xffea4335);
            Path drop = new Path();
            drop.moveTo(w / 2f, h);
            drop.lineTo(w * 0.1f, w / 2f + w * 0.3f);
            drop.lineTo(w * 0.9f, w / 2f + w * 0.3f);
            drop.close();
            canvas.drawPath(drop, paint);
            canvas.drawCircle(w / 2f, w / 2f, w / 2f, paint);
            paint.setColor(0xff8b1a10);
            canvas.drawCircle(w / 2f, w / 2f, w / 6f, paint);
        }
        return defaultPin;
    }

    /** Draws the map on the fragment's view: background, shapes, markers, then the open info window. */
    void draw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        Projection projection = getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Object shape : shapes) {
            if (shape instanceof Polygon) {
                Polygon polygon = (Polygon) shape;
                Path path = pathOf(polygon.getPoints(), projection, true);
                if (path == null) continue;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(polygon.getFillColor());
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(polygon.getStrokeWidth());
                paint.setStrokeCap(Paint.Cap.BUTT);
                paint.setColor(polygon.getStrokeColor());
                canvas.drawPath(path, paint);
            } else {
                Polyline polyline = (Polyline) shape;
                Path path = pathOf(polyline.getPoints(), projection, false);
                if (path == null) continue;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(polyline.getWidth());
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(polyline.getStartCap() != null ? polyline.getStartCap().getPaintCap() : Paint.Cap.BUTT);
                paint.setColor(polyline.getColor());
                canvas.drawPath(path, paint);
            }
        }
        Paint iconPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (Marker marker : markers) {
            Bitmap icon = iconOf(marker);
            Point at = projection.toScreenLocation(marker.getPosition());
            iconPaint.setAlpha(Math.round(Math.max(0f, Math.min(1f, marker.getAlpha())) * 255));
            canvas.save();
            canvas.rotate(marker.getRotation(), at.x, at.y);
            canvas.drawBitmap(icon, at.x - marker.getAnchorU() * icon.getWidth(),
                    at.y - marker.getAnchorV() * icon.getHeight(), iconPaint);
            canvas.restore();
        }
        if (infoWindowMarker != null) {
            drawInfoWindow(canvas, infoWindowMarker, projection);
        }
    }

    private void drawInfoWindow(Canvas canvas, Marker marker, Projection projection) {
        RectF icon = iconBounds(marker, projection);
        if (icon == null) return;
        float d = density();
        Paint title = new Paint(Paint.ANTI_ALIAS_FLAG);
        title.setColor(Color.BLACK);
        title.setTextSize(14 * d);
        title.setFakeBoldText(true);
        Paint snippet = new Paint(Paint.ANTI_ALIAS_FLAG);
        snippet.setColor(Color.DKGRAY);
        snippet.setTextSize(12 * d);
        String titleText = marker.getTitle() != null ? marker.getTitle() : "";
        String snippetText = marker.getSnippet() != null ? marker.getSnippet() : "";
        float pad = 8 * d;
        float width = Math.max(title.measureText(titleText), snippet.measureText(snippetText)) + 2 * pad;
        float height = pad + (titleText.isEmpty() ? 0 : 16 * d) + (snippetText.isEmpty() ? 0 : 14 * d) + pad;
        float left = icon.centerX() - width / 2;
        float bottom = icon.top - 4 * d;
        RectF box = new RectF(left, bottom - height, left + width, bottom);
        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
        background.setColor(Color.WHITE);
        canvas.drawRoundRect(box, 4 * d, 4 * d, background);
        float baseline = box.top + pad + 12 * d;
        if (!titleText.isEmpty()) {
            canvas.drawText(titleText, box.left + pad, baseline, title);
            baseline += 16 * d;
        }
        if (!snippetText.isEmpty()) {
            canvas.drawText(snippetText, box.left + pad, baseline, snippet);
        }
    }

    private static Path pathOf(List<LatLng> points, Projection projection, boolean close) {
        if (points.size() < 2) return null;
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point p = projection.toScreenLocation(points.get(i));
            if (i == 0) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
        }
        if (close) path.close();
        return path;
    }

    private void invalidate() {
        if (view != null) view.invalidate();
    }

    private int viewWidth() {
        return view != null ? view.getWidth() : 0;
    }

    private int viewHeight() {
        return view != null ? view.getHeight() : 0;
    }

    private Context context() {
        return view != null ? view.getContext() : MapsInitializer.getContext();
    }

    private float density() {
        Context context = context();
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics().density;
    }
}
