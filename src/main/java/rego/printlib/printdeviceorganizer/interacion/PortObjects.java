package rego.printlib.printdeviceorganizer.interacion;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * One printer connection. Subclasses open the port from a text address and move raw bytes; every
 * method reports by return value instead of throwing.
 */
public abstract class PortObjects {
	protected boolean mPortOpened = false;
	protected InputStream mInputStream = null;
	protected OutputStream mOutputStream = null;

	public abstract boolean IsConnected();

	/**
	 * The address format depends on the port: a Bluetooth name or MAC, "ip:port", "usb", or a
	 * serial device such as "/dev/ttyS1:9600". Returns 1 when the port is open.
	 */
	public abstract int OpenPort(String strPortInfo);

	// Returns 1 when the port is closed.
	public abstract int ClosePort();

	/**
	 * Writes length bytes of btBuffer starting at index start. Returns the count written, 0 on
	 * failure.
	 */
	public abstract int WriteToPort(byte[] btBuffer, int start, int length);

	/**
	 * Reads up to length bytes into btRead, waiting a while for data. Returns the count read, 0
	 * when nothing arrived.
	 */
	public abstract int ReadFromPort(byte[] btRead, int length);

	// Reads whatever is waiting, up to btRead.length bytes; also used to drain stale replies.
	public abstract int ReadFromPort(byte[] btRead);
}
