/*
 * Reads a classpath resource as big-endian numbers, length-prefixed UTF-8 strings and points, and
 * the constructor first takes a four-byte length header. A missing resource leaves the stream
 * null, and then every read returns -1, null or an empty Vec2 instead of throwing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DataReader {
	private InputStream stream;
	private int length = 0;

	public DataReader(String dataPath) {
		stream = getClass().getResourceAsStream(dataPath);
		length = readInt();
	}

	public final int getLength() {
		return length;
	}

	public final int readByte() {
		if (stream != null) {
			try {
				return stream.read();
			} catch (IOException exception) {
			}
		}
		return -1;
	}

	public final String readString() {
		if (stream != null) {
			try {
				int length;
				// A string is stored as a four-byte count followed by that many UTF-8 bytes.
				// readFully throws at end of data, which yields null.
				byte[] buffer = new byte[length = readInt()];
				new DataInputStream(stream).readFully(buffer);
				return new String(buffer, "UTF-8");
			} catch (IOException exception) {
			}
		}
		return null;
	}

	public final int readInt() {
		if (stream != null) {
			try {
				// Most significant byte first: bytes 0, 0, 1, 2 give 256 + 2 = 258.
				return (stream.read() << 24) + (stream.read() << 16)
						+ (stream.read() << 8) + stream.read();
			} catch (IOException exception) {
			}
		}
		return -1;
	}

	public final int readShort() {
		if (stream != null) {
			try {
				// Two bytes with the high byte first, so 1 then 0 gives 256.
				return (stream.read() << 8) + stream.read();
			} catch (IOException exception) {
			}
		}
		return -1;
	}

	public final int readCoordinate() {
		if (stream != null) {
			try {
				return (stream.read() << 24) + (stream.read() << 16)
						+ (stream.read() << 8) + stream.read();
			} catch (IOException exception) {
			}
		}
		return -1;
	}

	public final int readOffset() {
		if (stream != null) {
			try {
				return (stream.read() << 24) + (stream.read() << 16)
						+ (stream.read() << 8) + stream.read();
			} catch (IOException exception) {
			}
		}
		return -1;
	}

	public final Vec2 readPoint() {
		if (stream != null) {
			// x is read before y.
			return new Vec2(readCoordinate(), readCoordinate());
		}
		return new Vec2();
	}

	public final void close() {
		try {
			if (stream != null)
				stream.close();
		} catch (IOException _ex) {
		}
	}
}
