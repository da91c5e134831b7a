// Stand-in for flexbox (com.google.android.flexbox), which no registry serves for the support RecyclerView: wrap constants.
package com.google.android.flexbox;

public interface FlexWrap {
    /** Items that do not fit the row start a new row. */
    int WRAP = 1;
}
