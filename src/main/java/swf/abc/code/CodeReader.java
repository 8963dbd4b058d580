/*
 * Turns AVM2 method bytecode into one text line per instruction. The static block fills two
 * parallel 256-entry tables through op(): a mnemonic for each opcode byte, and a string of letters
 * naming that instruction's operand kinds. readInstruction reads the opcode from this reader's own
 * stream and then walks the letters in order. For each letter it reads one operand, and for pool
 * kinds it prints the pool entry rather than the index. The stream position carries over from call
 * to call, so instructions must be read in order from the first code byte, and the caller passes
 * each instruction's offset.
 */
package swf.abc.code;

import swf.abc.AbcReader;
import swf.abc.model.Multiname;
import swf.abc.model.Namespace;

import java.io.IOException;
import java.io.InputStream;

public class CodeReader extends AbcReader {

	/**
	 * Indexed by opcode byte, with operands holding the letters at the same index; a null slot
	 * marks a byte with no instruction.
	 */
	private static String[] mnemonics = new String[256];
	// one letter an operand: b signed byte, B unsigned byte, u u30, i int, U uint, d double, s string,
	// n namespace, m multiname, j s24 jump, l lookupswitch
	private static String[] operands = new String[256];

	static {
		// Each call covers a run of consecutive opcodes, so this one gives 0x01 bkpt, 0x02 nop and
		// 0x03 throw; a later call reaching an already filled code overwrites it.
		op(0x01, "", "bkpt", "nop", "throw");
		op(0x04, "m", "getsuper", "setsuper");
		op(0x06, "s", "dxns");
		op(0x07, "", "dxnslate");
		op(0x08, "u", "kill");
		op(0x09, "", "label");
		op(0x0C, "j", "ifnlt", "ifnle", "ifngt", "ifnge", "jump", "iftrue", "iffalse", "ifeq", "ifne",
				"iflt", "ifle", "ifgt", "ifge", "ifstricteq", "ifstrictne");
		op(0x1B, "l", "lookupswitch");
		op(0x1C, "", "pushwith", "popscope", "nextname", "hasnext", "pushnull", "pushundefined");
		op(0x23, "", "nextvalue");
		op(0x24, "b", "pushbyte");
		op(0x25, "u", "pushshort");
		op(0x26, "", "pushtrue", "pushfalse", "pushnan", "pop", "dup", "swap");
		op(0x2C, "s", "pushstring");
		op(0x2D, "i", "pushint");
		op(0x2E, "U", "pushuint");
		op(0x2F, "d", "pushdouble");
		op(0x30, "", "pushscope");
		op(0x31, "n", "pushnamespace");
		op(0x32, "uu", "hasnext2");
		op(0x40, "u", "newfunction", "call", "construct");
		op(0x43, "uu", "callmethod", "callstatic");
		op(0x45, "mu", "callsuper", "callproperty");
		op(0x47, "", "returnvoid", "returnvalue");
		op(0x49, "u", "constructsuper");
		op(0x4A, "mu", "constructprop");
		op(0x4C, "mu", "callproplex");
		op(0x4E, "mu", "callsupervoid", "callpropvoid");
		op(0x53, "u", "applytype");
		op(0x55, "u", "newobject", "newarray");
		op(0x57, "", "newactivation");
		op(0x58, "u", "newclass");
		op(0x59, "m", "getdescendants");
		op(0x5A, "u", "newcatch");
		op(0x5D, "m", "findpropstrict", "findproperty", "finddef", "getlex", "setproperty");
		op(0x62, "u", "getlocal", "setlocal");
		op(0x64, "", "getglobalscope");
		op(0x65, "B", "getscopeobject");
		op(0x66, "m", "getproperty");
		op(0x68, "m", "initproperty");
		op(0x6A, "m", "deleteproperty");
		op(0x6C, "u", "getslot", "setslot", "getglobalslot", "setglobalslot");
		op(0x70, "", "convert_s", "esc_xelem", "esc_xattr", "convert_i", "convert_u", "convert_d", "convert_b",
				"convert_o", "checkfilter");
		op(0x80, "m", "coerce");
		op(0x81, "", "coerce_b", "coerce_a", "coerce_i", "coerce_d", "coerce_s");
		op(0x86, "m", "astype");
		op(0x87, "", "astypelate", "coerce_u", "coerce_o");
		op(0x90, "", "negate", "increment");
		op(0x92, "u", "inclocal");
		op(0x93, "", "decrement");
		op(0x94, "u", "declocal");
		op(0x95, "", "typeof", "not", "bitnot");
		op(0xA0, "", "add", "subtract", "multiply", "divide", "modulo", "lshift", "rshift", "urshift", "bitand",
				"bitor", "bitxor", "equals", "strictequals", "lessthan", "lessequals", "greaterthan",
				"greaterequals", "instanceof");
		op(0xB2, "m", "istype");
		op(0xB3, "", "istypelate", "in");
		op(0xC0, "", "increment_i", "decrement_i");
		op(0xC2, "u", "inclocal_i", "declocal_i");
		op(0xC4, "", "negate_i", "add_i", "subtract_i", "multiply_i");
		op(0xD0, "", "getlocal_0", "getlocal_1", "getlocal_2", "getlocal_3", "setlocal_0", "setlocal_1",
				"setlocal_2", "setlocal_3");
		// Letters are read left to right, so debug takes an unsigned byte, a string index, another
		// unsigned byte, then a u30.
		op(0xEF, "BsBu", "debug");
		op(0xF0, "u", "debugline");
		op(0xF1, "s", "debugfile");
		op(0xF2, "u", "bkpt_line");
		op(0xF3, "", "timestamp");
	}

	// gives consecutive opcodes from the first on the same operands
	private static void op(int opcode, String kinds, String... names) {
		for (String name : names) {
			mnemonics[opcode] = name;
			// The post-increment stores under the current code before moving on, so the first name
			// lands on the opcode given and every name shares the same kinds.
			operands[opcode++] = kinds;
		}
	}

	public CodeReader(InputStream input) {
		super(input);
	}

	// reads the instruction that starts at offset, its operands resolved from the pools
	public String readInstruction(int offset, long[] ints, long[] uints, double[] doubles,
			Namespace[] namespaces, Multiname[] multinames, String[] strings) throws IOException {
		int opcode = read();
		// An unknown byte consumes no operands, so the next call treats the byte right after it as
		// an opcode.
		if (mnemonics[opcode] == null) {
			return offset + ": unknown 0x" + Integer.toHexString(opcode);
		}
		String result = offset + ": " + mnemonics[opcode];
		for (char kind : operands[opcode].toCharArray()) {
			// For a jump at 17 whose s24 is 2, the printed target is 17 + 4 + 2 = 23, because the
			// opcode and its three operand bytes end at offset + 4.
			switch (kind) {
				// The cast makes the byte signed, so 0xFE prints as -2.
				case 'b' -> result += " " + (byte) read();
				case 'B' -> result += " " + read();
				case 'u' -> result += " " + readU30();
				// These kinds read a pool index and print the entry, so pushint with index 1
				// prints ints[1], which is -5 in the test block.
				case 'i' -> result += " " + ints[readU30()];
				case 'U' -> result += " " + uints[readU30()];
				case 'd' -> result += " " + doubles[readU30()];
				case 's' -> result += " \"" + strings[readU30()] + "\"";
				case 'n' -> result += " " + Namespace.toString(namespaces, readU30(), strings);
				case 'm' -> result += " " + Multiname.toString(multinames, readU30(), namespaces, strings);
				// a jump is relative to the end of its 4 bytes
				case 'j' -> result += " " + (offset + 4 + readS24());
				// lookupswitch targets are relative to its own offset
				case 'l' -> {
					// A lookupswitch at 23 with a default of 5 prints default:28.
					result += " default:" + (offset + readS24());
					int caseCount = readU30();
					// The loop runs caseCount + 1 times, so a count of 0 still reads one target;
					// at offset 23, an s24 of -23 prints 0.
					for (int i = 0; i <= caseCount; i++) {
						result += " " + (offset + readS24());
					}
				}
			}
		}
		return result;
	}
}
