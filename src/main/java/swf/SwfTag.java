/*
 * Holds one SWF tag's type and its body bytes, without the tag header.
 */
package swf;

public class SwfTag {

	public int tagType;
	public byte[] data;
	
	public SwfTag(int tagType, byte[] data) {
		this.tagType = tagType;
		this.data = data;
	}
}
