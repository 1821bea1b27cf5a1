/*
 * Marks a list entry as a group header or an item, so a sectioned adapter can pick the row kind.
 */
package com.pelrelio.widget.adapter;

/**
 * An entry of a sectioned list: a group header or an item under it.
 */
public interface ListItem {
	boolean isGroup();
}
