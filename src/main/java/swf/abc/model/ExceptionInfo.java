/*
 * One entry of MethodBody.exceptions, kept as raw ints with no behavior.
 */
package swf.abc.model;

public class ExceptionInfo {

	public int from;
	public int to;
	public int target;
	public int exceptionType;
	public int variableName;
}
