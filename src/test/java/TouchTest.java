/*
 * Replays the whole flow with pointer taps on one fresh session: the sound prompt, the title, main
 * menu rows, help, the score tables, the game type and player choice, the unpaid fee screen's Back
 * corner, then a paid game, the system menu and pause. Each tap is followed by sync, so the
 * asserts see its effect.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.Test;

/** Every screen driven by taps alone, from the sound prompt, whose right corner leaves sound off. */
public class TouchTest {
	@Test
	public void tapsDoWhatTheKeysDo() {
		GameCanvas c = Phone.start("memory");
		Display screen = Display.getDisplay(GameMidlet.instance);
		Phone.tap(230, 310);
		assertFalse(GameCanvas.soundOn);
		assertNotEquals(Player.STARTED, c.music.player.getState());
		Phone.waitFor(101);
		Phone.tap(120, 160);
		Phone.waitFor(102);

		// Menu rows start at y 95 and are 22 high; the first tap selects row 2 and the second acts
		// on it, turning sound on.
		Phone.tap(50, 95 + 2 * 22 + 5);
		assertEquals(2, c.mainMenu.selectedIndex);
		assertFalse(GameCanvas.soundOn);
		Phone.tap(50, 95 + 2 * 22 + 5);
		assertTrue(GameCanvas.soundOn);
		Phone.tap(50, 95 + 3 * 22 + 5);
		Phone.tap(50, 95 + 3 * 22 + 5);
		Phone.waitFor(103);
		Phone.tap(230, 310);
		Phone.waitFor(102);
		Phone.tap(50, 95 + 22 + 5);
		Phone.tap(50, 95 + 22 + 5);
		Phone.waitFor(104);
		// Along y 300 on the score screen, x 175 switches to the other game's table, x 140
		// switches back and x 225 leaves.
		Phone.tap(175, 300);
		assertEquals(1, GameCanvas.gameType);
		Phone.tap(140, 300);
		assertEquals(0, GameCanvas.gameType);
		Phone.tap(225, 300);
		Phone.waitFor(102);

		Phone.tap(50, 100);
		Phone.tap(50, 100);
		assertEquals(23, GameCanvas.state);
		// Two taps at y 150 pick the second game type, so gameType becomes 1.
		Phone.tap(120, 150);
		Phone.tap(120, 150);
		Phone.waitFor(24);
		assertEquals(1, GameCanvas.gameType);
		// Taps right and left of centre step the player choice; a tap in the centre confirms it.
		Phone.tap(220, 100);
		assertEquals(1, c.playerMenu.selectedIndex);
		Phone.tap(20, 100);
		assertEquals(0, c.playerMenu.selectedIndex);
		Phone.tap(120, 100);
		Phone.waitUntil("the fee screen", () -> screen.getCurrent() == c.display);
		// The fee screen's bottom-right corner refuses the charge; the game comes back paused, and
		// the same corner then backs out to the player menu.
		Phone.tap(230, 310);
		Phone.waitUntil("the game back", () -> screen.getCurrent() == c);
		Phone.waitFor(19);
		Phone.tap(230, 310);
		assertEquals(24, GameCanvas.state);

		c.display.setPaid(true);
		Phone.tap(120, 100);
		Phone.waitFor(20);
		Phone.tap(120, 150);
		Phone.waitUntil("the shot begun", () -> c.player.sequence == 1);
		// A bottom-left tap opens the system menu mid-shot; rows start at y 80 and are 23 high, so
		// two taps on row 1 turn sound off and two on row 0 continue the game.
		Phone.tap(5, 310);
		assertEquals(18, GameCanvas.state);
		Phone.tap(120, 80 + 23 + 5);
		Phone.tap(120, 80 + 23 + 5);
		assertFalse(GameCanvas.soundOn);
		Phone.tap(120, 85);
		Phone.tap(120, 85);
		assertEquals(20, GameCanvas.state);
		Phone.tap(230, 310);
		assertEquals(19, GameCanvas.state);
		Phone.tap(230, 310);
		assertEquals(20, GameCanvas.state);
	}
}
