package com.zenrimex.rcs.ui.view;

import android.text.TextUtils;
import android.widget.SectionIndexer;

import java.util.Arrays;

/**
 * Maps list positions to sections from per-section item counts.
 */
public class SectionCountIndexer implements SectionIndexer {

    private String[] sections;
    private int[] sectionStartPositions;
    private int totalCount;

    /**
     * Both arrays must be non-null and of equal length. Counts must not be negative so the start
     * positions stay sorted for the binary search.
     */
    public SectionCountIndexer(String[] sections, int[] counts) {
        if (sections == null || counts == null) {
            throw new NullPointerException();
        }
        if (sections.length != counts.length) {
            throw new IllegalArgumentException(
                    "The sections and counts arrays must have the same length");
        }

        this.sections = sections;
        sectionStartPositions = new int[counts.length];
        int position = 0;
        for (int i = 0; i < counts.length; i++) {
            // The caller's array is rewritten in place: empty labels become a single space and
            // other labels are trimmed.
            if (TextUtils.isEmpty(this.sections[i])) {
                this.sections[i] = " ";
            } else if (!this.sections[i].equals(" ")) {
                this.sections[i] = this.sections[i].trim();
            }
            // Start positions are running sums of the counts. Example: counts 3, 2, 4 give starts
            // 0, 3, 5 and a total of 9.
            sectionStartPositions[i] = position;
            position += counts[i];
        }
        totalCount = position;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Out-of-range sections return -1 instead of throwing.
        if (sectionIndex < 0 || sectionIndex >= sections.length) {
            return -1;
        }

        return sectionStartPositions[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions outside 0 to totalCount - 1 return -1.
        if (position < 0 || position >= totalCount) {
            return -1;
        }

        int index = Arrays.binarySearch(sectionStartPositions, position);

        /*
         * Consider this example: section positions are 0, 3, 5; the supplied position is 4. The
         * section corresponding to position 4 starts at position 3, so the expected return value is
         * 1. Binary search will not find 4 in the array and thus will return -insertPosition-1,
         * i.e. -3. To get from that number to the expected value of 1 we need to negate and
         * subtract 2.
         */
        return index >= 0 ? index : -index - 2;
    }
}
