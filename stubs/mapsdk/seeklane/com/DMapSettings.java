// Stand-in for the seeklane indoor map SDK (mapsdk.seeklane.com): the map page's settings as DMap
// keeps them.
package mapsdk.seeklane.com;

public class DMapSettings {

    public boolean mapReady;

    public String appCode;

    public boolean enableLocation;

    public int locationMode;
}
