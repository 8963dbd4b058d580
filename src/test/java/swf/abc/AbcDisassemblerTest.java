/*
 * Holds the hand-built ABC block that both test classes use, disassembles it and checks each
 * expected line. It also checks AbcReader's number decoding on fixed bytes. Each expected line
 * must appear followed by a newline once carriage returns are removed.
 */
package swf.abc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class AbcDisassemblerTest {

	public static byte[] bytes(int... values) {
		byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			// The cast keeps the low eight bits, so 0xFF becomes -1 and bytes can be written
			// unsigned.
			result[i] = (byte) values[i];
		}
		return result;
	}

	// an ABC block with one value in each pool and one method with a body
	public static final byte[] ABC = bytes(0x10, 0, 0x2E, 0,
		2, 0xFB, 0xFF, 0xFF, 0xFF, 0x0F, // int -5
		2, 0xFF, 0xFF, 0xFF, 0xFF, 0x0F, // uint 0xFFFFFFFF
		2, 0, 0, 0, 0, 0, 0, 0xF8, 0x3F, // double 1.5
		4, 13, 'f', 'l', 'a', 's', 'h', '.', 'd', 'i', 's', 'p', 'l', 'a', 'y', 6, 'S', 'p', 'r', 'i', 't', 'e', 2, 'h', 'i',
		2, 0x16, 1, // PackageNamespace flash.display
		1,
		3, 0x07, 1, 2, // QName flash.display::Sprite
		0x1D, 1, 1, 1, // TypeName of Sprite with Sprite
		1, 1, 0, 1, 3, 0, // method hi(Sprite):*
		0, 0, 0,
		1, 0, 1, 1, 0, 1, 32,
		0x2D, 1, 0x2E, 1, 0x2F, 1, 0x2C, 3, 0x31, 1, 0x60, 1, 0x46, 1, 2, 0x24, 0xFE,
		0x10, 2, 0, 0, 0x02, 0x02,
		0x1B, 5, 0, 0, 0, 0xE9, 0xFF, 0xFF,
		0x47,
		0, 0);

	@Test
	public void dumpsPoolsMethodsAndCode() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The constructor alone writes the whole dump into out.
		new AbcDisassembler(new ByteArrayInputStream(ABC), out);
		String dump = out.toString();
		// The listing is linear: the jump at 17 targets 23, yet the two bytes it skips still print
		// as nop at 21 and 22, and the one-byte returnvoid at 31 ends the 32 code bytes.
		for (String line : new String[] {"major_version:2e", "minor_version:10", "INT[1]:-5", "UINT[1]:4294967295",
				"Double[1]:1.5", "String[3]:hi", "Namespace[1]:PackageNamespace \"flash.display\"",
				"Multiname[1]:QName PackageNamespace \"flash.display\"::Sprite",
				"Multiname[2]:TypeName Multiname[1]<Multiname[1]>",
				"Method hi(QName PackageNamespace \"flash.display\"::Sprite):*",
				"MethodBody method:0 max_stack:1 local_count:1 init_scope_depth:0 max_scope_depth:1 code_length:32 exception_count:0 trait_count:0",
				"0: pushint -5\n2: pushuint 4294967295\n4: pushdouble 1.5\n6: pushstring \"hi\"\n"
				+ "8: pushnamespace PackageNamespace \"flash.display\"\n"
				+ "10: getlex QName PackageNamespace \"flash.display\"::Sprite\n"
				+ "12: callproperty QName PackageNamespace \"flash.display\"::Sprite 2\n15: pushbyte -2\n"
				+ "17: jump 23\n21: nop\n22: nop\n23: lookupswitch default:28 0\n31: returnvoid\nZbyva:0"}) {
			// line doubles as the failure message, so a miss names the missing text.
			assertTrue(line, dump.replace("\r", "").contains(line + "\n"));
		}
	}

	@Test
	public void readsAbcNumbers() throws Exception {
		AbcReader reader = new AbcReader(new ByteArrayInputStream(bytes(0xFF, 0xFF, 0xFF, 0xFF, 0x03,
				0x80, 0x80, 0x80, 0x80, 0x08, 0xFE, 0xFF, 0xFF, 0x9A, 0x99, 0x99, 0x99, 0x99, 0x99, 0xB9, 0xBF)));
		// Four bytes with the high bit set carry 7 bits each, and 0x03 adds 2 more, giving 30 one
		// bits, which is 0x3FFFFFFF.
		assertEquals(0x3FFFFFFF, reader.readU30());
		// The fifth byte 0x08 lands at bit 28 and above, setting only bit 31, which as a signed
		// int is MIN_VALUE.
		assertEquals(Integer.MIN_VALUE, reader.readS32());
		// The little-endian bytes FE FF FF form 0xFFFFFE, which sign-extends from 24 bits to -2.
		assertEquals(-2, reader.readS24());
		// The last eight bytes are read as a little-endian double.
		assertEquals(-0.1, reader.readDouble(), 0);
	}
}
