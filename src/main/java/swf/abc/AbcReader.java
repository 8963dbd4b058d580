/*
 * Decodes ABC data from a wrapped stream: fixed-width little-endian integers and doubles,
 * variable-length integers, strings, namespaces, multinames, method signatures, traits and
 * instance records. The record readers call the primitive readers in each record's exact field
 * order, so one misread value shifts every field after it. Only read() counts bytes into
 * bytesRead, and the other readers take bytes from the wrapped stream directly. detectVersion is a
 * separate static check that compares 20 bytes with a table and can set the version fields on
 * SwfAbcDumper.
 */
package swf.abc;

import swf.SwfAbcDumper;
import swf.abc.model.InstanceInfo;
import swf.abc.model.MethodInfo;
import swf.abc.model.Multiname;
import swf.abc.model.Namespace;
import swf.abc.model.OptionDetail;
import swf.abc.model.traits.ClassTrait;
import swf.abc.model.traits.FunctionTrait;
import swf.abc.model.traits.MethodTrait;
import swf.abc.model.traits.SlotTrait;
import swf.abc.model.traits.TraitList;
import swf.abc.model.traits.Trait;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AbcReader extends InputStream {

	private InputStream stream;
	/**
	 * Counts only bytes taken through read(), not those consumed by the other readers.
	 */
	private long bytesRead = 0;
	
	/**
	 * Twelve rows of 20 values stored flat, so row b spans indices b*20 to b*20+19.
	 */
	private static int[] signatureTable = new int[] {120, 218, 237, 56, 119, 84, 19, 217, 187, 51, 201, 76, 134, 36, 180, 4, 141, 10, 130, 1,
			120, 218, 237, 88, 119, 88, 19, 89, 215, 191, 147, 153, 201, 16, 66, 11, 104, 84, 20, 13,
			120, 218, 237, 56, 121, 60, 84, 235, 223, 207, 153, 57, 103, 142, 153, 177, 13, 153, 74, 209,
			120, 218, 237, 88, 105, 88, 19, 201, 214, 174, 206, 214, 36, 97, 11, 104, 80, 16, 12, 24,
			120, 218, 237, 56, 121, 60, 84, 235, 251, 239, 57, 179, 28, 51, 99, 27, 106, 42, 69, 67,
			120, 218, 237, 88, 123, 60, 84, 235, 215, 127, 246, 204, 222, 179, 141, 113, 155, 81, 83, 41,
			120, 218, 237, 56, 121, 84, 19, 215, 187, 119, 146, 76, 134, 36, 108, 9, 26, 20, 11, 6,
			120, 218, 237, 88, 121, 60, 84, 235, 255, 127, 206, 153, 229, 24, 99, 27, 106, 42, 69, 99,
			120, 218, 237, 88, 123, 60, 84, 235, 215, 127, 246, 204, 222, 179, 205, 140, 219, 140, 26, 165,
			120, 218, 237, 56, 121, 60, 84, 251, 219, 223, 51, 51, 103, 142, 49, 182, 161, 166, 82, 52,
			120, 218, 237, 56, 121, 60, 84, 235, 251, 239, 153, 57, 51, 199, 204, 216, 134, 154, 74, 209,
			120, 218, 237, 88, 123, 56, 84, 235, 247, 223, 123, 102, 239, 217, 102, 198, 109, 168, 169, 20};
	private static int[] versionCodes = new int[] {5162, 5125, 5122, 5141, 5128, 5190, 5132, 5160, 5162, 5124, 5144, 5147};
	/**
	 * Indexed by row / 3 in detectVersion.
	 */
	private static int[] majorVersions = new int[] {0xB33, 0xEF5, 0x1A8F, 0x26AB};
	/**
	 * Indexed by row % 3 in detectVersion.
	 */
	private static int[] minorStep = new int[] {0, 0x40, 0x80};
	
	public AbcReader(InputStream input) {
	    stream = input;
	}
	
	@Override
	public int read() throws IOException {
	    bytesRead++;
	    return stream.read();
	}
	
	/**
	 * Little-endian base-128: each byte adds its low 7 bits at the next 7-bit position, and a set
	 * high bit means another byte follows. E.g. E5 8E 26 gives 101 + 14*128 + 38*16384 = 624485.
	 */
	public int readVarUint32() throws IOException {
		int result = 0, sevenBits = 0, i = 0, r = 0;
		boolean contin = false;
		do {
			i = stream.read();
			contin = ((i >> 7) == 1);
			sevenBits = ((i & 0x7F) << (r * 7));
			result += sevenBits;
			r++;
		} while (contin);
		return result;
	}

	/**
	 * No range check is made, and the whole decoded value is returned.
	 */
	public int readU30() throws IOException {
		return readVarUint32();
	}

	/**
	 * Three little-endian bytes; when bit 23 is set the top byte is filled with ones, so FF FF FF
	 * gives -1 and 00 00 80 gives -8388608.
	 */
	public int readS24() throws IOException {
		int result = stream.read() + (stream.read() << 8) + (stream.read() << 16);
		if ((result >> 23) == 1) {
			result = result | 0xFF000000;
		}
		return result;
	}

	public int readU16() throws IOException {
		return stream.read() + (stream.read() << 8);
	}

	/**
	 * Uses the same 7-bit grouping as readVarUint32, but stops after five bytes whatever the high
	 * bit says.
	 */
	public long readS32() throws IOException {
		long result = 0, sevenBits = 0;
		int i = 0, r = 0;
		boolean contin = false;
		do {
			i = stream.read();
			contin = ((i >> 7) == 1);
			// shifted as int, then widened
			sevenBits = (long) ((i & 0x7F) << (r * 7));
			result += sevenBits;
			r++;
			if (r == 5) {
				// Bit 31 is checked only in the five-byte case; when it is set, the result becomes
				// the negation of its low 31 bits.
				if ((result >> 31) == 1) {
					result = -(result & 0x7FFFFFFFL);
				}
				return result;
			}
		} while (contin);
		return result;
	}

	@Override
	public int available() throws IOException {
		return stream.available();
	}

	/**
	 * DataInputStream reads the eight bytes big-endian, so they are reversed to match the
	 * little-endian storage; it throws EOFException if fewer than eight remain.
	 */
	public double readDouble() throws IOException {
		DataInputStream dis = new DataInputStream(stream);
		return Double.longBitsToDouble(Long.reverseBytes(dis.readLong()));
	}

	private byte[] readBytes(int length) throws IOException {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			data[i] = (byte) stream.read();
		} 
		return data;
	}

	public Namespace readNamespace() throws IOException {
		// A name index follows the kind byte only when the kind is listed in Namespace.nameKinds;
		// otherwise the name stays 0 and no more bytes are read.
		int kind = stream.read();
		int name = 0;
		for (int i = 0; i < Namespace.nameKinds.length; i++) {
			if (Namespace.nameKinds[i] == kind) {
				name = readU30();
				break;
			}
		}
		return new Namespace(kind, name);
	}

	public Multiname readMultiname() throws IOException {
		int kind = stream.read();
		// Fields the kind does not carry stay -1, and a kind matching none of the checks consumes
		// only its kind byte.
		int namespace = -1;
		int name = -1;
		int namespaceSet = -1;
		// For these kinds the namespace index comes first, then the name.
		if (kind == 0x07 || kind == 0x0d) {
			namespace = readU30();
			name = readU30();
		}
		// For these kinds the name comes before the namespace set.
		if (kind == 0x09 || kind == 0x0e) {
			name = readU30();
			namespaceSet = readU30();
		}
		if (kind == 0x0f || kind == 0x10) {
			name = readU30();
		}
		if (kind == 0x1B || kind == 0x1C) {
			namespaceSet = readU30();
		}
		Multiname multiname = new Multiname(kind, name, namespace, namespaceSet);
		// This kind adds a base name index and a list of parameter indices, set directly on the
		// object after construction.
		if (kind == 0x1D) {
			multiname.qname = readU30();
			multiname.params = new int[readU30()];
			for (int i = 0; i < multiname.params.length; i++) {
				multiname.params[i] = readU30();
			}
		}
		return multiname;
	}

	public MethodInfo readMethod() throws IOException {
		// Record order is parameter count, return type, one type per parameter, name, a flags
		// byte, then optional sections chosen by flag bits.
		int param_count = readU30();
		int ret_type = readU30();
		int[] types = new int[param_count];
		for (int i = 0; i < param_count; i++) {
			types[i] = readU30();
		}
		int init_name = readU30();
		int flags = stream.read();
		OptionDetail[] options = new OptionDetail[0];
		// has optional parameters
		if ((flags & 8) == 8) {
			// Each option is a U30 value index plus a one-byte kind; without the flag, options
			// stays an empty array.
			int op_count = readU30();
			options = new OptionDetail[op_count];
			for (int i = 0; i < op_count; i++) {
				int val = readU30();
				int kind = read();
				options[i] = new OptionDetail(val, kind);
			}
		}
		// Without the 0x80 flag, the names stay all zero, one per parameter.
		int[] paramNames = new int[param_count];
		// has parameter names
		if ((flags & 0x80) == 128) {
			for (int i = 0; i < param_count; i++) {
				paramNames[i] = readU30();
			}
		}
		return new MethodInfo(types, ret_type, init_name, flags, options, paramNames);
	}

	public Trait readTrait() throws IOException {
		int name = readU30();
		int kind = read();
		// The low nibble of the kind byte picks the trait layout and the high nibble holds
		// attributes; e.g. 0x41 is layout 1 with the metadata attribute set.
		int type = kind & 0xF;
		int attr = kind >> 4;
		Trait trait = new Trait();
		switch (type) {
			case 0:
			case 6: {
				SlotTrait t = new SlotTrait();
				t.slotId = readU30();
				t.typeName = readU30();
				t.valueIndex = readU30();
				// The value kind byte is present only when the value index is non-zero.
				if (t.valueIndex != 0) {
					t.valueKind = read();
				}
				trait = t;
				break;
			}
			case 4: {
				ClassTrait t = new ClassTrait();
				t.classSlotId = readU30();
				t.classIndex = readU30();
				trait = t;
				break;
			}
			case 1:
			case 2:
			case 3: {
				MethodTrait t = new MethodTrait();
				t.dispId = readU30();
				t.methodIndex = readU30();
				trait = t;
				break;
			}
			case 5: {
				FunctionTrait t = new FunctionTrait();
				t.functionSlotId = readU30();
				t.functionIndex = readU30();
				trait = t;
				break;
			}
		}
		// For a layout that matches no case, trait is still the plain Trait made above, and only
		// the common fields below are set.
		trait.kind = kind;
		trait.nameIndex = name;
		// has metadata
		if ((attr & 4) == 4) {
			trait.metadata = new int[readU30()];
			for (int ti = 0; ti < trait.metadata.length; ti++) {
				trait.metadata[ti] = readU30();
			}
		}
		return trait;
	}

	public TraitList readTraits() throws IOException {
		int traits_count = readU30();
		TraitList tl = new TraitList();
		tl.traits = new Trait[traits_count];
		for (int i = 0; i < traits_count; i++) {
			tl.traits[i] = readTrait();
		}
		return tl;
	}

	public InstanceInfo readInstance() throws IOException {
		InstanceInfo ii = new InstanceInfo();
		ii.name = readU30();
		ii.superName = readU30();
		ii.flags = stream.read();
		// Flag 0x08 means a protected namespace index follows; otherwise the field keeps its
		// default.
		if ((ii.flags & 0x08) == 0x08) {
			ii.protectedNamespace = readU30();
		}
		
		int interface_count = readU30();
		ii.interfaces = new int[interface_count];
		for (int i = 0; i < interface_count; i++) {
			ii.interfaces[i] = readU30();
		}
		ii.instanceInit = readU30();
		ii.instanceTraits = readTraits();
		return ii;
	}

	public String readString() throws IOException {
		// A U30 byte length, then the raw bytes decoded with the platform default charset.
		int len = readU30();
		byte[] bytes = readBytes(len);
		return new String(bytes);
	}

	public long getBytesRead() {
	    return this.bytesRead;
	}
	
	/**
	 * Consumes exactly 20 bytes and compares them with each table row. A match sets
	 * SwfAbcDumper.majorVersion and minorVersion, and a later matching row overwrites an earlier
	 * one.
	 */
	public static boolean detectVersion(InputStream input) throws IOException {
		int[] header = new int[20];
		for (int i = 0; i < 20; i++) {
			header[i] = input.read();
		}

		for (int b = 0; b < 12; b++)
		{
			boolean isSignature = true;
			for (int j = 0; j < 20; j++)
				if (signatureTable[b * 20 + j] != header[j])
				{
					isSignature = false;
					break;
				}

			if (isSignature) {
				// Row b picks majorVersions[b / 3] and minorStep[b % 3], so row 4 uses the second
				// entry of each.
				SwfAbcDumper.majorVersion = majorVersions[b / 3] - 1342;
				SwfAbcDumper.minorVersion = minorStep[b % 3] + 128;
			}
		}
		// The method returns false whether or not a row matched, so a caller cannot tell from the
		// result that a match happened.
		return false;
	}
}
