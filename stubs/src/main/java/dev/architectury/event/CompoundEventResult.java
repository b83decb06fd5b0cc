// Stand-in for Architectury's CompoundEventResult (not Architectury's code): an EventResult carrying an object (the held stack).
package dev.architectury.event;

public record CompoundEventResult<T>(boolean interruptsFurtherEvaluation, Boolean value, T object) {
    public static <T> CompoundEventResult<T> pass() { return new CompoundEventResult<>(false, null, null); }
    public static <T> CompoundEventResult<T> interruptTrue(T object) { return new CompoundEventResult<>(true, true, object); }
    public static <T> CompoundEventResult<T> interruptFalse(T object) { return new CompoundEventResult<>(true, false, object); }
}
