/*
 * Abstract callback set passed to AvcComm.OpenMcuTest. A subclass implements every method,
 * including two overloads each of MCUTestBegin and MCUTestEnd.
 */
package com.fenvifen.jni;

public abstract class McuTest {
	public abstract void MCUTestBegin();

	public abstract void MCUTestBegin(int value);

	public abstract void MCUTestTXBitrateChanged(int index, int bitrate);

	public abstract void MCUTestRXBitrateChanged(int index, int bitrate);

	public abstract void MCUTestRTTChanged(int index, int rtt);

	/**
	 * Ten unnamed int values arrive positionally, so the implementer relies on their order.
	 */
	public abstract void MCUTestEnd(int value1, int value2, int value3, int value4,
			int value5, int value6, int value7, int value8, int value9, int value10);

	public abstract void MCUTestEnd();
}
