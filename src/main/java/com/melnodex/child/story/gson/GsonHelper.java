/*
 * Lazily builds one shared Gson with HTML escaping turned off, so characters such as < and = are
 * written as they are.
 */
package com.melnodex.child.story.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHelper {
    private static Gson sGson;

    public static Gson getGson() {
        // The inner check stops a second build when two threads both see null.
        if (sGson == null) {
            synchronized (GsonHelper.class) {
                if (sGson == null) {
                    sGson = new GsonBuilder()
                            .disableHtmlEscaping()
                            .create();
                }
            }
        }
        return sGson;
    }

}
