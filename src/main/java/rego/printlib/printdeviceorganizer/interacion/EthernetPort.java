/*
 * Runs a TCP client on a background worker thread and routes every write, read and close through
 * it. OpenPort parses host:port, starts the worker and waits on waitObject for its connect result.
 * Each later request sets operType and its data, notifies waitObject to wake the worker, then
 * waits up to one second on resultObj for the worker's reply. Because one operType field carries
 * each request, the worker serves one request at a time.
 */
package rego.printlib.printdeviceorganizer.interacion;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

public class EthernetPort extends PortObjects {

	public String strPortName;
	private SocketThread socketThread;
	private Object waitObject;
	public EthernetPort() {
		super();
		mPortOpened = false;
		waitObject = new Object();
	}

	@Override
	public boolean IsConnected() {
		return socketThread.isPortOpened();
	}

	@Override
	public int OpenPort(String strPortInfo) {
		int iRet = 0;
		try {
			// strPortInfo must be host:port. With no colon or a non-numeric port, the exception is
			// caught and 0 is returned.
			String ipAddr = strPortInfo.substring(0, strPortInfo.indexOf(':'));
			String strIpPort = strPortInfo.substring(strPortInfo.indexOf(':') + 1,strPortInfo.length());
			
			int ipPort = Integer.parseInt(strIpPort);
			socketThread = new SocketThread(ipAddr, ipPort);
			new Thread(socketThread).start();

			// Waits up to two seconds for the worker's connect notice, then returns 1 when
			// connected and 2 otherwise.
			synchronized(waitObject){
				waitObject.wait(2000);
				if(socketThread.isPortOpened())
					iRet = 1;
				else
					iRet = 2;
			}

		} catch (Exception e) {
			Log.d("REGOLIB", e.getMessage());
		} 
		
		return iRet;
	}

	@Override
	public int ClosePort() {
		// Returns 0 when the socket is not open; otherwise it asks the worker to stop.
		if (socketThread.isPortOpened()) {
			boolean bRet = socketThread.ClosePort();
			if (bRet)
				return 1;
			else 
				return 0;
		}
		else {
			return 0;
		}
	}

	@Override
	public int WriteToPort(byte[] btBuffer, int start, int length) {
		if (socketThread.isPortOpened()) {
			// Reports the full length on success and 0 on failure or timeout, never a partial
			// count.
			boolean bRet = socketThread.SendData(btBuffer,start, length);
			if (bRet)
				return length;
			else
				return 0;
		}
		else {
			return 0;
		}
	}

	@Override
	public int ReadFromPort(byte[] btRead, int length) {
		if (socketThread.isPortOpened()) {
			return socketThread.RecvData(btRead, length); 
		}
		else {
			return 0;
		}
	}

	@Override
	public int ReadFromPort(byte[] btRead) {
		if (socketThread.isPortOpened()) {
			return socketThread.RecvData(btRead, btRead.length);
		}
		else {
			return 0;
		}
	}
	
	private class SocketThread implements Runnable {

		private String ipAddr;
		private Integer operType;
		private Integer ipPort;
		private boolean portOpened;
		private Socket mmSocket;
		private OutputStream mmOutStream; 
		private InputStream mmInStream;

		private Object resultObj;
		private byte sendData[];
		private byte readData[];
		private volatile boolean sendRet;
		private volatile int readLen;
		private int readSize;
		public boolean isPortOpened() {
			return portOpened;
		}

		public SocketThread(String ipAddr, int ipPort) {
			this.ipAddr = ipAddr;
			this.ipPort = ipPort;
			this.portOpened = false;
			operType = 0;
			resultObj = new Object();
			readData = new byte[1024];
			readLen = 0;
			sendRet = false;
		}

		public boolean SendData(byte[] Data, int pos, int len) {
			boolean bret = false;
			operType = 1; //send
			sendData = new byte[len];
			// The data is copied before the worker is woken, so the caller's buffer is no longer
			// needed once this returns.
			System.arraycopy(Data, pos, sendData, 0, len);
			synchronized(waitObject)
			{
				sendRet = false;
				waitObject.notifyAll();
			}

			synchronized (resultObj) {
				try {
					// Returns true only if the worker finished the write within about one second.
					if (!sendRet)
						resultObj.wait(1000);
					if(sendRet){
						Log.d("REGOLIB", "");
						bret = true;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}	
			return bret;
		}

		public boolean ClosePort() {
			operType = 0;
			// Clearing portOpened here makes later calls on the port return 0 at once. The worker
			// then breaks its loop and closes the socket, and the result is true regardless.
			portOpened = false;
			synchronized(waitObject)
			{
				waitObject.notifyAll();
			}

			synchronized (resultObj) {
				try {
					resultObj.wait(1000);		
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}	
			return true;
		}

		public int RecvData(byte[] Data, int size) {
			operType = 2; //recv
			// Reads are capped by the 1024-byte internal buffer; for example, a 4096-byte request
			// reads at most 1024 bytes.
			readSize = Math.min(size, readData.length);
			synchronized(waitObject)
			{
				readLen = 0;
				waitObject.notifyAll();
			}

			synchronized (resultObj) {
				try {
					if (readLen == 0)
						resultObj.wait(1000);
					// Bytes are copied only for a positive count. A read timeout leaves readLen at
					// 0, and end of stream makes read return -1, which is passed back as is.
					if (readLen > 0) {
						Log.d("REGOLIB", "" + readLen);
						System.arraycopy(readData, 0, Data, 0, readLen);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}	
			return readLen;
		}

		@Override
		public void run() {
			synchronized(waitObject)
			{
				try
				{
					InetSocketAddress isa = new InetSocketAddress(this.ipAddr,ipPort);  
					mmSocket = new Socket();
					mmSocket.connect(isa,    //InetSocketAddress对象  
							2000);   //超时时间  
					// Reads block at most one second; a timeout arrives as an IOException in the
					// receive branch and is logged.
					mmSocket.setSoTimeout(1000);
					mmSocket.setTcpNoDelay(false);
					mmOutStream = mmSocket.getOutputStream();
					mmInStream = mmSocket.getInputStream();
					portOpened = true;
				}catch(Exception e){
					Log.d("REGOLIB", e.getMessage());
				}finally
				{
					waitObject.notifyAll();
				}

			if(portOpened)
			{
				while(true)
				{
					synchronized(waitObject)
					{
						try 
						{
							// Waiting releases waitObject, which lets request methods enter and
							// notify. Each wake handles whichever operType was last set.
							waitObject.wait();

							if(this.operType == 0)
							{ //close port
								Log.d("REGOLIB", "");
								break;
							}
							else if(this.operType == 1)
							{ //send port
								Log.d("REGOLIB", "");
								sendRet = false;
								try {           
									mmOutStream.write(sendData, 0,sendData.length);  
									sendRet = true;
								} catch (IOException e) {  
									Log.e("REGOLIB", "Exception during write", e);  
								}  
							}
							else if(this.operType == 2)
							{ //recv port
								readLen = 0;
								Log.d("REGOLIB", "");
								try {
									readLen = mmInStream.read(readData, 0, readSize);
								} catch (IOException e) {  
									Log.e("REGOLIB", "Exception during read", e);
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						} finally{
							// resultObj is notified after every wake, including the close branch,
							// so a waiting caller is released.
							synchronized(resultObj){
								resultObj.notifyAll();
							}
						}
					}

				}//while
			}
			}// waitObject is held until the loop waits, so no request comes while none is awaited
			try {
				if (mmSocket != null)
					mmSocket.close();
			} catch (IOException e) {
				Log.e("REGOLIB", "Exception during close", e);
			}
			Log.d("REGOLIB", "");
		}//run
	}

	/**
	 * Network ports have no bonded-device list, so null is returned.
	 */
	public static ArrayList<String> GetBoundDevices() {
		return null;
	}
}
