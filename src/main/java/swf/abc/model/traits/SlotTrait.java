/*
 * Trait subtype with a slot id, a type name, and a value given as index plus kind.
 */
package swf.abc.model.traits;

public class SlotTrait extends Trait {

	public int slotId;
	public int typeName;
	public int valueIndex;
	public int valueKind;
}
