package com.belvodex.ipb.base.datatypes;

/**
 * An object with a text to show for it.
 */
public interface Displayable {
    /**
     * Used only to show the object. Nothing here makes it unique or stable.
     */
    String getDisplayValue();
}
