/*
 * Prints its namespace indices, resolved through the pool, as [a, b], or [] when empty.
 */
package swf.abc.model;

public class NamespaceSet {

	public int[] namespaces;

	public String toString(Namespace[] namespaces, String[] strings) {
		String result = "";
		// this.namespaces is the index list; the parameter of the same name is the pool.
		for (int i = 0; i < this.namespaces.length; i++) {
			result += (i == 0 ? "" : ", ") + Namespace.toString(namespaces, this.namespaces[i], strings);
		}
		return "[" + result + "]";
	}
}
