/*
 * Tests CARDSIND.ServerWriteStatCards against local JDK HTTP servers under Robolectric. Each test
 * starts a server, uses pointAt to store its URL in system properties named by CARDSIND's two
 * address constants, and then checks the string the call returns. The properties and
 * CARDSIND.ResStatC are static, so they carry over between tests unless each test sets them again.
 */
package ru.solberen.units;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import stats.StatServer;

@RunWith(RobolectricTestRunner.class)
public class CARDSINDTest {
	/**
	 * Port 0 makes the system pick a free port, and every request gets status 200 with the same
	 * fixed reply.
	 */
	static HttpServer answering(String reply) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, reply.length());
			ex.getResponseBody().write(reply.getBytes());
			ex.close();
		});
		server.start();
		return server;
	}

	static void pointAt(HttpServer path, HttpServer pathS) {
		System.setProperty(CARDSIND.PHPPathStatCards, "http://localhost:" + path.getAddress().getPort() + "/");
		System.setProperty(CARDSIND.PHPPathStatCardsS, "http://localhost:" + pathS.getAddress().getPort() + "/");
	}

	@Test
	public void writesCardStatsAndReturnsRowCount() throws Exception {
		StatServer stats = new StatServer(0);
		pointAt(stats.server, stats.server);
		// Fills ResStatC[1..40] with 7, 14 and so on up to 280, so R1 is expected as "7" and R40
		// as "280".
		for (int i = 1; i <= 40; i++) CARDSIND.ResStatC[i] = i * 7;
		assertEquals("1", CARDSIND.ServerWriteStatCards(5));
		// The stat server counts the rows it holds for each gid, so a second post for gid 5
		// returns "2", and get(1) reads that second row.
		assertEquals("2", CARDSIND.ServerWriteStatCards(5));
		assertEquals("7", stats.rows.get("5").get(1).get("R1"));
		assertEquals("280", stats.rows.get("5").get(1).get("R40"));
		stats.server.stop(0);
	}

	@Test
	public void takesDigitsAfterLastDollarNotAtLineEnd() throws Exception {
		// A trailing "$" is passed over, so "x$12$" gives 12, and "a$7b" gives 7.
		for (String[] c : new String[][] {{"a$7b", "7"}, {"x$12$", "12"}}) {
			HttpServer server = answering(c[0]);
			pointAt(server, server);
			assertEquals(c[1], CARDSIND.ServerWriteStatCards(1));
			server.stop(0);
		}
	}

	@Test
	public void failureOrNoNumberGivesZero() throws Exception {
		// The server is stopped before the call, so the connection fails and "0" is expected.
		HttpServer gone = answering("");
		gone.stop(0);
		pointAt(gone, gone);
		assertEquals("0", CARDSIND.ServerWriteStatCards(1));
		HttpServer noNumber = answering("ok");
		pointAt(noNumber, noNumber);
		// The call runs on a daemon thread with a 20 second limit, so a hang on a reply with no
		// number fails the test instead of blocking the run.
		FutureTask<String> call = new FutureTask<>(() -> CARDSIND.ServerWriteStatCards(1));
		Thread caller = new Thread(call);
		caller.setDaemon(true);
		caller.start();
		assertEquals("0", call.get(20, TimeUnit.SECONDS));
		noNumber.stop(0);
	}

	@Test
	public void sdkAbove28TakesSecondAddress() throws Exception {
		HttpServer path = answering("a$1"), pathS = answering("b$2");
		pointAt(path, pathS);
		try {
			// At SDK 28 the first address ("a$1") is expected, and above 28 the second ("b$2").
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
			assertEquals("1", CARDSIND.ServerWriteStatCards(1));
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
			assertEquals("2", CARDSIND.ServerWriteStatCards(1));
		} finally {
			// SDK_INT is set back to 35 even when an assertion fails, so later tests do not run at
			// SDK 28.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
			path.stop(0);
			pathS.stop(0);
		}
	}
}
