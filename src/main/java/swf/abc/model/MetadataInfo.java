/*
 * Stores a metadata name with keys and values arrays, keeping the caller's arrays rather than
 * copies. toString prints everything as raw numbers, with no pool lookup.
 */
package swf.abc.model;

import java.util.Arrays;

public class MetadataInfo {

	public int name;
	public int[] keys;
	public int[] values;

	public MetadataInfo(int name, int[] keys, int[] values) {
		this.name = name;
		this.keys = keys;
		this.values = values;
	}

	@Override
	public String toString() {
		return "Metadata name:" + name + " keys:" + Arrays.toString(keys) + " values:" + Arrays.toString(values);
	}
}
