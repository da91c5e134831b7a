package com.melnodex.child.story.messagemgr.event;

/** Remote config loaded (sticky; named by SubscriberIndex). */
public class GetConfigEvent {
}
