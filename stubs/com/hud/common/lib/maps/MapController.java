// Plain stand-in for the map library's map controller (the real map renderer cannot be had here).
// It keeps camera, markers and lines in memory and has MapView draw them as plain shapes.
package com.hud.common.lib.maps;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.hud.common.lib.maps.model.CameraPosition;
import com.hud.common.lib.maps.model.GeoPoint;
import com.hud.common.lib.maps.model.MapMarker;
import com.hud.common.lib.maps.model.MarkerSettings;
import com.hud.common.lib.maps.model.RouteLine;
import com.hud.common.lib.maps.model.RouteLineSettings;

import java.util.ArrayList;
import java.util.List;

public final class MapController {
    private final UiSettings uiSettings = new UiSettings();
    private final List<MapMarker> markers = new ArrayList<MapMarker>();
    private final List<RouteLine> routeLines = new ArrayList<RouteLine>();
    private final Runnable redraw = this::invalidate;
    private CameraPosition camera = new CameraPosition(new GeoPoint(0, 0), 2, 0, 0);
    boolean normalMapType;
    private Context context;
    private MapView mapView;
    private MapView controlView;
    private CameraChangeCallback cameraCallback;
    private LocationChangeCallback locationCallback;
    private MapEventCallback eventCallback;
    private MapReadyCallback readyCallback;
    private LocationListener gpsListener;

    MapController() {
    }

    /** Called by the fragment once it has a context: starts location updates asked for before. */
    void attach(Context context) {
        this.context = context;
        requestLocation();
    }

    /** Called by the fragment when it has built the map view and its control view. */
    void setViews(MapView mapView, MapView controlView) {
        this.mapView = mapView;
        this.controlView = controlView;
        MapReadyCallback callback = readyCallback;
        readyCallback = null;
        if (callback != null) {
            callback.onMapReady();
        }
    }

    /** The normal (road) map type: the view paints a land-coloured background. */
    public void setupMapType() {
        normalMapType = true;
        invalidate();
    }

    /** Shows the compass control. */
    public void setupCompass() {
        uiSettings.setupCompassControl();
        invalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        int width = mapView == null ? 0 : mapView.getWidth();
        int height = mapView == null ? 0 : mapView.getHeight();
        camera = update.apply(camera, width, height);
        invalidate();
        if (cameraCallback != null) {
            cameraCallback.onCameraChange(camera);
        }
    }

    /** No animation in the stand-in: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCameraSmoothly(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setCameraCallback(CameraChangeCallback callback) {
        cameraCallback = callback;
    }

    /** Reports each GPS fix of the device to the callback. */
    public void setLocationCallback(LocationChangeCallback callback) {
        locationCallback = callback;
        requestLocation();
    }

    public void setEventCallback(MapEventCallback callback) {
        eventCallback = callback;
    }

    /** Calls back once the map view exists, at once if it already does. */
    public void setReadyCallback(MapReadyCallback callback) {
        if (mapView != null) {
            callback.onMapReady();
        } else {
            readyCallback = callback;
        }
    }

    public MapMarker addMarker(MarkerSettings settings) {
        MapMarker marker = new MapMarker(settings, markers, redraw);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public RouteLine addRouteLine(RouteLineSettings settings) {
        RouteLine line = new RouteLine(settings, routeLines, redraw);
        routeLines.add(line);
        invalidate();
        return line;
    }

    /** Removes every marker and line. */
    public void clear() {
        markers.clear();
        routeLines.clear();
        invalidate();
    }

    public List<MapMarker> getMarkers() {
        return markers;
    }

    public List<RouteLine> getRouteLines() {
        return routeLines;
    }

    /** What a tap on the marker does: tell the callback; unless it consumes the tap, centre on the marker. */
    public void clickMarker(MapMarker marker) {
        if (eventCallback == null || !eventCallback.onMarkerClick(marker)) {
            animateCamera(CameraUpdates.toPoint(marker.getPosition()));
        }
    }

    private void requestLocation() {
        if (context == null || locationCallback == null || gpsListener != null) {
            return;
        }
        gpsListener = location -> {
            if (locationCallback != null) {
                locationCallback.onLocationChange(new GeoPoint(location.getLatitude(), location.getLongitude()));
            }
        };
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            gpsListener = null;
        }
    }

    private void invalidate() {
        for (View view : new View[] {mapView, controlView}) {
            if (view != null) {
                view.invalidate();
            }
        }
    }
}
