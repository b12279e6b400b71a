/*
 * The tests watch the ad area, dynamicAreaOne, and tell each ad apart by the width of its bitmap
 * through adWidth. They check the order in which ads rotate, that touching an http ad opens the
 * in-app browser and that Back leaves it, and that touching a genre ad jumps to that genre and
 * plays its first station. They also check that the browsed genre survives a finish and a static
 * reset, and that a recreated activity still shows the playing station.
 */
package com.zenrator.tivoliradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rotating ads, their links, the browser and the kept genre. */
@RunWith(RobolectricTestRunner.class)
public class MarketingTest extends RadioHarness {
	/**
	 * The host is routed by path alone, since the stub server serves files under stubs/sample
	 * whatever the host.
	 */
	static final String AD = "http://ads.radio-stations.example/";

	/**
	 * Uses the sample document with the rotation interval cut from 3 to 1, then waits until the ad
	 * of the given width shows.
	 */
	void showAd(int width) throws Exception {
		write("app/stations.json", Files.readString(Paths.get("stubs/sample/app/stations.json"))
				.replace("\"marketing_interval\": 3", "\"marketing_interval\": 1"));
		launch();
		assertTrue(idleUntil(() -> adWidth() == width, 5000));
	}

	@Test
	public void adsAreShownInTurnUntilABadEntry() throws Exception {
		// The second entry also has a genre image, and the third has no target_url.
		write("app/stations.json", "{'marketing_interval': 1, 'marketing': ["
				+ "{'image_url': '" + AD + "ads/red.png', 'target_url': 'http://a'},"
				+ "{'image_url': '" + AD + "ads/blue.png', 'target_url': 'http://b',"
				+ " 'genre_image_url': '" + AD + "ads/green.png', 'genre_url': 'genre://Jazz'},"
				+ "{'image_url': '" + AD + "ads/blue.png'},"
				+ "{'image_url': '" + AD + "ads/blue.png', 'target_url': 'http://d'}]}");
		launch();
		List<Integer> shown = new ArrayList<>();
		Drawable[] last = {null};
		assertTrue(idleUntil(() -> {
			Drawable d = ((ImageView) view(R.id.dynamicAreaOne)).getDrawable();
			// A width is added only when the drawable object changes, so an ad held for several
			// rounds is counted once.
			if (d != last[0]) shown.add(adWidth());
			last[0] = d;
			return shown.size() == 4;
		}, 8000));
		// Red (320), then the second entry shown by its genre image, green (280), and then red
		// again. Blue (300) never shows, so the third entry, which lacks target_url, ends the
		// rotation.
		assertEquals("[320, 280, 320, 280]", shown.toString());
	}

	@Test
	public void anHttpAdOpensTheBrowserAndBackReturns() throws Exception {
		showAd(320);
		touch(view(R.id.dynamicAreaOne), MotionEvent.ACTION_DOWN);
		assertEquals(View.VISIBLE, view(R.id.viewBrowser).getVisibility());
		assertEquals(View.GONE, view(R.id.viewMain).getVisibility());
		// The in-app WebView loads the sample ad's target page.
		assertEquals(AD + "pages/offer.html", shadowOf((WebView) view(R.id.webBrowserView)).getLastLoadedUrl());
		touch(view(R.id.btnBrowserBack), MotionEvent.ACTION_DOWN);
		assertEquals(View.GONE, view(R.id.viewBrowser).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.viewMain).getVisibility());
	}

	@Test
	public void aGenreAdShowsTheGenreAndPlaysItsStation() throws Exception {
		// In the sample document the ad 280 pixels wide is the genre ad.
		showAd(280);
		assertTrue(idleUntil(this::genresShown, 5000));
		touch(view(R.id.dynamicAreaOne), MotionEvent.ACTION_DOWN);
		assertEquals("Jazz", label());
		assertEquals("Jazz M3U", button(0).getText().toString());
		// Touching the genre ad also starts Jazz's first station playing.
		assertTrue(idleUntil(() -> "Playing".equals(status()), 5000));
		assertTrue(highlighted(0));
	}

	@Test
	public void theBrowsedGenreIsKeptForTheNextStart() throws Exception {
		openGenre(1);
		finish();
		// reset() clears the static engine and manager, so the genre must come from what was
		// stored, as after a new process.
		reset();
		launch();
		assertTrue(idleUntil(() -> button(0).getText().toString().equals("Jazz M3U"), 5000));
		assertEquals("Jazz", label());
	}

	@Test
	public void aRecreatedActivityShowsThePlayingStation() throws Exception {
		openGenre(0);
		touch(button(1), MotionEvent.ACTION_DOWN);
		assertTrue(idleUntil(() -> "Playing".equals(status()), 5000));
		// finish() returns the saved state, which recreates the activity as after a configuration
		// change.
		launch(finish());
		// Idles for 200 ms so the new activity can settle; the result is ignored.
		idleUntil(() -> false, 200);
		assertEquals("Rock", label());
		assertTrue(highlighted(1));
		assertEquals(View.VISIBLE, view(R.id.btnStop).getVisibility());
	}
}
