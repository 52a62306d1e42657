/*
 * STAND-IN for the handset's SMS billing screen, GameDisplay. The real screen sends the fee's
 * text messages through the operator; no such billing service can be had or used here. This
 * stand-in answers unpaid and refuses every charge. Only a test's own call to setPaid marks the
 * game paid: no key, setting, date or start does.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameDisplay extends Canvas {
	/** 3 once a charge went through, 4 when it was cancelled or refused. */
	public int eventCode;

	private final MIDlet midlet;
	private final GameCanvas game;
	private final Image[] images = new Image[4];
	private String message = "";
	private boolean paid;

	public GameDisplay(MIDlet midlet, GameCanvas game, String title, int width, int height) {
		this.midlet = midlet;
		this.game = game;
		setTitle(title);
		setFullScreenMode(true);
	}

	/** Marks the game paid; for tests only. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	/** Returns true while the game is unpaid, so that the fee screen must be shown. */
	public boolean showConfirmDialog(int feeType, int messageCount, int feeIndex, int timeout, String text,
			boolean confirm, boolean silent) {
		return !paid;
	}

	public void setImages(String[] paths, int count) {
		for (int i = 0; i < count && i < images.length; i++) {
			try {
				images[i] = Image.createImage(paths[i]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void show(Displayable screen) {
		Display.getDisplay(midlet).setCurrent(screen);
	}

	protected void paint(Graphics g) {
		Font font = Font.getDefaultFont();
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		int y = 0;
		for (int i = 0; i < images.length; i++) {
			if (images[i] != null) {
				g.drawImage(images[i], (getWidth() - images[i].getWidth()) / 2, y, Graphics.TOP | Graphics.LEFT);
				y += images[i].getHeight();
			}
		}
		g.setColor(0);
		g.setFont(font);
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < message.length(); i++) {
			char c = message.charAt(i);
			if (c == '\n' || font.stringWidth(line.toString() + c) > getWidth() - 4) {
				lines.addElement(line.toString());
				line.setLength(0);
			}
			if (c != '\n' && c != '\r') {
				line.append(c);
			}
		}
		lines.addElement(line.toString());
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), 2, y + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
		int keysY = getHeight() - font.getHeight();
		g.drawString("OK", 2, keysY, Graphics.TOP | Graphics.LEFT);
		g.drawString("Back", getWidth() - 2, keysY, Graphics.TOP | Graphics.RIGHT);
	}

	/** -6 confirms and tries the charge, -7 cancels; either returns to the game. */
	protected void keyPressed(int key) {
		if (key != -6 && key != -7) {
			return;
		}
		eventCode = key == -6 && paid ? 3 : 4;
		show(game);
		game.onScreenEvent(this);
	}

	protected void pointerPressed(int x, int y) {
		if (y >= getHeight() - 20) {
			if (x < 40) {
				keyPressed(-6);
			} else if (x >= getWidth() - 40) {
				keyPressed(-7);
			}
		}
	}
}
