/*
 * Opens an RFCOMM link to a bonded Bluetooth device and exposes it through the shared PortObjects
 * streams and open flag. OpenPort resolves a name or address to a MAC among bonded devices,
 * creates a socket on the SPP UUID and connects. Reads and writes then use the socket streams
 * directly, and ClosePort closes the socket. The adapter is cached in a static field shared by all
 * instances.
 */
package rego.printlib.printdeviceorganizer.interacion;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class BluetoothPort extends PortObjects {
	private BluetoothDevice mDevice = null;
	private BluetoothSocket mSocket = null;
	/* 获取本机蓝牙适配器 */
	private static BluetoothAdapter mBluetoothAdapter = null;
	// serial port profile (SPP)
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	public BluetoothPort() {
		super();
		mPortOpened = false;
		getLocalAdapter();
	}
	
	@Override
	public boolean IsConnected() {
		return mPortOpened;
	}
	
	/**
	 * Fills the static adapter cache on first use. Returns true only when an adapter exists and is
	 * switched on, so it turns false once Bluetooth is disabled.
	 */
	private static boolean getLocalAdapter() {
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int OpenPort(String strPortInfo) {
		boolean bRet = false;
		// An open port is reported as success without reconnecting, so the caller must close it
		// before switching devices.
		if (mPortOpened) {
			return 1;
		}
		try {
			String strMac = GetBTDevicesMAC(strPortInfo);
			if (strMac == null) {
				throw new IOException();
			}
			if (!getLocalAdapter()) {
				throw new IOException();
			}
			mDevice = mBluetoothAdapter.getRemoteDevice(strMac);
			mSocket = mDevice.createRfcommSocketToServiceRecord(MY_UUID);
			bRet = true;
		} catch (IllegalArgumentException e) {
			bRet = false;
		} catch (IOException e) {
			bRet = false;
		}finally
		{
			// Discovery is cancelled because an ongoing scan slows an RFCOMM connect. The connect
			// step runs only when the lookup and socket creation both succeeded.
			if (mBluetoothAdapter != null)
				mBluetoothAdapter.cancelDiscovery();
			if (bRet) {
				try {
					// connect blocks until the link is up or fails; on failure the port stays
					// closed and 0 is returned.
					mSocket.connect();
					mInputStream = mSocket.getInputStream();
					mOutputStream = mSocket.getOutputStream();
					mPortOpened = true;
				} catch (IOException e) {
					bRet = false;
				}
			}
		}
		return bRet?1:0;
	}

	@Override
	public int ClosePort() {
		boolean bRet = true;
		try {
			// Returns 1 even when nothing was open; only a failing close yields 0.
			if (mPortOpened) {
				mSocket.close();
				mPortOpened = false;
			}
		} catch (IOException e) {
			bRet = false;
		}
		return bRet?1:0;
	}

	@Override
	public int WriteToPort(byte[] btBuffer,int start, int length) {
		int iRet = 0;
		try {
			mOutputStream.write(btBuffer,start, length);
			iRet = length;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return iRet;
	}
	
	@Override
	public int ReadFromPort(byte[] btRead, int length) {
		int iRet = 0;
		int iROne = 0;
		int iRTot = 0;
		int timeout = 0;
		int maxTimeout = 10;
		try {
			// Polls up to 10 times at 100 ms, so the call waits at most about one second for the
			// first byte before returning 0.
			while ((iRet = mInputStream.available()) == 0 && timeout < maxTimeout) {
				++timeout;
				Thread.sleep(100);
			}
			if (iRet == 0) return 0;
			
			// Only one read is made, so fewer than length bytes may come back. Data always lands
			// from index 0 because iRTot starts at zero.
			iROne = mInputStream.read(btRead, iRTot,length - iRTot);
			iRTot += iROne;
			return iRTot;
		} catch (IOException e) {
			iRet = 0;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return iRet;
	}

	@Override
	public int ReadFromPort(byte[] btRead) {
		int iRet = 0;
		int iROne = 0;
		int timeout = 0;
		int maxTimeout = 10;
		try {
			while ((iROne = mInputStream.available()) == 0 && timeout < maxTimeout) {
				++timeout;
				Thread.sleep(100);
			}
			if (iROne == 0) return 0;
			iRet = mInputStream.read(btRead, 0,btRead.length);
		} catch (IOException e) {
			iRet = 0;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return iRet;
	}
	
	public String GetBTDevicesMAC(String btDevice) {
		String strMac = null;
		if (mBluetoothAdapter == null) {
			return strMac;
		}
		
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				// The first bonded device whose name or address matches, ignoring case, is used.
				// For example, passing a MAC returns that same MAC.
				if ((device.getName().equalsIgnoreCase(btDevice))
						|| (device.getAddress().equalsIgnoreCase(btDevice))) {
					strMac = device.getAddress();
					break;
				}
			}
		}
		return strMac;
	}

	public static ArrayList<String> GetBoundDevices() {
		BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
		ArrayList<String> strValue = new ArrayList<String>();
		if (blueAdapter != null) {
			Set<BluetoothDevice> btdevice = blueAdapter.getBondedDevices();
			for (BluetoothDevice bt : btdevice) {
				// Each entry has the form name,address; with a trailing semicolon.
				String strNames = bt.getName() + "," + bt.getAddress() + ";";
				strValue.add(strNames);
			}
			return strValue;
		} else {
			return strValue;
		}
	}
}
