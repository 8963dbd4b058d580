/*
 * Trait subtype carrying a dispId and a method index, with no behavior.
 */
package swf.abc.model.traits;

public class MethodTrait extends Trait {

	public int dispId;
	public int methodIndex;
}
