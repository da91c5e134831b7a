package com.melnodex.child.story.h;

/**
 * Implemented by components which have a lifecycle.
 */
public interface ComponentLifecycle {

	/**
	 * Sets the component up; pair each call with release.
	 */
	public void init();

	/**
	 * Frees what init set up.
	 */
	public void release();
}
