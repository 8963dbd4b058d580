/*
 * Gathers the pools as public arrays indexed by pool index, in the shapes readInstruction and the
 * model toString methods take.
 */
package swf.abc.code;

import swf.abc.model.Multiname;
import swf.abc.model.Namespace;
import swf.abc.model.NamespaceSet;

public class ConstantPool {

	public long[] ints;
	public long[] uints;
	public double[] doubles;
	public String[] strings;
	public Namespace[] namespaces;
	public NamespaceSet[] namespaceSets;
	public Multiname[] multinames;
}
