/*
 * Wraps the trait array; MethodBody prints its length as trait_count.
 */
package swf.abc.model.traits;

public class TraitList {

	public Trait[] traits;
}
