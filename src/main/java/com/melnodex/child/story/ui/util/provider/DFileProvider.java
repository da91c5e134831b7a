/*
 * Subclasses the support FileProvider unchanged and publishes the authority string that callers
 * pass when building content URIs.
 */
package com.melnodex.child.story.ui.util.provider;

import android.support.v4.content.FileProvider;

public class DFileProvider extends FileProvider {

    public static final String AUTHORITIES = "com.shoujiduoduo.story.cameraprovider";
}
