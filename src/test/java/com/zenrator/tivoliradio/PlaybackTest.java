/*
 * Each test touches real station buttons, so playback runs through BackgroundService.ENGINE, the
 * playlist fetch and the local proxy. ShadowMediaPlayer records every data source it is given in
 * sources, readRelay then fetches the newest source, and its bytes are compared with the sample
 * stream file. Status text is read back from the activity's logged setStatus lines. Failures are
 * driven by scheduling a player error and advancing the main looper clock a millisecond at a time.
 */
package com.zenrator.tivoliradio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.net.ConnectException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Playing and stopping stations, and connection errors, through the engine, playlists and proxy. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends RadioHarness {
	/**
	 * Reads the local proxy that the player was last given, before the looper is idled again: on
	 * a device the player reads it while it prepares.
	 */
	static byte[] readRelay() throws Exception {
		// Polls every 20 ms, about 5 s in all, until a source exists and the proxy accepts
		// connections; any other error is thrown at once.
		for (int tries = 0; ; tries++) {
			Thread.sleep(20);
			try {
				return new URL(sources.get(sources.size() - 1)).openStream().readAllBytes();
			} catch (IndexOutOfBoundsException | ConnectException e) {
				if (tries > 250) throw e;
			}
		}
	}

	void play(int genre, int station, String stream) throws Exception {
		openGenre(genre);
		touch(button(station), MotionEvent.ACTION_DOWN);
		// Checked before the looper is idled, so it is the status shown at the moment of the
		// touch.
		assertEquals("Connecting...", status());
		// The relayed bytes must equal the stream file, so the proxy must pass the upstream
		// through unchanged.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/sample/streams", stream)), readRelay());
		assertTrue(idleUntil(() -> "Playing".equals(status()), 5000));
		assertEquals(View.VISIBLE, view(R.id.btnStop).getVisibility());
		assertTrue(highlighted(station));
	}

	void assertStopped(int station) {
		assertEquals("Ready", status());
		assertFalse(highlighted(station));
		// Stopping must halt the engine itself, not just reset the buttons.
		assertFalse(BackgroundService.ENGINE.isPlaying());
		assertEquals(View.INVISIBLE, view(R.id.btnStop).getVisibility());
	}

	@Test
	public void playsADirectStream() throws Exception {
		play(0, 0, "rock.mp3");
	}

	@Test
	public void playsAPlsPlaylist() throws Exception {
		play(0, 1, "rock.mp3");
	}

	@Test
	public void playsAnM3uPlaylist() throws Exception {
		play(1, 0, "jazz.mp3");
	}

	@Test
	public void touchingThePlayingStationStopsIt() throws Exception {
		play(0, 0, "rock.mp3");
		touch(button(0), MotionEvent.ACTION_DOWN);
		assertStopped(0);
	}

	@Test
	public void stopButtonStops() throws Exception {
		play(1, 0, "jazz.mp3");
		touch(view(R.id.btnStop), MotionEvent.ACTION_DOWN);
		assertStopped(0);
	}

	@Test
	public void badUrlAndMissingPlaylistCannotConnect() throws Exception {
		// In the Talk genre, button 0 has a bad URL and fails at once, while button 1's playlist
		// is missing and fails only after its fetch.
		openGenre(2);
		touch(button(0), MotionEvent.ACTION_DOWN);
		assertEquals("Unable to connect to station...", status());
		touch(button(1), MotionEvent.ACTION_DOWN);
		assertEquals("Connecting...", status());
		assertTrue(idleUntil(() -> "Unable to connect to station...".equals(status()), 5000));
		// Neither failure ever reaches the player.
		assertTrue(sources.isEmpty());
	}

	/** Plays station i of Rock with the player failing 1 ms into each playback. */
	void failPlayback(int station, int what, String status) throws Exception {
		media.scheduleErrorAtOffset(1, what, 0);
		openGenre(0);
		touch(button(station), MotionEvent.ACTION_DOWN);
		assertTrue(idleUntil(() -> {
			// Advances the main looper clock by 1 ms each round so the error scheduled at offset 1
			// fires.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
			return status.equals(status());
		}, 8000));
	}

	@Test
	public void playerErrorsRetryEachPlaylistEntryThenTimeOut() throws Exception {
		// rock.pls has two entries, padded to four
		failPlayback(1, 1, "Timed Out connecting to station...");
		assertEquals(4, sources.size());
		// Padding repeats entries, yet all four attempts get different source URLs.
		assertEquals(4, sources.stream().distinct().count());
	}

	@Test
	public void playerErrorMinus38IsNotRetried() throws Exception {
		failPlayback(0, -38, "Unable to connect to station...");
		// Error -38 ends playback after the first attempt with no retry.
		assertEquals(1, sources.size());
	}
}
