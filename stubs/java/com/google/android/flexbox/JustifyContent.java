// Stand-in for flexbox (com.google.android.flexbox), which no registry serves for the support RecyclerView: row alignment constants.
package com.google.android.flexbox;

public interface JustifyContent {
    /** Rows are packed from the start (left). */
    int FLEX_START = 0;
}
