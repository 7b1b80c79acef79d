/*
 * Holds one device's settings as plain public fields on top of BaseVO, with a toString that prints
 * every field on one line for logging.
 */
package de.belrivik.reddot.droid.data.vo.device;

import de.belrivik.reddot.droid.data.vo.BaseVO;

public class DeviceVO extends BaseVO {
    public String id;
    public String owner;

    public String label;

    public String activity;
    public String openMenuId;

    public int launchDelay;

    public int year;
    public int forceCacheTimestamp;
    public boolean cacheBusting;

    public boolean forceTutorial;

    /**
     * String fields are wrapped in single quotes, so an unset one prints as label='null', while
     * the int and boolean fields print bare.
     */
    @Override
    public String toString() {
        return "DeviceVO{" +
                "id='" + id + '\'' +
                ", owner='" + owner + '\'' +
                ", label='" + label + '\'' +
                ", activity='" + activity + '\'' +
                ", openMenuId='" + openMenuId + '\'' +
                ", launchDelay=" + launchDelay +
                ", year=" + year +
                ", forceCacheTimestamp=" + forceCacheTimestamp +
                ", cacheBusting=" + cacheBusting +
                ", forceTutorial=" + forceTutorial +
                '}';
    }
}
