package com.melnodex.child.story;

import com.melnodex.stub.server.StoryServer;

/** Starts the content server stand-in on the port that the story.api.domain setting names. */
public class TestServer {
    public static StoryServer start() {
        String domain = System.getProperty("story.api.domain", "127.0.0.1:18080");
        return StoryServer.start(Integer.parseInt(domain.substring(domain.lastIndexOf(':') + 1)));
    }
}
