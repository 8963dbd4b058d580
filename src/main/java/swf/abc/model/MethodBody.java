/*
 * Holds a parsed method body and prints a header of its counts, followed by one line per
 * instruction read from codeReader. codeReader must start at the first code byte and cover exactly
 * code, because each offset is derived from the bytes still left. The loop leaves the reader at
 * its end, so a second call prints only the header.
 */
package swf.abc.model;

import swf.abc.code.CodeReader;
import swf.abc.model.traits.TraitList;

import java.io.IOException;

public class MethodBody {

	public int method;
	public int maxStack;
	public int localCount;
	public int initScopeDepth;
	public int maxScopeDepth;
	public byte[] code;
	public CodeReader codeReader;
	public ExceptionInfo[] exceptions;
	public TraitList bodyTraits;

	public String toString(long[] ints, long[] uints, double[] doubles, Namespace[] namespaces,
			Multiname[] multinames, String[] strings) throws IOException {
		String result = "MethodBody method:" + method + " max_stack:" + maxStack + " local_count:" + localCount
			+ " init_scope_depth:" + initScopeDepth + " max_scope_depth:" + maxScopeDepth
			+ " code_length:" + code.length + " exception_count:" + exceptions.length
			+ " trait_count:" + bodyTraits.traits.length;
		while (codeReader.available() > 0) {
			// With 32 code bytes, 30 are left after the two-byte pushint, giving offset 2.
			int offset = code.length - codeReader.available();
			result += "\n" + codeReader.readInstruction(offset, ints, uints, doubles, namespaces, multinames, strings);
		}
		return result;
	}
}
