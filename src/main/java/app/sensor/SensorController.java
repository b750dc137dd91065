/*
 * Base controller that drives a SensorTracker and a BleScanner assigned by subclasses. start and
 * stop act on both, pause and resume only toggle scanning, and configure retunes the tracker's
 * weights and smoothing. Subclasses must set scanner and sensorTracker before any of these calls.
 */
package app.sensor;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import unnamed.BleScanner;

import app.sensor.api.ResultListener;
import app.sensor.api.SensorSettings;

/**
 * 传感器控制基类
 * 
 * 
 */
public abstract class SensorController {
	// 传感器设置
	public SensorSettings settings;

	// 蓝牙队列
	protected BleScanner scanner;

	// 上下文锁
	public final Object lock = new Object();

	// 定位监听
	public ResultListener listener;

	// 传感器
	public SensorTracker sensorTracker;

	SensorController() {
	}

	public void configure() {
		// reset must run first, because it restores default weights that the next two calls then
		// override.
		sensorTracker.reset();
		// With weights {0, 1}, the tracker's blend keeps none of the previous position, so each
		// accepted fix is taken as is.
		sensorTracker.setMagWeights(new float[] { 0.0F, 1.0f });
		sensorTracker.setAccelWeights(new float[] { 0.0F, 1.0f });
		sensorTracker.setSmoothing(3);
	}
	
	/**
	 * 停止服务
	 */
	public void stop() {
		scanner.shutdown();
		sensorTracker.stop();
	}
	
	/**
	 * 开始服务
	 */
	public void start() {
		sensorTracker.start();
		scanner.startMonitoring(1000L);
	}

	/**
	 * 请求蓝牙
	 */
	public void requestBluetooth(Activity activity) {
		// A null activity does nothing. Otherwise the system enable-Bluetooth prompt is shown only
		// while the adapter is off, with request code 0.
		if (activity != null) {
			if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
				activity.startActivityForResult(new Intent(
						"android.bluetooth.adapter.action.REQUEST_ENABLE"), 0);
			}
		}
	}

	/**
	 * 暂停服务
	 */
	public void pause() {
		scanner.stopScan();
	}

	/**
	 * 恢复服务
	 */
	public void resume() {
		scanner.startScan();
	}
}
