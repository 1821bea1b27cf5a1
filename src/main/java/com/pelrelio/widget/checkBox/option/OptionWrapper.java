/*
 * Holds the option texts that CheckGroup shows and the indexes selected among them; select decides
 * whether a tap replaces the selection or toggles one index.
 */
package com.pelrelio.widget.checkBox.option;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The options of a CheckGroup and which of them are selected; in single mode a selection
 * replaces the last one, otherwise it toggles.
 */
public class OptionWrapper {
    private final boolean single;
    private List<CharSequence> options = new ArrayList<>();
    private final List<Integer> selectedIndexes = new ArrayList<>();
    private int checkState;

    public OptionWrapper(boolean single) {
        this.single = single;
    }

    public void setOptions(List<CharSequence> options) {
        this.options = options;
    }

    public List<CharSequence> getOptions() {
        return options;
    }

    public void setSelectedIndexes(Integer[] indexes) {
        selectedIndexes.clear();
        selectedIndexes.addAll(Arrays.asList(indexes));
    }

    public boolean isSelected(int index) {
        return selectedIndexes.contains(index);
    }

    public void select(int index) {
        if (single) {
            selectedIndexes.clear();
            selectedIndexes.add(index);
        } else if (!selectedIndexes.remove(Integer.valueOf(index))) {
            selectedIndexes.add(index);
        }
    }

    /**
     * The owner's state for these options, kept with them.
     */
    public void setCheckState(int checkState) {
        this.checkState = checkState;
    }
}
