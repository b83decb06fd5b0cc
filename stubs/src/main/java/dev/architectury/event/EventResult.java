// Stand-in for Architectury's EventResult (not Architectury's code): whether a listener stops further handling, and its verdict.
package dev.architectury.event;

public record EventResult(boolean interruptsFurtherEvaluation, Boolean value) {
    private static final EventResult PASS = new EventResult(false, null);

    public static EventResult pass() { return PASS; }
    public static EventResult interruptTrue() { return new EventResult(true, true); }
    public static EventResult interruptFalse() { return new EventResult(true, false); }
}
