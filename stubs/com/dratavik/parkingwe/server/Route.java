// Stand-in for the app's server (not to be had): one endpoint of the TestServer. The returned object (a Gson
// JsonElement, a String or any object Gson can write) is sent as the JSON body with status 200; a byte[] is sent
// as an image/png body, a TestServer.Body with its own type; null answers 404.
package com.dratavik.parkingwe.server;

public interface Route {
    Object handle(Request request, ServerState state) throws Exception;
}
