/*
 * Concrete DuoMedia whose getMediaType always reports MediaType.Audio.
 */
package com.melnodex.child.story.data;

public class AudioMedia extends DuoMedia {
    @Override
    public MediaType getMediaType() {
        return MediaType.Audio;
    }
}
