/*
 * Holds a method signature as pool indices and renders it as name(params):return, resolving the
 * name through strings and the types through multinames.
 */
package swf.abc.model;

public class MethodInfo {

	public int[] paramTypes;
	public int returnType;
	public int name;
	public int flags;
	public OptionDetail[] options;
	public int[] paramNames;

	public MethodInfo(int[] paramTypes, int returnType, int name, int flags, OptionDetail[] options, int[] paramNames) {
		this.paramTypes = paramTypes;
		this.returnType = returnType;
		this.name = name;
		this.flags = flags;
		this.options = options;
		this.paramNames = paramNames;
	}

	public String toString(Namespace[] namespaces, Multiname[] multinames, String[] strings) {
		String result = "Method " + strings[name] + "(";
		for (int i = 0; i < paramTypes.length; i++) {
			// Bit 0x80 of flags prefixes each type with its name from paramNames. A type index of
			// 0 prints *, as the test method's return type does.
			result += (i == 0 ? "" : ", ") + ((flags & 0x80) == 0x80 ? strings[paramNames[i]] + ":" : "")
				+ Multiname.toString(multinames, paramTypes[i], namespaces, strings);
		}
		result += "):" + Multiname.toString(multinames, returnType, namespaces, strings);
		// optional values as pool kind and index
		if ((flags & 8) == 8) {
			result += " optional:";
			for (OptionDetail option : options) {
				// kind prints in hex and value as a raw index, so kind 3 with value 1 gives
				// 0x3[1].
				result += " 0x" + Integer.toHexString(option.kind) + "[" + option.value + "]";
			}
		}
		return result;
	}
}
