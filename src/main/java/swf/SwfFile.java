/*
 * Parses an SWF stream into header fields and a list of raw tags, which findTags then filters by
 * type. The constructor checks the three-byte signature and reads the version and declared length.
 * For the compressed form it switches to a zlib inflating stream. It then decodes the bit-packed
 * frame rectangle and reads tag headers and bodies until the stream reports nothing available or a
 * type-0 tag appears. The byte count it accounted for goes into the static parsedLength, which
 * every new instance overwrites.
 */
package swf;

import swf.abc.AbcReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.InflaterInputStream;

public class SwfFile {

	private List<SwfTag> tags = new ArrayList<>();
	private int rectBits;
	private int rectByteLength;
	private int xMin;
	private int xMax;
	private int yMin;
	private int yMax;
	private int frameRate;
	private int frameCount;
	private int version;
	private int fileLength;
	
	public static int parsedLength = 0;
	
	/**
	 * Scans tags in file order and returns a new list, which is empty when no tag has the type.
	 */
	public List<SwfTag> findTags(int tagType) {
		List<SwfTag> result = new ArrayList<>();
		for (SwfTag tag : tags) {
			if (tag.tagType == tagType) {
				result.add(tag);
			}
		}
		return result;
	}
	
	/**
	 * Prepends zeros until s reaches length, and returns a longer string unchanged, so each byte
	 * adds exactly its bit count to the rectangle string.
	 */
	private static String padLeft(String s, int length) {
		int count = length - s.length();
		for (int i = 0; i < count; i++) {
			s = "0" + s;
		}
		return s;
	}

	/**
	 * Reads one byte at a time; if the stream ends early, read returns -1 and that byte is stored
	 * as 0xFF.
	 */
	private void readFully(InputStream input, byte[] bytes) throws IOException {
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) input.read();
		}
	}
	
	public SwfFile(InputStream input) throws IOException {
		byte[] signature = new byte[3];
		input.read(signature);
		String signatureString = new String(signature);
		if (!signatureString.equals("FWS") && !signatureString.equals("CWS")) {
			throw new IOException("Invalid SWF file");
		}
		version = input.read();
		
		// Starts with the 8 uncompressed header bytes: 3 for the signature, 1 for the version and
		// 4 for the length.
		int length = 8;
		
		fileLength = (input.read()) + (input.read() << 8) + (input.read() << 16)
			+ (input.read() << 24);

		if (signature[1] != 'W'	&& !AbcReader.detectVersion(input)) {
			throw new IOException();
		}
		
		// Only the bytes after the first 8 are compressed, so the header is read from the raw
		// stream before the stream is wrapped.
		if (signature[0] == 'C') {
			// skomprimovane swf
			input = new InflaterInputStream(input);
		}
		
		int rectFirstByte = input.read();
		length++;
		// The top 5 bits give the bit width of each of the four rectangle fields; the low 3 bits
		// are already the first field bits.
		rectBits = (rectFirstByte & 0xF8) >> 3;
		// E.g. width 15: 5 + 60 = 65 bits, and ceil(65/8) = 9 bytes, so 8 more bytes follow the
		// first.
		rectByteLength = (int) Math.ceil((5 + 4 * rectBits) / 8f);
		String rect = padLeft(Integer.toBinaryString(rectFirstByte & 7), 3);
		for (int i = 1; i < rectByteLength; i++) {
			length++;
			rect = rect + padLeft(Integer.toBinaryString(input.read()), 8);
		}
		// Each field is the next run of rectBits binary digits. With width 15, xMin is digits 0–14
		// and yMax is digits 45–59, and the trailing padding bits are ignored.
		xMin = Integer.parseInt(rect.substring(0 * rectBits, 1 * rectBits), 2);
		xMax = Integer.parseInt(rect.substring(1 * rectBits, 2 * rectBits), 2);
		yMin = Integer.parseInt(rect.substring(2 * rectBits, 3 * rectBits), 2);
		yMax = Integer.parseInt(rect.substring(3 * rectBits, 4 * rectBits), 2);
		
		input.read(); // fraction
		// Only the whole part of the frame rate is kept.
		frameRate = input.read();
		frameCount = input.read() + (input.read() << 8);
		length += 4;

		while (input.available() > 0) {
			length += 2;
			int tagCode = input.read() + (input.read() << 8);
			// The upper 10 bits of the little-endian header give the type; the mask clears only
			// bits the shift drops anyway. E.g. header 0x14BF gives type 82 and short length 63.
			int tagType = (tagCode & 65532) >> 6; // 1111 1111 1111 1100 = 65532
			// A type-0 tag ends the list, and nothing after it is read.
			if (tagType == 0) {
				break;
			}
			int tagLength = tagCode & 63;
			// A short length of 63 means a 32-bit little-endian length follows.
			if (tagLength == 63) {
				length += 4;
				tagLength = input.read() + (input.read() << 8)
					+ (input.read() << 16) + (input.read() << 24);
			}
			length += tagLength;
			byte[] tagBytes = new byte[tagLength];
			readFully(input, tagBytes);
			tags.add(new SwfTag(tagType, tagBytes));
		}
		
		parsedLength = length;
	}
}
