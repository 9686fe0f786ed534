/*
 * Goes through the splash and the game menu in name order from one emulator start. Test a fetches
 * the menu object and the later tests reuse it, each expecting the screen the previous test left.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The splash and the game menu, as a user goes through them.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	static Object menu;

	@BeforeClass
	public static void startMidlet() throws Exception {
		Emulator.start();
	}

	static int screen() throws Exception {
		return (Integer) Emulator.get(menu, "currentScreen");
	}

	static int selected() throws Exception {
		// Element 0 holds the main menu's current selection.
		return ((int[]) Emulator.get(menu, "selectedIndexes"))[0];
	}

	// moves the main menu's selection to the given entry and opens it
	static void open(int entry) throws Exception {
		// Presses DOWN until the selection reaches the entry. The entry must be one the menu can
		// reach, 0 to 6 here, or this loop never ends.
		while (selected() != entry) {
			Emulator.press(Emulator.action(Canvas.DOWN));
		}
		Emulator.press(Emulator.fire());
	}

	@Test
	public void a_splashShowsTheLoadingBarThenTheIntroAndFireOpensTheMenu() throws Exception {
		// Before the menu the splash still has intro frames left to show.
		assertTrue((Integer) Emulator.get(Emulator.scene(0), "introFrames") > 0);
		menu = Emulator.toMenu();
		assertEquals(1, Emulator.get("GameCanvas", "currentScene"));
		assertEquals(0, screen());
	}

	@Test
	public void b_upAndDownMoveThroughTheMenuAndWrapAround() throws Exception {
		Emulator.press(Emulator.action(Canvas.DOWN));
		assertEquals(1, selected());
		Emulator.press(Emulator.action(Canvas.UP), Emulator.action(Canvas.UP));
		// From entry 1, one UP reaches 0 and the next wraps to 6, the last of seven entries.
		assertEquals(6, selected());
	}

	@Test
	public void c_instructionsAboutAndTopScoreOpenAndFireComesBack() throws Exception {
		// Each pair is a menu entry and the screen it opens: instructions 1 to 102, about 5 to
		// 106, top score 3 to 104.
		int[][] pages = {{1, 102}, {5, 106}, {3, 104}};
		for (int[] page : pages) {
			open(page[0]);
			assertEquals(page[1], screen());
			Emulator.press(Emulator.fire());
			assertEquals(0, screen());
		}
	}

	@Test
	public void d_soundTurnsOffAndOnAndItsLabelChanges() throws Exception {
		// The field holds the live array, so later label changes show up in this same reference.
		String[] labels = (String[]) Emulator.get("GameMenuScreen", "menuLabels");
		open(2);
		// The label names the state the next FIRE will switch to, so it reads ON while the sound
		// is off.
		assertEquals("Sound ON", labels[2]);
		assertEquals(Boolean.FALSE, Emulator.get("GameScreen", "soundOn"));
		Emulator.press(Emulator.fire());
		assertEquals("Sound OFF", labels[2]);
		assertEquals(Boolean.TRUE, Emulator.get("GameScreen", "soundOn"));
	}

	@Test
	public void e_exitShowsTheMenusHomeWhichStartsAgainOrLeaves() throws Exception {
		open(6);
		assertEquals("Menu", Emulator.current().getClass().getName());
		// Leaving closes the music and clears it, as GameMidlet.exitMidlet does.
		assertNull(Emulator.get("GameCanvas", "music"));
		Emulator.press(Emulator.fire());
		assertEquals("GameCanvas", Emulator.current().getClass().getName());
		// a pause and a resume keep the game where it was
		Object game = Emulator.current();
		MIDletAccess access = MIDletBridge.getMIDletAccess(Emulator.midlet);
		// A pause and a resume through the MIDlet's own lifecycle calls must keep the same canvas
		// showing.
		access.pauseApp();
		access.startApp();
		assertSame(game, Emulator.current());
		menu = Emulator.toMenu();
		open(6);
		// POUND on the Menu's home leaves the MIDlet. The key is only pressed, and the test waits
		// until the bridge reports a different current MIDlet.
		Emulator.display().keyPressed(Emulator.POUND);
		Emulator.await("the MIDlet to leave", () -> MIDletBridge.getCurrentMIDlet() != Emulator.midlet);
	}
}
