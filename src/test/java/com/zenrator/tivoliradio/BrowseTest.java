/*
 * Each test starts the activity against the stub server through RadioHarness, idles the main
 * looper until the genres load, and asserts on the genre label, the station buttons' text and
 * enabled state, and which views are visible. Buttons are read by index, so a blank, disabled
 * button marks where a list ends. One test points the proxy at a dead port to check the retry
 * path, and another replaces the station document to check which entries are dropped.
 */
package com.zenrator.tivoliradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.zenrator.radio.data.DialManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Browsing the genres and their stations, an unreachable service, and the station document's rules. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends RadioHarness {
	/**
	 * Joins the first n button labels with commas, and a blank label still gets its comma, so
	 * "Rock,Jazz,Talk," for n = 4 means the fourth button is empty.
	 */
	String texts(int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) s.append(button(i).getText()).append(i < n - 1 ? "," : "");
		return s.toString();
	}

	@Test
	public void launchShowsSplashThenListsTheGenres() throws Exception {
		launch();
		assertEquals(View.VISIBLE, view(R.id.viewSplash).getVisibility());
		// The splash must be showing right after launch and must be gone within 6 s, once the
		// genres have loaded.
		assertTrue(idleUntil(() -> view(R.id.viewSplash).getVisibility() == View.GONE, 6000));
		assertEquals("Genre", label());
		assertEquals("Rock,Jazz,Talk,", texts(4));
		// The sample has three genres, so the fourth button is blank and can't be touched.
		assertFalse(button(3).isEnabled());
		assertEquals(View.INVISIBLE, view(R.id.btnBackToGenreList).getVisibility());
	}

	@Test
	public void touchingAGenreListsItsStations() throws Exception {
		openGenre(0);
		assertEquals("Rock", label());
		// "Hidden" is flagged "android": false
		assertEquals("Rock Direct,Rock PLS,", texts(3));
		// Only two stations remain, so the third button is blank and disabled.
		assertFalse(button(2).isEnabled());
		assertEquals(View.VISIBLE, view(R.id.btnBackToGenreList).getVisibility());
	}

	@Test
	public void backButtonReturnsToTheGenres() throws Exception {
		openGenre(1);
		touch(view(R.id.btnBackToGenreList), MotionEvent.ACTION_DOWN);
		assertEquals("Genre", label());
		// Exactly three labels are read here, so no trailing comma is expected.
		assertEquals("Rock,Jazz,Talk", texts(3));
		assertEquals(View.INVISIBLE, view(R.id.btnBackToGenreList).getVisibility());
	}

	@Test
	public void unreachableServiceIsRetriedUntilItAnswers() throws Exception {
		// Nothing listens on this port, so every query through the proxy fails until it is pointed
		// back at the stub server.
		proxyPort(freePort());
		launch();
		// two failures: the query was retried
		assertTrue(idleUntil(() -> "Connecting...".equals(status()), 8000));
		// No genre has loaded while the service can't be reached.
		assertEquals("", button(0).getText().toString());
		proxyPort(server.getAddress().getPort());
		assertTrue(idleUntil(this::genresShown, 8000));
		// once recovered, a state request reports the state instead of querying again
		DialManager m = activity.getDialManager();
		m.selectDial(0);
		record(m);
		m.broadcastState();
		// selectDial(0) gives the "dial" event, and broadcastState then reports that no station is
		// current as -1.
		assertEquals("[dial, station -1]", events.toString());
	}

	@Test
	public void documentDropsHiddenAndStreamlessStationsAndStopsAtAMissingGenre() throws Exception {
		// Written before openGenre launches, so this document replaces the sample's; 'Missing' has
		// no station list.
		write("app/stations.json", "{'genres': ['Rock', 'Missing', 'Jazz'], 'stations': {"
				+ "'Rock': [{'name': 'A', 'streams': ['http://s/a']}, {'name': 'Off', 'android': false,"
				+ " 'streams': ['http://s/o']}, {'name': 'Empty', 'streams': []},"
				+ " {'name': 'B', 'android': true, 'streams': ['http://s/b']}],"
				+ " 'Jazz': [{'name': 'J', 'streams': ['http://s/j']}]}}");
		openGenre(0);
		// Off is flagged false and Empty has no streams, so only A and B get buttons.
		assertEquals("A,B,", texts(3));
		touch(view(R.id.btnBackToGenreList), MotionEvent.ACTION_DOWN);
		// The genre list stops at 'Missing', so Jazz isn't listed even though it has stations.
		assertEquals("Rock,", texts(2));
		assertFalse(button(1).isEnabled());
	}
}
