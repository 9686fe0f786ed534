/*
 * Runs a small score server as a separate Java process on a free port and points the JVM's HTTP
 * proxy at it. Scores are then sent from the submit form, and the Global Scorecard is read, at the
 * end with the server down. kept() fetches the server's list to see what arrived. The tests run in
 * name order and share the server, the menu and the stored high scores.
 */
import static org.junit.Assert.*;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Sending scores online and the Global Scorecard, against the score server stand-in.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineScoreTest {
	static Process server;
	static int port;
	static String list;
	static Object menu;

	@BeforeClass
	public static void startServerAndMidlet() throws Exception {
		// Binding port 0 lets the system choose a free port. The socket is closed at once so the
		// server process can bind that port itself.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// Launching java on a source file runs it without a separate compile step, and inheritIO
		// merges its output with the test's.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "" + port).inheritIO().start();
		// With these proxy settings, HTTP requests made through java.net in this JVM go to the
		// server's port whatever host they name.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + port);
		list = "http://localhost:" + port + "/backend/sponsorhighscore.asp?game=F_BasketBall";
		// Polls the list address until the server answers, within await's 60 second limit.
		Emulator.await("the score server", () -> {
			try (InputStream in = new URL(list).openStream()) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		Emulator.start();
		menu = Emulator.toMenu();
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	static String kept() throws Exception {
		// The \A delimiter makes the whole response one token, and an empty response gives "".
		try (Scanner in = new Scanner(new URL(list).openStream()).useDelimiter("\\A")) {
			return in.hasNext() ? in.next() : "";
		}
	}

	// plays a match, says Yes to "Submit Score", picks a country and fills in the form
	static Form form(int score, String name, String email) throws Exception {
		Emulator.playToGameOver(score);
		// FIRE twice gets past the score card, and STAR answers Yes to Submit Score, which opens
		// the country picker, screen 22.
		Emulator.press(Emulator.fire(), Emulator.fire(), Emulator.STAR);
		assertEquals(22, Emulator.get(menu, "currentScreen"));
		assertTrue("the picker's heading", shows(0xFF0000, 104));
		// RIGHT, DOWN and FIRE pick a country and open the form, which replaces the canvas as the
		// current screen.
		Emulator.press(Emulator.action(Canvas.RIGHT), Emulator.action(Canvas.DOWN), Emulator.fire());
		Emulator.await("the form", () -> Emulator.current() instanceof Form);
		Form form = (Form) Emulator.current();
		((TextField) Emulator.get(form, "nameField")).setString(name);
		((TextField) Emulator.get(form, "emailField")).setString(email);
		return form;
	}

	// whether the menu's page has a pixel of the colour on the given row
	static boolean shows(int colour, int row) throws Exception {
		int[] pixels = new int[240];
		((Image) Emulator.call(menu, "getImage")).getRGB(pixels, 0, 240, 0, row, 240, 1);
		for (int pixel : pixels) {
			if ((pixel & 0xFFFFFF) == colour) {
				return true;
			}
		}
		return false;
	}

	static void command(Form form, String name) throws Exception {
		// Delivers the form's command to the display as if the user had chosen it, looking the
		// command up by its field name.
		Emulator.display().commandAction((Command) Emulator.get(form, name), form);
	}

	@Test
	public void a_theSentScoreReachesTheServerAndIsKeptForTopScore() throws Exception {
		Form form = form(12, "Ann", "ann@example.org");
		command(form, "okCommand");
		Emulator.await("the menu", () -> Emulator.isGame());
		// The server keeps one entry made of rank, name and score. The chosen country and the
		// local top score are both updated.
		assertEquals("1 Ann 12", kept());
		assertEquals("Bangladesh", Emulator.get("GameMidlet", "playerCountry"));
		assertEquals(0, Emulator.get(menu, "currentScreen"));
		assertEquals(12, ((int[]) Emulator.get("GameMidlet", "highScores"))[0]);
	}

	@Test
	public void b_aBlankFieldShowsTheAlertAndSendsNothingAndCancelGoesBack() throws Exception {
		Form form = form(20, "", "ann@example.org");
		command(form, "okCommand");
		Emulator.await("the alert", () -> Emulator.current() instanceof javax.microedition.lcdui.Alert);
		// The server's list is unchanged from test a, so the blank name sent nothing.
		assertEquals("1 Ann 12", kept());
		Emulator.await("the form", () -> Emulator.current() == form);
		command(form, "cancelCommand");
		Emulator.await("the menu", () -> Emulator.isGame());
		assertEquals(0, Emulator.get(menu, "currentScreen"));
	}

	@Test
	public void c_aSecondGameIsSentToo() throws Exception {
		Form form = form(30, "\u0141ukasz 100%", "bob@example.org");
		// The form holds the two fields.
		assertEquals(2, form.size());
		command(form, "okCommand");
		Emulator.await("the menu", () -> Emulator.isGame());
		// The list is ranked by score, newest entry first here, with entries joined by ~~. It
		// keeps the name with its space as _ and its non-ASCII letter escaped.
		assertEquals("1 \\u0141ukasz_100% 30~~2 Ann 12", kept());
	}

	@Test
	public void d_theGlobalScorecardListsTheSentScores() throws Exception {
		// Four DOWNs and FIRE open screen 105. POUND returns home, and FIRE then STAR open the
		// online list, screen 20.
		Emulator.press(Emulator.action(Canvas.DOWN), Emulator.action(Canvas.DOWN), Emulator.action(Canvas.DOWN), Emulator.action(Canvas.DOWN), Emulator.fire());
		assertEquals(105, Emulator.get(menu, "currentScreen"));
		Emulator.press(Emulator.POUND);
		assertEquals(0, Emulator.get(menu, "currentScreen"));
		Emulator.press(Emulator.fire(), Emulator.STAR);
		assertEquals(20, Emulator.get(menu, "currentScreen"));
		// the player's name goes in the request encoded, and the list draws its \u0141
		Emulator.await("the list", () -> Emulator.get(menu, "onlineScores") != null);
		// The fetched entries are unescaped again.
		assertArrayEquals(new String[] {"1 \u0141ukasz_100% 30", "2 Ann 12"}, (String[]) Emulator.get(menu, "onlineScores"));
		// Drawing the page once checks that the list with that letter can be painted.
		Emulator.call(menu, "getImage");
		Emulator.press(Emulator.action(Canvas.DOWN));
		// DOWN scrolls the list by one entry.
		assertEquals(1, Emulator.get(menu, "scrollOffset"));
		Emulator.press(Emulator.fire());
		assertEquals(0, Emulator.get(menu, "currentScreen"));
	}

	/**
	 * The 120 second limit bounds the whole test, since its several waits could each run up to a
	 * minute.
	 */
	@Test(timeout = 120000)
	public void e_withTheServerDownSendingFailsAndTheScorecardSaysSo() throws Exception {
		server.destroy();
		// Waiting for the process to end frees the port before the test binds it again.
		server.waitFor();
		// Four UPs bring the selection from the scorecard entry back to the top, undoing the four
		// DOWNs of test d.
		Emulator.press(Emulator.action(Canvas.UP), Emulator.action(Canvas.UP), Emulator.action(Canvas.UP), Emulator.action(Canvas.UP));
		Form form = form(40, "Cy", "cy@example.org");
		// a server that takes the request and never answers holds up nothing else
		try (ServerSocket silent = new ServerSocket(port)) {
			// The socket accepts connections and never answers. It is closed once the command
			// returns, and the form is then expected to show the failure.
			command(form, "okCommand");
		}
		// On failure the form is left with a single item, the message.
		Emulator.await("the failure", () -> form.size() == 1);
		assertEquals("Connection Failed\n", ((StringItem) form.get(0)).getText());
		// The score is stored locally even though sending it failed.
		Emulator.await("the kept score", () -> ((int[]) Emulator.get("GameMidlet", "highScores"))[0] == 40);
		// OK again fails again, and the score is kept once
		command(form, "okCommand");
		Emulator.await("the failure", () -> form.size() == 1);
		command(form, "cancelCommand");
		Emulator.await("the menu", () -> Emulator.isGame());
		Emulator.press(Emulator.action(Canvas.DOWN), Emulator.action(Canvas.DOWN), Emulator.action(Canvas.DOWN), Emulator.action(Canvas.DOWN), Emulator.fire());
		// The scorecard is opened against the silent server again, and STAR then FIRE must bring
		// the user home while the request still hangs.
		try (ServerSocket silent = new ServerSocket(port)) {
			Emulator.press(Emulator.STAR, Emulator.fire());
			assertEquals(0, Emulator.get(menu, "currentScreen"));
		}
		// Opened again with nothing on the port, the list stays empty and the status line reports
		// the failure.
		Emulator.press(Emulator.fire(), Emulator.STAR);
		assertNull(Emulator.get(menu, "onlineScores"));
		Emulator.await("the message", () -> "Couldn't retrieve".equals(((String[]) Emulator.get(menu, "statusMessages"))[0]));
		// 40 is stored only once despite two OKs. The 20 from test b was cancelled and not kept,
		// and 30 and 12 come from tests c and a.
		assertArrayEquals(new int[] {40, 30, 12, 0, 0}, (int[]) Emulator.get("GameMidlet", "highScores"));
	}
}
