// Stand-in for the seeklane indoor map SDK (mapsdk.seeklane.com): the "navigateTo" message to the map page.
package mapsdk.seeklane.com.entity;

public class NavigateToMessage extends BaseBindMessage {

    public NavigateToMessage(String value) {
        super("navigateTo", value);
    }
}
