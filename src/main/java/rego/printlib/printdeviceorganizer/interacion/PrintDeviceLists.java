/*
 * Static allow-lists decide whether a USB printer, by vendor and product id, or a serial printer,
 * by name, is accepted.
 */
package rego.printlib.printdeviceorganizer.interacion;

public class PrintDeviceLists {
	private final static int mRows = 3;
	// each row: {vendor id, product id, ...}
	private static int[][] mListDevice = {
	};
	
	private final static String[] strPrint = {
		"", "", "", "",
		"", "", "", "",
		"", "", ""
	};	
	
	public static boolean getValidUSB(int VendorID, int ProductID){
		boolean bRet = false;
		// Only the first mRows rows are checked, never past the table's end, so an empty table
		// rejects every pair.
		for(int i = 0;i<mRows && i<mListDevice.length;i++)
		{
			if( (mListDevice[i][0] == VendorID) && ( mListDevice[i][1] == ProductID))
			{
				bRet = true;
				break;
			}
		}
		return bRet;
	}
	
	public static boolean getValidSerial(String print){
		boolean bRet = false;
		for(int i = 0;i<strPrint.length;i++)
		{
			// Names are compared ignoring case.
			if(print.equalsIgnoreCase(strPrint[i]))
			{
				bRet = true;
				break;
			}
		}
		return bRet;
	}	
}
