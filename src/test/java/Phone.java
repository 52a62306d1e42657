/*
 * Boots GameMidlet in headless MicroEmulator at 240 by 320 and drives it as a user would. Every
 * key or tap goes through DisplayAccess and is followed by sync, so it has been handled on the
 * event thread before the caller asserts. The waits poll the static GameCanvas.state or another
 * condition, failing after 30 seconds. The shooting helpers build on these: launch makes three
 * presses of the 5 key, landed waits for the ball to return, and shoot sets the aim between the
 * two.
 */
import java.awt.image.BufferedImage;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts GameMidlet headless in MicroEmulator, as the handset would, and hands it keys and taps
 * through the emulator's display, so they reach the game on the emulator's event thread.
 */
public final class Phone {
	private static DisplayAccess access;
	private static Display display;

	/** Starts the MIDlet with the given record store kind and waits for the sound prompt. */
	public static GameCanvas start(String rms) {
		// --rms picks the record store kind, "memory" or "file" as the tests pass it, and the
		// device is resizable at 240 by 320.
		Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "--resizableDevice", "240", "320", "GameMidlet"});
		// Waiting for the first state ensures GameMidlet.instance and canvas are set before the
		// display is looked up.
		waitFor(105);
		access = MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess();
		display = Display.getDisplay(GameMidlet.instance);
		// Keys are sent only once the canvas is the current screen.
		waitUntil("the game on the screen", () -> display.getCurrent() == GameMidlet.canvas);
		return GameMidlet.canvas;
	}

	/** Starts the MIDlet, answers the sound prompt with the given soft key and leaves the title. */
	public static GameCanvas startToMenu(String rms, int soundKey) {
		GameCanvas c = start(rms);
		key(soundKey);
		waitFor(101);
		// 53 is the code of the 5 key; any key leaves the title.
		key(53);
		return c;
	}

	public static void key(int code) {
		access.keyPressed(code);
		sync();
	}

	public static void tap(int x, int y) {
		access.pointerPressed(x, y);
		sync();
	}

	/** Waits until the event thread has handled everything queued before this call. */
	public static void sync() {
		final CountDownLatch done = new CountDownLatch(1);
		display.callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		try {
			// The result of await is not checked, so after five seconds the caller goes on as if
			// the events had been handled.
			done.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for GameCanvas.state to reach the given state. */
	public static void waitFor(final int state) {
		waitUntil("state " + state, () -> GameCanvas.state == state);
	}

	/** Waits for the condition, failing after 30 seconds. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		// Polls every 2 ms from the calling thread, reading the condition without any lock.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no " + what + "; state " + GameCanvas.state);
			}
			pause(2);
		}
	}

	/** Lets the game run for the given number of 50 ms frames. */
	public static void frames(int count) {
		// Sleeps count × 50 ms, so the count matches game frames only as closely as the game keeps
		// its frame time.
		pause(count * 50L);
	}

	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The colour last shown at this point of the screen. */
	public static int screenPixel(int x, int y) {
		J2SEMutableImage screen = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
		// Masks off alpha so the value compares with what pixel returns.
		return ((BufferedImage) screen.getImage()).getRGB(x, y) & 0xffffff;
	}

	public static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/** Opens main menu row by stepping down from the top and pressing fire. */
	public static void menuRow(int row) {
		waitFor(102);
		// Only steps down and relies on the menu wrapping, so any row is reached from any
		// selection.
		while (GameMidlet.canvas.mainMenu.selectedIndex != row) {
			key(-2);
		}
		key(-5);
	}

	/** Winds up, fixes both aim markers and waits for the ball to fly. */
	public static void launch(GameCanvas c) {
		for (int i = 0; i < 3; i++) {
			key(53);
			// Waits for the game to clear shootPressed after each press, so two presses are never
			// merged; after the first, it also waits for aiming before the marker presses.
			waitUntil("the press taken", () -> !GameCanvas.shootPressed);
			if (i == 0) {
				waitUntil("aiming", () -> c.aiming);
			}
		}
		// ballState 2 is the flight; landed waits for 1 with the shooter's sequence back at 0.
		waitUntil("the ball in flight", () -> GameCanvas.ballState == 2);
	}

	/** Waits for the ball back at the start and the shooter idle. */
	public static void landed(GameCanvas c) {
		waitUntil("the ball back", () -> GameCanvas.ballState == 1 && c.player.sequence == 0);
	}

	/** Shoots once from the shooter's idle pose; for a hit, sets the aim on the centre in flight. */
	public static void shoot(GameCanvas c, boolean hit) {
		launch(c);
		// Set during the flight: 40 on both axes gives a hit and 5 gives a miss, as the timed
		// game's scores show.
		c.aimX = c.aimY = hit ? 40 : 5;
		landed(c);
	}
}
