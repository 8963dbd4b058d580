/*
 * Pairs an optional parameter's value with its kind; MethodInfo.toString prints both.
 */
package swf.abc.model;

public class OptionDetail {

	public int value;
	public int kind;

	public OptionDetail(int value, int kind) {
		this.value = value;
		this.kind = kind;
	}
}
