import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletTimer;

// Runs the MIDlet in this JVM as MicroEmulator runs it, presses its keys and reads
// the game's fields through the MIDlet's own class loader.
final class Emulator {
	static final int STAR = Canvas.KEY_STAR;
	static final int POUND = Canvas.KEY_POUND;
	static final int ZERO = Canvas.KEY_NUM0;
	static MIDlet midlet;

	static void start() throws Exception {
		// A 240x320 device: OnlineScoreTest reads 240-pixel rows of the menu's image.
		Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclasspath", "target/classes", "LMBasketBall_N240_320"});
		midlet = MIDletBridge.getCurrentMIDlet();
		await("the splash", () -> isGame());
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	static boolean isGame() {
		return current() != null && current().getClass().getName().equals("GameCanvas");
	}

	// waits out the splash's loading bar, then FIRE on the intro; gives the game menu
	static Object toMenu() throws Exception {
		Object splash = scene(0);
		// a new canvas's splash counts its intro frames from its first paint on
		await("the intro", () -> {
			// Woken on every poll, since the splash only counts frames while its repaint task
			// runs.
			wakeTimers();
			return (Boolean) get(splash, "loaded") && get(splash, "introFrames").equals(0);
		});
		press(fire());
		return scene(1);
	}

	// MicroEmulator's MIDletTimer can miss the wake-up of a task scheduled as its thread
	// starts, and the canvas's repaint task then never runs: wakes the MIDlet's timers
	static void wakeTimers() throws Exception {
		for (Object timers : ((Map<?, ?>) field(MIDletTimer.class, "midlets").get(null)).values()) {
			for (Object timer : ((Map<?, ?>) timers).keySet()) {
				Object tasks = field(MIDletTimer.class, "tasks").get(timer);
				// notifyAll needs the monitor of tasks, the object the timer's thread waits on.
				synchronized (tasks) {
					tasks.notifyAll();
				}
			}
		}
	}

	static int fire() {
		return action(Canvas.FIRE);
	}

	// the key code of a game action (Canvas.FIRE, UP, ...)
	static int action(int gameAction) {
		// Key codes depend on the device, so they are asked of the current Canvas; anything else
		// on screen gives a ClassCastException.
		return ((Canvas) current()).getKeyCode(gameAction);
	}

	static void press(int... keys) throws Exception {
		for (int key : keys) {
			display().keyPressed(key);
			display().keyReleased(key);
			settle();
		}
	}

	static void hold(int key, long millis) throws Exception {
		display().keyPressed(key);
		// Held down for millis, so the game sees the key over several frames rather than as one
		// press.
		Thread.sleep(millis);
		display().keyReleased(key);
	}

	// waits out a screen transition of the game
	static void settle() throws Exception {
		// Gives the key time to start a transition before transitioning is read.
		Thread.sleep(150);
		if (isGame()) {
			// Only GameCanvas has a transitioning field, so it is read only while the game is on
			// screen.
			await("the transition", () -> !(Boolean) get(current(), "transitioning"));
		}
	}

	interface Check {
		boolean holds() throws Exception;
	}

	static void await(String what, Check check) throws Exception {
		// 60 seconds per wait. A check that throws fails the test at once instead of being
		// retried.
		long end = System.currentTimeMillis() + 60000;
		while (!check.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	static Class<?> type(String name) throws Exception {
		// Loaded through the MIDlet's own loader, so statics are the ones the running game uses,
		// not a second copy.
		return Class.forName(name, true, midlet.getClass().getClassLoader());
	}

	static Field field(Class<?> type, String name) throws Exception {
		// getDeclaredField finds only fields declared on that class itself, not inherited ones.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	// a static field of a game class, or a field of a game object
	static Object get(Object owner, String name) throws Exception {
		return owner instanceof String ? field(type((String) owner), name).get(null) : field(owner.getClass(), name).get(owner);
	}

	static void set(Object owner, String name, Object value) throws Exception {
		if (owner instanceof String) {
			field(type((String) owner), name).set(null, value);
		} else {
			field(owner.getClass(), name).set(owner, value);
		}
	}

	static Object call(Object owner, String name) throws Exception {
		Class<?> c = owner instanceof String ? type((String) owner) : owner.getClass();
		// Only methods without arguments.
		Method m = c.getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(owner instanceof String ? null : owner);
	}

	// from the main menu, a match played to game over with the given score
	static void playToGameOver(int score) throws Exception {
		int fire = action(Canvas.FIRE);
		// Four FIREs from the main menu pick flag, team and match-up with the defaults and start
		// the match.
		press(fire, fire, fire, fire);
		await("the match", () -> !(Boolean) get("GameLoop", "starting"));
		// The fourth quarter (index 3) with 200 left on its clock, so the match ends within
		// moments.
		Object logic = get(scene(2), "logic");
		set(logic, "quarter", 3);
		set(logic, "phaseTimer", 200L);
		await("game over", () -> (Boolean) get("GameLoop", "finished"));
		set("GameScreen", "score", score);
	}

	static Object scene(int i) throws Exception {
		return ((Object[]) get("GameCanvas", "scenes"))[i];
	}
}
