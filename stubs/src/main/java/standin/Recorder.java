// The stand-in host's recorder (host machinery): what would be drawn, played or said is written down here for the console.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Recorder {
    private static final List<String> RECORDED = new ArrayList<>();
    private static final List<String> CHAT = new ArrayList<>();
    /** Where chat lines go as they arrive (the console prints them); tests read {@link #chatLog()}. */
    public static Consumer<String> chatSink = line -> {};

    private Recorder() {}

    /** Rendering, sounds, particles and animations: recorded, never drawn or played. */
    public static synchronized void record(String line) { RECORDED.add(line); }

    /** What was recorded since the last call. */
    public static synchronized List<String> drain() {
        List<String> out = new ArrayList<>(RECORDED);
        RECORDED.clear();
        return out;
    }

    /** A chat (or action-bar) line a player receives. */
    public static synchronized void chat(String player, String text, boolean actionBar) {
        String line = (actionBar ? "[action bar] " : "[chat] ") + player + ": " + text;
        CHAT.add(line);
        chatSink.accept(line);
    }

    public static synchronized List<String> chatLog() { return new ArrayList<>(CHAT); }

    public static synchronized void clear() { RECORDED.clear(); CHAT.clear(); }
}
