/*
 * Wraps a jupnp Device with a selection flag for list display, and reads the friendly name from
 * the device details on every call.
 */
package com.melnodex.child.story.data;

import org.jupnp.model.meta.Device;
import org.jupnp.model.types.UDN;

public class DlnaDevice {

	protected boolean selected;
	private UDN udn;
	private Device device;

	/**
	 * The device must be non-null; its UDN is captured once here and drives both equals and
	 * hashCode.
	 */
	public DlnaDevice(Device device) {
		this.device = device;
		this.udn = device.getIdentity().getUdn();
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public String getName() {
		return device.getDetails().getFriendlyName();
	}

	/**
	 * Equality uses only the UDN, so two wrappers of one device match whatever their selected
	 * flags; subclass instances never equal this class.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;

		if (o == null || DlnaDevice.class != o.getClass())
			return false;

		DlnaDevice that = (DlnaDevice) o;
		return udn.equals(that.udn);
	}

	@Override
	public int hashCode() {
		return udn.hashCode();
	}

	public Device getDevice() {
		return device;
	}
}
