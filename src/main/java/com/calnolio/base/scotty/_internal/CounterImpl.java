/*
 * Tracks two budgets while an object graph is beamed: a running total of virtual bytes, fed by the
 * count methods through add, and a nesting depth, raised by enterBeamable and lowered by
 * exitBeamable. Each limit is checked only when it is greater than zero, and crossing it throws
 * LimitExceededException. With insight enabled it also keeps the stack of entered class names, a
 * copy of the deepest stack seen and per-class instance and byte totals, which insight() copies
 * into lists. startGraph clears depth and stack for each graph, while reset clears the byte total
 * and the insight data.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.Counter;
import com.calnolio.base.scotty.LimitExceededException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Counts the virtual bytes and the beamable stack of a transporter, materializer or tunnel analyzer
 * and throws a {@link LimitExceededException} when a limit is exceeded.
 */
final class CounterImpl<T> implements Counter<T> {

    /**
     * Virtual size of an array with the given element count.
     */
    interface SizeCalculator {
        long calculateSize(int count);
    }

    /**
     * Returned by reset and by each setter, so configuration calls can be chained on the owner.
     */
    private final T owner;
    /**
     * Zero or less turns off the check in add.
     */
    private long virtualBytesLimit;
    /**
     * Zero or less turns off the check in enterBeamable.
     */
    private int stackLimit;
    /**
     * When false, enterBeamable pushes no names and countObject records no class insight, so
     * maxStack and classInsights keep whatever they held.
     */
    private boolean insightEnabled;
    /**
     * Sum of every amount passed to add since construction or the last reset; startGraph does not
     * clear it, so it accumulates across graphs.
     */
    private long totalVirtualBytes;
    /**
     * Counted whether or not insight is on, so the stack limit works without insight.
     */
    private int depth;
    /**
     * Class names of the beamables currently entered; filled only while insight is on.
     */
    private final ArrayList<String> stack = new ArrayList<>();
    /**
     * Replaced by a fresh copy whenever stack grows past it, so later pushes and pops on stack
     * leave it unchanged.
     */
    private ArrayList<String> maxStack = new ArrayList<>();
    /**
     * Insertion order keeps classes in the order their first instance was counted, and insight()
     * lists them in that order.
     */
    private final Map<String, ClassInsightImpl> classInsights = new LinkedHashMap<>();

    CounterImpl(T owner, long virtualBytesLimit, int stackLimit) {
        this.owner = owner;
        this.virtualBytesLimit = virtualBytesLimit;
        this.stackLimit = stackLimit;
    }

    @Override
    public long totalVirtualBytes() {
        return totalVirtualBytes;
    }

    @Override
    public T reset() {
        // Depth and the current stack are left as they are; startGraph clears those.
        totalVirtualBytes = 0;
        maxStack = new ArrayList<>();
        classInsights.clear();
        return owner;
    }

    @Override
    public long virtualBytesLimit() {
        return virtualBytesLimit;
    }

    @Override
    public T virtualBytesLimit(long virtualBytesLimit) {
        this.virtualBytesLimit = virtualBytesLimit;
        return owner;
    }

    @Override
    public int stackLimit() {
        return stackLimit;
    }

    @Override
    public T stackLimit(int stackLimit) {
        this.stackLimit = stackLimit;
        return owner;
    }

    @Override
    public boolean insightEnabled() {
        return insightEnabled;
    }

    @Override
    public T insightEnabled(boolean enable) {
        insightEnabled = enable;
        return owner;
    }

    @Override
    public Insight insight() {
        // Copies the current entries into new lists, so later pushes and new classes do not show
        // up in a returned Insight. The listed ClassInsightImpl objects are the same ones still
        // being updated, so their totals keep growing until reset.
        IListBuilder<ClassInsight> classes = IListBuilder.of();
        classInsights.values().forEach(classes::inject);
        IListBuilder<String> names = IListBuilder.of();
        maxStack.forEach(names::inject);
        IList<ClassInsight> classList = classes.build();
        IList<String> stackList = names.build();
        return new Insight() {
            @Override
            public RList<ClassInsight> classInsights() {
                return classList;
            }

            @Override
            public RList<String> maxStack() {
                return stackList;
            }
        };
    }

    @Override
    public String debugInfo() {
        return "Counter: " + totalVirtualBytes + " virtual bytes (limit " + virtualBytesLimit + "), depth " + depth
                + " (limit " + stackLimit + ")";
    }

    /**
     * Starts a new object graph: the stack is empty again.
     */
    void startGraph() {
        // Leaves totalVirtualBytes and maxStack alone, so the byte limit and the insight cover
        // every graph until reset is called.
        depth = 0;
        stack.clear();
    }

    int depth() {
        return depth;
    }

    void enterBeamable(@Nullable Beamable beamable) throws LimitExceededException {
        // A null beamable enters with a null name, which the stack records as the text "null".
        enterBeamable(beamable == null ? null : beamable.getClass().getName());
    }

    void enterBeamable(@Nullable String className) throws LimitExceededException {
        // Depth is raised before the check. With stackLimit 3, the first three nested enters pass
        // and the fourth throws, leaving depth at 4.
        depth++;
        if (insightEnabled) {
            stack.add(String.valueOf(className));
            // Strictly greater, so a later stack of the same depth does not replace the one
            // recorded first.
            if (stack.size() > maxStack.size()) {
                maxStack = new ArrayList<>(stack);
            }
        }
        if (stackLimit > 0 && depth > stackLimit) {
            throw new LimitExceededException("stack limit exceeded: " + depth + " > " + stackLimit);
        }
    }

    void exitBeamable() {
        depth--;
        // Trims the stack to the new depth instead of popping one entry, so stack and depth stay
        // in step even if insight was switched on or off while nested. The trim never goes below
        // zero entries.
        while (stack.size() > Math.max(depth, 0)) {
            stack.remove(stack.size() - 1);
        }
    }

    void countObject(InternalBeamableDef<?> def) throws LimitExceededException {
        // Walks the def's whole field chain, inherited fields included, and sums each field type's
        // memoryAllocation. VirtualSizes.objectSize then turns that raw sum into the object's
        // size.
        long raw = 0;
        for (FieldNode node = def.firstField; node != null; node = node.next) {
            raw += node.field.type.memoryAllocation;
        }
        long bytes = VirtualSizes.objectSize(raw);
        if (insightEnabled) {
            // Keyed by the class name written to the tunnel. The first instance creates the entry,
            // and each call then adds one instance and its bytes.
            classInsights.computeIfAbsent(def.className(), ClassInsightImpl::new).add(bytes);
        }
        // The byte total and the limit check apply whether or not insight is on.
        add(bytes);
    }

    void countString(int length, boolean latin1) throws LimitExceededException {
        add(VirtualSizes.stringSize(length, latin1));
    }

    /**
     * @param charge false if the array's size was already added
     */
    void countBooleanArray(boolean charge, int length) throws LimitExceededException {
        // With charge false, add(0) still compares the current total with the limit.
        add(charge ? VirtualSizes.booleanArraySize(length) : 0);
    }

    void countByteArray(boolean charge, int length) throws LimitExceededException {
        add(charge ? VirtualSizes.byteArraySize(length) : 0);
    }

    void countIntArray(boolean charge, int length) throws LimitExceededException {
        add(charge ? VirtualSizes.intArraySize(length) : 0);
    }

    void countLongArray(boolean charge, int length) throws LimitExceededException {
        add(charge ? VirtualSizes.longArraySize(length) : 0);
    }

    void countDoubleArray(boolean charge, int length) throws LimitExceededException {
        add(charge ? VirtualSizes.doubleArraySize(length) : 0);
    }

    /**
     * A boxed int; small values come from the Integer cache.
     */
    void countInt(int value) throws LimitExceededException {
        // For example, 127 adds 0 and 128 adds INT_OBJECT_SIZE; the whole range -128 to 127 costs
        // nothing.
        add(value < -128 || value > 127 ? VirtualSizes.INT_OBJECT_SIZE : 0);
    }

    void countLong() throws LimitExceededException {
        add(VirtualSizes.LONG_OBJECT_SIZE);
    }

    void countDouble() throws LimitExceededException {
        add(VirtualSizes.DOUBLE_OBJECT_SIZE);
    }

    /**
     * A sequence is charged as one reference array with size slots.
     */
    void countSequence(int size) throws LimitExceededException {
        add(VirtualSizes.refArraySize(size));
    }

    void countMap(int size) throws LimitExceededException {
        add(VirtualSizes.refTripleArraySize(size));
    }

    void add(long bytes) throws LimitExceededException {
        // The bytes are added before the check, so after a throw the total still includes them.
        // For example, with limit 100 and total 90, add(20) makes the total 110 and throws.
        totalVirtualBytes += bytes;
        if (virtualBytesLimit > 0 && totalVirtualBytes > virtualBytesLimit) {
            throw new LimitExceededException("virtual bytes limit exceeded: " + totalVirtualBytes + " > " + virtualBytesLimit);
        }
    }

    /**
     * Running instance and byte totals for one class name, created by countObject on the first
     * instance and updated through add.
     */
    private static final class ClassInsightImpl implements ClassInsight {
        private final String name;
        private long instances;
        private long bytes;

        private ClassInsightImpl(String name) {
            this.name = name;
        }

        private void add(long virtualBytes) {
            instances++;
            bytes += virtualBytes;
        }

        @Override
        public String name() {
            return name;
        }

        @Override
        public long totalInstances() {
            return instances;
        }

        @Override
        public long totalVirtualBytes() {
            return bytes;
        }

        @Override
        public String debugInfo() {
            return name + ": " + instances + " instances, " + bytes + " virtual bytes";
        }
    }
}
