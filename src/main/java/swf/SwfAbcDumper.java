/*
 * Opens the SWF file named by the first argument, parses it with SwfFile, and passes the body of
 * every tag of type 82 to dumpAbcBlock, which prints to standard output. Each body starts with a
 * 4-byte value and a zero-terminated name, which are consumed before AbcDisassembler reads the
 * rest.
 */
package swf;

import swf.abc.AbcDisassembler;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class SwfAbcDumper {
	/**
	 * AbcReader.detectVersion writes these when a header row matches; otherwise they stay 0.
	 */
	public static int majorVersion = 0;
	public static int minorVersion = 0;
	public static void dumpAbcBlock(InputStream inputBlock, OutputStream dumpOutput) {
		String name = "";
		try {
			int flags = inputBlock.read() + (inputBlock.read() << 8) + (inputBlock.read() << 16)
				+ (inputBlock.read() << 24);
			int c;
			// Reads up to and including the first zero byte, so the disassembler starts on the
			// byte after it.
			do {
				c = inputBlock.read();
				if (c != 0) {
					name += (char) c;
				}
			} while (c != 0);
			// All parsing and printing happens inside the constructor, and the instance is not
			// kept.
			new AbcDisassembler(inputBlock, dumpOutput);
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (inputBlock != null) {
					inputBlock.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void dumpSwfAbc(InputStream input) {
		try {
			SwfFile swf = new SwfFile(input);
			List<SwfTag> abcBlocks = swf.findTags(82);
			for (SwfTag abcTag : abcBlocks) {
				dumpAbcBlock(new ByteArrayInputStream(abcTag.data), System.out);
			}
		} catch (IOException e) {
			System.err.println(e.getMessage());
		}
	}

	public static void main(String[] args) throws IOException {
		dumpSwfAbc(new FileInputStream(args[0]));
	}
}
