package app.sensor.api;

/**
 * Settings slot of a sensor controller.
 */
public class SensorSettings {
}
