/*
 * Trait subtype carrying a slot id and a function index, with no behavior.
 */
package swf.abc.model.traits;

public class FunctionTrait extends Trait {

	public int functionSlotId;
	public int functionIndex;
}
