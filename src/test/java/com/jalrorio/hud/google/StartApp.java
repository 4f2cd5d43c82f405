package com.jalrorio.hud.google;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.hud.common.lib.maps.MapController;
import com.jalrorio.hud.google.model.HudSession;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command (README): the app under its host, Robolectric, with the web stand-in; a few
 * seconds of the main looper, then a PNG of the screen and a line of what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// GPS is on at launch; the second fix comes after 1.5 s, so the reported GPS state comes
		// from a fix the running app receives.
		TestApp app = new TestApp().web(TestApp.STORE_VERSION).gps(37.5665, 126.9780).launch();
		TestApp.run(1500);
		TestApp.fix(37.5665, 126.9780, 0f);
		TestApp.run(3000);
		View root = app.activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so the decor view must be laid out by now;
		// NATIVE graphics mode makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path, resolved against the working directory; the target directory must exist
		// or FileOutputStream throws.
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Private fields read by name: renaming them breaks this line.
		MapController map = ReflectionHelpers.getField(app.activity, "mapController");
		HudSession data = ReflectionHelpers.getField(app.activity, "appData");
		System.out.println("Shown: main screen with map (" + map.getMarkers().size() + " markers), GPS "
				+ (data.sensorState.gpsAvailable ? "fixed" : "off") + ", service bound " + app.activity.serviceBound
				+ ", preference tabs " + ((TabHost) app.activity.findViewById(R.id.activity_preferences_tabhost)).getTabContentView().getChildCount()
				+ ", version " + ((TextView) app.activity.findViewById(R.id.view_preference_text_version)).getText()
				+ "; screenshot " + png.getAbsolutePath());
		app.stop();
	}
}
