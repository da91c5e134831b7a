// Stand-in for flexbox (com.google.android.flexbox), which no registry serves for the support RecyclerView: cross-axis alignment constants.
package com.google.android.flexbox;

public interface AlignItems {
    /** Items are centred vertically in their row. */
    int CENTER = 2;
}
