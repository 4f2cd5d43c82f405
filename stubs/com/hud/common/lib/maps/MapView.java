// Plain stand-in for the map library's map view (the real map renderer cannot be had here).
// Draws the controller's route lines and markers as plain shapes around the camera target.
package com.hud.common.lib.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.hud.common.lib.maps.model.CameraPosition;
import com.hud.common.lib.maps.model.GeoPoint;
import com.hud.common.lib.maps.model.MapMarker;
import com.hud.common.lib.maps.model.RouteLine;
import com.hud.common.lib.maps.model.RouteLineSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The map itself, or (control = true) the small compass control beside it. */
final class MapView extends View {
    private static final float MARKER_RADIUS = 12;
    private static final float TOUCH_RADIUS = 48;
    private final MapController controller;
    private final boolean control;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<Integer, Drawable> icons = new HashMap<Integer, Drawable>();

    MapView(Context context, MapController controller, boolean control) {
        super(context);
        this.controller = controller;
        this.control = control;
    }

    /**
     * Screen position of a point: equirectangular around the camera target, 256 * 2^zoom / 360
     * pixels per degree, turned so the camera's bearing points up.
     */
    float[] project(GeoPoint point) {
        CameraPosition camera = controller.getCameraPosition();
        double scale = 256 * Math.pow(2, camera.zoom) / 360;
        double dx = (point.longitude - camera.target.longitude) * scale
                * Math.cos(Math.toRadians(camera.target.latitude));
        double dy = (camera.target.latitude - point.latitude) * scale;
        double b = Math.toRadians(camera.bearing);
        return new float[] {(float) (getWidth() / 2 + dx * Math.cos(b) + dy * Math.sin(b)),
                (float) (getHeight() / 2 - dx * Math.sin(b) + dy * Math.cos(b))};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (control) {
            drawCompass(canvas);
            return;
        }
        if (controller.normalMapType) {
            canvas.drawColor(Color.rgb(236, 232, 222));
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (RouteLine line : controller.getRouteLines()) {
            RouteLineSettings settings = line.getSettings();
            Path path = new Path();
            List<GeoPoint> points = settings.getPoints();
            for (int i = 0; i < points.size(); i++) {
                float[] xy = project(points.get(i));
                if (i == 0) {
                    path.moveTo(xy[0], xy[1]);
                } else {
                    path.lineTo(xy[0], xy[1]);
                }
            }
            paint.setColor(settings.getColor());
            paint.setStrokeWidth(settings.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (MapMarker marker : controller.getMarkers()) {
            if (!marker.isVisible() || marker.getPosition() == null) {
                continue;
            }
            float[] xy = project(marker.getPosition());
            paint.setColor(marker.isFlat() ? Color.BLUE : Color.RED);
            canvas.drawCircle(xy[0], xy[1], MARKER_RADIUS, paint);
            Drawable icon = marker.getIcon() == null ? null : icon(marker.getIcon().resourceId);
            if (icon != null) {
                // a flat icon is centred on the point, a standing one has its bottom centre there
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 48;
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 48;
                int left = (int) xy[0] - w / 2;
                int top = marker.isFlat() ? (int) xy[1] - h / 2 : (int) xy[1] - h;
                icon.setBounds(left, top, left + w, top + h);
                icon.draw(canvas);
            }
        }
    }

    private void drawCompass(Canvas canvas) {
        if (!controller.getUiSettings().compassControl) {
            return;
        }
        float r = Math.min(getWidth(), getHeight()) / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(r, r, r, paint);
        // the needle points to north, which is turned away from up by the camera's bearing
        double b = Math.toRadians(-controller.getCameraPosition().bearing);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(r / 4);
        canvas.drawLine(r, r, r + (float) (0.8 * r * Math.sin(b)), r - (float) (0.8 * r * Math.cos(b)), paint);
    }

    private Drawable icon(int resId) {
        if (!icons.containsKey(resId)) {
            Drawable drawable = null;
            try {
                drawable = getContext().getDrawable(resId);
            } catch (RuntimeException e) {
                // no such drawable: the marker is drawn as its circle only
            }
            icons.put(resId, drawable);
        }
        return icons.get(resId);
    }

    /** A tap goes to the nearest visible marker under the finger. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (control) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            MapMarker nearest = null;
            double best = TOUCH_RADIUS;
            for (MapMarker marker : controller.getMarkers()) {
                if (marker.isVisible() && marker.getPosition() != null) {
                    float[] xy = project(marker.getPosition());
                    double d = Math.hypot(xy[0] - event.getX(), xy[1] - event.getY());
                    if (d <= best) {
                        best = d;
                        nearest = marker;
                    }
                }
            }
            if (nearest != null) {
                controller.clickMarker(nearest);
            }
        }
        return true;
    }
}
