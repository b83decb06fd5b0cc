// Stand-in for NeoForge's FMLClientSetupEvent (not NeoForge's code): client setup; enqueued work runs after the event, in order.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class FMLClientSetupEvent {
    private final List<Runnable> work = new ArrayList<>();
    private final List<CompletableFuture<Void>> done = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable task) {
        CompletableFuture<Void> f = new CompletableFuture<>();
        work.add(task);
        done.add(f);
        return f;
    }

    /** Host: runs the enqueued work once the event has been fired to every listener. */
    public void standin$runWork() {
        for (int i = 0; i < work.size(); i++) { work.get(i).run(); done.get(i).complete(null); }
        work.clear();
        done.clear();
    }
}
