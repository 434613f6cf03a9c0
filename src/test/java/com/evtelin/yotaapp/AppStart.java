/*
 * Runs the app in Robolectric against a local BackendServer and prints the visible texts of each
 * screen: the launch screen, the main screen, then each footer tab in turn. main runs Host through
 * JUnitCore so the same steps work as a program, and the exit status reports success.
 */
package com.evtelin.yotaapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtelin.yotaapp.server.BackendServer;
import com.evtelin.yotaapp.util.AppUtil;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: runs the app in Robolectric (the host) against the backend stand-in on loopback,
 * from the launcher to the main tabs, and prints what the screen shows.
 * Run with: mvn -q test-compile exec:exec@start
 */
public class AppStart {

	public static void main(String[] args) {
		// Failures are printed and the process exits with 1; success exits with 0. Either exit
		// also ends any threads still running.
		Result result = new JUnitCore().run(Host.class);
		if (!result.wasSuccessful()) {
			System.out.println(result.getFailures());
			System.exit(1);
		}
		System.exit(0);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Host {

		@Test
		public void start() {
			// Outside hosts are blocked and serverUrl is pointed at the local server before
			// LoadActivity exists, so its first request already goes there.
			AppTestCase.noOutsideHosts();
			BackendServer server = BackendServer.start();
			AppUtil.serverUrl = server.url();
			Activity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
			show("启动页", load);
			settle();
			// The main screen is built from the Intent LoadActivity started during settle, as the
			// system would deliver it.
			Intent next = shadowOf(load).getNextStartedActivity();
			Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			show("主页", main);
			// Each click is followed by settle so that tab's replies arrive before its texts are
			// printed; the home tab comes last.
			for (int tab : new int[] {R.id.productTab, R.id.findTab, R.id.meTab, R.id.indexTab}) {
				main.findViewById(tab).performClick();
				settle();
				show("标签 " + main.getResources().getResourceEntryName(tab), main);
			}
			// If a step throws, stop is skipped and the exit in main ends the process.
			server.stop();
		}

		/** Lets three seconds pass, in step with the real clock so that the stand-in's replies arrive. */
		private static void settle() {
			// Thirty rounds of 100 ms looper time run three seconds of posted work. Each round
			// also sleeps 50 ms of real time so request threads can finish and post their replies
			// before the next idle.
			for (int i = 0; i < 30; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}

		private static void show(String name, Activity activity) {
			StringBuilder texts = new StringBuilder();
			collect(activity.getWindow().getDecorView(), texts);
			System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "):" + texts);
		}

		/**
		 * Walks the view tree depth first, appending each visible non-empty text in brackets. An
		 * invisible or gone view hides its whole subtree.
		 */
		private static void collect(View view, StringBuilder texts) {
			if (view.getVisibility() != View.VISIBLE) return;
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				texts.append(" [").append(((TextView) view).getText()).append(']');
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
