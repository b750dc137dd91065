// Stand-in for the seeklane indoor map SDK's JS bridge (mapsdk.seeklane.com.JsBridge): answers calls
// to handler names nobody registered with a failure.
package mapsdk.seeklane.com.JsBridge;

import com.google.gson.Gson;

import mapsdk.seeklane.com.CommandResult;

public class DefaultBridgeHandler implements BridgeHandler {

    @Override
    public void handler(String data, CommandResult function) {
        if (function != null) {
            function.onCommandResult(new Gson().toJson(new CallbackValue(null, "false", "false")));
        }
    }
}
