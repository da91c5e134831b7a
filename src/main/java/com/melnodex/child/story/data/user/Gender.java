/*
 * Two constants, MALE and FEMALE, with no fields or methods.
 */
package com.melnodex.child.story.data.user;

public enum Gender {
    MALE, FEMALE
}
