package swf;

import swf.abc.AbcDisassembler;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class SwfAbcDumper {
	public static int majorVersion = 0;
	public static int minorVersion = 0;
	public static void dumpAbcBlock(InputStream inputBlock, OutputStream dumpOutput) {
		int x1=0, x2=0, x3=0, x4 = 0;
		String name = "";
		try {
			x1 = inputBlock.read();
			x2 = inputBlock.read();
			x3 = inputBlock.read();
			x4 = inputBlock.read();
			int flags = x1 + (x2 << 8) + (x3 << 16) + (x4 << 24);
			int c;
			do {
				c = inputBlock.read();
				if (c != 0) {
					name += (char) c;
				}
			} while (c != 0);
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
			int index = 0;
			List<SwfTag> abcBlocks = swf.findTags(82);
			for (SwfTag abcTag : abcBlocks) {
				index++;
				InputStream inputBlock = new ByteArrayInputStream(abcTag.data);
				OutputStream dumpOutput = System.out;
				dumpAbcBlock(inputBlock, dumpOutput);
			}
		} catch (IOException e) {
			System.err.println(e.getMessage());
		}
	}

	public static void main(String[] args) throws IOException {
		dumpSwfAbc(new FileInputStream(args[0]));
	}
}
