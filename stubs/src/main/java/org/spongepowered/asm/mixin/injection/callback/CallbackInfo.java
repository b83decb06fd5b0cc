// Stand-in for Mixin's CallbackInfo (not the original code): handed to @Inject handlers; a cancellable one can make the target method return early.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private final String name;
    private final boolean cancellable;
    private boolean cancelled;

    public CallbackInfo(String name, boolean cancellable) {
        this.name = name;
        this.cancellable = cancellable;
    }

    public String getId() { return name; }
    public boolean isCancelled() { return cancelled; }

    public void cancel() {
        if (!cancellable) throw new IllegalStateException("The call " + name + " is not cancellable");
        cancelled = true;
    }
}
