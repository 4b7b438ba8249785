package com.pridatra.arcane.entity;

/**
 * Marker for beings native to the library. A marker rather than a shared base
 * class, so each creature keeps its own mob hierarchy.
 */
public interface LibraryDweller {
}
