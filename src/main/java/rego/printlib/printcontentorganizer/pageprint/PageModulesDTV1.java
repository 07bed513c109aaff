/*
 * Sends a page's command buffer to a printer in blocks of at most 300 bytes, each framed by a
 * header carrying its length and block number, and reads a reply after each block to see whether
 * the printer can take more. Before sending, SendPage asks how many packets the printer still
 * holds, closes them and may resume part way through the buffer. All queries share one reply
 * buffer, so each write is followed by a read that is examined before the next query.
 * GetPrinterStatus combines the status, memory and paper queries into one code.
 */
package rego.printlib.printcontentorganizer.pageprint;

import java.util.ArrayList;

import rego.printlib.printdeviceorganizer.interacion.PortObjects;

public class PageModulesDTV1 extends PageModules {
	private byte[] wifiQPacketNum;
	private byte[] wifiQMemory;
	private byte[] wifiQStatus;
	private byte[] wifiQPaper;
	private byte[] wifiRecived;

	private byte[] wifiSendHeader;
	private byte[] wifiSendBottom;
	private byte[] wifiSendEnd;
	private byte[] wifiEscape;

	/**
	 * Block size in bytes, and also the free-memory level below which sending pauses.
	 */
	private static final int MemoryLack=300;


	public PageModulesDTV1(PortObjects po, ArrayList<byte[]> cmdList) {
		super(po, cmdList);
		wifiQPacketNum = new byte[]{0x1f,0x0,0x14,0x0};
		wifiQMemory = new byte[]{0x1f,0x0,0x14,0x01};
		wifiQStatus = new byte[]{0x1f,0x0,0x14,0x02};
		wifiQPaper = new byte[]{0x1f,0x0,0x15,0x02};
		wifiRecived = new byte[66];
		wifiSendHeader = new byte[7];
		wifiSendEnd = new byte[5];

	}
	private void clearRecvBuffer()
	{
		for(int i=0; i<20; i++)
			wifiRecived[i]=0;
	}
	/**
	 * The reply must start with 0x0f 0x01; the count is little-endian in bytes 2 and 3, so 0x2c
	 * 0x01 gives 300. Any other reply yields 0.
	 */
	private int checkPacketValue()
	{
		int retNum=0;
		if(wifiRecived[0]==0x0f&&wifiRecived[1]==0x1)
		{
			int lowByte=wifiRecived[2]&0xff;
			int highByte=wifiRecived[3]&0xff;
			retNum=lowByte+highByte*256;
		}
		return retNum;
	}
	private int CheckMemorySize()
	{
		int iNum=0;
		if(wifiRecived[0]==0x0f&&wifiRecived[1]==0x1)
		{
			int lowByte=wifiRecived[2]&0xff;
			int highByte=wifiRecived[3]&0xff;
			iNum=lowByte+highByte*256;
		}
		return iNum;
	}
	private boolean CheckStatusValue(int iType)
	{
		boolean bRet=false;
		switch(iType)
		{
			case 0:
				if(wifiRecived[0]==0x0f&&wifiRecived[1]==0x1&&wifiRecived[2]==0x0)
					bRet=true;
				break;
			case 1:
				if(wifiRecived[0]==0x12)
					bRet=true;
				break;
		}
		return bRet;
	}
	
	private boolean EscapeFromProtocol()
	{
		clearRecvBuffer();
		int iRet =mPortObject.WriteToPort(wifiEscape, 0, wifiEscape.length);
		if(iRet != wifiEscape.length)
			return false;
		return true;
	}
	/**
	 * Returns 0 when the block was accepted with room to spare, 1 when byte 2 is zero, and 2 when
	 * the free space in bytes 3 and 4 is under 300.
	 */
	private int CheckBufferValue()
	{
		int iRet=0;
		if(wifiRecived[2] ==0)
			iRet=1;
		else
		{
			int lowByte=wifiRecived[3]&0xff;
			int highByte=wifiRecived[4]&0xff;
			if((lowByte+highByte*256)<MemoryLack)
				iRet = 2;
		}
		return iRet;
	}
	private boolean makeBottomPacket(int iNum)
	{
		wifiSendEnd[0]=0x1f;
		wifiSendEnd[1]=0x0;
		wifiSendEnd[2]=0x13;
		wifiSendEnd[3]=(byte)(iNum%256);
		wifiSendEnd[4]=(byte)(iNum/256);
		return true;
	}
	
	private void makeBufferHeader(int iNum, int iPacket)
	{
		wifiSendHeader[0]=0x1f;
		wifiSendHeader[1]=0x0;
		wifiSendHeader[2]=0x11;
		wifiSendHeader[3]=(byte)(iNum%256);
		wifiSendHeader[4]=(byte)(iNum/256);
		wifiSendHeader[5]=(byte)(iPacket%256);
		wifiSendHeader[6]=(byte)(iPacket/256);
	}
	
	/**
	 * Polls free memory once a second until it reads 2000; it returns false if a write or read
	 * falls short or the value stops growing. Readings 500, 1200, 2000 succeed; 500, 500 fails.
	 */
	private boolean WaitForFullBuffer()
	{
		boolean bRet=false;
		int wifiMem=2000;
		int tmpMem=0;
		while(true)
		{
			clearRecvBuffer();
			int iRet = mPortObject.WriteToPort(wifiQMemory, 0, wifiQMemory.length);
			if(iRet != wifiQMemory.length)
				break;
			iRet = mPortObject.ReadFromPort(wifiRecived, wifiRecived.length);
			if(iRet != wifiRecived.length)
				break;
			int tmp=CheckMemorySize();
			if(tmp == wifiMem)
			{
				bRet=true;
				break;
			}
			else
			{
				if(tmp<=tmpMem)
					break;
				tmpMem=tmp;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return bRet;
	}
	
	/**
	 * Returns 2 if the status reply is short or wrong, 1 if memory never reaches 2000, 3 if the
	 * paper reply does not start with 0x12, and 0 otherwise.
	 */
	public int GetPrinterStatus()
	{
		int iRet=0;
		
		clearRecvBuffer();
		mPortObject.WriteToPort(wifiQStatus, 0, wifiQStatus.length);
		iRet = mPortObject.ReadFromPort(wifiRecived, wifiRecived.length);
		if(iRet != wifiRecived.length)
			iRet=2;
		else
		{
			if(!CheckStatusValue(0))
				iRet=2;
			else
				iRet=0;
		}
		if(iRet==2)
			return iRet;
		
		if(WaitForFullBuffer())
		{
			clearRecvBuffer();
			mPortObject.WriteToPort(wifiQPaper, 0, wifiQPaper.length);
			iRet = mPortObject.ReadFromPort(wifiRecived, wifiRecived.length);
			if(iRet != wifiRecived.length)
				iRet=2;
			else
			{
				if(!CheckStatusValue(1))
					iRet=3;
				else
					iRet=0;
			}
		}
		else
		{
			iRet = 1;
		}

		return iRet;
	}
	
	public int SendPage(int iPos)
	{
		int sendNum=iPos;
		if(!mPortObject.IsConnected())
			return 1;
		int iRet=1;
		if(iPos != 0)
			EscapeFromProtocol();
		clearRecvBuffer();
		iRet =  mPortObject.WriteToPort(wifiQPacketNum, 0, wifiQPacketNum.length);
		if(iRet != wifiQPacketNum.length)
			return 1;
		iRet = mPortObject.ReadFromPort(wifiRecived, wifiRecived.length);
		if(iRet != wifiRecived.length)
			return 1;
		iRet = checkPacketValue();
		clearRecvBuffer();
		// Printer still holds packets: close them and resume after the acknowledged ones
		if(iRet>0)
		{
			makeBottomPacket(iRet);
			if(mPortObject.WriteToPort(wifiSendEnd, 0, wifiSendEnd.length) != -1)
			{
				mPortObject.ReadFromPort(wifiRecived, wifiRecived.length);
				clearRecvBuffer();
				mPortObject.WriteToPort(wifiQPacketNum, 0, wifiQPacketNum.length);
				iRet = mPortObject.ReadFromPort(wifiRecived, wifiRecived.length);
				if(iRet != wifiRecived.length)
					return 1;
				iRet=checkPacketValue();
				if(iRet != 0)
				{
					// Resume point: with 2 packets held and iPos 900, sendNum becomes 600 and
					// sending starts at block 3; if the held packets cover iPos, every block is
					// sent again from block 1.
					if(iRet*MemoryLack>=sendNum)
						sendNum=0;
					else
						sendNum=iRet*MemoryLack;
				}
			}
		}
		// Rounds up: 700 bytes give 3 blocks of 300, 300 and 100 bytes.
		int iPacket=(mCmdLen+MemoryLack-1)/MemoryLack;

		for(int i=sendNum/MemoryLack+1; i<=iPacket; i++)
		{
			int j;
			if(i==iPacket)
				j=mCmdLen-(i-1)*MemoryLack;
			else
				j=MemoryLack;
			makeBufferHeader(j, i);
			iRet=mPortObject.WriteToPort(wifiSendHeader, 0, wifiSendHeader.length);
			if(iRet != wifiSendHeader.length)
				return 1;
			if(mPortObject.WriteToPort(mCmdBuffer, (i-1)*MemoryLack, j) != j)
				return 1;
			iRet = mPortObject.WriteToPort(wifiSendBottom, 0, wifiSendBottom.length);
			if(iRet != wifiSendBottom.length)
				return 1;
			clearRecvBuffer();
			iRet = mPortObject.ReadFromPort(wifiRecived, wifiRecived.length);
			if(iRet != wifiRecived.length)
				return 1;
			iRet = CheckBufferValue();
			// Reply code 1 ends the page with 2; code 2 waits for the printer to drain and ends
			// with 3 if it does not.
			if(iRet != 0)
			{
				if(iRet == 1)
					return 2;
				else
				{
					if(!WaitForFullBuffer())
						return 3;
				}
			}
		}
		
		return 0;
	}
	
}
