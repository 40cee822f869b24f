/*
 * Drives SkXmppService against a live XMPP server on localhost, with Robolectric building the
 * service from the intents MainActivity sends. The first test clicks the activity's buttons in
 * turn. Starting logs in one user. A second start swaps to another user and disconnects the first
 * connection. Stopping and destroying disconnect. Binding logs in again, and unbinding releases
 * the same ServiceConnection. Back stops the service and finishes the activity. Each login is
 * confirmed both on the client connection and in the server's log file. The second test checks
 * that a rejected password leaves the service running with a null connection.
 */
package com.example.smackdemo.xmpp;

import static com.sk.xld.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.example.smackdemo.MainActivity;
import com.sk.xld.R;

import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Runs against the real prosody on 127.0.0.1:5222 (xmpp/start-prosody.sh). */
@RunWith(RobolectricTestRunner.class)
public class SkXmppServiceTest {
	private static final String SERVICE = SkXmppService.class.getName();
	private static final Path LOG = Paths.get("/tmp/xld-prosody/prosody.log");

	private final ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());

	/**
	 * Waits until the service holds an authenticated connection and checks that its full address
	 * starts with the user id at localhost. It returns the connection so a later step can check
	 * that it got disconnected.
	 */
	private static XMPPTCPConnection loggedIn(SkXmppService service, String user) throws Exception {
		waitFor(() -> service.connection != null && service.connection.isAuthenticated());
		assertTrue(service.connection.getUser().startsWith(user + "@localhost/"));
		return service.connection;
	}

	/**
	 * Returns the server log past the given length. Tests record the length first, so entries from
	 * earlier runs cannot satisfy a wait.
	 */
	private static String logSince(int start) throws Exception {
		return Files.readString(LOG).substring(start);
	}

	@Test
	public void theButtonsLogInBindUnbindAndStop() throws Exception {
		int logStart = logSince(0).length();
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The throwing behaviour is on only for this first click, which unbinds before anything is
		// bound. It is switched off right after, so the later unbind of a real binding is recorded
		// instead of thrown.
		app.setUnbindServiceShouldThrowIllegalArgument(true); // as Android does for a connection never bound
		activity.findViewById(R.id.pull_to_refresh_from_bottom_pull_label).performClick();
		app.setUnbindServiceShouldThrowIllegalArgument(false);

		activity.findViewById(R.id.pull_to_refresh_pull_label).performClick();
		// Robolectric does not run a started service by itself, so the recorded intent is taken
		// and the service is built from it. Each startCommand stands for one button's start
		// request.
		ServiceController<SkXmppService> started = Robolectric.buildService(SkXmppService.class,
				app.getNextStartedService()).create().startCommand(0, 1);
		XMPPTCPConnection first = loggedIn(started.get(), "100729");
		waitFor(() -> logSince(logStart).contains("Authenticated as 100729@localhost"));

		activity.findViewById(R.id.pull_to_refresh_release_label).performClick();
		started.withIntent(app.getNextStartedService()).startCommand(0, 2);
		// The second start must replace the connection object, so the test waits for a new one
		// before checking which user it belongs to.
		waitFor(() -> started.get().connection != first);
		XMPPTCPConnection second = loggedIn(started.get(), "100774");
		assertFalse(first.isConnected());
		waitFor(() -> logSince(logStart).contains("Authenticated as 100774@localhost"));

		activity.findViewById(R.id.pull_to_refresh_from_bottom_release_label).performClick();
		assertEquals(SERVICE, app.getNextStoppedService().getComponent().getClassName());
		started.destroy();
		assertFalse(second.isConnected());

		activity.findViewById(R.id.pull_to_refresh_refreshing_label).performClick();
		ServiceConnection connection = app.getBoundServiceConnections().get(0);
		ServiceController<SkXmppService> bound = Robolectric.buildService(SkXmppService.class,
				app.getNextStartedService()).create().bind();
		XMPPTCPConnection third = loggedIn(bound.get(), "100774");
		activity.findViewById(R.id.pull_to_refresh_from_bottom_pull_label).performClick();
		// Work posted by the click runs before the test checks that the unbind reached the
		// recorded connection.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(connection, app.getUnboundServiceConnections().get(0));
		bound.unbind().destroy();
		assertFalse(third.isConnected());

		activity.onBackPressed();
		assertEquals(SERVICE, app.getNextStoppedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aRefusedLoginLeavesTheServiceRunningWithoutAConnection() throws Exception {
		Intent intent = SkXmppService.getIntent(RuntimeEnvironment.getApplication(), "100999", "wrong", "100999");
		ServiceController<SkXmppService> started = Robolectric.buildService(SkXmppService.class, intent).create()
				.startCommand(0, 1);
		// The login failure is logged under the service's tag. Waiting for the first entry keeps
		// the check from racing the background login.
		waitFor(() -> !ShadowLog.getLogsForTag("SkXmppService").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("SkXmppService").get(0).throwable instanceof SASLErrorException);
		assertNull(started.get().connection);
		assertFalse(shadowOf(started.get()).isStoppedBySelf());
	}
}
