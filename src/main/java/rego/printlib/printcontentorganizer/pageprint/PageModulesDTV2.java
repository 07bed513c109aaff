/*
 * Sends one page of printer command bytes through a port using framed requests, each answered by a
 * framed reply. SendPage sets the order of calls. On pages after the first it sends a memory query
 * and possibly a clear. It then sends a prepare request carrying the data size and current time,
 * then the data frame, then reads up to eight status replies without sending new requests.
 * FileStructer builds every request as a 16-byte frame plus an optional payload and unpacks
 * replies, and GetReplyData gathers reply bytes into the shared mReadBuf before parsing them.
 * mPortObject, mCmdBuffer and mCmdLen are inherited from PageModules.
 */
package rego.printlib.printcontentorganizer.pageprint;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import rego.printlib.printdeviceorganizer.interacion.PortObjects;
import rego.printlib.printutil.Utils;

public class PageModulesDTV2 extends PageModules
{
	/**
	 * Reused by every GetReplyData call; at 64 bytes it holds one reply of the 16-byte frame plus
	 * at most 48 payload bytes.
	 */
	private byte[] mReadBuf = new byte[64];
	
	public PageModulesDTV2(PortObjects po, ArrayList<byte[]> cmdList) 
	{
		super(po, cmdList);
	}

	/**
	 * Reads into mReadBuf, each read after the last, at most the room the running total leaves,
	 * while reads return data. A ParserReply exception (a reply not yet whole)
	 * waits 200 ms and reads more; any other outcome ends the loop with that result. Returns null
	 * if the reads end before a whole reply has arrived.
	 */
	private byte[] GetReplyData()
	{
		int iReadOne, iReadTot = 0;
		byte[] btReplyData = null;
		byte[] btReadOne = new byte[mReadBuf.length];
		
		// The length requested shrinks as iReadTot grows, so mReadBuf never overflows: after 20
		// bytes arrive, at most 44 more are requested.
		while ((iReadOne = mPortObject.ReadFromPort(btReadOne, mReadBuf.length - iReadTot)) != 0)
		{
			System.arraycopy(btReadOne, 0, mReadBuf, iReadTot, iReadOne);
			iReadTot += iReadOne;
	
			try
			{
				// ParserReply always starts at offset 0, so the reply header must be the first
				// byte received; it returns a new array, so the result outlives the next call's
				// overwrite of mReadBuf.
				btReplyData = FileStructer.ParserReply(mReadBuf, iReadTot);
			}
			catch (Exception e)
			{
				try 
				{
					Thread.sleep(200);
				}
				catch (InterruptedException e1) 
				{
					e1.printStackTrace();
				}
				continue;
			}
			break;
		}
		return btReplyData;		
	}
	
	/*
	 * Return:	0	Commond Error.	
	 * 			1	Ready.
	 * 			2	Only Page Receive.
	 * 			3	Only Download Mode.
	 * 			4	All Busy.
	 */
	private int FileParpareSendTCP(int size)
	{
		int		iRet;
		byte	btType = 1;
		byte[]	btCmds = new byte[11];
		
		// The size goes out as 4 little-endian bytes; 300 gives 2C 01 00 00.
		btCmds[0] = (byte)(size  & 0x000000FF);
		btCmds[1] = (byte)(size >> 8  & 0x000000FF);
		btCmds[2] = (byte)(size >> 16 & 0x000000FF);
		btCmds[3] = (byte)(size >> 24 & 0x000000FF);
		
		Date curDate = new Date(System.currentTimeMillis());
		// The deprecated Date getters give years since 1900, a 0-based month and, from getDay, the
		// day of the week (0 is Sunday), not the day of the month.
		btCmds[4] = (byte)(curDate.getYear()   & 0x000000FF);
		btCmds[5] = (byte)(curDate.getMonth()  & 0x000000FF);
		btCmds[6] = (byte)(curDate.getDay()    & 0x000000FF);
		btCmds[7] = (byte)(curDate.getHours()  & 0x000000FF);
		btCmds[8] = (byte)(curDate.getMinutes()& 0x000000FF);
		btCmds[9] = (byte)(curDate.getSeconds()& 0x000000FF);
		// Holds the seconds value shifted right by 8, which is 0 for every value getSeconds
		// returns (0 to 61).
		btCmds[10] = (byte)(curDate.getSeconds() >> 8  & 0x000000FF);
		
		// A type 1 frame with these 11 bytes as payload and sequence number 0.
		byte[] btSends = FileStructer.GetCommand(btType, 11, 0, btCmds);
		
		iRet = mPortObject.WriteToPort(btSends, 0, btSends.length);
		// A short write counts as failure, so no reply is read.
		if(iRet != btSends.length)
			return 0;
		
		byte[] btReply = GetReplyData();
		if(btReply == null)
			return 0;
		
		// Reply codes 0x00 to 0x03 map to results 1 to 4; any other byte gives 0, as does a
		// missing reply above.
		switch(btReply[0])
		{
		case 0x00:
			iRet = 1;
			break;

		case 0x01:
			iRet = 2;
			break;

		case 0x02:
			iRet = 3;
			break;

		case 0x03:
			iRet = 4;
			break;

		default:
			iRet = 0;
			break;
		}
		return iRet;
	}
	
	/*
	 * Return:	0	Commond Error.	
	 * 			1	Ready.
	 * 			2	Need Force FiLE File.
	 */
	private int FileClearTCP(int type)
	{
		int		iRet;
		byte	btType = 1;
		byte[]	btCmds = new byte[1];
		
		btCmds[0] = (byte)(type  & 0x000000FF);
		
		byte[] btSends = FileStructer.GetCommand(btType, 1, 0, btCmds);
		
		iRet = mPortObject.WriteToPort(btSends, 0, btSends.length);
		if(iRet != btSends.length)
			return 0;
		
		byte[] btReply = GetReplyData();
		if(btReply == null)
			return 0;
		
		// Unlike the prepare request, reply 0x00 gives 2 and 0x01 gives 1, so the result is not
		// the reply code plus one.
		switch(btReply[0])
		{
		case 0x00:
			iRet = 2;
			break;

		case 0x01:
			iRet = 1;
			break;
		
		default:
			iRet = 0;
			break;
		}
		return iRet;
	}
	
	@SuppressWarnings("unused")
	private byte[] QueryPrinterStatusTCP(byte[] btQuery)
	{
		int		iRet;
		byte	btType = 5;
		
		// With a null query the frame has zero length and GetCommand never reads data; the raw
		// reply payload, or null, is returned.
		byte[] btSends = FileStructer.GetCommand(btType, btQuery != null ? btQuery.length : 0, 0, btQuery);
		
		iRet = mPortObject.WriteToPort(btSends, 0, btSends.length);
		if(iRet != btSends.length)
			return null;
		
		return GetReplyData();
	}
	
	@SuppressWarnings("unused")
	private int QueryHardwareTCP(byte[] version, byte[] usb)
	{
		int		iRet;
		byte	btType = 3;
		byte[]	btCmds = null;
		
		byte[] btSends = FileStructer.GetCommand(btType, 0, 0, btCmds);
		
		iRet = mPortObject.WriteToPort(btSends, 0, btSends.length);
		if(iRet != btSends.length)
			return 0;
		
		byte[] btReply = GetReplyData();
		// The reply must be exactly 28 bytes: the first 24 go to version and the last 4 to usb.
		if(btReply == null || btReply.length != 28)
			return 0;
		
		int i;
		for(i = 0; i < 24; i++)
			version[i] = btReply[i];
		
		// usb is written at indices 24 to 27, so it must have at least 28 elements; version needs
		// at least 24.
		for(i = 24; i < 28; i++)
			usb[i] = btReply[i];
		
		return 1;
	}
	
	/**
	 * With bQuery false nothing is sent and only a pending reply is read; SendPage uses this to
	 * collect status after the data frame. Reply codes 0x00 to 0x03 give 1 to 4, and a failed
	 * write or read gives 0.
	 */
	private int QueryMemoryTCP(boolean bQuery)
	{
		int		iRet = 0;
		byte[]	btSends;

		// Only this branch sets iRet before the switch, to the bytes written (16 for this empty
		// frame), which an unknown reply code then returns; with bQuery false an unknown code
		// returns 0.
		if(bQuery)
		{
			byte btType = 4;
			
			btSends = FileStructer.GetCommand(btType, 0, 0, null);
			
			iRet = mPortObject.WriteToPort(btSends, 0, btSends.length);
			if(iRet != btSends.length)
				return 0;
		}
		byte[] btReply = GetReplyData();
		if(btReply == null)
			return 0;
		
		// unknown status codes leave iRet unchanged
		switch(btReply[0])
		{
		case 0x00:
			iRet = 1;
			break;

		case 0x01:
			iRet = 2;
			break;

		case 0x02:
			iRet = 3;
			break;

		case 0x03:
			iRet = 4;
			break;
		}
		return iRet;
	}

	private int DirectSendData(byte[] btBuffer, int pacNum, int iStart, int iLen)
	{
		int		iRet;
		byte	btType = 0x20;
		
		// The iStart overload returns only the 16-byte frame, whose checksum covers the payload
		// although the payload is not in it.
		byte[] btSends = FileStructer.GetCommand(btType, iLen, pacNum, btBuffer, iStart);
		
		iRet = mPortObject.WriteToPort(btSends, 0, btSends.length);
		if(iRet != btSends.length)
			return 0;
		// The payload follows as a second write of iLen bytes from offset 0; SendPage passes
		// iStart 0, so these are exactly the bytes the checksum summed.
		mPortObject.WriteToPort(btBuffer, 0, iLen);
		return 1;
	}
	
	/**
	 * Returns mCmdLen when the printer reports the page done, 0 on any failure, and 3 if all eight
	 * status replies say to wait; iPos 0 skips the memory check.
	 */
	@Override
	public int SendPage(int iPos) 
	{
		int iRet = 0;
		int i;
		
		if(iPos != 0)//不是第一页才判断内存
		{
			iRet = QueryMemoryTCP(true);
			if(iRet == 0)
				return 0;
			
			if(iRet != 1)//内存不足，清空
			{
				iRet = FileClearTCP(0);
				// Only a clear result of 2 (reply 0x00) lets the page go on; results 0 and 1 both
				// abort.
				if(iRet == 0 || iRet == 1)
					return 0;
			}
		}
		
		iRet = FileParpareSendTCP(mCmdLen);
		if(iRet == 0)
			return 0;
		
		// Result 1 proceeds at once, 2 and 3 abort, and 4 tries a clear followed by a second
		// prepare request that must answer 1.
		switch(iRet)
		{
		case 1:
			break;
		case 2:
		case 3:
			return 0;
		case 4:
			iRet = FileClearTCP(0);
			if(iRet == 0 || iRet == 1)
				return 0;
			// Results 0 and 1 have already returned, so iRet is 2 here and the prepare request is
			// always repeated.
			if(iRet == 2)
			{
				iRet = FileParpareSendTCP(mCmdLen);
				if(iRet != 1)
					return 0;
			}
			break;
		default:
			break;
		}
		
		// Sequence number 1, with the whole buffer taken from offset 0.
		iRet = DirectSendData(mCmdBuffer, 1, 0, mCmdLen);
		if(iRet != 1)
			return 0;

		// Reads up to eight status replies without sending queries: result 3 keeps waiting, 4 ends
		// with mCmdLen, and 0, 1 or 2 end with 0. If all eight give 3, iRet stays 3 and is
		// returned.
		for(i = 0; i < 8; i++)
		{
			iRet = QueryMemoryTCP(false);
			if(iRet == 0 || iRet == 1 || iRet ==2)
			{
				iRet = 0;
				break;
			}
			else if(iRet == 3)
				continue;
			else if(iRet == 4)
			{
				iRet = mCmdLen;
				break;
			}
		}
		
		return iRet;
	}
	
	/**
	 * Builds request frames and parses replies. A frame is 16 bytes: the 8 HEADER bytes, the type
	 * at 8, a 24-bit little-endian length at 9 to 11, the low byte of sn at 12, bits 8 to 15 of
	 * length again at 13, and a 16-bit little-endian byte sum at 14 and 15, followed by the
	 * payload when one is copied.
	 */
	protected static class FileStructer
	{
		/**
		 * ParserReply compares each reply against these bytes one by one.
		 */
		private static final byte[] HEADER = Utils.stringToHex("5AA525255750531A");
		private static final int mHeadLen = 8;
		private static final int mPackLen = 16;
		
		public static byte[] GetCommand(byte type, int length, int sn, byte[] data)
		{
			int		i, crc = 0;
			byte[] btCmds = new byte[mPackLen + length];
			
			for(i = 0; i < HEADER.length; i++)
				btCmds[i] = HEADER[i];
			
			btCmds[mHeadLen] = type;
			btCmds[mHeadLen + 1] = (byte)(length & 0x000000ff);
			btCmds[mHeadLen + 2] = (byte)(length >> 8 & 0x000000ff);
			btCmds[mHeadLen + 3] = (byte)(length >> 16 & 0x000000ff);
			btCmds[mHeadLen + 4] = (byte)(sn & 0x000000ff);
			btCmds[mHeadLen + 5] = (byte)(length >> 8 & 0x000000ff);
			
			// The sum runs over bytes 0 to 13 and then every payload byte, each taken unsigned,
			// and only its low 16 bits are kept: a sum of 0x1234 is stored as 34 12.
			for(i = 0; i < mPackLen - 2; i++)
				crc += (btCmds[i] & 0x000000ff);
			
			// data must hold at least length bytes; null is allowed only with length 0.
			for(i = 0; i < length; i++)
			{
				crc += (data[i] & 0x000000ff);	
				// For type 0x20 the payload is summed but not copied, so the array's trailing
				// length bytes stay 0 and the caller must write the payload separately.
				if(type != 0x20)
					btCmds[mPackLen + i] = data[i];
			}
			btCmds[mPackLen - 2] = (byte)(crc & 0x000000ff);
			btCmds[mPackLen - 1] = (byte)(crc >> 8 & 0x000000ff);
			
			Log.d("REGOLIB", "Send: " + Utils.byte2HexStr(btCmds, btCmds.length));
			return btCmds;
		}

		public static byte[] GetCommand(byte type, int length, int sn, byte[] data, int iStart)
		{
			int		i, crc = 0;
			// The array has room only for the frame, so the copy below stays in bounds only for
			// type 0x20 or an empty range; DirectSendData passes type 0x20.
			byte[] btCmds = new byte[mPackLen];
			
			for(i = 0; i < HEADER.length; i++)
				btCmds[i] = HEADER[i];
			
			btCmds[mHeadLen] = type;
			btCmds[mHeadLen + 1] = (byte)(length & 0x000000ff);
			btCmds[mHeadLen + 2] = (byte)(length >> 8 & 0x000000ff);
			btCmds[mHeadLen + 3] = (byte)(length >> 16 & 0x000000ff);
			btCmds[mHeadLen + 4] = (byte)(sn & 0x000000ff);
			btCmds[mHeadLen + 5] = (byte)(length >> 8 & 0x000000ff);
			
			for(i = 0; i < mPackLen - 2; i++)
				crc += (btCmds[i] & 0x000000ff);
			
			// Here length acts as the end index, so the sum covers data[iStart] to data[length -
			// 1]; with iStart 0 that is the first length bytes.
			for(i = iStart; i < length; i++)
			{
				crc += (data[i] & 0x000000ff);	
				if(type != 0x20)
					btCmds[mPackLen + i] = data[i];
			}
			btCmds[mPackLen - 2] = (byte)(crc & 0x000000ff);
			btCmds[mPackLen - 1] = (byte)(crc >> 8 & 0x000000ff);
			
			Log.d("REGOLIB", "Send: " + Utils.byte2HexStr(btCmds, btCmds.length));
			return btCmds;
		}
		
		/**
		 * Throws when fewer than 16 bytes or less than the whole payload have arrived, or the
		 * header does not match.
		 */
		public static byte[] ParserReply(byte[] btBuffer, int len) throws Exception
		{		
			byte[] btRet = null;
			
			ArrayList<byte[]> btList = new ArrayList<byte[]>();
			
			int i, itot = 0, isp = 0;
			
			Log.d("REGOLIB", "Recv: " + Utils.byte2HexStr(btBuffer, len));
			
			try
			{
				if(len < mPackLen)
					throw new Exception();
				
				//判断HEADER是否正确
				for(i = 0; i < mHeadLen; i++)
					if(HEADER[i] != btBuffer[i])
						throw new Exception();
				
				//解析和判断数据长度是否正确
				int lenLow = (btBuffer[isp + 9] & 0x000000FF) | ((btBuffer[isp + 10] & 0x000000FF) << 8);
	    		// The payload length is read from bytes 9 to 11, little-endian: 05 00 00 means 5
	    		// bytes, so a whole reply needs 21 bytes.
	    		int lenData = lenLow | ((btBuffer[isp + 11] & 0x000000FF) << 16);
	    		if(len < isp + mPackLen + lenData)
	    			throw new Exception();
	    		
	    		// A new array, so the payload stays valid after the caller's buffer is refilled.
	    		btRet = new byte[lenData];
	    		
	            int pos = 0;
	            
	            for (i = isp + mPackLen; i < isp + mPackLen + lenData; i++)
	            	btRet[pos++] = btBuffer[i];

	            //将有效数据加入列表，以备后用
	            isp += mPackLen + lenData;
	            btList.add(btRet);
	            
	            itot += pos;
			}
			catch(Throwable e)
			{
				// Any failure propagates; GetReplyData treats every exception as an incomplete
				// reply and reads more.
				throw e;
			}
            
            if(btList.size() > 1)
            {
                btRet = new byte[itot];
                int iDst = 0;
                for(byte[] tmp : btList)
                    for(i = 0; i < tmp.length; i++)
                    	btRet[iDst++] = tmp[i];
            }
			return btRet;
		}
	}
}
