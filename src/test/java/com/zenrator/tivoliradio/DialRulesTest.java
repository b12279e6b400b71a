/*
 * DialManager is driven directly rather than through the activity, with record() turning its dial
 * and station events into strings. Each step checks which calls notify and which stay silent, that
 * dials are looked up by name regardless of case, and how the current station maps to a stream URL
 * or to null.
 */
package com.zenrator.tivoliradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenrator.radio.data.DialManager;

import java.io.File;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DialManager's selection rules, which the genre and station buttons rest on. */
@RunWith(RobolectricTestRunner.class)
public class DialRulesTest extends RadioHarness {
	@Test
	public void selectionRules() throws Exception {
		// the manager's own query gets a 404, so only the dials given here exist
		new File(root, "app/stations.json").delete();
		// With stations.json deleted the manager's own query fails, so dials come only from
		// dialFromJSON.
		DialManager m = new DialManager(new MarketingRotator(null));
		record(m);
		JSONArray stations = new JSONArray("[{'name': 'a', 'streams': ['http://s/a']},"
				+ " {'name': 'b', 'streams': ['http://s/b']}]");
		assertFalse(m.isCurrentDial(-1));
		m.setCurrentStation(0);
		m.selectDial(1);
		m.dialFromJSON("Rock", stations);
		// Setting a station and selecting dial 1 before any dial exists, then adding dial 0, raise
		// no event.
		assertEquals("[]", events.toString());
		m.dialFromJSON("Jazz", stations);
		// Jazz lands at index 1, the selected index, so this is the first event.
		assertEquals("[dial]", events.toString());

		assertSame(m.getDialAtIndex(1), m.findDial("JAZZ"));
		assertNull(m.getDialAtIndex(2));
		// A name differing only in case reuses dial 1 instead of appending a third dial.
		m.dialFromJSON("jazz", stations);
		assertEquals(1, m.findDial("Jazz").getId());
		assertNull(m.getDialAtIndex(2));

		m.setCurrentStation(1);
		m.setCurrentStation(1);
		m.setCurrentStation(-1);
		// The three calls add only two events.
		assertEquals("[dial, dial, station 1]", events.toString());
		assertNull(m.getCurrentStationUrl());
		m.setCurrentStation(1);
		assertEquals("http://s/b", m.getCurrentStationUrl());
		assertTrue(m.isCurrentDial(1));
		m.selectDial(-1);
		assertNull(m.getCurrentDial());
	}
}
