/*
 * Opens a serial device node through a native library and wraps the returned file descriptor in
 * the shared input and output streams. OpenPort parses path:baudrate[:mode[:flowctl]], may grant
 * access through su, then calls the native open. Reads and writes go straight to those streams,
 * and ClosePort calls the native close.
 */
package rego.printlib.printdeviceorganizer.interacion;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import rego.printlib.printutil.LogOutFile;

public class SerialPort extends PortObjects {

	public SerialPort() {
		super();
	}
	
	@Override
	public boolean IsConnected() {
		return mPortOpened;
	}

	@Override
	public int OpenPort(String strPortInfo) {
		int baudrate;
		int flags = 0;
		int flowctl =0;
		mPortOpened = false;
		int mode = 1;
		String[] strList = strPortInfo.split(":");
		if (strList == null) return 0;
		
		File device = new File(strList[0]);
	    // A baud rate is required, so strPortInfo needs at least a path and a rate. flowctl is
	    // read only when exactly four fields are given, and flags stays 0.
	    baudrate = Integer.parseInt(strList[1].trim()); 
	    if (strList.length >= 3)
	    	mode = Integer.parseInt(strList[2].trim());
	    if (strList.length == 4)
	    	flowctl = Integer.parseInt(strList[3].trim());
	    
		/* Check access permission */
        	/* Missing read/write permission, trying to chmod the file */
            if(mode == 1 && (!device.canRead() || !device.canWrite())) {
				// With mode 1, the default, and a node lacking read or write access, su runs
				// chmod. A non-zero exit or access still missing throws SecurityException out of
				// OpenPort.
				try {
					Process suProcess = Runtime.getRuntime().exec("/system/bin/su");
					// quote the path so the shell treats it as a single argument
					String cmd = "chmod 777 '" + device.getAbsolutePath().replace("'", "'\\''") + "'\n"
					+ "exit\n";
					suProcess.getOutputStream().write(cmd.getBytes());
					if ((suProcess.waitFor() != 0) || !device.canRead()
						|| !device.canWrite()) {
						LogOutFile.d("open", "open-------' su '-------SecurityException\r\n");
						throw new SecurityException();
					}
        		} catch (Exception e) {
        			e.printStackTrace();
        			LogOutFile.d("open", "open-------' su '-------SecurityException\r\n");
        			throw new SecurityException();
        		}
        	}
		// A null descriptor from the native open means failure: 0 is returned and the port stays
		// closed.
		FileDescriptor fd = open(device.getAbsolutePath(), baudrate,flags,flowctl);
		if (fd == null) {
			LogOutFile.d("open", "open-------' " + strPortInfo + " '-------fail\r\n");
			return 0;
		} else {
			mInputStream = new FileInputStream(fd);
			mOutputStream = new FileOutputStream(fd);
			mPortOpened = true;
		}
		LogOutFile.d("open", "open-------' " + strPortInfo);
		return 1;
	}

	@Override
	public int ClosePort() {
		// Always returns 1 and marks the port closed.
		close();
		mPortOpened = false;
		LogOutFile.d("close", "");
		return 1;
	}

	@Override
	public int WriteToPort(byte[] btBuffer, int statrt, int length) {
		// Writing requires an open port; a failure returns 0, not a partial count.
		if (mPortOpened) {
			try {
				mOutputStream.write(btBuffer, statrt, length);
				LogOutFile.d("write", "length------' " + length + "");
				return length;
			} catch (IOException e) {
				LogOutFile.d("write", "exception-------' " + e.getMessage() + " '-------fail\r\n");
				e.printStackTrace();
			}
		}
		return 0;
	}

	@Override
	public int ReadFromPort(byte[] btRead, int length) {
		int iROne = 0;
		int iRTot = 0;
		int timeout = 0;
		int maxTimeout = 50;
		task:
		try {
			while (true) {
				// The timeout counter is never reset, so 50 polls of 100 ms, about five seconds,
				// are shared across the whole call. Once they are spent, the loop stops and the
				// bytes gathered so far are returned.
				if (( mInputStream.available() == 0) && (timeout < maxTimeout)) {
					++timeout;
					Thread.sleep(100);
					continue;
				}
				
				if (timeout >= maxTimeout) break task;
				
				iROne = mInputStream.read(btRead, iRTot,length - iRTot);
				iRTot += iROne;
				// Returns early only with exactly length bytes; for example, a 10-byte request may
				// read 4 then 6 bytes and return 10.
				if (iRTot == length) {
					LogOutFile.d("read", "read-------' " + iRTot + "");
					return iRTot;
				}
			}
		} catch (IOException e) {
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return iRTot;
	}
	
	public ArrayList<String> GetBoundDevice() {
		return null;
	}
	
	@Override	
	public int ReadFromPort(byte[] btRead) {
		int iROne = 0;
		int available = 0;
		try {
			available = mInputStream.available();
			// Does not wait: returns 0 at once when no bytes are buffered, and 0 after an
			// IOException.
			if (available == 0)return 0;
			iROne = mInputStream.read(btRead, 0, btRead.length);
		} catch (IOException e) {
		}
		LogOutFile.d("read", "read-------' " + iROne + "");
		return iROne;
	}

	static { System.loadLibrary("serialportprinter"); }
	/**
	 * These native methods rely on the serialportprinter library loaded when the class is
	 * initialized.
	 */
	native private static FileDescriptor open(String path, int baudrate, int flags,int flowctl);
	native private static void close();
}
