/*
 * Returns the device's hardware serial from Build.SERIAL.
 */
package com.obdelio.engine.helper;

import android.os.Build;

public class DeviceSerialReader
{
	public DeviceSerialReader()
	{
	}

	public String getSerial()
	{
		return Build.SERIAL;
	}
}
