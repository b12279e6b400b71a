package com.zenrator.tivoliradio;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the app on its host, Robolectric, against the stub server on stubs/sample for
 * -Dlauncher.seconds (30 by default), printing the screen each time it changes (the ad shown
 * by its width).
 * Not named *Test, so the suite skips it: mvn -B test -Dtest=RadioLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class RadioLauncher extends RadioHarness {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		launch();
		String[] shown = {""};
		idleUntil(() -> {
			String now = screen();
			if (!now.equals(shown[0])) System.out.println("SCREEN " + (shown[0] = now));
			return false;
		}, 1000L * Integer.getInteger("launcher.seconds", 30));
	}

	private String screen() {
		StringBuilder s = new StringBuilder(label() + " |");
		String[] names = {"splash", "progress", "stop", "browser"};
		int[] ids = {R.id.viewSplash, R.id.actionStatus, R.id.btnStop, R.id.viewBrowser};
		for (int i = 0; i < ids.length; i++) {
			if (view(ids[i]).getVisibility() == View.VISIBLE) s.append(' ').append(names[i]);
		}
		s.append(adWidth() == 0 ? " |" : " | ad " + adWidth() + " px wide |");
		for (int i = 0; i < 10; i++) {
			s.append(" [").append(button(i).getText()).append(button(i).isEnabled() ? "" : " off")
					.append(highlighted(i) ? " *" : "").append(']');
		}
		return s.toString();
	}
}
