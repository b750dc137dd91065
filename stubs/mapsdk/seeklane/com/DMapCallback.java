// Stand-in for the seeklane indoor map SDK (mapsdk.seeklane.com): told when the map page is ready.
package mapsdk.seeklane.com;

public interface DMapCallback {

    void onMapReady();
}
