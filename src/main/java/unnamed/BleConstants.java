/*
 * Accepted beacon UUIDs, plus two weight pairs that each sum to one.
 */
package unnamed;

public final class BleConstants
{
  public static String[] uuids = { "FDA50693-A4E2-4FB1-AFCF-C6EB07647825" };

  public static final float[] defaultWeights = { 0.5F, 0.5F };

  public static final float[] alternateWeights = { 0.9F, 0.1F };
}
