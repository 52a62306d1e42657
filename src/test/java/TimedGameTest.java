/*
 * Runs one sound-on session through the game type and player menus, the purchase check with the
 * display unpaid and then paid, a timed game with scoring and a court change, pause, the system
 * menu, and finally name entry and the saved record. The tests run in name order on one canvas,
 * and each starts where the one before left off; startPaidTimedGame starts a fresh game for the
 * two system-menu exits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** One session with sound on: choosing, the purchase check, the timed game, pause and the system menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TimedGameTest {
	private static GameCanvas c;

	@BeforeClass
	public static void start() {
		c = Phone.startToMenu("memory", -6);
	}

	/**
	 * Marks the display paid, opens menu row 0, fires on game type row 0, fires on the player, and
	 * waits for the timed game's state 11.
	 */
	private static void startPaidTimedGame() {
		c.display.setPaid(true);
		Phone.menuRow(0);
		Phone.key(-5);
		Phone.waitFor(24);
		Phone.key(-5);
		Phone.waitFor(11);
	}

	@Test
	public void t1_gameTypeAndPlayerAreChosen() {
		Phone.menuRow(0);
		assertEquals(23, GameCanvas.state);
		// Down moves to the second type and up back to the first, so fire starts gameType 0.
		Phone.key(-2);
		assertEquals(1, c.gameTypeMenu.selectedIndex);
		Phone.key(-1);
		Phone.key(-5);
		Phone.waitFor(24);
		assertEquals(0, GameCanvas.gameType);
		Phone.key(-4);
		assertEquals(1, c.playerMenu.selectedIndex);
		// Two lefts from 1 go to 0 and then wrap to 3, the last player.
		Phone.key(-3);
		Phone.key(-3);
		assertEquals(3, c.playerMenu.selectedIndex);
		Phone.key(-7);
		Phone.waitFor(102);
		Phone.menuRow(0);
		Phone.key(-5);
		Phone.waitFor(24);
	}

	@Test
	public void t2_unpaidPurchaseCheckKeepsPlayClosed() throws Exception {
		Display screen = Display.getDisplay(GameMidlet.instance);
		// Both soft keys are tried on the unpaid fee screen, -6 and then -7; each gives eventCode
		// 4 and leaves the game paused in state 19, where -7 returns to the player menu, state 24.
		for (int answer = -6; answer >= -7; answer--) {
			Phone.key(-5);
			Phone.waitUntil("the fee screen", () -> screen.getCurrent() == c.display);
			Phone.frames(2);
			assertEquals(Phone.pixel(Image.createImage("/Image/240_160.png"), 0, 0), Phone.screenPixel(120, 80));
			Phone.key(answer);
			Phone.waitUntil("the game back", () -> screen.getCurrent() == c);
			assertEquals(4, c.display.eventCode);
			Phone.frames(4);
			assertEquals(19, GameCanvas.state);
			Phone.key(-7);
			assertEquals(24, GameCanvas.state);
		}
		Phone.key(-5);
		Phone.waitUntil("the fee screen", () -> screen.getCurrent() == c.display);
		// Paying while the fee screen shows makes -6 charge, giving eventCode 3, and the game
		// starts through state 12.
		c.display.setPaid(true);
		Phone.key(-6);
		assertEquals(3, c.display.eventCode);
		Phone.waitFor(12);
		// Reset so that the later games have to be paid again through startPaidTimedGame.
		c.display.setPaid(false);
	}

	@Test
	public void t3_timedGameCountsDownAndAHitScores() {
		Phone.waitFor(11);
		assertEquals(2, c.minutes);
		Phone.shoot(c, true);
		assertEquals(100, c.score);
		assertEquals(1, c.combo);
		assertEquals(1, c.shotCount);
		// The clock starts at 2 minutes and has run during the shot.
		assertTrue(c.minutes < 2 || c.seconds < 30);
	}

	@Test
	public void t4_missEndsTheComboFifthBallScoresDoubleAndTheCourtChanges() {
		Phone.shoot(c, false);
		assertEquals(100, c.score);
		assertEquals(0, c.combo);
		// Hits add 100 times the combo: 100 + 100 + 200 = 400, and the fifth ball doubles its 300
		// to 600, making 1000.
		Phone.shoot(c, true);
		Phone.shoot(c, true);
		assertEquals(400, c.score);
		Phone.shoot(c, true);
		assertEquals(1000, c.score);
		// After the fifth ball the game passes through state 13 and returns to 11 on the next
		// court, with shotCount reset.
		Phone.waitFor(13);
		Phone.waitFor(11);
		assertEquals(1, c.stage);
		assertEquals(0, c.shotCount);
		assertNotNull(c.courtImage);
	}

	@Test
	public void t5_pauseStopsTheGameAndTheMusicUntilResumed() {
		Phone.key(-7);
		assertEquals(19, GameCanvas.state);
		// Pausing stops the music, and 25 frames, over a second, leave the clock unchanged.
		assertEquals(Player.PREFETCHED, c.music.player.getState());
		int seconds = c.seconds;
		Phone.frames(25);
		assertEquals(seconds, c.seconds);
		Phone.key(-7);
		assertEquals(11, GameCanvas.state);
		assertEquals(Player.STARTED, c.music.player.getState());
		// A system pause through pauseApp also enters the paused state 19.
		MIDletBridge.getMIDletAccess(GameMidlet.instance).pauseApp();
		assertEquals(19, GameCanvas.state);
		Phone.key(-7);
		assertEquals(11, GameCanvas.state);
	}

	@Test
	public void t6_systemMenuTurnsSoundOffAndContinues() {
		// The left soft key opens the system menu, state 18, and stops the music; its second row
		// turns sound off and its first row continues, so the music stays stopped.
		Phone.key(-6);
		assertEquals(18, GameCanvas.state);
		assertEquals(Player.PREFETCHED, c.music.player.getState());
		Phone.key(-2);
		Phone.key(-5);
		assertFalse(GameCanvas.soundOn);
		Phone.key(-1);
		Phone.key(-5);
		assertEquals(11, GameCanvas.state);
		assertEquals(Player.PREFETCHED, c.music.player.getState());
		Phone.key(-6);
		Phone.key(-2);
		Phone.key(-5);
		// With sound turned back on, leaving by the right soft key restarts the music.
		Phone.key(-7);
		assertEquals(11, GameCanvas.state);
		assertEquals(Player.STARTED, c.music.player.getState());
	}

	@Test
	public void t7_clockEndsTheGameAndTheScoreIsEntered() throws Exception {
		Phone.shoot(c, true);
		// The combo of three carries over from the last court.
		assertEquals(1000 + 4 * 100, c.score);
		// With one second left, the clock runs out at once.
		c.minutes = 0;
		c.seconds = 1;
		Phone.waitFor(14);
		Phone.waitFor(104);
		assertTrue(c.enteringName);
		// 1400 ranks fifth, at index 4.
		assertEquals(4, c.entryRank);
		// Up turns the first letter from A to Z, right moves to the second letter, down turns it
		// to B, and fire stores ZBA.
		Phone.key(-1);
		Phone.key(-4);
		Phone.key(-2);
		Phone.key(-5);
		Phone.waitFor(102);
		assertEquals("ZBA", GameCanvas.highScoreNames[0][4]);
		RecordStore store = RecordStore.openRecordStore("CBASC", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		// The record holds the scores as ints in row order; skipping four reaches index 4, the
		// entered 1400.
		for (int i = 0; i < 4; i++) {
			in.readInt();
		}
		assertEquals(1400, in.readInt());
	}

	@Test
	public void t8_systemMenuReturnsToTheMainMenu() {
		startPaidTimedGame();
		Phone.key(-6);
		// Two downs from the top reach the row that returns to the main menu, where the music
		// plays again.
		Phone.key(-2);
		Phone.key(-2);
		Phone.key(-5);
		Phone.waitFor(102);
		assertEquals(Player.STARTED, c.music.player.getState());
	}

	@Test
	public void t9_systemMenuExitEndsTheMidlet() {
		startPaidTimedGame();
		Player music = c.music.player;
		Phone.key(-6);
		// Up from the top row wraps to row 3, which exits.
		Phone.key(-1);
		assertEquals(3, c.systemMenu.selectedIndex);
		Phone.key(-5);
		assertNull(GameMidlet.instance);
		assertNull(c.music);
		assertNotEquals(Player.STARTED, music.getState());
	}
}
