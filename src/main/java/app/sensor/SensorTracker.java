/*
 * Turns batches of BLE beacon sightings into a smoothed position and reports each outcome to a
 * ResultListener with a status code. onSamples is the entry point. Under a lock it calls locate,
 * which picks a building's fingerprint list by matching beacon major and minor and asks BleScanner
 * for a raw fix. onSamples then merges that fix into the shared reading, blending coordinates with
 * weights chosen by magnetometer readiness and changing floor only after repeated mismatches.
 * start, enableSensors and stop register and unregister the accelerometer and magnetometer
 * listeners.
 */
package app.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AccelerometerSensor;
import unnamed.BleConstants;
import unnamed.BleScanner;
import unnamed.MagnetometerSensor;
import unnamed.RssiComparator;
import unnamed.SensorBootstrap;

import app.sensor.model.AnchorBeacon;
import app.sensor.model.BeaconSighting;
import app.sensor.model.Position2;
import app.sensor.api.ResultListener;

public class SensorTracker {
	/**
	 * Passed to BleScanner.isExpired with the old and new timestamps; when that returns true, the
	 * new fix replaces the position instead of being blended.
	 */
	private long maxAgeMillis = 5000;
	/**
	 * Changed by setSmoothing and passed, with maxSightings, minRssi and allowNeighbors, to
	 * BleScanner.updatePosition.
	 */
	private int windowSize = 5;
	private int maxSightings = 15;
	/**
	 * A different floor has to appear more than this many times in a row before the reading
	 * switches to it; with 4, that is the fifth fix.
	 */
	private int maxMismatches = 4;
	private int minRssi = -100;
	/**
	 * While the building is unchanged, a fix whose distance is not below this is dropped with
	 * status 1.
	 */
	private double maxDistance = 10.0d;
	private boolean allowNeighbors = false;

	/**
	 * Each pair is {previous weight, new weight}. getFilterWeights returns magWeights when the
	 * magnetometer is ready and accelWeights otherwise.
	 */
	private float[] accelWeights = BleConstants.defaultWeights;
	private float[] magWeights = BleConstants.alternateWeights;

	/**
	 * Holds at most one entry: the floor of the latest mismatching fix and its run length.
	 */
	protected final HashMap<Integer, Integer> floorCounts = new HashMap<>();
	private final String[] bssids;
	private final Object lock = new Object();
    private final AccelerometerSensor accelerometer;
    private final MagnetometerSensor magnetometer;
	private final ResultListener listener;
	/**
	 * The live position, updated in place and handed to the listener. It starts at x 0, y 0 on
	 * floor 1.
	 */
	private final Position2 reading;

	/**
	 * Time of the last fingerprint match; locate searches again once more than 30 seconds have
	 * passed.
	 */
	private long lastLocateTime;
	private boolean firstFix = true;
	/**
	 * Copy of x, y and floor written by updateLastReading; cleared when the building changes or a
	 * floor switch is forced.
	 */
	private Position2 cachedReading;

	/**
	 * 传感器构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param listener
	 *            定位监听
	 */
	public SensorTracker(boolean isBle, ResultListener listener, Context context, String key, String... bssids) {
		this.listener = listener;
		this.bssids = bssids;
		this.reading = new Position2();
		reading.x = 0.0d;
		reading.y = 0.0d;
		reading.floor = 1;
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		this.accelerometer = new AccelerometerSensor(sensorManager);
		this.magnetometer = new MagnetometerSensor(sensorManager);
		if(isBle){
            SensorBootstrap.setupBle(listener, context, key, fingerprints, bssids);
		} else {
            SensorBootstrap.setupFallback(listener, context, key, fingerprints, bssids);
		}
	}

	/**
	 * Maps a building id to its anchor beacons. Instance initializers run before the constructor
	 * body, so SensorBootstrap receives this non-null map. onSamples reports status 4 while the
	 * map is empty.
	 */
	public Map<String, List<AnchorBeacon>> fingerprints = new HashMap<String, List<AnchorBeacon>>();
	
	public static Position2 createReading() {
		return new Position2();
	}



	/**
	 * Returns a raw fix from the chosen building's anchors, or null when bssids is null or no
	 * anchors or sightings are available.
	 */
	private Position2 locate(List<BeaconSighting> sightings) {
		long curTime = System.currentTimeMillis();
		String buildingId = reading.buildingId;
		// Sorting first means the search below tries sightings in comparator order, so the first
		// sighting that matches an anchor decides the building.
		if (sightings != null)
			Collections.sort(sightings, new RssiComparator(this));
		// A single configured bssid pins the building. Otherwise the building is searched again
		// when none is known or the last match is over 30 seconds old.
		if (this.bssids != null && this.bssids.length == 1) {
			buildingId = this.bssids[0];
		} else if ((buildingId == null || curTime - lastLocateTime > 30*1000) && sightings != null) {
			// 根据扫描到的信标查找所属的指纹库
			try {
				// The labelled break leaves all three loops at the first match. If one beacon
				// appears in several buildings, the HashMap key order decides. On an exception the
				// earlier buildingId is kept.
				if (fingerprints != null)
					search:
					for (BeaconSighting sighting : sightings)
						for (String key : fingerprints.keySet())
							for (AnchorBeacon anchor : fingerprints.get(key))
								if (sighting.minor == anchor.minor
										&& sighting.major == anchor.major) {
									lastLocateTime = curTime;
									buildingId = key;
									break search;
								}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (this.bssids != null) {
			// Without a match, the first bssid serves as the building.
			if (buildingId == null && this.bssids.length > 0)
				buildingId = this.bssids[0];
			List<AnchorBeacon> anchors = fingerprints != null ? fingerprints
					.get(buildingId) : null;
			if (anchors != null && sightings != null) {
				Position2 reading;
				boolean createNew = false;
				// The live reading is reused only for the same building. A new building starts
				// from a fresh Position2, with createNew set to true.
				if (buildingId.equals(this.reading.buildingId)) {
					reading = this.reading;
				} else {
					reading = createReading();
					createNew = true;
				}
				reading = BleScanner.updatePosition(buildingId, reading,
						anchors, sightings, createNew, windowSize,
                        maxSightings, minRssi, allowNeighbors);
				reading.buildingId = buildingId;
				return reading;
			}
		}
		return null;
	}

	private void updateLastReading() {
		if (cachedReading == null)
			cachedReading = createReading();
		cachedReading.x = reading.x;
		cachedReading.y = reading.y;
		cachedReading.floor = reading.floor;
	}

	private float[] getFilterWeights(boolean ready) {
		return ready ? this.magWeights : this.accelWeights;
	}

	/**
	 * Each sensor is unregistered only when it has both a manager and a sensor. Each exception is
	 * printed, so a failure on the first still lets the second be unregistered.
	 */
	public void stop() {
		AccelerometerSensor accelerometer = this.accelerometer;
		try {
			SensorManager sensorManager = accelerometer.sensorManager;
			if (sensorManager != null && accelerometer.sensor != null)
				sensorManager.unregisterListener(accelerometer.listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		MagnetometerSensor magnetometer = this.magnetometer;
		try {
			SensorManager sensorManager = magnetometer.sensorManager;
			if (sensorManager != null && magnetometer.sensor != null)
				sensorManager.unregisterListener(magnetometer.listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    public void reset() {
        setMagWeights(BleConstants.alternateWeights);
        setAccelWeights(BleConstants.defaultWeights);
        magnetometer.ready = false;
    }

	/**
	 * Nothing is reported when listener is null. The statuses are 4 for an empty batch or no
	 * fingerprints, 1 when no usable fix is found, and 0 with the updated reading.
	 */
	public void onSamples(List<BeaconSighting> sightings) {
		if (listener != null) {
			synchronized (lock) {
				if (sightings.size() == 0 || fingerprints.size() == 0) {
					listener.onResult(createReading(), accelerometer.info, 4);
					return;
				}
				Position2 fix = locate(sightings);
				if (fix != null) {
					// The first fix is accepted only if both x and y are non-zero. Otherwise
					// status 1 is reported and firstFix stays true.
					if (firstFix) {
						if (fix.x == 0.0d || fix.y == 0.0d) {
							listener.onResult(createReading(), accelerometer.info, 1);
							return;
						}
						firstFix = false;
						reading.buildingId = fix.buildingId;
						reading.x = fix.x;
						reading.y = fix.y;
						reading.floor = fix.floor;
						reading.timestamp = fix.timestamp;
						reading.distance = fix.distance;
						updateLastReading();
						listener.onResult(reading, accelerometer.info, 0);
						return;
					}
					/**
					 * Updating position
					 */
					if (!fix.buildingId.equals(reading.buildingId)) {
						reading.x = fix.x;
						reading.y = fix.y;
						reading.floor = fix.floor;
						reading.buildingId = fix.buildingId;
						reading.timestamp = fix.timestamp;
						reading.distance = fix.distance;
						listener.onResult(reading, accelerometer.info, 0);
						cachedReading = null;
					} else if (fix.distance < this.maxDistance) {
						if (fix.floor == reading.floor) {
							double resX, resY;
							boolean exceedsSpeed = BleScanner.isExpired(
									reading.timestamp, fix.timestamp, maxAgeMillis);
							if (exceedsSpeed) {
								resX = fix.x;
								resY = fix.y;
							} else {
								float[] filter = getFilterWeights(this.magnetometer
										.isReady());
								// Example: previous x 2.0, new x 4.0 and weights {0.5, 0.5} give
								// 2.0×0.5 + 4.0×0.5 = 3.0.
								resX = reading.x * filter[0] + fix.x * filter[1];
								resY = reading.y * filter[0] + fix.y * filter[1];
							}
							// A same-floor fix ends any run of floor mismatches.
							floorCounts.clear();
							reading.x = resX;
							reading.y = resY;
							reading.timestamp = fix.timestamp;
							reading.distance = fix.distance;
							reading.buildingId = fix.buildingId;
							updateLastReading();
							listener.onResult(reading, accelerometer.info, 0);
						} else {
							// Clearing before the put discards counts for other floors. So the run
							// for floor 3 restarts if a floor 4 fix comes between.
							Integer key = fix.floor;
							Integer count = Integer.valueOf(0);
							if (key != null) {
								count = floorCounts.get(key);
							}
							int i = (count != null ? count.intValue() : 0) + 1;
							floorCounts.clear();
							floorCounts.put(fix.floor, i);
							if (i > maxMismatches) {
								reading.x = fix.x;
								reading.y = fix.y;
								reading.floor = fix.floor;
								reading.timestamp = fix.timestamp;
								reading.distance = fix.distance;
								reading.buildingId = fix.buildingId;
								floorCounts.clear();
								listener.onResult(reading, accelerometer.info, 0);
								cachedReading = null;
							} else {
								// Until the switch, the floor and building stay put.
								// BleScanner.calculatePosition recomputes a position from the
								// current coordinates, floor and that building's anchors, and the
								// result is blended as in the same-floor case.
								String buildingId = reading.buildingId;
								List<AnchorBeacon> anchors = this.fingerprints
										.get(buildingId);
								Position2 tmp = BleScanner.calculatePosition(
										buildingId, reading.x, reading.y,
										reading.floor, anchors);
								double resX, resY;
								boolean exceedsSpeed = BleScanner.isExpired(
										reading.timestamp, tmp.timestamp, maxAgeMillis);
								if (exceedsSpeed) {
									resX = tmp.x;
									resY = tmp.y;
								} else {
									float[] filter = getFilterWeights(this.magnetometer
											.isReady());
									resX = reading.x * filter[0] + tmp.x * filter[1];
									resY = reading.y * filter[0] + tmp.y * filter[1];
								}
								tmp.x = resX;
								tmp.y = resY;
								reading.x = resX;
								reading.y = resY;
								reading.timestamp = tmp.timestamp;
								reading.distance = tmp.distance;
								listener.onResult(reading, accelerometer.info, 0);
							}
						}
					} else {
						// A fix at or beyond maxDistance leaves the reading untouched.
						listener.onResult(createReading(), accelerometer.info, 1);
					}
				} else {
					listener.onResult(createReading(), accelerometer.info, 1);
				}
			}
		}
	}
	
	public void start() {
		enableSensors(true);
	}

	/**
	 * Passing false only clears magnetometer.enabled and registers nothing for it. The
	 * accelerometer is always registered.
	 */
	public void enableSensors(boolean enableMagnetometer) {
		if (enableMagnetometer) {
			MagnetometerSensor magnetometer = this.magnetometer;
			try {
				SensorManager sensorManager = magnetometer.sensorManager;
				if (sensorManager != null) {
					Sensor sensor = magnetometer.sensor;
					if (sensor != null)
						sensorManager.registerListener(magnetometer.listener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			this.magnetometer.enabled = false;
		AccelerometerSensor accelerometer = this.accelerometer;
		try {
			SensorManager sensorManager = accelerometer.sensorManager;
			if (sensorManager != null) {
				Sensor sensor = accelerometer.sensor;
				if (sensor != null)
					sensorManager.registerListener(accelerometer.listener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Arrays whose length is not two are ignored, because the blend reads exactly indexes 0 and 1.
	 * The array is stored by reference.
	 */
	public void setAccelWeights(float[] weights) {
		if (weights != null && weights.length == 2)
			this.accelWeights = weights;
	}

	/**
	 * There is no range check; the value goes straight to updatePosition as windowSize.
	 */
	public void setSmoothing(int value) {
		this.windowSize = value;
	}

	public void setMagWeights(float[] weights) {
		if (weights != null && weights.length == 2)
			this.magWeights = weights;
	}

}
