/*
 * Builds `Type` descriptors that carry a display name and a memory allocation in bytes. Primitives
 * have fixed sizes: boolean and byte take 1, int takes 4, long and double take 8. String, Any,
 * Sequence, arrays, object types and type parameters take 4, and Map takes 8. `nullable` and
 * `generified` wrap another type, keep its allocation and derive their name from it. For example,
 * `nullable(LONG)` is named "@N long" with allocation 8. `generified(MAP, K, V)` combines "Map"
 * with "K" and "V", using "<", ", " and ">", and has allocation 8.
 */
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty._internal.InternalAccess;

import java.util.function.Supplier;

public final class Types {

	private Types() {
	}

	public static Type ofObject(BeamInfo<?> beamInfo) {
		// The name comes from a supplier, so the `BeamInfo` name is only looked up on the first
		// `getName` call.
		return new LazyNamedType(InternalAccess.nameSupplier(beamInfo));
	}

	public static Type ofInterface(String interfaceName) {
		return new LazyNamedType(() -> interfaceName);
	}

	/**
	 * Returns a new instance on every call, unlike the shared `E`, `K` and `V` constants below.
	 */
	public static Type ofTypeParameter(String parameterName) {
		return new TypeParameter(parameterName);
	}

	public final static TypeParameter E = new TypeParameter("E");

	public final static TypeParameter K = new TypeParameter("K");

	public final static TypeParameter V = new TypeParameter("V");

	public final static Type BOOLEAN = new NamedType("boolean", 1);

	public final static Type BYTE = new NamedType("byte", 1);

	public final static Type INT = new NamedType("int", 4);

	public final static Type LONG = new NamedType("long", 8);

	public final static Type DOUBLE = new NamedType("double", 8);

	public final static Type STRING = new NamedType("String", 4);

	public final static Type ANY = new NamedType("Any", 4);

	/**
	 * Array constants are created through `arrayOf`, so each one reports allocation 4 whatever its
	 * element size.
	 */
	public final static Type BOOLEAN_ARRAY = arrayOf(BOOLEAN);

	public final static Type BYTE_ARRAY = arrayOf(BYTE);

	public final static Type INT_ARRAY = arrayOf(INT);

	public final static Type LONG_ARRAY = arrayOf(LONG);

	public final static Type DOUBLE_ARRAY = arrayOf(DOUBLE);

	public final static Type SEQUENCE = new NamedType("Sequence", 4);

	public final static Type MAP = new NamedType("Map", 8);

	public static Type nullable(Type innerType) {
		return new NullableType(innerType);
	}

	public static Type generified(Type baseType, Type... typeArgs) {
		return new GenericType(baseType, typeArgs);
	}

	private final static class NamedType extends Type {

		private final String name;

		private NamedType(String name, int memoryAllocation) {
			super(memoryAllocation);
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}
	}

	private final static class LazyNamedType extends Type {

		private final Supplier<String> supplier;
		private String cachedName;

		private LazyNamedType(Supplier<String> supplier) {
			super(4);
			this.supplier = supplier;
		}

		@Override
		public String getName() {
			// The cache is keyed on null, so a supplier that returns null is called again on every
			// request. Without synchronization, concurrent first calls may each call the supplier.
			if (cachedName == null) {
				cachedName = supplier.get();
			}
			return cachedName;
		}
	}

	public final static class TypeParameter extends Type {

		private final String name;

		private TypeParameter(String name) {
			super(4);
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}
	}

	private final static class NullableType extends Type {

		private final Type wrappedType;

		private NullableType(Type wrappedType) {
			// The wrapped allocation is copied, so `nullable(INT)` stays at 4 and
			// `nullable(DOUBLE)` stays at 8.
			super(wrappedType.memoryAllocation);
			this.wrappedType = wrappedType;
		}

		@Override
		public String getName() {
			return "@N " + wrappedType.getName();
		}
	}

	private final static class GenericType extends Type {

		private final Type baseType;
		private final IList<Type> typeArguments;

		private GenericType(Type baseType, Type... typeArguments) {
			// A generic type is sized by its base type alone; its type arguments add nothing.
			super(baseType.memoryAllocation);
			this.baseType = baseType;
			this.typeArguments = IList.of(typeArguments);
		}

		@Override
		public String getName() {
			return baseType.getName() + typeArguments.map(Type::getName).toString("<", ", ", ">");
		}
	}

	private static Type arrayOf(Type elementType) {
		return new ArrayType(elementType);
	}

	private final static class ArrayType extends Type {

		private final Type elementType;

		private ArrayType(Type elementType) {
			// Fixed at 4 for every element type. For example, `arrayOf(DOUBLE)` is named
			// "double[]" but allocates 4, not 8.
			super(4);
			this.elementType = elementType;
		}

		@Override
		public String getName() {
			return elementType.getName() + "[]";
		}
	}
}
