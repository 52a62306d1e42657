/*
 * Wraps one MMAPI Player built from a resource stream. If creation fails, player stays null and
 * play and stop do nothing; exceptions from start or stop are printed, never thrown.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one music resource through MMAPI. It plays only while GameCanvas.soundOn is set, since
 * the game restarts the music on resume and on leaving the system menu whatever the sound
 * setting.
 */
public final class MidiPlayer {
	/** The MMAPI player, or null when it could not be created. */
	public Player player;

	public MidiPlayer(String path, String contentType) {
		try {
			player = Manager.createPlayer(MidiPlayer.class.getResourceAsStream(path), contentType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the music, looping without end when loop is set, else playing it once.
	 */
	public final void play(boolean loop) {
		if (player == null || !GameCanvas.soundOn) {
			return;
		}
		try {
			// -1 is MMAPI's count for looping without end; 1 plays the tune once.
			player.setLoopCount(loop ? -1 : 1);
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void stop() {
		if (player == null) {
			return;
		}
		try {
			player.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
