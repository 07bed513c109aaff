package rego.printlib.printcontentorganizer.pageprint;

import java.util.ArrayList;

import rego.printlib.printdeviceorganizer.interacion.PortObjects;

/**
 * Page sender without a transfer protocol: the joined page goes to the port in one write.
 */
public class PageModulesNone extends PageModules {

	public PageModulesNone(PortObjects po, ArrayList<byte[]> cmdList) {
		super(po, cmdList);
	}

	/**
	 * iPos is not used; the whole buffer is written from its first byte every time, so the same
	 * page can be sent again. Returns 1 when all of it was written, 0 when the port is missing or
	 * closed or the write comes up short. An empty page counts as sent.
	 */
	@Override
	public int SendPage(int iPos) {
		if (mPortObject == null || !mPortObject.IsConnected())
			return 0;
		if (mCmdLen == 0)
			return 1;
		int iRet = mPortObject.WriteToPort(mCmdBuffer, 0, mCmdLen);
		if (iRet != mCmdLen)
			return 0;
		return 1;
	}
}
