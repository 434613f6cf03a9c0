/*
 * Gives each test a fresh BackendServer on loopback with AppUtil.serverUrl pointed at it, and
 * blocks every other host through the JVM proxy settings. The app's requests and picture downloads
 * run on its own thread pools, so the helpers read those pools by field name through reflection.
 * waitUntil drives the main looper until AppUtil's pool is idle and a condition holds. stopServer
 * waits for FinalBitmapUtil's pool before the server goes away. Static state the app keeps across
 * tests is reset around each one.
 */
package com.evtelin.yotaapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evtelin.yotaapp.pay.PayService;
import com.evtelin.yotaapp.server.Account;
import com.evtelin.yotaapp.server.BackendServer;
import com.evtelin.yotaapp.util.AppUtil;
import com.evtelin.yotaapp.util.FinalBitmapUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Starts the backend stand-in on loopback for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Set in startServer before each test and stopped in stopServer after it.
	 */
	protected BackendServer server;

	static {
		// Runs when the class loads, so the proxy settings are in place before any subclass's test
		// touches the network.
		noOutsideHosts();
	}

	/** Sends every request for another host to a closed port on this machine: no test reaches another host. */
	static void noOutsideHosts() {
		for (String scheme : new String[] {"http", "https"}) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			// Both schemes go through the same proxy, so HttpURLConnection calls to any other host
			// fail instead of leaving the machine.
			System.setProperty(scheme + ".proxyPort", "9");
		}
		// Loopback names bypass the proxy, which keeps the local BackendServer reachable; this one
		// property covers both schemes.
		System.setProperty("http.nonProxyHosts", "127.0.0.1|localhost");
	}

	@Before
	public void startServer() throws Exception {
		// Utils.isFastClick keeps a 3 s guard in a static across tests.
		java.lang.reflect.Field lastClickTime = com.evtelin.yotaapp.util.Utils.class.getDeclaredField("lastClickTime");
		// The field is private, so reflection opens it. Setting 0 puts the last click far in the
		// past, so the first tap in each test is not held back by the guard.
		lastClickTime.setAccessible(true);
		lastClickTime.setLong(null, 0);
		// serverUrl is static, so each test replaces the previous test's address with its own
		// server's.
		server = BackendServer.start();
		AppUtil.serverUrl = server.url();
	}

	@After
	public void stopServer() throws Exception {
		// Pictures go first so no download is still using the server when it stops.
		waitForPictures();
		server.stop();
		// The paid flag is static state in PayService, so it is reset for the next test.
		PayService.setPaid(false);
	}

	/**
	 * Runs the main looper until no request is in flight and the condition holds (replies arrive from the
	 * network thread of AppUtil.postRequest).
	 */
	protected void waitUntil(BooleanSupplier condition) {
		ThreadPoolExecutor requests;
		try {
			requests = executor(AppUtil.class, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// Ten seconds of real time at most, then the test fails.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Sampled before idling: a request that has finished by now has already posted its
			// reply, so the idle below runs it before the condition is tested. Sampling after
			// idling could pass while a reply still waits in the queue.
			boolean quiet = requests.getActiveCount() == 0 && requests.getQueue().isEmpty();
			shadowOf(Looper.getMainLooper()).idle();
			// Both must hold in the same round, so a condition that is already true still waits
			// for requests in flight.
			if (quiet && condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Pictures still loading from this test's server finish before it stops. */
	private static void waitForPictures() throws Exception {
		java.lang.reflect.Field util = FinalBitmapUtil.class.getDeclaredField("finalBitmapUtil");
		util.setAccessible(true);
		// The field stays null until some code has used FinalBitmapUtil, and then there is nothing
		// to wait for.
		if (util.get(null) == null) return;
		ThreadPoolExecutor pictures = executor(FinalBitmapUtil.class, util.get(null));
		// Polls every 10 ms for at most ten seconds; on timeout it returns without failing and the
		// server stops anyway.
		long end = System.currentTimeMillis() + 10000;
		while ((pictures.getActiveCount() > 0 || !pictures.getQueue().isEmpty()) && System.currentTimeMillis() < end) Thread.sleep(10);
	}

	/** The thread pool in the owner's field "executor". */
	private static ThreadPoolExecutor executor(Class<?> owner, Object instance) throws ReflectiveOperationException {
		// Reads a static field when instance is null and the given object's field otherwise. Both
		// pools come from Executors factories that return ThreadPoolExecutor, which the cast
		// relies on.
		java.lang.reflect.Field executor = owner.getDeclaredField("executor");
		executor.setAccessible(true);
		return (ThreadPoolExecutor) executor.get(instance);
	}

	/** Stores the account as the current user, as a login reply does. */
	protected Account login(String phone) throws Exception {
		// The account comes from the running server, so login must be called after startServer.
		Account account = server.account(phone);
		// Same file and key AppUtil uses for the current user, committed synchronously, so
		// AppUtil.CurrentUser returns this account on its next call.
		RuntimeEnvironment.getApplication().getSharedPreferences("yotaapp", Context.MODE_PRIVATE).edit()
				.putString("user", account.toJson().toString()).commit();
		return account;
	}
}
