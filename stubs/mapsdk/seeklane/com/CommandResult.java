// Stand-in for the seeklane indoor map SDK (mapsdk.seeklane.com): the answer to one bridge command.
package mapsdk.seeklane.com;

public interface CommandResult {

    void onCommandResult(String result);
}
