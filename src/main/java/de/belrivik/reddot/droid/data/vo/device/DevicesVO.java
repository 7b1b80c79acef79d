/*
 * Wraps a list of DeviceVO entries; the list stays null until something assigns it.
 */
package de.belrivik.reddot.droid.data.vo.device;

import de.belrivik.reddot.droid.data.vo.BaseVO;

import java.util.ArrayList;

public class DevicesVO extends BaseVO {
    public ArrayList<DeviceVO> devices;
}
