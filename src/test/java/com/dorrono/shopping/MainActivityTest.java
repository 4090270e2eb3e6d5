/*
 * Checks the app's start screen and its options menu. It asserts the three tab titles in order,
 * waits until the hot-deals row and the first slider image have loaded, settles, and then draws
 * the decor view to target/home.png. The fixed w360dp-h640dp-xhdpi qualifiers and native graphics
 * mode make that picture the same size on every run and drawn with real rendering. Menu items 2
 * and 1 swap the fragment shown in content_frame, and items 3 and 4 start the city and login
 * screens.
 */
package com.dorrono.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The app's start, its tabs and its menu: it also writes target/home.png, the home screen as drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Shop.start();
	}

	@Test
	public void startsOnTheHomeTabsAndTheMenuSwapsAndOpensScreens() throws Exception {
		final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
		assertEquals(3, tabs.getTabCount());
		String[] names = { "Search", "Hot Deals", "Stores" };
		for (int i = 0; i < 3; i++) {
			TextView title = (TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
			assertEquals(names[i], title.getText().toString());
		}
		final ViewPager promotions = (ViewPager) activity.findViewById(R.id.view_pager);
		// The screenshot needs the hot-deals row filled and the first slider page's drawable set.
		// Without them the PNG would show an unloaded home screen.
		Shop.until(() -> ((LinearLayout) activity.findViewById(R.id.promohotll)).getChildCount() > 0
				&& promotions.getChildCount() > 0
				&& ((ImageView) promotions.getChildAt(0)).getDrawable() != null);
		Shop.settle();
		screenshot(activity, "target/home.png");

		shadowOf(activity).clickMenuItem(2);
		// Fragment swaps run on the main looper, so idling the looper commits the swap before
		// content_frame is read.
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AllDeals);
		shadowOf(activity).clickMenuItem(1);
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
		// Items 3 and 4 start activities instead of swapping a fragment, so only the class of the
		// started intent's component is checked.
		shadowOf(activity).clickMenuItem(3);
		assertEquals(CityActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(4);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Draws the whole decor view, at its current laid-out width and height, into an ARGB_8888
	 * bitmap and writes it out as a PNG. PNG is lossless, so the quality of 100 has no effect. The
	 * view must already be laid out, because a zero width or height makes createBitmap throw.
	 */
	private static void screenshot(MainActivity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
