/*
 * Drives one emulated session with sound on through the title wipe, the main menu, the sound
 * toggle, the help and about pages, the score tables and Exit. The tests share one canvas and rely
 * on NAME_ASCENDING to run t1 to t7 in order, each leaving the game on the main menu for the next.
 * The last three tests need no session state: they build PagedList and AnimatedSprite directly and
 * check wrapping, scrolling, icon drawing and frame timing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** One session with sound on, from the sound prompt through the menus to Exit, in this order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuSessionTest {
	private static GameCanvas c;

	@BeforeClass
	public static void start() {
		c = Phone.start("memory");
	}

	@Test
	public void t1_leftSoftKeyTurnsSoundOnAndLoadsTitle() {
		Phone.key(-6);
		assertTrue(GameCanvas.soundOn);
		assertEquals(Player.STARTED, c.music.player.getState());
		Phone.waitFor(101);
	}

	@Test
	public void t2_wipeUncoversTitleThenAnyKeyOpensMenu() throws Exception {
		// The title image's top-left colour, compared with the screen once the wipe is done.
		int title = Phone.pixel(Image.createImage("/Image/main/02.png"), 0, 0);
		Phone.waitUntil("the wipe under way", () -> c.flashProgress > 50 && c.flashProgress < 200);
		// Partway through the wipe the bottom row of the screen is still black.
		assertEquals(0, Phone.screenPixel(120, 319));
		Phone.waitUntil("the wipe done", () -> c.flashProgress == 600);
		// Two frames let the finished wipe reach the emulator's display image.
		Phone.frames(2);
		assertEquals(title, Phone.screenPixel(120, 100));
		Phone.key(-3);
		Phone.waitFor(102);
	}

	@Test
	public void t3_menuMovesByKeysAndTapsAndActs() {
		assertEquals(0, c.mainMenu.selectedIndex);
		// Up from the top row wraps to the last of the six rows, and down from there wraps back to
		// 0.
		Phone.key(-1);
		assertEquals(5, c.mainMenu.selectedIndex);
		Phone.key(-2);
		assertEquals(0, c.mainMenu.selectedIndex);
		// Rows start at y 95 and are 22 high; the first tap 10 pixels into the second row only
		// selects it, and a second tap on the selected row opens it.
		Phone.tap(100, 95 + 22 + 10);
		assertEquals(1, c.mainMenu.selectedIndex);
		assertEquals(102, GameCanvas.state);
		Phone.tap(100, 95 + 22 + 10);
		Phone.waitFor(104);
		Phone.key(-7);
		// Row 0 opens the game type choice, state 23, and the right soft key backs out to the
		// menu.
		Phone.menuRow(0);
		assertEquals(23, GameCanvas.state);
		Phone.key(-7);
		assertEquals(102, GameCanvas.state);
	}

	@Test
	public void t4_soundRowStopsAndRestartsLoopingMusic() {
		Phone.menuRow(2);
		assertFalse(GameCanvas.soundOn);
		// Turning sound off stops the player, which leaves it PREFETCHED in MMAPI.
		assertEquals(Player.PREFETCHED, c.music.player.getState());
		Phone.key(-5);
		assertTrue(GameCanvas.soundOn);
		assertEquals(Player.STARTED, c.music.player.getState());
		// The tune lasts three seconds; played once, the player would close at its end.
		Phone.pause(3500);
		assertEquals(Player.STARTED, c.music.player.getState());
	}

	@Test
	public void t5_helpAndAboutWrapTheIntroAndScrollTheLongOne() {
		Phone.menuRow(3);
		Phone.waitFor(103);
		String[] lines = c.helpList.labels;
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			// A line that a width break starts holds the breaking character, which is not counted.
			int width = 0;
			for (int j = 1; j < lines[i].length(); j++) {
				width += GameCanvas.font.charWidth(lines[i].charAt(j));
			}
			assertTrue(lines[i], width < 220);
			joined.append(lines[i]);
		}
		// With the newlines removed, the joined lines must give back the intro text, so wrapping
		// neither drops nor adds a character.
		assertEquals(GameCanvas.intro[0].replace("\n", ""), joined.toString());
		assertTrue(lines.length > 18);
		// With more than 18 lines the list scrolls by itself until the last 18 show.
		Phone.waitUntil("the text scrolled", () -> c.helpList.topRow == lines.length - 18);
		Phone.key(-7);
		Phone.menuRow(4);
		Phone.waitFor(103);
		// Row 4 shows help page 1, which starts with an empty line and does not scroll.
		assertEquals(1, c.helpPage);
		assertEquals("", c.helpList.labels[0]);
		assertEquals("010-55500000", c.helpList.labels[3]);
		assertFalse(c.helpList.scrollEnabled);
		Phone.key(-7);
	}

	@Test
	public void t6_highScoresShowEachModesTable() {
		Phone.menuRow(1);
		Phone.waitFor(104);
		assertFalse(c.enteringName);
		// Right and left switch the shown table between the two game types.
		Phone.key(-4);
		assertEquals(1, GameCanvas.gameType);
		Phone.key(-3);
		assertEquals(0, GameCanvas.gameType);
		Phone.key(-7);
		Phone.waitFor(102);
	}

	@Test
	public void t7_exitStopsTheMusicAndEndsTheMidlet() {
		Player music = c.music.player;
		Phone.menuRow(5);
		assertNull(GameMidlet.instance);
		assertNull(c.music);
		// Exit stops the player it held, clears the canvas's music and the MIDlet instance, and
		// the emulator's current MIDlet is then no longer GameMidlet.
		assertNotEquals(Player.STARTED, music.getState());
		assertNotEquals(GameMidlet.class, MIDletBridge.getCurrentMIDlet().getClass());
	}

	@Test
	public void listsWrapOrStopAtTheirEdges() {
		// Seven items, two visible rows, one column: up from 0 wraps to 6 with top row 5; down
		// wraps to 0 with top row 0; two more downs reach 2 and scroll the top row to 1.
		PagedList column = new PagedList(new Image[7], 0, 0, 2, 1);
		column.reset();
		column.handleKey(-1);
		assertEquals(6, column.selectedIndex);
		assertEquals(5, column.topRow);
		column.handleKey(-2);
		assertEquals(0, column.selectedIndex);
		assertEquals(0, column.topRow);
		column.handleKey(-2);
		column.handleKey(-2);
		assertEquals(2, column.selectedIndex);
		assertEquals(1, column.topRow);
		// One row of four: left wraps 0 to 3 and right wraps back to 0; with stopAtEdges set, left
		// at 0 and right at 3 leave the selection where it is.
		PagedList row = new PagedList(new Image[4], 0, 0, 1, 4);
		row.reset();
		row.handleKey(-3);
		assertEquals(3, row.selectedIndex);
		row.handleKey(-4);
		assertEquals(0, row.selectedIndex);
		row.stopAtEdges = true;
		row.handleKey(-3);
		assertEquals(0, row.selectedIndex);
		row.selectedIndex = 3;
		row.handleKey(-4);
		assertEquals(3, row.selectedIndex);
		// Six in three columns, with more rows visible than there are.
		PagedList grid = new PagedList(new Image[6], 0, 0, 4, 3);
		grid.reset();
		// Up from 0 lands on 3, the same column in the last row, and the top row stays 0 because
		// both rows fit.
		grid.handleKey(-1);
		assertEquals(3, grid.selectedIndex);
		assertEquals(0, grid.topRow);
		grid.reset();
		// Left from 0 wraps to the last item, 5.
		grid.handleKey(-3);
		assertEquals(5, grid.selectedIndex);
		assertEquals(0, grid.topRow);
	}

	@Test
	public void iconListIsShownWithItsIcons() {
		Image icon = Image.createImage(10, 10);
		icon.getGraphics().fillRect(0, 0, 10, 10);
		// A black 10-pixel icon at y 50, so its middle, 5 right of originX at y 55, must read
		// black.
		PagedList list = new PagedList(new Image[] {icon}, 0, 50, 1, 1);
		Image canvas = Image.createImage(240, 320);
		list.paint(canvas.getGraphics());
		assertEquals(0, Phone.pixel(canvas, list.originX + 5, 55));
	}

	@Test
	public void spriteDrawsItsFrameAndEndsTheCycleAfterItsTicks() throws Exception {
		AnimatedSprite sprite = new AnimatedSprite("/Image/person.png", "/Image/person.bin");
		Image canvas = Image.createImage(240, 320);
		Graphics g = canvas.getGraphics();
		sprite.setSequence(0);
		sprite.paint(g, 100, 200, (byte) 0);
		int body = Phone.pixel(Image.createImage("/Image/person.png"), 0, 0);
		// Drawn at y 200, frame 0 reaches row 131 but not row 129.
		assertEquals(body, Phone.pixel(canvas, 100, 131));
		assertNotEquals(body, Phone.pixel(canvas, 100, 129));
		// Sequence 1: frame 1 for three ticks, then frame 0 for two.
		sprite.setSequence(1);
		// state[0] holds the current frame id, and sequence 1 starts on frame 1.
		assertEquals(1, sprite.state[0]);
		for (int i = 0; i < 3; i++) {
			sprite.paint(g, 100, 200, (byte) 0);
		}
		// After three paints it has moved to frame 0; the second paint after that ends the cycle
		// and goes back to frame 1.
		assertEquals(0, sprite.state[0]);
		assertFalse(sprite.cycleEnded);
		sprite.paint(g, 100, 200, (byte) 0);
		assertFalse(sprite.cycleEnded);
		sprite.paint(g, 100, 200, (byte) 0);
		assertTrue(sprite.cycleEnded);
		assertEquals(1, sprite.state[0]);
		// Frame 1's module, at offset -20 and 40 wide, mirrored on its own keeps its place, x 80 to
		// 119, whether the sprite is mirrored or not.
		sprite.data.frames[1][1] = 1;
		// Runs TRANS_NONE and then TRANS_MIRROR, since stepping by TRANS_MIRROR from TRANS_NONE
		// passes only those two.
		for (int transform = Sprite.TRANS_NONE; transform <= Sprite.TRANS_MIRROR; transform += Sprite.TRANS_MIRROR) {
			Image flipped = Image.createImage(240, 320);
			sprite.paint(flipped.getGraphics(), 100, 200, (byte) transform);
			assertEquals(body, Phone.pixel(flipped, 80, 150));
			assertEquals(body, Phone.pixel(flipped, 119, 150));
		}
	}
}
