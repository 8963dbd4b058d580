/*
 * Holds one multiname as a kind plus pool indices and renders it as text. The instance toString
 * prints a kind label, then only those parts whose index is not negative, so a negative field
 * marks a part this kind lacks. The static toString maps index 0 to * and looks everything else up
 * in the pool.
 */
package swf.abc.model;

public class Multiname {

	public int kind;
	public int name;
	public int namespace;
	public int namespaceSet;
	public int qname;
	public int[] params;

	public Multiname(int kind, int name, int namespace, int namespaceSet) {
		this.kind = kind;
		this.name = name;
		this.namespace = namespace;
		this.namespaceSet = namespaceSet;
	}

	public String toString(Namespace[] namespaces, String[] strings) {
		String result = switch (kind) {
			case 0x07 -> "QName ";
			case 0x0D -> "QNameA ";
			case 0x0F -> "RTQName ";
			case 0x10 -> "RTQNameA ";
			case 0x11 -> "RTQNameL ";
			case 0x12 -> "RTQNameLA ";
			case 0x09 -> "Multiname ";
			case 0x0E -> "MultinameA ";
			case 0x1B -> "MultinameL ";
			case 0x1C -> "MultinameLA ";
			case 0x1D -> "TypeName ";
			default -> "0x" + Integer.toHexString(kind) + " ";
		};
		// Namespace index 0 still passes this check and prints *::.
		if (namespace >= 0) {
			result += Namespace.toString(namespaces, namespace, strings) + "::";
		}
		if (namespaceSet >= 0) {
			// The set is shown only by its index and is not resolved.
			result += "NamespaceSet[" + namespaceSet + "]::";
		}
		if (name >= 0) {
			// For a QName with namespace 1 and name 2, this ends the text with PackageNamespace
			// "flash.display"::Sprite.
			result += strings[name];
		}
		if (params != null) {
			// A non-null params marks the parameterized form, printed by index only, as in
			// TypeName Multiname[1]<Multiname[1]>.
			result += "Multiname[" + qname + "]<";
			for (int i = 0; i < params.length; i++) {
				result += (i == 0 ? "" : ",") + "Multiname[" + params[i] + "]";
			}
			result += ">";
		}
		return result;
	}

	// index 0 of the pool stands for any name, *
	public static String toString(Multiname[] multinames, int index, Namespace[] namespaces, String[] strings) {
		return index == 0 ? "*" : multinames[index].toString(namespaces, strings);
	}
}
