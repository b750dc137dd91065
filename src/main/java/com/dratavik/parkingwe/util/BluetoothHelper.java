/*
 * Asks the user to turn Bluetooth on for auto navigation and reports the outcome with toasts.
 * showEnableBluetoothDialog shows a confirm dialog only when an adapter exists and is switched
 * off. Confirming calls enableBluetooth, which asks that adapter to switch on.
 */
package com.dratavik.parkingwe.util;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class BluetoothHelper {
    private boolean enableBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            // True means enabling has started; the adapter may not be on yet when the success
            // toast appears.
            return mBluetoothAdapter.enable();
        }
        return false;
    }

    public void showEnableBluetoothDialog(final Context context) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                new AlertDialog.Builder(context).setTitle("自动导航需要蓝牙功能，是否打开蓝牙").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (BluetoothHelper.this.enableBluetooth()) {
                            Toast.makeText(context, "打开蓝牙成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "打开蓝牙失败！！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
                // An adapter that is already on gets no dialog and no toast.
                return;
            }
            return;
        }
        // Reached only when the device has no Bluetooth adapter.
        Toast.makeText(context, "该设备不支持蓝牙或没有蓝牙模块", Toast.LENGTH_SHORT).show();
    }
}
