/*
 * Gives a one-shot look at the app in Robolectric against the local backend. The backend URL is
 * set before the activity is built, and the main looper is drained for a while so that replies can
 * land. Then the title, the side-menu titles and the dock titles are printed, and the screen is
 * drawn to PNG files before and after the menu is opened. The server is stopped at the end.
 */
package com.dorvidex.pclfire;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvidex.customclass.DatabaseConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * The start: runs the replacement backend server on this machine, points the app at it, starts
 * MainFragmentActivity as Android would, prints what the first screen shows and saves it as
 * target/start.png. Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

	@Test
	public void start() throws Exception {
		// The server must run and its URL must be set before the activity is built, so that
		// requests from the set-up activity reach it. Port 0 lets the system pick a free port.
		DatabaseConnector.serverURL = BackendServer.start(0);
		// The lead form address is built from the same base URL, so leads reach the oasiscrm path
		// that BackendServer records.
		OOTBContactFragment.leadURL = DatabaseConnector.serverURL + "oasiscrm/leadcapture_01.asp";
		MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Forty rounds of idling with a 50 ms sleep, about two seconds in all, give background
		// requests time to post their results to the main thread.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		System.out.println("Server: " + DatabaseConnector.serverURL);
		System.out.println("Title: " + ((TextView) activity.findViewById(R.id.topText)).getText());
		ListView menu = (ListView) activity.rightMenu.findViewById(R.id.rightSideListView);
		ListAdapter rows = menu.getAdapter();
		StringBuilder menuRows = new StringBuilder();
		for (int i = 0; i < rows.getCount(); i++) {
			TextView title = (TextView) rows.getView(i, null, menu).findViewById(R.id.titleTextView);
			// Rows without a titleTextView are skipped rather than printed.
			if (title != null)
				menuRows.append(menuRows.length() == 0 ? "" : " | ").append(title.getText());
		}
		System.out.println("Side menu: " + menuRows);
		ViewGroup dock = (ViewGroup) activity.findViewById(R.id.dockItemHolder);
		StringBuilder dockItems = new StringBuilder();
		for (int i = 0; i < dock.getChildCount(); i++) {
			TextView title = (TextView) dock.getChildAt(i).findViewById(R.id.titleTextView);
			// A dock item without a title prints as "?", so the positions still line up.
			dockItems.append(i == 0 ? "" : " | ").append(title == null ? "?" : title.getText());
		}
		System.out.println("Dock: " + dockItems);

		save(activity, "target/start.png");
		activity.findViewById(R.id.topRightMenuButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		save(activity, "target/start-menu.png");
		BackendServer.stop();
	}

	private static void save(MainFragmentActivity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Draws the decor view at its laid-out size; native graphics mode makes the drawing real
		// pixels. PNG is lossless, so the quality of 100 has no effect.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved as " + file);
	}
}
