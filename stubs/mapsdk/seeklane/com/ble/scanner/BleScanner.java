// Stand-in for the seeklane indoor map SDK's beacon scanner (mapsdk.seeklane.com.ble.scanner): scans
// for iBeacons with android.bluetooth and posts what happens on the EventBus (Beacon per sighting,
// OperatingController 9/10 on start/stop, BeaconStatus on Bluetooth switching, SignalStatus when
// beacons start or stop arriving). Commands answer with a CallbackValue JSON.
package mapsdk.seeklane.com.ble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import mapsdk.seeklane.com.CommandResult;
import mapsdk.seeklane.com.JsBridge.CallbackValue;
import mapsdk.seeklane.com.entity.Beacon;
import mapsdk.seeklane.com.entity.BeaconStatus;
import mapsdk.seeklane.com.entity.OperatingController;
import mapsdk.seeklane.com.entity.SignalStatus;

public class BleScanner {

    /** Apple's company id, under which iBeacon frames are advertised. */
    private static final int IBEACON_COMPANY = 0x004C;

    private final Context context;
    private final BluetoothAdapter adapter;
    private BluetoothLeScanner leScanner;
    private boolean scanning;
    private int signalStatus;
    private int bluetoothStatus;
    private boolean released;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Beacon beacon = parse(result);
            if (beacon == null) {
                return;
            }
            if (signalStatus != 1) {
                signalStatus = 1;
                EventBus.getDefault().post(new SignalStatus(0, 1));
            }
            EventBus.getDefault().post(beacon);
        }
    };

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            int status = state == BluetoothAdapter.STATE_ON ? 1 : 0;
            if (status != bluetoothStatus) {
                int old = bluetoothStatus;
                bluetoothStatus = status;
                if (status == 0) {
                    stopScan(null);
                }
                EventBus.getDefault().post(new BeaconStatus(old, status));
            }
        }
    };

    public BleScanner(Context context) {
        this.context = context.getApplicationContext();
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.bluetoothStatus = adapter != null && adapter.isEnabled() ? 1 : 0;
        this.context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void startScan(CommandResult result) {
        if (adapter == null || !adapter.isEnabled()) {
            answer(result, false);
            return;
        }
        if (!scanning) {
            leScanner = adapter.getBluetoothLeScanner();
            if (leScanner == null) {
                answer(result, false);
                return;
            }
            leScanner.startScan(scanCallback);
            scanning = true;
            EventBus.getDefault().post(new OperatingController(OperatingController.SCAN_STARTED));
        }
        answer(result, true);
    }

    public void stopScan(CommandResult result) {
        if (scanning) {
            scanning = false;
            try {
                if (leScanner != null) {
                    leScanner.stopScan(scanCallback);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().post(new OperatingController(OperatingController.SCAN_STOPPED));
            if (signalStatus != 0) {
                signalStatus = 0;
                EventBus.getDefault().post(new SignalStatus(1, 0));
            }
        }
        answer(result, true);
    }

    public boolean isScanning() {
        return scanning;
    }

    public void release() {
        stopScan(null);
        if (!released) {
            released = true;
            context.unregisterReceiver(stateReceiver);
        }
    }

    private static void answer(CommandResult result, boolean ok) {
        if (result != null) {
            CallbackValue value = ok ? new CallbackValue("true", null, "true") : new CallbackValue(null, "false", "false");
            result.onCommandResult(new Gson().toJson(value));
        }
    }

    /** iBeacon frame: 0x02 0x15, 16 bytes uuid, major, minor, tx power. */
    private static Beacon parse(ScanResult result) {
        ScanRecord record = result != null ? result.getScanRecord() : null;
        byte[] data = record != null ? record.getManufacturerSpecificData(IBEACON_COMPANY) : null;
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 2; i < 18; i++) {
            hex.append(String.format("%02X", data[i] & 0xFF));
            if (i == 5 || i == 7 || i == 9 || i == 11) {
                hex.append('-');
            }
        }
        int major = (data[18] & 0xFF) * 256 + (data[19] & 0xFF);
        int minor = (data[20] & 0xFF) * 256 + (data[21] & 0xFF);
        return new Beacon(hex.toString(), major, minor, result.getRssi(), data[22]);
    }
}
