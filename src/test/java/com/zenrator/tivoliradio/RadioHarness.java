package com.zenrator.tivoliradio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenrator.radio.data.DialManager;
import com.zenrator.radio.data.DialNotificationEventSink;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubs.StationServer;

/**
 * The host's part: the stub server on a copy of stubs/sample, reached through the JVM's proxy
 * settings; media info for any source (the audio device); the main looper idled while the app's
 * threads work; and the app's static state reset between tests.
 */
public class RadioHarness {
	static File root;
	static HttpServer server;
	/** What the player is given for each source; the sources it was given, in order. */
	static ShadowMediaPlayer.MediaInfo media;
	static List<String> sources = new CopyOnWriteArrayList<>();

	ActivityController<TivoliRadioMainActivity> controller;
	TivoliRadioMainActivity activity;
	Thread rotator;
	/** The events a test's listeners saw, such as the dial and station events record() sends. */
	List<String> events = new CopyOnWriteArrayList<>();

	@Before
	public void serve() throws Exception {
		if (server == null) {
			root = Files.createTempDirectory("stations").toFile();
			server = StationServer.start(0, root);
		}
		for (Path p : (Iterable<Path>) Files.walk(new File("stubs/sample").toPath())::iterator) {
			Path to = root.toPath().resolve(new File("stubs/sample").toPath().relativize(p).toString());
			if (!Files.isDirectory(to)) Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
		}
		proxyPort(server.getAddress().getPort());
		media = new ShadowMediaPlayer.MediaInfo();
		sources.clear();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			sources.add(ReflectionHelpers.getField(ds, "dataSource"));
			return media;
		});
	}

	static void proxyPort(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	/** A port that nothing listens on now. */
	static int freePort() throws IOException {
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	static void write(String path, String text) throws Exception {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
	}

	TivoliRadioMainActivity launch() {
		return launch(null);
	}

	/** Starts the activity, restored from state when given; keeps the rotator thread it starts. */
	TivoliRadioMainActivity launch(Bundle state) {
		controller = Robolectric.buildActivity(TivoliRadioMainActivity.class);
		controller = state == null ? controller.setup() : controller.setup(state);
		activity = controller.get();
		Thread started = ReflectionHelpers.getField(activity, "mAdManagerThread");
		if (started != null) rotator = started;
		return activity;
	}

	/** Ends the activity in Android's order below P: pause, save, stop, destroy. */
	Bundle finish() {
		Bundle state = new Bundle();
		controller.pause().saveInstanceState(state).stop().destroy();
		((Timer) ReflectionHelpers.getField(activity, "mUiTimeoutTimer")).cancel();
		controller = null;
		return state;
	}

	boolean genresShown() {
		return button(0).getText().toString().equals("Rock");
	}

	/** Launches, waits for the genres and touches genre i: down, then up. */
	void openGenre(int i) throws Exception {
		launch();
		assertTrue(idleUntil(this::genresShown, 5000));
		touch(button(i), MotionEvent.ACTION_DOWN);
		assertTrue(highlighted(i));
		touch(button(i), MotionEvent.ACTION_UP);
	}

	/** Sends m's dial and station events to events, in place of the activity. */
	void record(DialManager m) {
		m.setEventListener(new DialNotificationEventSink() {
			public void onDialChange() { events.add("dial"); }
			public void onStationChange(int i) { events.add("station " + i); }
		});
	}

	/** Idles the main looper until cond holds; false after ms. */
	static boolean idleUntil(BooleanSupplier cond, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(20);
		}
	}

	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 0, 0, 0));
	}

	<T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	String label() {
		return ((TextView) view(R.id.labelGenre)).getText().toString();
	}

	/** The width of the ad shown, 0 for none: red.png is 320 wide, blue.png 300, green.png 280. */
	int adWidth() {
		Drawable d = ((ImageView) view(R.id.dynamicAreaOne)).getDrawable();
		return d == null ? 0 : ((BitmapDrawable) d).getBitmap().getWidth();
	}

	Button button(int i) {
		return ((Button[]) ReflectionHelpers.getField(activity, "mStationButtons"))[i];
	}

	boolean highlighted(int i) {
		return button(i).getCurrentTextColor() == activity.getColor(R.color.button_active);
	}

	/** The last status the activity showed (it logs each one). */
	static String status() {
		String last = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TivoliRadio")) {
			if (item.msg.startsWith("setStatus: ")) last = item.msg.substring(11);
		}
		return last;
	}

	/** Ends the activity and what it left running (rotator, stream), as a new process would. */
	@After
	public void reset() {
		if (controller != null) finish();
		if (rotator != null) rotator.interrupt();
		if (BackgroundService.ENGINE != null) BackgroundService.ENGINE.stop();
		BackgroundService.ENGINE = null;
		BackgroundService.MANAGER = null;
	}
}
