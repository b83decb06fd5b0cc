// The stand-in host's launcher and console (host machinery): starts the host with the mod, then runs console lines.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public final class Launcher {
    private final Host host;
    private final Map<String, Verb> verbs = new LinkedHashMap<>();

    private record Verb(String usage, Consumer<String[]> run) {}

    private Launcher(Host host) {
        this.host = host;
        verb("tick", "tick [N]  — run N game ticks (default 1)", a -> host.tick(a.length > 1 ? Integer.parseInt(a[1]) : 1));
        verb("help", "help  — list the console lines", a -> verbs.values().forEach(v -> System.out.println("  " + v.usage())));
        verb("quit", "quit  — stop the host", a -> System.exit(0));
    }

    private void verb(String name, String usage, Consumer<String[]> run) { verbs.put(name, new Verb(usage, run)); }

    public static void main(String[] args) throws IOException {
        Recorder.chatSink = System.out::println;
        Launcher console = new Launcher(Host.start());
        System.out.println("[host] ready: type 'help' for the console lines");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) console.run(line.strip());
    }

    /** Runs one console line. */
    public void run(String line) {
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] words = line.split("\\s+");
        Verb verb = verbs.get(words[0]);
        if (verb == null) {
            System.out.println("Unknown line '" + words[0] + "': type 'help'");
            return;
        }
        try {
            verb.run().accept(words);
        } catch (RuntimeException e) {
            System.out.println("[host] " + words[0] + " failed: " + e);
        }
    }
}
