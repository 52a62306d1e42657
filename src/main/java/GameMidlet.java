import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
	/** The singleton MIDlet instance. */
	public static GameMidlet instance;

	/** The global game canvas instance. */
	public static GameCanvas canvas;

	/** The MIDlet's display instance. */
	public static Display display;

	public GameMidlet() {
		instance = this;
		canvas = new GameCanvas();
		display = Display.getDisplay(this);
	}

	@Override
	public void startApp() {
		display.setCurrent(canvas);
	}

	@Override
	public void pauseApp() {
		// exit() clears canvas before destroying the MIDlet, so a pause arriving afterwards must
		// not touch it.
		if (canvas != null) {
			canvas.hideNotify();
		}
	}

	@Override
	public void destroyApp(boolean unconditional) {
	}

	/**
	 * Requests MIDlet exit.
	 */
	public static void exit() {
		canvas = null;
		instance.destroyApp(true);
		// The instance is cleared only after notifyDestroyed, which needs the live MIDlet.
		instance.notifyDestroyed();
		instance = null;
	}
}
