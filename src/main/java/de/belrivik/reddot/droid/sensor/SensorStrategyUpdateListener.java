package de.belrivik.reddot.droid.sensor;

/**
 * Callback a strategy invokes with its scaled readings after each processed event.
 */
public interface SensorStrategyUpdateListener {
    /**
     * @param values normalized sensor values in the range [-1, 1]
     */
    public void update(float[] values);
}
