/*
 * Reacts to Bluetooth adapter and location provider broadcasts registered by startMonitoring,
 * stopping the owner's scan when Bluetooth turns off and restarting it when Bluetooth turns on or
 * GPS comes on.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class StateReceiver extends BroadcastReceiver
{

    private BleScanner owner;

    StateReceiver(BleScanner owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if (intent != null)
            if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction()))
            {
                // A missing extra reads as Integer.MIN_VALUE and, like the intermediate states,
                // hits the default and is ignored.
                int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE);
                switch (state)
                {
                    default:
                        return;
                    // STATE_OFF falls through to stopScan.
                    case BluetoothAdapter.STATE_ON:
                        this.owner.restartScan();
                        return;
                    case BluetoothAdapter.STATE_OFF:
                }
                this.owner.stopScan();
            }
            else {
                if (!"android.location.PROVIDERS_CHANGED".equals(intent.getAction()))
                    return;
                context.getSystemService("location");
                // Restarts only on a change from GPS off to on, and only while the adapter exists
                // and is enabled.
                if ((!this.owner.gpsEnabled) && (this.owner.isGpsEnabled()))
                {
                    if ((this.owner.adapter != null) && (this.owner.adapter.isEnabled()))
                    {
                        this.owner.restartScan();
                    }
                }
                // Stored afterwards so the next broadcast compares against the current state.
                this.owner.gpsEnabled = this.owner.isGpsEnabled();
            }
    }
}
