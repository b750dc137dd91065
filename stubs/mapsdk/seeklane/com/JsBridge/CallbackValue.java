// Stand-in for the seeklane indoor map SDK's JS bridge (mapsdk.seeklane.com.JsBridge): the answer a
// native handler sends back to the page as JSON.
package mapsdk.seeklane.com.JsBridge;

public class CallbackValue {

    private final String success;
    private final String fail;
    private final String result;

    public CallbackValue(String success, String fail, String result) {
        this.success = success;
        this.fail = fail;
        this.result = result;
    }

    public String getSuccess() {
        return success;
    }

    public String getFail() {
        return fail;
    }

    public String getResult() {
        return result;
    }
}
