/*
 * Holds the codex entry list and derives what the screen shows from it: a view filtered by tier
 * and case-insensitive search text, fixed-size pages of that view, and a selected entry tracked by
 * key. Entries are sorted once in setEntries, while filtered, pages and pageEntries rebuild from
 * the list on each call. Each setter that changes the list, query or filter calls clamp, which
 * keeps the page in range and picks a selection when none is usable.
 */
package com.pridatra.arcane.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The codex's data and navigation, with no Minecraft type in it: search,
 * tier filter, paging and selection stepping.
 */
public final class CodexModel {
    /** An entry as plain text. */
    public record Entry(String key, String name, int tier) {
    }

    /**
     * Never below 1, so the page arithmetic never divides by zero.
     */
    private final int pageSize;
    private List<Entry> all = List.of();
    private String query = "";
    /**
     * 0 keeps every tier; 1 to 3 keep only that tier.
     */
    private int tierFilter = 0;
    private int page = 0;
    /**
     * Held as a key, so it survives re-sorting and refiltering.
     */
    private String selected = null;

    public CodexModel(int pageSize) {
        this.pageSize = Math.max(1, pageSize);
    }

    public void setEntries(List<Entry> entries) {
        List<Entry> sorted = new ArrayList<>(entries);
        // highest tier first, then alphabetical
        sorted.sort(Comparator.comparingInt((Entry e) -> -e.tier())
                .thenComparing(e -> e.name().toLowerCase(Locale.ROOT))
                .thenComparing(Entry::key));
        this.all = List.copyOf(sorted);
        clamp();
    }

    public void setQuery(String query) {
        // Null becomes the empty query, and an unchanged query returns early so the current page
        // is kept.
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (q.equals(this.query)) return;
        this.query = q;
        this.page = 0;
        clamp();
    }

    public void setTierFilter(int tier) {
        if (tier == tierFilter) return;
        this.tierFilter = Math.max(0, Math.min(3, tier));
        this.page = 0;
        clamp();
    }

    public int tierFilter() {
        return tierFilter;
    }

    public List<Entry> all() {
        return all;
    }

    public List<Entry> filtered() {
        List<Entry> out = new ArrayList<>();
        for (Entry e : all) {
            if (tierFilter != 0 && e.tier() != tierFilter) continue;
            // An entry matches when its name or key contains the query, ignoring case.
            if (!query.isEmpty()
                    && !e.name().toLowerCase(Locale.ROOT).contains(query)
                    && !e.key().toLowerCase(Locale.ROOT).contains(query)) continue;
            out.add(e);
        }
        return out;
    }

    public int pages() {
        // Ceiling division with at least one page: 25 entries at 10 per page give 3, and no
        // entries still give 1.
        return Math.max(1, (filtered().size() + pageSize - 1) / pageSize);
    }

    public int page() {
        return page;
    }

    /** @return true if the page actually changed */
    public boolean turn(int delta) {
        int next = Math.max(0, Math.min(pages() - 1, page + delta));
        if (next == page) return false;
        this.page = next;
        return true;
    }

    public List<Entry> pageEntries() {
        List<Entry> f = filtered();
        int from = Math.min(f.size(), page * pageSize);
        int to = Math.min(f.size(), from + pageSize);
        return f.subList(from, to);
    }

    public Entry selected() {
        // Searches the full list, so a selection the filter hides is still returned.
        for (Entry e : all) {
            if (e.key().equals(selected)) return e;
        }
        return null;
    }

    public void select(String key) {
        this.selected = key;
    }

    /**
     * Step the selection within the filtered set, following it with the page
     * so the chosen entry is always visible.
     */
    public void step(int delta) {
        List<Entry> f = filtered();
        if (f.isEmpty()) return;
        int i = -1;
        for (int k = 0; k < f.size(); k++) if (f.get(k).key().equals(selected)) i = k;
        // A selection outside the filtered set restarts at the first entry whatever the delta;
        // otherwise the index stops at either end.
        int next = i < 0 ? 0 : Math.max(0, Math.min(f.size() - 1, i + delta));
        selected = f.get(next).key();
        // Index 12 at 10 per page lands on page 1.
        page = next / pageSize;
    }

    private void clamp() {
        page = Math.max(0, Math.min(pages() - 1, page));
        List<Entry> f = filtered();
        boolean visible = false;
        for (Entry e : f) if (e.key().equals(selected)) visible = true;
        // A key that still names a known entry is kept even when the filter hides it.
        if (!visible && !f.isEmpty() && (selected == null || selected() == null)) {
            // an empty or unknown selection falls back to the first filtered entry
            selected = f.get(0).key();
        }
    }
}
