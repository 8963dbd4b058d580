/*
 * Plain holder of a classInit value and the class-level TraitList.
 */
package swf.abc.model;

import swf.abc.model.traits.TraitList;

public class ClassInfo {

	public int classInit;
	public TraitList classTraits;
}
