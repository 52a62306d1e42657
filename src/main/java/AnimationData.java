/*
 * Parses an animation resource into flat arrays of module rectangles, per-frame records and
 * per-sequence entries, read in one pass in file order. load builds a fresh instance and assigns
 * the parsed arrays only at the end, so callers always get non-null arrays, which are empty when
 * the read failed.
 */
import java.io.DataInputStream;

/**
 * Modules, frames and sequences of one AnimatedSprite, read from a resource in this layout, all
 * big-endian as DataInputStream reads it:
 * <ul>
 * <li>short module count, then per module four shorts: x, y, width, height in the image;</li>
 * <li>short frame count, then per frame a short record count and four bytes per record: module
 * id, flip bits (1 mirrors, 2 flips), signed x offset, signed y offset;</li>
 * <li>short sequence count, then per sequence a short entry count and two bytes per entry: frame
 * id, ticks.</li>
 * </ul>
 */
public final class AnimationData {
	/** x, y, width, height of each module, four values a module. */
	public int[] modules = new int[0];

	/** Per frame, four bytes a record: module id, flip bits, x offset, y offset. */
	public byte[][] frames = new byte[0][];

	/** Per sequence, two bytes an entry: frame id, ticks. */
	public byte[][] sequences = new byte[0][];

	/** The number of entries in each sequence. */
	public int[] sequenceLengths = new int[0];

	/**
	 * Reads the named resource. A file that can't be read is printed and leaves the data empty.
	 */
	public static AnimationData load(String name) {
		AnimationData data = new AnimationData();
		try {
			// A missing resource gives a null stream, so the first read throws and the catch
			// leaves the data empty.
			DataInputStream in = new DataInputStream(AnimationData.class.getResourceAsStream(name));
			// Four shorts per module, so two modules give an array of 8: x0, y0, w0, h0, x1, y1,
			// w1, h1.
			int[] modules = new int[in.readShort() * 4];
			for (int i = 0; i < modules.length; i++) {
				modules[i] = in.readShort();
			}
			byte[][] frames = new byte[in.readShort()][];
			for (int i = 0; i < frames.length; i++) {
				// readShort is signed: a negative count throws NegativeArraySizeException, which
				// the catch takes like any other read failure.
				frames[i] = new byte[in.readShort() * 4];
				in.readFully(frames[i]);
			}
			int[] lengths = new int[in.readShort()];
			byte[][] sequences = new byte[lengths.length][];
			for (int i = 0; i < lengths.length; i++) {
				lengths[i] = in.readShort();
				// Entries are two bytes each, so a sequence of 5 entries reads 10 bytes while
				// sequenceLengths keeps the 5.
				sequences[i] = new byte[lengths[i] * 2];
				in.readFully(sequences[i]);
			}
			in.close();
			// Assigned only after every section was read, so a truncated file never leaves some
			// arrays filled and others empty.
			data.modules = modules;
			data.frames = frames;
			data.sequences = sequences;
			data.sequenceLengths = lengths;
		} catch (Exception e) {
			System.out.println("AnimationData " + name);
			e.printStackTrace();
		}
		return data;
	}
}
