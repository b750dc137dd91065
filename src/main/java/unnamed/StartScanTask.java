/*
 * Calls startScan on the scanner when run, as posted by restartScan.
 */
package unnamed;

final class StartScanTask
  implements Runnable
{
  private BleScanner scanner;

  StartScanTask(BleScanner scanner)
  {
    this.scanner = scanner;
  }

  @Override
  public final void run()
  {
    this.scanner.startScan();
  }
}
