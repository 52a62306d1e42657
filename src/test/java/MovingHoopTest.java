/*
 * Plays the moving-hoop mode with sound off and checks scoring by moving hoops through reflection
 * on the canvas's hoopSlots array. start reaches the game through game type row 1 and the player
 * screen with the display marked paid. The tests then run in name order on the one canvas: a hit
 * and a near miss, a hoop that arrives too late, and the round's end when the hoops run out.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The moving-hoop game, from its start to the score screen, with sound off. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MovingHoopTest {
	private static GameCanvas c;

	@BeforeClass
	public static void start() {
		c = Phone.startToMenu("memory", -7);
		Phone.menuRow(0);
		Phone.key(-2);
		Phone.key(-5);
		Phone.waitFor(24);
		// Marked paid between the two fire presses, so the purchase check lets the second one
		// start the game.
		c.display.setPaid(true);
		Phone.key(-5);
		Phone.waitFor(21);
	}

	/**
	 * Shoots and, once the ball flies, puts the first hoop where it will stand the given distance
	 * right of the ball's scoring point when the ball drops on its ninth frame. Hoops move 2 pixels
	 * a frame and stand at 176 - x + 28. Should the game step between the read and the write, the
	 * hoop ends 2 pixels further right: the offsets below leave room for that.
	 */
	private static void shootAtHoop(int offset) throws Exception {
		Phone.launch(c);
		Object slot = ((Object[]) GameCanvas.class.getField("hoopSlots").get(c))[0];
		Field x = slot.getClass().getField("x");
		x.setAccessible(true);
		// With ballX 50, ballFrame 6 and offset -2, x becomes 204 - 51 - 4 = 149; two steps later
		// it is 153 and the hoop stands at 204 - 153 = 51, the scoring point 53 plus the offset.
		x.setInt(slot, 176 + 28 - (c.ballX + 3 + offset) - 2 * (8 - c.ballFrame));
		Phone.landed(c);
	}

	@Test
	public void t1_ballScoresThroughAHoopAtTheCentreAndBouncesOffOneBeside() throws Exception {
		Phone.waitFor(20);
		shootAtHoop(-2);
		assertEquals(100, c.score);
		assertEquals(1, c.combo);
		// Two pixels off still scores, eleven does not: the score stays, the combo resets and the
		// miss goes to side 2.
		shootAtHoop(-11);
		assertEquals(100, c.score);
		assertEquals(0, c.combo);
		assertEquals(2, c.missDirection);
		assertEquals(2, c.shotIndicator.sequence);
	}

	@Test
	public void t2_hoopArrivingAfterAnUnmetShotEndedScoresNothing() throws Exception {
		Object[] slots = (Object[]) GameCanvas.class.getField("hoopSlots").get(c);
		Field x = slots[0].getClass().getField("x");
		Field active = slots[0].getClass().getField("active");
		x.setAccessible(true);
		active.setAccessible(true);
		Phone.launch(c);
		// Moves every active hoop to x 0 so that none meets the ball during this shot.
		for (Object slot : slots) {
			if (active.getBoolean(slot)) {
				x.setInt(slot, 0);
			}
		}
		int score = c.score;
		// The next step ends the shot; a hoop is then put on the ball's scoring point.
		Phone.waitUntil("the last flight frame", () -> c.ballFrame == 14);
		for (Object slot : slots) {
			if (active.getBoolean(slot)) {
				// Puts the first active hoop exactly on the scoring point, with offset 0, once the
				// shot is over.
				x.setInt(slot, 176 + 28 - (c.ballX + 3));
				break;
			}
		}
		// Ten frames give that hoop time to pass under the ball, and the score must not change.
		Phone.frames(10);
		assertEquals(score, c.score);
	}

	@Test
	public void t3_roundEndsWhenTheLastHoopLeaves() {
		// A frame delay of 0 runs the game loop without waiting, so the remaining hoops leave
		// quickly.
		GameCanvas.frameDelay = 0;
		Phone.waitFor(104);
		assertEquals(0, c.remainingHoops);
		// Counted only on the end screen, state 22, which goes on to the score screen past 50;
		// read afterwards, as at full speed the end screen can pass between two polls.
		assertEquals(51, c.gameOverTimer);
	}
}
