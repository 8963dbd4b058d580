/*
 * Plain holder of a scriptInit value and the script-level TraitList.
 */
package swf.abc.model;

import swf.abc.model.traits.TraitList;

public class ScriptInfo {

	public int scriptInit;
	public TraitList scriptTraits;
}
