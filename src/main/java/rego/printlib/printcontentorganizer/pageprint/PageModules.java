/*
 * Base for page senders: the constructor joins the command arrays into one buffer in list order,
 * records the total length, then empties the caller's list. Subclasses send that buffer through
 * SendPage.
 */
package rego.printlib.printcontentorganizer.pageprint;

import java.util.ArrayList;

import rego.printlib.printdeviceorganizer.interacion.PortObjects;

public abstract class PageModules {
	protected int mCmdLen;
	protected PortObjects mPortObject;
	protected byte[] mCmdBuffer;

	PageModules(PortObjects po, ArrayList<byte[]> cmdList)
	{
		mPortObject=po;
		mCmdLen=0;
		for(byte[] one: cmdList)
		{
			mCmdLen+=one.length;
		}
		mCmdBuffer=new byte[mCmdLen];
		int i=0;
		for(byte[] one: cmdList)
		{
			for(int k=0; k<one.length; k++)
				mCmdBuffer[i++]=one[k];
		}
		cmdList.removeAll(cmdList);
		cmdList.clear();
	}
	public abstract int SendPage(int iPos);
}
