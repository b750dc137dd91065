// Stand-in for the seeklane indoor map SDK's JS bridge (mapsdk.seeklane.com.JsBridge): a native
// handler the page can call; it answers through the CommandResult.
package mapsdk.seeklane.com.JsBridge;

import mapsdk.seeklane.com.CommandResult;

public interface BridgeHandler {

    void handler(String data, CommandResult function);
}
