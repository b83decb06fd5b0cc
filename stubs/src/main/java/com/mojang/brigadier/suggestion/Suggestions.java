// Stand-in for Brigadier's Suggestions (not the original code): completion texts that replace the input from `start` on.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions("", 0, List.of());

    private final int start;
    private final List<String> list;

    public Suggestions(String input, int start, List<String> list) {
        this.start = start; this.list = List.copyOf(list);
    }

    public static CompletableFuture<Suggestions> empty() { return CompletableFuture.completedFuture(EMPTY); }

    public List<String> getList() { return list; }
    public boolean isEmpty() { return list.isEmpty(); }

    /** Merges several results: texts are widened to the earliest start, deduplicated and sorted. */
    public static Suggestions merge(String input, Collection<Suggestions> all) {
        int start = input.length();
        for (Suggestions s : all) if (!s.isEmpty()) start = Math.min(start, s.start);
        TreeSet<String> texts = new TreeSet<>(String.CASE_INSENSITIVE_ORDER.thenComparing(t -> t));
        for (Suggestions s : all)
            for (String t : s.list) texts.add(input.substring(start, Math.max(start, s.start)) + t);
        return new Suggestions(input, start, new ArrayList<>(texts));
    }
}
