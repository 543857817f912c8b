/*
 * Helpers behind the list types: three callbacks that let a ValueReader fill a growable Object
 * array, a growth rule for such arrays, and element-wise hashCode and equals for each primitive
 * list kind and for RList. The reader makes an array with LIST_CREATOR, passes it through
 * LIST_INJECTOR once per element while keeping whichever array comes back, then gives the final
 * position to LIST_TRIMMER to drop unused slots.
 */
package com.calnolio.base.collection.list._internal._object;

import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.list.RBooleanList;
import com.calnolio.base.collection.list.RByteList;
import com.calnolio.base.collection.list.RDoubleList;
import com.calnolio.base.collection.list.RIntList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.list.RLongList;
import com.calnolio.base.scotty.underthehood.ValueReader;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("WeakerAccess")
public final class InternalListSugar {
  private static final int DEFAULT_CAPACITY = 10;
  /**
   * An initial size of -1 stands for an unknown count and yields DEFAULT_CAPACITY slots; any other
   * value is used as the exact length.
   */
  public static final ValueReader.Creator<Object[]> LIST_CREATOR = (int initial) -> (initial == -1) ? 
    new Object[DEFAULT_CAPACITY] 
    : new Object[initial];
  public static final ValueReader.SequenceInjector<Object[], Object> LIST_INJECTOR = (Object[] target, int pos, Object value) -> {
    // Grows only when pos has reached the end, so the returned array may be a new one and callers
    // must keep it; a 10-slot array at pos 10 becomes 15 slots.
    if (target.length == pos) target = Arrays.copyOf(target, newCapacity(pos, pos + 1));
    target[pos] = value;
    return target;
  };
  /**
   * Returns the same array when it is exactly full, otherwise a copy of the first pos elements, so
   * 3 values in a 10-slot array give a 3-slot array.
   */
  public static final ValueReader.Trimmer<Object[]> LIST_TRIMMER = (Object[] target, int pos) -> (target.length == pos) ? 
    target
    : Arrays.copyOf(target, pos);
  private InternalListSugar() {}
  /**
   * Grows by about half but never below min, e.g. old 10 and min 11 give 15, while old 0 and min 1
   * give 10 because an empty array jumps straight to DEFAULT_CAPACITY.
   */
  public static int newCapacity(int old, int min) {
  // overflow-conscious code
    if (min < 0) throw new OutOfMemoryError();
    // If old plus half of old wraps negative, the result is clamped to MAX_ARRAY_SIZE instead.
    int newCapacity = old + (old >> 1);
    if (newCapacity < 0) newCapacity = MAX_ARRAY_SIZE;
    if (newCapacity - min <= 0) {
      if (old == 0) return Math.max(DEFAULT_CAPACITY, min);
      return min;
    } 
    // A result above MAX_ARRAY_SIZE goes to hugeCapacity, which only returns Integer.MAX_VALUE
    // when min itself is above that limit.
    return (newCapacity - MAX_ARRAY_SIZE <= 0) 
      ? newCapacity 
      : hugeCapacity(min);
  }
  static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8;
  private static int hugeCapacity(int min) {
    return (min > MAX_ARRAY_SIZE) ? Integer.MAX_VALUE : MAX_ARRAY_SIZE;
  }
  
  /**
   * Folds each element into 31 * result starting from 1, the scheme java.util.List.hashCode uses;
   * booleans map to 1231 and 1237 as Boolean.hashCode does.
   */
  public static int hashCode(@NotNull RBooleanList list) {
    int result = 1;
    for (int i = 0, j = list.size(); i < j; i++) result = 31 * result + (list.get(i) ? 1231 : 1237);
    return result;
  }
  public static int hashCode(@NotNull RByteList list) {
    int result = 1;
    for (int i = 0, j = list.size(); i < j; i++) result = 31 * result + (list.get(i));
    return result;
  }
  public static int hashCode(@NotNull RIntList list) {
    int result = 1;
    for (int i = 0, j = list.size(); i < j; i++) result = 31 * result + (list.get(i));
    return result;
  }
  public static int hashCode(@NotNull RLongList list) {
    int result = 1;
    for (int i = 0, j = list.size(); i < j; i++) {
      long l = list.get(i);
      // Mixes the high 32 bits into the low ones, as Long.hashCode does, so the upper half also
      // affects the result.
      result = 31 * result + (int) (l ^ (l >>> 32));
    }
    return result;
  }
  public static int hashCode(@NotNull RDoubleList list) {
    int result = 1;
    for (int i = 0, j = list.size(); i < j; i++) {
      // Hashing the bit pattern keeps this consistent with the double equals below, which also
      // compares doubleToLongBits.
      long bits = Double.doubleToLongBits(list.get(i));
      result = 31 * result + (int) (bits ^ (bits >>> 32));
    }
    return result;
  }
  public static int hashCode(@NotNull RList<?> list) {
    int result = 1;
    for (Object o : list) result = 31 * result + o.hashCode();
    return result;
  }
  /**
   * Equal only to another RBooleanList of the same size holding the same value at every index; the
   * byte, int and long versions below follow the same pattern.
   */
  @SuppressWarnings({"SimplifiableIfStatement", "ConstantConditions"})
  public static boolean equals(RBooleanList list, Object obj) {
    if (!(obj instanceof  RBooleanList)) return false;
    final RBooleanList other = (RBooleanList) obj;
    final int sz;
    if ((sz = list.size()) != other.size()) return false;
    for (int i = 0; i < sz; i++) {
      if (list.get(i) != other.get(i)) return false;
    }
    return true;
  }
  @SuppressWarnings({"SimplifiableIfStatement", "ConstantConditions"})
  public static boolean equals(RByteList list, Object obj) {
    if (!(obj instanceof  RByteList)) return false;
    final RByteList other = (RByteList) obj;
    final int sz;
    if ((sz = list.size()) != other.size()) return false;
    for (int i = 0; i < sz; i++) {
      if (list.get(i) != other.get(i)) return false;
    }
    return true;
  }
  @SuppressWarnings({"SimplifiableIfStatement", "ConstantConditions"})
  public static boolean equals(RIntList list, Object obj) {
    if (!(obj instanceof  RIntList)) return false;
    final RIntList other = (RIntList) obj;
    final int sz;
    if ((sz = list.size()) != other.size()) return false;
    for (int i = 0; i < sz; i++) {
      if (list.get(i) != other.get(i)) return false;
    }
    return true;
  }
  @SuppressWarnings({"SimplifiableIfStatement", "ConstantConditions"})
  public static boolean equals(RLongList list, Object obj) {
    if (!(obj instanceof  RLongList)) return false;
    final RLongList other = (RLongList) obj;
    final int sz;
    if ((sz = list.size()) != other.size()) return false;
    for (int i = 0; i < sz; i++) {
      if (list.get(i) != other.get(i)) return false;
    }
    return true;
  }
  @SuppressWarnings({"SimplifiableIfStatement", "ConstantConditions"})
  public static boolean equals(RDoubleList list, Object obj) {
    if (!(obj instanceof  RDoubleList)) return false;
    final RDoubleList other = (RDoubleList) obj;
    final int sz;
    if ((sz = list.size()) != other.size()) return false;
    for (int i = 0; i < sz; i++) {
      // Comparing bit patterns instead of using != makes NaN equal to NaN and 0.0 unequal to -0.0,
      // matching Double.equals and the hash above.
      if (Double.doubleToLongBits(list.get(i)) != Double.doubleToLongBits(other.get(i))) return false;
    }
    return true;
  }
  /**
   * Accepts an RList or a java.util.List as the other side, so an RList can equal a plain List
   * with the same elements in the same iteration order; nulls match through Objects.equals.
   */
  @SuppressWarnings({"SimplifiableIfStatement", "ConstantConditions"})
  public static boolean equals(RList<?> list, Object obj) {
    if (obj instanceof RList) {
      final RList other = (RList) obj;
      final int sz;
      if ((sz = list.size()) != other.size()) return false;
      final ObjectIterator oit = other.iterator();
      for (Object o : list) {
        if (!oit.hasNext() || !Objects.equals(o, oit.next())) return false;
      }
      // Also rejects the other side if its iterator still yields elements after list is exhausted.
      return !oit.hasNext();
    }
    if (obj instanceof List) {
      final List other = (List) obj;
      final int sz;
      if ((sz = list.size()) != other.size()) return false;
      final Iterator oit = other.iterator();
      for (Object o : list) {
        if (!oit.hasNext() || !Objects.equals(o, oit.next())) return false;
      }
      return !oit.hasNext();
    }
    return false;
  }
}
