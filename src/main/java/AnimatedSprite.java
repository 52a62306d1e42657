/*
 * Draws an animated sprite whose frames are built from rectangles ("modules") cut from one image,
 * and steps through timed frame sequences. Each frame is a list of 4-byte records holding a module
 * id, flip flags and signed x and y offsets. The state array tracks the current frame, sequence,
 * step and tick. setSequence restarts the state at the first step of a sequence, and each paint
 * call draws the current frame and then advances the tick.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class AnimatedSprite {
	private static byte TRANS_NONE = Sprite.TRANS_NONE;
	private static byte TRANS_MIRROR = Sprite.TRANS_MIRROR;
	private static byte TRANS_FLIP = Sprite.TRANS_MIRROR_ROT180;
	private static byte TRANS_ROT90 = Sprite.TRANS_ROT90;
	private static byte TRANS_ROT270 = Sprite.TRANS_ROT270;

	public Image image;
	public AnimationData data;
	public int sequence = 0;
	/** [0] current frame, [1] sequence, [2] index within the sequence, [3] tick counter. */
	public int[] state = new int[4];
	public boolean cycleEnded;

	public AnimatedSprite() {
	}

	public AnimatedSprite(String imagePath, String dataName) {
		try {
			image = Image.createImage(imagePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the image fails to load, the error is only printed and image stays null, but the
		// animation data is still loaded.
		data = AnimationData.load(dataName);
	}

	/**
	 * Each sequence step is a pair of bytes (frame id, duration), so step 2 reads byte 4; -1 is
	 * returned for any sequence or step out of range.
	 */
	private int getFrameId(int seq, int index) {
		if (seq >= 0 && seq < data.sequenceLengths.length) {
			if (index >= 0 && index < data.sequenceLengths[seq]) {
				return data.sequences[seq][index << 1] & 0xFF;
			}
			return -1;
		}
		return -1;
	}

	public final void paint(Graphics g, int posX, int posY, byte transform) {
		paintFrame(g, posX, posY, state[0], transform);
		// cycleEnded is true only on the paint whose advance wrapped the step back to 0.
		cycleEnded = advance(state);
	}

	private void paintFrame(Graphics g, int posX, int posY, int frameIndex, byte transform) {
		boolean isMirrored = (transform & TRANS_MIRROR) != 0;

		byte[] records = data.frames[frameIndex];
		for (int i = 0; i < data.frames[frameIndex].length; i += 4) {
			int moduleId = records[i] & 0xFF;
			int moduleFlags = records[i + 1] & 0xFF;
			int srcX = data.modules[moduleId << 2];
			int srcY = data.modules[(moduleId << 2) + 1];
			int moduleWidth = data.modules[(moduleId << 2) + 2];
			int moduleHeight = data.modules[(moduleId << 2) + 3];

			// A module's own bit 0 toggles against the sprite mirror, so a flipped module inside a
			// mirrored sprite draws unflipped.
			boolean flipHorizontally = isMirrored ^ (moduleFlags & 0x1) == 1;
			boolean flipVertically = (moduleFlags & 0x2) != 0;

			// Mirroring the sprite negates the x offset and then shifts left by the width, e.g.
			// offset 5, width 10 at posX 100 draws from 85 to 95; a module's own flip bit leaves
			// its place as it is.
			int drawX = (isMirrored ? posX - records[i + 2] : posX + records[i + 2]);
			int drawY = posY + records[i + 3];

			drawX -= (isMirrored ? moduleWidth : 0);
			// A vertically flipped module is moved up by its height, so it sits above its offset
			// instead of below it.
			drawY -= (flipVertically ? moduleHeight : 0);

			int trans;
			// flipMode yields 0 to 3 from the two flags, and case 3 ORs mirror with the vertical
			// flip to flip both axes.
			if ((trans = flipMode(flipHorizontally, flipVertically)) == 0) {
				g.drawRegion(image, srcX, srcY, moduleWidth, moduleHeight, TRANS_NONE, drawX, drawY, 0);
			} else if (trans == 1) {
				g.drawRegion(image, srcX, srcY, moduleWidth, moduleHeight, TRANS_MIRROR, drawX, drawY, 0);
			} else if (trans == 2) {
				g.drawRegion(image, srcX, srcY, moduleWidth, moduleHeight, TRANS_FLIP, drawX, drawY, 0);
			} else if (trans == 3) {
				g.drawRegion(image, srcX, srcY, moduleWidth, moduleHeight, TRANS_MIRROR | TRANS_FLIP, drawX, drawY, 0);
			} else if (trans == 4) {
				g.drawRegion(image, srcX, srcY, moduleWidth, moduleHeight, TRANS_MIRROR | TRANS_ROT90, drawX, drawY, 0);
			} else if (trans == 5) {
				g.drawRegion(image, srcX, srcY, moduleWidth, moduleHeight, TRANS_ROT90, drawX, drawY, 0);
			} else if (trans == 6) {
				g.drawRegion(image, srcX, srcY, moduleWidth, moduleHeight, TRANS_ROT270, drawX, drawY, 0);
			} else if (trans == 7) {
				g.drawRegion(image, srcX, srcY, moduleWidth, moduleHeight, TRANS_FLIP | TRANS_ROT90, drawX, drawY, 0);
			}
		}
	}

	private static int flipMode(boolean flipH, boolean flipV) {
		if (!flipH && !flipV) {
			return 0;
		}

		if (flipH && !flipV) {
			return 1;
		}

		if (!flipH && flipV) {
			return 2;
		}

		return 3;
	}

	/**
	 * The duration byte counts paints: with duration 3, ticks 1 and 2 return early and the third
	 * paint moves to the next step. A duration of 0 or 1 advances on every paint.
	 */
	private boolean advance(int[] st) {
		boolean cycleEnded = false;
		++st[3];
		if (st[3] < data.sequences[st[1]][(st[2] << 1) + 1]) {
			return false;
		}
		++st[2];
		if (st[2] > data.sequenceLengths[st[1]] - 1) {
			st[2] = 0;
			cycleEnded = true;
		}
		st[0] = getFrameId(st[1], st[2]);
		st[3] = 0;
		return cycleEnded;
	}

	public final void setSequence(int id) {
		sequence = id;
		changeSequence(id, true);
	}

	/**
	 * Without force, choosing the sequence already playing keeps its progress; setSequence always
	 * forces a restart.
	 */
	private void changeSequence(int seq, boolean force) {
		if (seq != state[1] || force) {
			state[1] = seq;
			state[2] = 0;
			state[3] = 0;
			state[0] = getFrameId(state[1], state[2]);
		}
	}
}
