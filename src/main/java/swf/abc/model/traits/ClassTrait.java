/*
 * Trait subtype carrying a slot id and a class index, with no behavior.
 */
package swf.abc.model.traits;

public class ClassTrait extends Trait {

	public int classSlotId;
	public int classIndex;
}
