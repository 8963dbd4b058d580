/*
 * Plain holder of an instance's raw int fields, its interface list and the instance-level
 * TraitList.
 */
package swf.abc.model;

import swf.abc.model.traits.TraitList;

public class InstanceInfo {

	public int name;
	public int superName;
	public int flags;
	public int protectedNamespace;
	public int[] interfaces;
	public int instanceInit;
	public TraitList instanceTraits;
}
