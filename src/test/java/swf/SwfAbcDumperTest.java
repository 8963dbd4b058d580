/*
 * Wraps the shared ABC block in minimal SWF files, runs SwfAbcDumper.main on each one through a
 * temporary file, and checks what it prints. run swaps System.out and System.err for buffers
 * before calling main, and restore puts the originals back after every test so that later tests
 * print normally. One test feeds the same body both plain and deflated; the other feeds a file
 * with a foreign signature.
 */
package swf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static swf.abc.AbcDisassemblerTest.ABC;
import static swf.abc.AbcDisassemblerTest.bytes;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.zip.DeflaterOutputStream;

public class SwfAbcDumperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final PrintStream out = System.out;
	private final PrintStream err = System.err;

	@After
	public void restore() {
		System.setOut(out);
		System.setErr(err);
	}

	// runs main on the file and gives what it printed on standard output, then on standard error
	private String[] run(byte[] file) throws Exception {
		File swf = folder.newFile();
		Files.write(swf.toPath(), file);
		ByteArrayOutputStream stdout = new ByteArrayOutputStream();
		ByteArrayOutputStream stderr = new ByteArrayOutputStream();
		System.setOut(new PrintStream(stdout));
		System.setErr(new PrintStream(stderr));
		SwfAbcDumper.main(new String[] {swf.getAbsolutePath()});
		return new String[] {stdout.toString(), stderr.toString()};
	}

	// the body of the SWF after its 8 header bytes: RECT, frame rate and count, two DoABC tags, End
	private static byte[] body() throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(bytes(0x08, 0, 0, 24, 1, 0));
		for (int i = 0; i < 2; i++) {
			int length = 5 + ABC.length;
			// The length counts the five bytes written after the length field plus the ABC. Only
			// its low two bytes are filled, so the ABC must stay under 65531 bytes.
			body.write(bytes(0xBF, 0x14, length, length >> 8, 0, 0, 1, 0, 0, 0, 0));
			body.write(ABC);
		}
		body.write(bytes(0, 0));
		return body.toByteArray();
	}

	@Test
	public void dumpsEachAbcBlockOfPlainAndCompressedFiles() throws Exception {
		byte[] body = body();
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(compressed)) {
			deflater.write(body);
		}
		// Both files carry the uncompressed length, since only the header's first byte changes
		// between passes.
		int length = 8 + body.length;
		byte[] header = bytes('F', 'W', 'S', 10, length, length >> 8, 0, 0);
		for (byte[] rest : new byte[][] {body, compressed.toByteArray()}) {
			ByteArrayOutputStream file = new ByteArrayOutputStream();
			file.write(header);
			file.write(rest);
			String[] printed = run(file.toByteArray());
			assertEquals("", printed[1]);
			// Splitting with limit -1 keeps a trailing empty piece, so pieces minus one counts the
			// occurrences, one per DoABC tag.
			assertEquals(2, printed[0].split("major_version:2e", -1).length - 1);
			// Removing carriage returns makes the check independent of the platform line
			// separator.
			assertTrue(printed[0].replace("\r", "").endsWith("31: returnvoid\nZbyva:0\n"));
			// This is set after the plain run, so the second pass writes the deflated body behind
			// a C signature.
			header[0] = 'C';
		}
	}

	@Test
	public void reportsAFileThatIsNotAnSwf() throws Exception {
		// The bytes start with PK, so the dumper must write nothing to standard output and only
		// the message to standard error.
		String[] printed = run(bytes('P', 'K', 3, 4, 0, 0, 0, 0));
		assertEquals("", printed[0]);
		assertEquals("Invalid SWF file", printed[1].trim());
	}
}
