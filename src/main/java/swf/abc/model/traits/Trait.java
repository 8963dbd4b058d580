/*
 * Base of the trait subtypes, holding kind, name index and metadata indices.
 */
package swf.abc.model.traits;

public class Trait {

	public int kind;
	public int nameIndex;
	public int[] metadata;
}
