/*
 * Reads one ABC block front to back and prints each section as it goes: version, the seven
 * constant pools, methods, metadata, instance and class records, scripts and method bodies. The
 * format gives no offsets, so the sections must be read in exactly this order from the shared
 * AbcReader. The pools must be filled first, because namespaces, methods and bodies are printed by
 * looking up indices into them.
 */
package swf.abc;

import swf.abc.model.ClassInfo;
import swf.abc.model.ExceptionInfo;
import swf.abc.model.InstanceInfo;
import swf.abc.model.MetadataInfo;
import swf.abc.model.MethodBody;
import swf.abc.model.MethodInfo;
import swf.abc.model.Multiname;
import swf.abc.model.Namespace;
import swf.abc.model.NamespaceSet;
import swf.abc.model.ScriptInfo;
import swf.abc.code.CodeReader;
import swf.abc.code.ConstantPool;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public class AbcDisassembler {

	private int majorVersion = 0;
	private int minorVersion = 0;
	private MethodInfo[] methods;
	private MetadataInfo[] metadata;
	private InstanceInfo[] instances;
	private ClassInfo[] classes;
	private ScriptInfo[] scripts;
	private MethodBody[] bodies;
	
	public AbcDisassembler(InputStream input, OutputStream dumpOutput) throws IOException 
	{
		PrintStream dump = new PrintStream(dumpOutput);
		AbcReader abc = new AbcReader(input);

		// The block stores the minor version before the major one, each as a 16-bit little-endian
		// value.
		minorVersion = abc.readU16();
		majorVersion = abc.readU16();

		ConstantPool pool = new ConstantPool();
		dump.println("major_version:" + Integer.toHexString(majorVersion));
		dump.println("minor_version:" + Integer.toHexString(minorVersion));

		//======== CONSTANTS ==========
		int count = abc.readU30();
		dump.println("constants.constant_int_pool_count:" + count);
		// Pool loops start at 1, and entry 0 is never read from the stream and keeps its default,
		// so a count of n stores n-1 entries.
		pool.ints = new long[count];
		for (int i = 1; i < count; i++) {
			pool.ints[i] = abc.readS32();
			dump.println("INT[" + (i) + "]:" + pool.ints[i]);
		}
		count = abc.readU30();
		dump.println("constants.constant_uint_pool_count:" + count);
		pool.uints = new long[count];
		for (int i = 1; i < count; i++) {
			// The mask keeps the value as an unsigned 32-bit number, e.g. a raw -1 becomes
			// 4294967295.
			pool.uints[i] = abc.readVarUint32() & 0xFFFFFFFFL;
			dump.println("UINT[" + (i) + "]:" + pool.uints[i]);
		}
		count = abc.readU30();
		dump.println("constants.constant_double_pool_count:" + count);
		pool.doubles = new double[count];
		for (int i = 1; i < count; i++) {
			pool.doubles[i] = abc.readDouble();
			dump.println("Double[" + (i) + "]:" + pool.doubles[i]);
		}
		count = abc.readU30();
		dump.println("constants.constant_string_pool_count:" + count);
		pool.strings = new String[count];
		// A string index of 0 prints as "-" wherever it is looked up.
		pool.strings[0] = "-";
		for (int i = 1; i < count; i++) {
			pool.strings[i] = abc.readString();
			dump.println("String[" + (i) + "]:" + pool.strings[i]);
		}
		count = abc.readU30();
		dump.println("constants.constant_namespace_pool_count:" + count);
		pool.namespaces = new Namespace[count];
		for (int i = 1; i < count; i++) {
			pool.namespaces[i] = abc.readNamespace();
			// The strings pool must already be filled, because the namespace is printed through
			// indices into it.
			dump.println("Namespace[" + (i) + "]:" + pool.namespaces[i].toString(pool.strings));
		}
		count = abc.readU30();
		dump.println("constants.constant_namespace_set_pool_count:" + count);
		pool.namespaceSets = new NamespaceSet[count];
		for (int i = 1; i < count; i++) {
			pool.namespaceSets[i] = new NamespaceSet();
			int nsCount = abc.readU30();
			// Each set is nsCount indices into the namespace pool.
			pool.namespaceSets[i].namespaces = new int[nsCount];
			for (int j = 0; j < nsCount; j++) {
				pool.namespaceSets[i].namespaces[j] = abc.readU30();
			}
			dump.println("NamespaceSet:" + pool.namespaceSets[i].toString(pool.namespaces, pool.strings));
		}
		count = abc.readU30();
		dump.println("constants.constant_multiname_pool_count:" + count);
		pool.multinames = new Multiname[count];
		for (int i = 1; i < count; i++) {
			pool.multinames[i] = abc.readMultiname();
			dump.println("Multiname[" + (i) + "]:" + pool.multinames[i].toString(pool.namespaces, pool.strings));
		}

		//======== methods ==========
		count = abc.readU30();
		dump.println("methods_count:" + count);
		methods = new MethodInfo[count];
		// Unlike the pools, methods start at index 0, so every counted entry is read.
		for (int i = 0; i < count; i++) {
			methods[i] = abc.readMethod();
			dump.println(methods[i].toString(pool.namespaces, pool.multinames, pool.strings));
		}

		//======== metadata ==========
		count = abc.readU30();
		dump.println("metadata_count:" + count);
		metadata = new MetadataInfo[count];
		for (int i = 0; i < count; i++) {
			int name = abc.readU30();
			int values_count = abc.readU30();
			// All keys are read before all values, and key j pairs with value j.
			int keys[] = new int[values_count];
			for (int j = 0; j < values_count; j++) {
				keys[j] = abc.readU30();
			}
			int values[] = new int[values_count];
			for (int j = 0; j < values_count; j++) {
				values[j] = abc.readU30();
			}
			metadata[i] = new MetadataInfo(name, keys, values);
			dump.println(metadata[i]);
		}

		// One count covers two sections: all instance records come first, then the same number of
		// class records, so instances[i] and classes[i] share an index.
		count = abc.readU30();
		dump.println("class_count:" + count);
		dump.println("instance_info...");
		instances = new InstanceInfo[count];
		for (int i = 0; i < count; i++) {
			instances[i] = abc.readInstance();
		}
		dump.println("class_info...");
		classes = new ClassInfo[count];
		for (int i = 0; i < count; i++) {
			classes[i] = new ClassInfo();
			classes[i].classInit = abc.readU30(); //cinit
			classes[i].classTraits = abc.readTraits();
		}

		count = abc.readU30();
		dump.println("script_count:" + count);
		scripts = new ScriptInfo[count];
		for (int i = 0; i < count; i++) {
			scripts[i] = new ScriptInfo();
			scripts[i].scriptInit = abc.readU30(); //init index
			scripts[i].scriptTraits = abc.readTraits();
		}

		count = abc.readU30();
		dump.println("bodies_count:" + count);
		bodies = new MethodBody[count];
		for (int i = 0; i < count; i++) {
			bodies[i] = new MethodBody();
			// Each body names its method by index into methods.
			bodies[i].method = abc.readU30();
			bodies[i].maxStack = abc.readU30();
			bodies[i].localCount = abc.readU30();
			bodies[i].initScopeDepth = abc.readU30();
			bodies[i].maxScopeDepth = abc.readU30();
			int code_length = abc.readU30();
			bodies[i].code = new byte[code_length];
			// The code bytes are copied through abc.read, which also counts them in bytesRead.
			for (int j = 0; j < code_length; j++) {
				bodies[i].code[j] = (byte) abc.read();
			}
			// The CodeReader gets its own stream over the copy, so decoding the code never moves
			// the main reader.
			bodies[i].codeReader = new CodeReader(new ByteArrayInputStream(bodies[i].code));

			int exception_count = abc.readU30();
			bodies[i].exceptions = new ExceptionInfo[exception_count];
			for (int j = 0; j < exception_count; j++) {
				bodies[i].exceptions[j] = new ExceptionInfo();
				// Each exception entry is five U30 values, read in the order from, to, target,
				// type and variable name.
				bodies[i].exceptions[j].from = abc.readU30();
				bodies[i].exceptions[j].to = abc.readU30();
				bodies[i].exceptions[j].target = abc.readU30();
				bodies[i].exceptions[j].exceptionType = abc.readU30();
				bodies[i].exceptions[j].variableName = abc.readU30();

			}
			bodies[i].bodyTraits = abc.readTraits();
			dump.println(bodies[i].toString(pool.ints, pool.uints, pool.doubles, pool.namespaces, pool.multinames, pool.strings));
		}
		// Prints how many bytes the wrapped stream still reports; for a byte-array input, 0 means
		// the whole block was consumed.
		dump.println("Zbyva:" + abc.available());

	}

}
