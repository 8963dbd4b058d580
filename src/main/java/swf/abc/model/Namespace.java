/*
 * Maps a namespace kind byte to a label by linear search and prints the label with the namespace's
 * name string.
 */
package swf.abc.model;

public class Namespace {

	/**
	 * Parallel to kindNames by position, so 0x16 at index 1 pairs with PackageNamespace;
	 * reordering either array breaks the pairing.
	 */
	public static int[] nameKinds = new int[] {0x08, 0x16, 0x17, 0x18, 0x19, 0x1A, 0x05};
	private static String[] kindNames = new String[] {"Namespace", "PackageNamespace", "PackageInternalNs",
			"ProtectedNamespace", "ExplicitNamespace", "StaticProtectedNs", "PrivateNs"};

	public int kind;
	public int name;

	public Namespace(int kind, int name) {
		this.kind = kind;
		this.name = name;
	}

	public String toString(String[] strings) {
		for (int i = 0; i < nameKinds.length; i++) {
			if (nameKinds[i] == kind) {
				return kindNames[i] + " \"" + strings[name] + "\"";
			}
		}
		// An unmatched kind prints only its hex value and never reads strings.
		return "0x" + Integer.toHexString(kind);
	}

	// index 0 of the pool stands for any namespace
	public static String toString(Namespace[] namespaces, int index, String[] strings) {
		return index == 0 ? "*" : namespaces[index].toString(strings);
	}
}
