package com.belvodex.ipb.base.diff;

/**
 * An element that collection diffs match by its merge id.
 */
public interface Mergeable {
    /**
     * Should be equal for two copies of one element and distinct between different elements, or
     * diffs mismatch them.
     */
    String uniqueMergeId();
}
