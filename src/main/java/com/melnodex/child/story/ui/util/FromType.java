/*
 * Seven named constants with no fields, constructors or behavior.
 */
package com.melnodex.child.story.ui.util;

public enum FromType {
    Normal, Audio, His, Search, Outer, Game, Floating
}
