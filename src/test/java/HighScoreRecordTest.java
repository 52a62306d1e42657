/*
 * Checks that a score takes the first row it beats, that the entered name is stored, and that the
 * table survives into a new JVM reading the same file-based store. The test points user.home at a
 * temporary directory, makes several visits to the score screen, then runs this class's main in a
 * child process with that home and reads the row it prints.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.Test;

/** Ranking, name entry and the record store "CBASC", kept in files, across visits and starts. */
public class HighScoreRecordTest {
	/**
	 * Sets the score while the main menu shows, then opens the high-score row, so the score screen
	 * ranks that value.
	 */
	private static void openScoresWith(GameCanvas c, int score) {
		Phone.waitFor(102);
		c.score = score;
		Phone.menuRow(1);
		Phone.waitFor(104);
	}

	/** The next start: prints the timed game's third row as the score screen shows it. */
	public static void main(String[] args) {
		Phone.startToMenu("file", -7);
		Phone.menuRow(1);
		Phone.waitFor(104);
		System.out.println("row " + GameCanvas.highScoreNames[0][2] + " " + GameCanvas.highScores[0][2]);
		System.exit(0);
	}

	@Test
	public void scoreTakesTheFirstRowItBeatsAndItsNameIsKept() throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		System.setProperty("user.home", home.getPath());
		GameCanvas c = Phone.startToMenu("file", -7);
		// Dropped before any record exists: the next visit ranks against the default table.
		openScoresWith(c, 4500);
		Phone.key(-7);
		openScoresWith(c, 4000);
		assertTrue(c.enteringName);
		assertEquals(2, c.entryRank);
		// One up press and fire store ZAA: up turns the first letter from A back to Z.
		Phone.key(-1);
		Phone.key(-5);
		assertEquals("ZAA", GameCanvas.highScoreNames[0][2]);

		openScoresWith(c, 4500);
		assertEquals(1, c.entryRank);
		Phone.key(-7);
		// A score of 0 opens the table without name entry; the 4500 was dropped with the right
		// soft key, so the default 4000 AAA stays in row 1 and the entered 4000 sits below it,
		// since a tie ranks under the row it equals.
		openScoresWith(c, 0);
		assertFalse(c.enteringName);
		assertEquals(4000, GameCanvas.highScores[0][1]);
		assertEquals("AAA", GameCanvas.highScoreNames[0][1]);
		assertEquals(4000, GameCanvas.highScores[0][2]);
		assertEquals(3000, GameCanvas.highScores[0][3]);

		Process next = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Duser.home=" + home, "-Djava.awt.headless=true",
				"HighScoreRecordTest").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(next.getInputStream()));
		String line;
		String row = null;
		// Reads the child's output to its end; only the last line starting with "row " is kept.
		while ((line = out.readLine()) != null) {
			if (line.startsWith("row ")) {
				row = line;
			}
		}
		assertEquals("row ZAA 4000", row);
	}
}
