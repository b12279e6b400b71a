/*
 * Playlists and StreamProxyServer are exercised directly, without the activity, against the stub
 * server at its own address. entries() runs a playlist's fetch on the test thread and drains
 * nextStream until it returns null, recording the success or error event along the way. The proxy
 * tests start a StreamProxyServer on a free port, read it over HTTP, and then check its status
 * events and that its port is released after kill.
 */
package com.zenrator.tivoliradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenrator.playback.stream.IPlsPlaylistResultHandler;
import com.zenrator.playback.stream.M3UPlaylist;
import com.zenrator.playback.stream.Playlist;
import com.zenrator.playback.stream.PlsPlaylist;
import com.zenrator.playback.stream.proxy.StreamProxyServer;
import com.zenrator.playback.stream.proxy.StreamProxyStatusListener;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The playlist and proxy rules that playback rests on. */
@RunWith(RobolectricTestRunner.class)
public class StreamRulesTest extends RadioHarness {
	/**
	 * Addresses the stub server directly rather than by a remote host through the proxy.
	 */
	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
	}

	/** Fetches the playlist as the engine does, then lists the entries it hands out. */
	List<String> entries(Playlist p) {
		p.setEventListener(new IPlsPlaylistResultHandler() {
			public void onPlaylistFetchSuccess() { events.add("success"); }
			public void onPlaylistFetchError() { events.add("error"); }
		});
		// run() is called on this thread, so the fetch has finished before nextStream is read.
		p.run();
		List<String> all = new ArrayList<>();
		for (String s; (s = p.nextStream()) != null; ) all.add(s.replace("http://s/", ""));
		return all;
	}

	@Test
	public void plsReadsTheGivenCountSkippingMissingFilesAndPads() throws Exception {
		write("p/a.pls", "[playlist]\nnumberofentries=2\nFile2=http://s/2\n"
				+ "File3=http://s/3\nFile4=http://s/4\n");
		// File1 is missing and is skipped, File2 and File3 fill the count of two, and File4 is
		// ignored. The list is then padded to four by repeating the first entry: [2, 3, 2, 2].
		assertEquals("[2, 3, 2, 2]", entries(new PlsPlaylist(url("p/a.pls"))).toString());
		assertEquals("[success]", events.toString());
	}

	@Test
	public void plsThatCannotBeFetchedFails() throws Exception {
		// A 404 yields no entries and the error event.
		assertEquals("[]", entries(new PlsPlaylist(url("p/none.pls"))).toString());
		assertTrue(events.contains("error"));
		assertTrue(!events.contains("success"));
	}

	@Test
	public void m3uSkipsCommentsStopsAtABlankLineAndPads() throws Exception {
		write("p/a.m3u", "#EXTM3U\n  #EXTINF:-1,x\nhttp://s/1\nhttp://s/2\n\nhttp://s/3\n");
		// The comment lines are skipped even with leading spaces, reading stops at the blank line
		// so 3 is dropped, and padding with the first entry gives [1, 2, 1, 1].
		assertEquals("[1, 2, 1, 1]", entries(new M3UPlaylist(url("p/a.m3u"))).toString());
		assertEquals("[success]", events.toString());
	}

	@Test
	public void proxyReportsAnEmptyUpstreamAndCloses() throws Exception {
		// The upstream file is empty, so there is nothing to relay.
		write("streams/empty.mp3", "");
		int port = freePort();
		StreamProxyServer proxy = new StreamProxyServer(port, url("streams/empty.mp3"),
				new StreamProxyStatusListener() {
					public void onTimeout() { events.add("timeout"); }
					public void onError() { events.add("error"); }
					public void onBuffering() { events.add("buffering"); }
					public void onConnecting() { events.add("connecting"); }
				});
		proxy.start();
		URL local = new URL("http://localhost:" + port + "/stream");
		assertTrue(idleUntil(() -> {
			try {
				// Fails until the proxy has bound its port, so this is retried until it returns an
				// empty body.
				return local.openStream().readAllBytes().length == 0;
			} catch (Exception e) {
				return false;
			}
		}, 5000));
		assertTrue(idleUntil(() -> events.size() == 2, 5000));
		// Connecting comes first, then error, with no buffering event for an empty upstream.
		assertEquals("[connecting, error]", events.toString());
		proxy.kill();
		proxy.join(5000);
		// After kill and join, a refused connection shows the listening socket was closed.
		try (Socket s = new Socket("localhost", port)) {
			throw new AssertionError("proxy still listening");
		} catch (ConnectException expected) {
		}
	}

	@Test
	public void proxyKilledBeforeItBindsFreesItsPort() throws Exception {
		int port = freePort();
		StreamProxyServer proxy = new StreamProxyServer(port, url("streams/none.mp3"), null);
		// Killed before start, the thread must still end and release the port.
		proxy.kill();
		proxy.start();
		proxy.join(5000);
		// Binding would throw if the proxy still held the port.
		new ServerSocket(port).close();
	}
}
