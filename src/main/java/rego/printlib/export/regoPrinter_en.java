/*
 * Exposes printer control as flat, int-returning methods for an app, grouped by command language:
 * connection and status, CPCL, ASCII and ASCII2, EPL, TSPL, DRAW (graphics), list-argument
 * variants and LASCII. Almost every method turns a handle into a printer object through
 * PrintModuleAdapter. It then packs its arguments into the shared string list param or the shared
 * Integer array m_dataPara and passes a command keyword to SendCommand, returning that call's
 * result. When the handle maps to no object, nothing is sent and a fixed value comes back, usually
 * 0. The DRAW setters for line width, line style, fill and font change static state in
 * PrintDrawShape and PrintDrawFont that later draw calls use, whatever their handle.
 * Driect_CPCLData shows one full sequence built from the other methods: page start, draw calls,
 * page end, then the label command.
 */
package rego.printlib.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import rego.printlib.printcontentorganizer.graphic.PrintDrawBarcode;
import rego.printlib.printcontentorganizer.graphic.PrintDrawFont;
import rego.printlib.printcontentorganizer.graphic.PrintDrawGraphic;
import rego.printlib.printcontentorganizer.graphic.PrintDrawMultShape;
import rego.printlib.printcontentorganizer.graphic.PrintDrawShape;
import rego.printlib.printcontentorganizer.graphic.PrintDrawTable;
import rego.printlib.printdeviceorganizer.command.PrintModuleAdapter;
import rego.printlib.printdeviceorganizer.command.PrintModules;
import rego.printlib.printdeviceorganizer.interacion.BluetoothPort;
import rego.printlib.printdeviceorganizer.interacion.EthernetPort;
import rego.printlib.printutil.Utils;

public class regoPrinter_en 
{
	/**
	 * Page-mode printer names. CON_GetSupportPageMode returns this same array object, so a caller
	 * that writes into an element changes what every later caller sees.
	 */
	private static final String[] mSupportPageMode = {"NONE","RG-DT1","RG-DT2"};

	/**
	 * Holds this instance's adapter. Each handle-based method asks it for the PrintModules
	 * (command path) or PrintDrawGraphic (drawing path) that the handle maps to, and treats a null
	 * answer as "nothing to send".
	 */
	private PrintModuleAdapter mPrinterAdapter;
	/**
	 * Shared string argument list for the CPCL, EPL, TSPL and LASCII methods. Each method empties
	 * it and appends tokens in the order its SendCommand keyword reads them. A call must therefore
	 * finish before another method on this instance refills the list, or the two sets of arguments
	 * mix.
	 */
	ArrayList<String> param = new ArrayList<String>();
	/**
	 * Shared numeric argument array. Most ASCII methods allocate a new array sized for their
	 * command and store it here before calling the four-argument SendCommand. The reference
	 * outlives the call: ASCII2_CtrlLabelPage sends whatever array the previous call left here.
	 */
	Integer[] m_dataPara;
	protected static boolean verify = false;

	/*************************************************************************************************************************
	函 数 名：regoPrinter_en(Context context)
	功能描述：构造函数
	**************************************************************************************************************************/
	public regoPrinter_en (Context context)
	{
		// Each instance creates its own adapter, so handles are looked up only in the adapter of
		// the instance that created them.
		this.mPrinterAdapter = new PrintModuleAdapter(); 
		// mContext is static, so the Context of the most recently constructed instance is the one
		// every adapter sees.
		PrintModuleAdapter.mContext = context;
	}
	
	/*************************************************************************************************************************
	函 数 名：ArrayList<String> CON_GetSupportPrinters()
	功能描述：获取API支持的打印机字符串
	**************************************************************************************************************************/
	public ArrayList<String> CON_GetSupportPrinters()
	{
		// Returns the adapter's static list itself; no copy is made here, so edits by the caller
		// reach every later caller.
		return PrintModuleAdapter.mSupportPrinters;
	}

	/*************************************************************************************************************************
	函 数 名：CON_GetSupportPageMode()
	功能描述：获取RG-PageMode 按页打印模式API支持打印机字符串
	**************************************************************************************************************************/
	public  String[] CON_GetSupportPageMode()
	{
		// Returns the array object itself, not a copy.
		return mSupportPageMode;
	}

	/*************************************************************************************************************************
	函 数 名：public ArrayList<String> CON_GetWirelessDevices(int mode)
	功能描述：返回已经配对的设备（0：蓝牙，1：以太网）
	**************************************************************************************************************************/
	public ArrayList<String> CON_GetWirelessDevices(int mode)
	{
		ArrayList<String> boundDeviceList = null;

		// Mode 0 asks BluetoothPort and mode 1 asks EthernetPort for their bound devices. Any
		// other mode returns null, so callers must check for null before iterating.
		switch(mode)
		{
			case 0:
				boundDeviceList = BluetoothPort.GetBoundDevices();
				break;
			case 1:
				boundDeviceList = EthernetPort.GetBoundDevices();
				break;
			default:
				boundDeviceList = null;
				break;
		}
		return boundDeviceList;
	}
	
	/******************************************************connection API Start**************************************************************/
	
	/*************************************************************************************************************************
	函 数 名：public int CON_ConnectDevices(String szPrinter, String szPortPara, int nTimeout)
	功能描述：连接打印机
	**************************************************************************************************************************/
	public int CON_ConnectDevices(String szPrinter, String szPortPara, int nTimeout ) 
	{
		// Port parameters and timeout are forwarded unchanged. The result is whatever
		// CreatePrinterModule returns for this printer name.
		return mPrinterAdapter.CreatePrinterModule(szPrinter, szPortPara, nTimeout);
	}

	/*************************************************************************************************************************
	函 数 名：public int CON_ConnectDevices2(String szPrinter, String szPortPara, String blktoken,int nTimeout )
	功能描述：连接打印机，端口参数后附加 ";" 与 blktoken
	**************************************************************************************************************************/
	public int CON_ConnectDevices2(String szPrinter, String szPortPara,String blktoken, int nTimeout )
	{
		// Appends the token after a semicolon. For example, port "P" and token "T" become "P;T". A
		// null token becomes the text "null" through string concatenation.
		szPortPara +=";"+blktoken;
		return mPrinterAdapter.CreatePrinterModule(szPrinter, szPortPara, nTimeout);
	}
	/*************************************************************************************************************************
	函 数 名：public int CON_CloseDevices(int printHandle)
	功能描述：断开打印机连接
	**************************************************************************************************************************/
	public int CON_CloseDevices(int printHandle )
	{
		// Releases the printer object behind the handle through the adapter and returns the
		// adapter's result.
		return mPrinterAdapter.FreePrinterModule(printHandle);
	}

	/*************************************************************************************************************************
	函 数 名：public int CON_PageStart(int printHandle, boolean Auto,int x,int y)
	功能描述：自定义内容page模式前奏函数
	**************************************************************************************************************************/
	public int CON_PageStart(int printHandle, boolean Auto,int x,int y) 
	{
		int ret = 0; 
		// Looks up the printer object first. Like most methods below, this returns 0 without
		// sending anything when the handle maps to no object.
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// Uses the five-argument setPageStart with fixed last values 0 and 1. CPCL_PageStart
			// and LCON_PageStart call the same overload with caller-supplied values in those
			// slots.
			ret = printObject.setPageStart(Auto, x, y,0,1);
		}
		return ret;
	}
	/*************************************************************************************************************************
	函 数 名：ASCII2_PageStart(int printHandle, int x,int y,int angle ,int mode)
	功能描述：  内容page模式前奏函数
	**************************************************************************************************************************/
    public int ASCII2_PageStart(int printHandle,int x,int y,int angle,int mode)
    {
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// Uses the four-argument setPageStart overload, so angle and mode reach the printer
			// object as given.
			ret = printObject.setPageStart(x, y, angle,mode);
		}
		return ret;
	
	}
	/*************************************************************************************************************************
	函 数 名：CON_PageEnd(int printHandle,int TransMode)
	功能描述：  page模式结束函数
	**************************************************************************************************************************/
 	public int CON_PageEnd(int printHandle,int TransMode) 
 	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// The int is turned into a TransferMode enum first. Driect_CPCLData passes TM_NONE's
			// value here when it meets a FORM line.
			ret = printObject.setPageEnd(preDefiniation.TransferMode.getEnum(TransMode));
		}
		return ret;
	}


	
	/*************************************************************************************************************************
	函 数 名：CON_PageSend(int printHandle)
	功能描述：   send the buff of the print to the printer
	**************************************************************************************************************************/

 	public int CON_PageSend(int printHandle) 
 	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// Hands the accumulated page buffer to setPageSend. The return value is that call's
			// result, or 0 when the handle is unknown.
			ret = printObject.setPageSend();
		}
		return ret;
	}

	
	
	/*************************************************************************************************************************
	函 数 名：public int CON_SetSpeed(int printHandle, int speed) 
	功能描述：设置打印机速度
	**************************************************************************************************************************/
 	public int CON_SetSpeed(int printHandle, int speed) 
 	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		// The array is rebuilt before the handle check, so m_dataPara changes even when nothing is
		// sent.
		m_dataPara = new Integer[1];
		m_dataPara[0]=speed;
		if(printObject != null)
		{
			// One numeric slot carries the speed value under the "speed" keyword; the data and
			// encoding arguments are null because no text follows.
			ret = printObject.SendCommand("speed",m_dataPara,null,null);
		}
		return ret;
	}

	/*************************************************************************************************************************
	函 数 名：public int CON_SetDensity(int printHandle, int Density) 
	功能描述：设置打印浓度
	**************************************************************************************************************************/

 	public int CON_SetDensity(int printHandle, int Density) 
 	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		// Same shape as CON_SetSpeed: the density goes into a one-slot array.
		m_dataPara = new Integer[1];
		m_dataPara[0]=Density;
		if(printObject != null)
		{
			// Sent under the "density" keyword with no text payload.
			ret = printObject.SendCommand("density",m_dataPara,null,null);
		}
		return ret;
	}

	/*************************************************************************************************************************
	函 数 名：public int CON_SetPrintDirection(int printHandle,int Direction)
	功能描述：设置打印方向模式
	**************************************************************************************************************************/

 	public int CON_SetPrintDirection(int printHandle,int Direction)
 	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		// The direction value is passed through as an int without range checking here.
		m_dataPara = new Integer[1];
		m_dataPara[0]=Direction;
		
		if(printObject != null)
		{
			// Sent under the "direction" keyword with no text payload.
			ret = printObject.SendCommand("direction",m_dataPara,null,null);
		}
		return ret;
	}
	
	/*************************************************************************************************************************
	函 数 名：public int CON_QueryStatus(int printHandle)
	功能描述：查询打印机状态（通用状态） 
	**************************************************************************************************************************/
	public int CON_QueryStatus(int printHandle)
	{
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// Returns makeQueryPrinterStatus's value unchanged.
			return printObject.makeQueryPrinterStatus();
		}
		else
		{
			// Returns the fixed value 4 when the handle maps to nothing, unlike the 0 that most
			// methods return in that case.
			return 4;
		}
	}
	/*************************************************************************************************************************
	函 数 名：public int CON_QueryStatus2(int printHandle,int type)
	功能描述：查询打印机状态(特殊状态)
	**************************************************************************************************************************/
	public int CON_QueryStatus2(int printHandle,int type)
	{
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// Forwards type to the one-argument status query; an unknown handle again gives 4.
			return printObject.makeQueryPrinterStatus(type);
		}
		else
		{
			return 4;
		}
	}
	/*************************************************************************************************************************
	函 数 名：public int CON_QueryStatusTest(int printHandle,byte[] cmdout,byte[] cmdin,long recontime)
	功能描述：发送查询指令并读取打印机返回数据，返回接收长度
	**************************************************************************************************************************/
	public int CON_QueryStatusTest(int printHandle,byte[] cmdout,byte[] cmdin,long recontime)
	{
		// -1 is returned both when the handle is unknown and when the query bytes are not all
		// written.
		int revlen = -1;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// Writes the whole query buffer from offset 0. A null cmdout throws
			// NullPointerException at cmdout.length.
			revlen = printObject.DirectData(cmdout, 0, cmdout.length);
				// A short write means the query did not fully go out, so the method gives up with
				// -1 before waiting for a reply.
				if(revlen != cmdout.length)
				{
					return -1;
				}
          // Reads the reply into the caller's cmdin, with recontime passed to directReceive as its
          // wait limit. The caller takes the reply from cmdin starting at index 0, using the
          // returned count.
          revlen = printObject.directReceive(cmdin, recontime);
			if(revlen > 0)
			{
				byte[] verifyData;
		        verifyData = new byte[revlen];
				for(int i=0; i<revlen; i++)
		        {
		            verifyData[i] = cmdin[i];
		        }
			}
			// Returns directReceive's count as is, so 0 or a negative value from it reaches the
			// caller unchanged.
			return revlen;	
		}
		else
		{
			return revlen;
		}
	}
	/*************************************************************************************************************************
	函 数 名：CON_QueryPrintStatus(int printHandle,int timeout)
	功能描述： 查询打印状态
	**************************************************************************************************************************/

	public int CON_QueryPrintStatus(int printHandle,int timeout)
	{
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// The three leading arguments are fixed at 0 and the caller's timeout is passed last.
			// An unknown handle gives 0.
			return printObject.makeQueryStatus(0, 0, 0 , timeout);
		}
		return 0;
	}
	
	/*************************************************************************************************************************
	函 数 名：public String CON_QueryVersion()
	功能描述：查询版本
	**************************************************************************************************************************/
	public String CON_QueryVersion()
	{
		// Returns a fixed string literal, without asking any printer.
		return  "3.02.08"; 
	}
	
	/********************************************************connection API END*****************************************************************/
	/***************************************************************CPCL API**************************************************************/	
	/*************************************************************************************************************************
	函 数 名：public int CPCL_PageStart(int printHandle,int width, int height,int Xpos,int ImageLoc)
	功能描述：CPCL 页面开始
	**************************************************************************************************************************/

	public int CPCL_PageStart(int printHandle,int width, int height,int Xpos,int ImageLoc) 
	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// CPCL page start: auto is false and the caller's width, height, Xpos and ImageLoc
			// fill the five-argument setPageStart.
			ret = printObject.setPageStart(false, width, height, Xpos ,ImageLoc);
		}
		return ret;
	}
	
    /*************************************************************************************************************************
	函 数 名：public int CPCL_PreFeed(int printHandle,int PreNum)
	功能描述：设置打印前面预留空间
	函数说明：CPCL
	**************************************************************************************************************************/
	public int CPCL_PreFeed(int printHandle,int PreNum)
	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// Resets the shared list so only this call's single token is sent.
			param.clear();
			// The dot count travels as its decimal string, for example 30 becomes "30".
			param.add(PreNum+"");
			// The "prefeed" keyword reads the one token just added.
			ret = printObject.SendCommand("prefeed", param ,null);
		}
		return ret;
	}
	/*************************************************************************************************************************
	函 数 名：public int CPCL_PostFeed(int printHandle,int PostNum) 
	功能描述：设置打印后预留空间
	函数说明：CPCL
	**************************************************************************************************************************/

	public int CPCL_PostFeed(int printHandle,int PostNum)
	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// Resets the shared list, then adds the single post-feed token.
			param.clear();
			param.add(PostNum+"");
			// Sent under "postfeed" with no encoding.
			ret = printObject.SendCommand("postfeed", param ,null);
		}
		return ret;
	}
	/*************************************************************************************************************************
	函 数 名：public int CPCL_UnderLine(int printHandle,int underlinedot)
	功能描述：打印文字下划线
	函数说明：CPCL
	**************************************************************************************************************************/

	public int CPCL_UnderLine(int printHandle,int underlinedot)
	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// Clears the shared list before adding the one argument.
			param.clear();
			param.add(underlinedot+"");	
			// The underline dot count is sent as the single argument of the "rowspace" keyword.
			ret = printObject.SendCommand("rowspace", param ,null);
		}
		return ret;
	}
	/*************************************************************************************************************************
	函 数 名：public int CPCL_SetBold(int printHandle,boolean Status)
	功能描述：打印的字体加粗
	函数说明：CPCL
	**************************************************************************************************************************/


	public int CPCL_SetBold(int printHandle,boolean Status)
	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			param.clear();
			// The flag becomes the token "1" for true and "0" for false.
			param.add((Status == true?"1":"0"));	
			ret = printObject.SendCommand("bold", param ,null);
		}
		return ret;
	}
	/*************************************************************************************************************************
	函 数 名：public int CPCL_InverseText(int printHandle,boolean Status)
	功能描述：打印的字体反白
	函数说明：CPCL
	**************************************************************************************************************************/

	public int CPCL_InverseText(int printHandle,boolean Status)
	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			param.clear();
			// Same mapping as CPCL_SetBold: true gives "1" and false gives "0", sent under
			// "opposite".
			param.add(Status==true?"1":"0");
			ret = printObject.SendCommand("opposite", param,null);
		}
		return ret;
	}
	/*************************************************************************************************************************
	函 数 名：public int CPCL_FontSpace(int printHandle,int space)
	功能描述：设置打印的字体间隔
	函数说明：CPCL
	**************************************************************************************************************************/
	public int CPCL_FontSpace(int printHandle,int space)
	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			param.clear();
			param.add(space+"");
			// The spacing travels as a decimal string under the "chchar_spac" keyword.
			ret = printObject.SendCommand("chchar_spac", param,null);
		}
		return ret;
	}
	/*************************************************************************************************************************
	函 数 名：public int CPCL_AlignType(int printHandle,int type)
	功能描述：设置打印的字体对齐方式
	函数说明：CPCL
	**************************************************************************************************************************/
	
	public int CPCL_AlignType(int printHandle,int type)
	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			param.clear();	
			String AlignType="";
			// Maps 0 to "LEFT", 1 to "CENTER" and 2 to "RIGHT". Every other value, negatives
			// included, also gives "LEFT".
			switch(type)
			{
				case 0:
					AlignType = "LEFT";
					break;
				case 1:
					AlignType = "CENTER";
					break;
				case 2:
					AlignType = "RIGHT";
					break;
				 default :
					AlignType = "LEFT";
					break;
			}
			param.add(AlignType);
			ret = printObject.SendCommand("align", param,null);
		}
		return ret;
	}
	/*************************************************************************************************************************
	函 数 名：CPCL_PrintString(int printHandle,int x,int y,int width,int height,int rotate,int typeCPCL,String data,String encode)
	功能描述：  CPCL字符串打印函数
	函数说明：CPCL
	**************************************************************************************************************************/
	public int CPCL_PrintString(int printHandle,int x,int y,int width,int height,int rotate,int typeCPCL,String data,String encode)
	{
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// Clears the shared list, but only when the handle resolves.
			param.clear();
		}
		// A zero rotation adds an empty first token so the command carries no rotation value. Any
		// other value is added as its decimal text, for example 90 becomes "90".
		param.add(rotate==0?"":(Integer.toString(rotate))); 
		param.add(Integer.toString(typeCPCL)); 
		// Width and height are packed into one number, for example width 2 and height 1 give 33.
		// Width sits in the upper four bits and height in the lower four only while both stay
		// within 0 to 15.
		param.add(Integer.toString((16*width+height)));
		param.add(Integer.toString(x)); 
		param.add(Integer.toString(y)); 
		// The text goes in last, after the five numeric tokens.
		param.add(data);
		// The list has been filled even when the handle is unknown, but nothing is sent in that
		// case.
		if(printObject == null)
			return 0;
		// The caller's encode names the charset for the text token.
		return printObject.SendCommand("text", param , encode);
	}
	/*************************************************************************************************************************
	函 数 名：CPCL_Print1DBarcode(int printHandle,int Btype, int x,int y,int thin,int ratio,int height,int rotate,String data,String encode)
	功能描述：CPCL 打印一维码
	函数说明：CPCL
	**************************************************************************************************************************/
	
	public int CPCL_Print1DBarcode(int printHandle,int Btype, int x,int y,int thin,int ratio,int height,int rotate,String data,String encode)
	{
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		String BarCodeType = null;
		if(printObject != null)
		{
			// Converts Btype to the CPCL barcode word. BT_CODEITF becomes "I2OF5", and any type
			// not listed falls back to "128".
			switch(preDefiniation.BarcodeType.getEnum(Btype))
			{
				case BT_UPCA:				
					BarCodeType = "UPCA";
					break;
				case BT_UPCE:
					BarCodeType = "UPCE";		
					break;
				case BT_EAN13:
					BarCodeType = "EAN13";			
					break;
				case BT_EAN8:
					BarCodeType = "EAN8";
					break;
				case BT_CODE39:
					BarCodeType = "39";
					break;
				case BT_CODEITF:
					BarCodeType = "I2OF5";
					break;
				case BT_CODABAR:
					BarCodeType = "CODABAR";
					break;
				case BT_CODE93:
					BarCodeType = "93";
					break;
				case BT_CODE128:
					BarCodeType = "128";
					break;
				default:
					BarCodeType = "128";
					break;
			}
		}
		// The list is cleared here whether or not the handle resolved.
		param.clear();
		// Any nonzero rotate value gives "V"; zero gives an empty token.
		param.add(rotate==0?"":("V")); 
		// Token order is rotation, type, thin width, ratio, height, x, y, then data.
		param.add(BarCodeType); 
		param.add(Integer.toString(thin)); 
		param.add(Integer.toString(ratio)); 
		param.add(Integer.toString(height)); 
		param.add(Integer.toString(x)); 
		param.add(Integer.toString(y)); 
		param.add(data);
		if(printObject == null)
			return 0;
		// The caller's encode names the charset for the barcode data.
		return printObject.SendCommand("barcode_1dprint", param ,encode);
	}
	/*************************************************************************************************************************
	函 数 名：public int CPCL_Print2DBarcode(int printHandle,int type2D,int nx ,int ny,int ncol,int encode,int unit ,String data,String PackageData)
	功能描述：打印2D  
	函数说明：CPCL
	**************************************************************************************************************************/
	public int CPCL_Print2DBarcode(int printHandle,int type2D,int nx ,int ny,int ncol,int encode,int unit ,String data,String PackageData)
	{
		// Picks the keyword from the 2D type: PDF417 and Data Matrix get their own keywords, and
		// QR or any unknown type uses the QR keyword.
		String BarCodeType = "barcode_2dQRCODE";
		switch(preDefiniation.BarcodeType.getEnum(type2D))
		{
			case BT_PDF417:
				BarCodeType = "barcode_2dPDF417";
				break;
			case BT_QRcode:
				BarCodeType = "barcode_2dQRCODE";
				break;
			case BT_DATAMATIC:
				BarCodeType = "barcode_2dMATRIX";
				break;
			default:
				BarCodeType = "barcode_2dQRCODE";
				break;
		}	
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// Clears the shared list, but only when the handle resolves.
			param.clear(); 
		}
		// An empty first token leads the list, then the column count and unit after the
		// coordinates, then the data.
		param.add(""); 
		//print start point
		param.add(Integer.toString(nx)); 
		param.add(Integer.toString(ny)); 
		param.add(Integer.toString(ncol)); 
		//size
		param.add(Integer.toString(unit)); 
		
		param.add(data);
		if(printObject == null)
			return 0;
		// PackageData goes into the third SendCommand slot, the one other methods use for the
		// encoding name.
		return printObject.SendCommand(BarCodeType, param ,PackageData);
	}

	/*************************************************************************************************************************
	函 数 名：public int CPCL_PrintLine(int printHandle,int x0,int y0,int x1,int y1,int linewidth)
	功能描述：CPCL打印直线 
	函数说明：CPCL
	**************************************************************************************************************************/
	public int CPCL_PrintLine(int printHandle,int x0,int y0,int x1,int y1,int linewidth)
	{
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			param.clear(); 
		}
		// Tokens are start x, start y, end x, end y and line width, in that order, under
		// "draw_line".
		param.add(Integer.toString(x0)); 
		param.add(Integer.toString(y0)); 
		param.add(Integer.toString(x1)); 
		param.add(Integer.toString(y1)); 
		param.add(Integer.toString(linewidth));
		if(printObject == null)
			return 0;
		return printObject.SendCommand("draw_line", param ,null);
	}

	/*************************************************************************************************************************
	函 数 名：public int CPCL_PrintRectangle(int printHandle,int x0,int y0,int x1,int y1,int linewidth)
	功能描述：CPCL打印矩形
	函数说明：CPCL
	**************************************************************************************************************************/
	public int CPCL_PrintRectangle(int printHandle,int x0,int y0,int x1,int y1,int linewidth)
	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// The shared list is rebuilt only when the handle resolves; otherwise the method
			// returns 0 untouched.
			param.clear();
			param.add(Integer.toString(x0)); 
			param.add(Integer.toString(y0)); 
			param.add(Integer.toString(x1)); 
			param.add(Integer.toString(y1)); 
			param.add(Integer.toString(linewidth));
			// The five tokens are x0, y0, x1, y1 and line width, sent under "draw_rectang".
			ret = printObject.SendCommand("draw_rectang", param ,null);
		}
		return ret;
	}
	/********************************************************* CPCL API END***************************************************************/
	/****************************************************************ASCII API**********************************************/
	/*************************************************************************************************************************
	函 数 名：public int ASCII_CtrlPrintCRLF(int printHandle, int enterCode)
	功能描述：ASCII打印回车功能 
	**************************************************************************************************************************/
	public int ASCII_CtrlPrintCRLF(int printHandle, int enterCode) 
	{
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		int ret = 0;
		
		if(printObject != null)
		{
			// Sends one "crlf" command per count. A zero or negative count sends none and returns
			// 0; otherwise ret holds the last send's result.
			for(int i=0;i<enterCode;i++)
			{
				ret = printObject.SendCommand("crlf",null,null,null);
			}	
		}
		return ret;
	}

	/*************************************************************************************************************************
	函 数 名：public int ASCII_CtrlCutPaper(int printHandle,int cutMode,int posY) 
	功能描述：打印纸张剪切 
	**************************************************************************************************************************/
	public int ASCII_CtrlCutPaper(int printHandle,int cutMode,int posY) 
	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		// Slot 0 is the cut mode and slot 1 the position, both passed through without range
		// checks.
		m_dataPara = new Integer[2];
		m_dataPara[0] = cutMode;
		m_dataPara[1] = posY;
		if(printObject != null)
		{
			ret = printObject.SendCommand("cutpaper",m_dataPara,null,null);
		}
		return ret;
	}
	/*************************************************************************************************************************
	函 数 名：public int ASCII_CtrlBlackMark(int printHandle) 
	功能描述：查找黑标指令
	**************************************************************************************************************************/
	public int ASCII_CtrlBlackMark(int printHandle) 
	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// "blackmark" takes no arguments.
			ret = printObject.SendCommand("blackmark",null,null,null);
		}
		return ret;
	}
	/*************************************************************************************************************************
	函 数 名：public int ASCII_PrintString(int printHandle,String data,String encode)
	功能描述：ASCII 打印字符串功能
	**************************************************************************************************************************/
	public int ASCII_PrintString(int printHandle,String data,String encode) 
	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// A null keyword with text means the string is sent as plain content in the given
			// encoding.
			ret = printObject.SendCommand(null,null,data,encode);
		}
		return ret;
	}
	/*************************************************************************************************************************
	函 数 名：public int ASCII_PrintString(int printHandle, int width,int height,int isBold,int underLine,int isPrompt,
								String data,String encode)
	功能描述：ASCII 打印字符串高宽方式 
	**************************************************************************************************************************/
	
	public int ASCII_PrintString(int printHandle, int width,int height,int isBold,int underLine,int isPrompt,
								String data,String encode) 
								{
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		int ret = 0;
		// Fills nine slots: underline, width, height, bold and prompt, then underline, height,
		// width and prompt again in that second order. All nine go to the "text" keyword with the
		// string.
		m_dataPara = new Integer[9];
		m_dataPara[0] = underLine;
		m_dataPara[1] = width;
		m_dataPara[2] = height;
		m_dataPara[3] = isBold;
		m_dataPara[4] = isPrompt;
		m_dataPara[5] = underLine;
		m_dataPara[6] = height;
		m_dataPara[7] = width;
		m_dataPara[8] = isPrompt;
		
		if(printObject != null)
		{
			// Sent under "text" together with the string and its encoding.
			ret = printObject.SendCommand("text",m_dataPara, data, encode);
		}
		return ret;
	}

	/*************************************************************************************************************************
	函 数 名：public int ASCII_PrintString(int printHandle,int locationX,int locationY,int distanceAX,int distanceAY,
	String data, String encode) 
	功能描述：ASCII 在指定位置打印字符串
	**************************************************************************************************************************/
	public int ASCII_PrintString(int printHandle,int locationX,int locationY,int distanceAX,int distanceAY,String data, String encode) 
	{
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		// Four slots: locationX, locationY, distanceAX, distanceAY, read by the "text" keyword.
		m_dataPara = new Integer[4];
		int ret = 0;
		m_dataPara[0] = locationX;
		m_dataPara[1] = locationY;
		m_dataPara[2] = distanceAX;
		m_dataPara[3] = distanceAY;
		if(printObject != null)
		ret = printObject.SendCommand("text", m_dataPara, data, encode);
		return ret;
	}
	/*************************************************************************************************************************
	函 数 名：public int ASCII2_PrintString(int printHandle, int width,int height,int isBold,int underLine,int isPrompt,String data, String encode) 
	功能描述：ASCII2 打印字符串高宽方式
	**************************************************************************************************************************/
	
	public int ASCII2_PrintString(int printHandle, int width,int height,int isBold,int underLine,int isPrompt,String data, String encode) 
	{
		m_dataPara = new Integer[10];
		int ret = 0;
		m_dataPara[0] = underLine;
		m_dataPara[1] = width;
		m_dataPara[2] = height;
		m_dataPara[3] = isBold;
		m_dataPara[4] = isPrompt;
		m_dataPara[5] = underLine;
		// Slots 6 and 7 are fixed at 0 here, where the nine-slot ASCII variant repeats height and
		// width.
		m_dataPara[6] = 0;
		m_dataPara[7] = 0;
		m_dataPara[8] = isPrompt;
		// The extra tenth slot packs size as width*16+height; for example width 1 and height 1
		// give 17.
		m_dataPara[9] = width*16+height;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		
		if(printObject != null)
		{
			// Uses the "text2" keyword, which reads the ten-slot layout.
			ret = printObject.SendCommand("text2",m_dataPara, data, encode);
		}
		return ret;
	}

	/*************************************************************************************************************************
	函 数 名：public int ASCII2_PrintLine(int printHandle,int x,int y,int lenX,int lenY,int linewidth)
	功能描述：打印line
	**************************************************************************************************************************/
	public int ASCII2_PrintLine(int printHandle,int x,int y,int lenX,int lenY,int linewidth)
		{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			param.clear(); //清除之前的设置
		}
		// Tokens are x, y, lenX, lenY and line width, under the same "draw_line" keyword that
		// CPCL_PrintLine uses.
		param.add(Integer.toString(x)); //起点
		param.add(Integer.toString(y)); //起点
		param.add(Integer.toString(lenX)); //长
		param.add(Integer.toString(lenY)); //宽
		param.add(Integer.toString(linewidth));
		if(printObject != null)
		{
			// Sends only when the handle resolved; ret stays 0 otherwise.
			ret = printObject.SendCommand("draw_line", param ,null);
		}
		return ret;
	}


	/*************************************************************************************************************************
	函 数 名：public int ASCII_PrintBuffer(int printHandle,byte[] data,int len)
	功能描述：ASCII buff 打印 
	函数说明：直接打印传参的字节流,data为需打印的字节流，len 为字节流长度
	**************************************************************************************************************************/
	public int ASCII_PrintBuffer(int printHandle,byte[] data,int len)
	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// Writes data[0..len) straight to the printer object with no command keyword, and
			// returns DirectData's result.
			ret = printObject.DirectData(data, 0, len);
		}
		return ret;
	}

	/*************************************************************************************************************************
	函 数 名：ASCII_PrintFlashPic(int printHandle,int picMode)
	功能描述：打印内存中事先保存好的图片
	**************************************************************************************************************************/
	public int ASCII_PrintFlashPic(int printHandle,int picMode)
	{
		int ret = 0;
		// Uses a local array, so m_dataPara is left as the previous call set it.
		Integer[] strPara = new Integer[1];
		strPara[0] = picMode;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		
		if(printObject != null)
		{
			// Sent under "printflsbitmap" with the picture mode as its only slot.
			ret = printObject.SendCommand("printflsbitmap", strPara , null,null);
		}
		return ret;
	}
	
	/*************************************************************************************************************************
	函 数 名：ASCII_Print1DBarcode(int printHandle,int Btype,int posX,int posY,int width,int height,String data)
	功能描述：ASCII 打印一维码 
	**************************************************************************************************************************/
	public int ASCII_Print1DBarcode(int printHandle,int Btype,int posX,int posY,int width,int height,String data)
	{
		m_dataPara = new Integer[5];
		int ret = 0;
		// Slot order is posX, posY, height, Btype, then the data length.
		m_dataPara[0] = posX;
		m_dataPara[1] = posY;
		m_dataPara[2] = height;
		m_dataPara[3] = Btype;
		// The length counts characters, not encoded bytes, so multi-byte characters under gb2312
		// make it smaller than the byte count sent.
		m_dataPara[4] = data.length();
		
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// The encoding is fixed to gb2312 for this overload; there is no encoding parameter.
			ret = printObject.SendCommand("barcode_1dprint",m_dataPara, data, "gb2312");
		}
		return ret;
	}

	/*************************************************************************************************************************
	函 数 名：public int ASCII_Print1DBarcode(int printHandle,int Btype,int width,int height,int hri,String data)
	功能描述：ASCII 打印一维码（Btype为0x49时按CODE128格式转换数据）
	**************************************************************************************************************************/	
	public int ASCII_Print1DBarcode(int printHandle,int Btype,int width,int height,int hri,String data)
	{
		m_dataPara = new Integer[1];
		String barcodeData = data;
		int ret = 0;
		// Only CODE128 data is converted through Utils.MakeCode128String. Slot 4 carries the
		// length in characters after that conversion.
		if(preDefiniation.BarcodeType.BT_CODE128.getValue() == Btype)
		barcodeData = Utils.MakeCode128String(data);
		m_dataPara = new Integer[5];
		// Slot order is hri, height, width, Btype, then the length of the possibly converted data.
		m_dataPara[0] = hri;
		m_dataPara[1] = height;
		m_dataPara[2] = width;
		m_dataPara[3] = Btype;
		m_dataPara[4] = barcodeData.length();
	
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// Sends the converted data, not the caller's original string, in gb2312.
			ret = printObject.SendCommand("barcode_1dprint",m_dataPara, barcodeData, "gb2312");
		}
		return ret;
	}
	
	/*************************************************************************************************************************
	函 数 名：ASCII_Print2DBarcode(int printHandle,int type,String data,int col,int encode,int unit)
	功能描述：ASCII 二维码
	**************************************************************************************************************************/
	public int ASCII_Print2DBarcode(int printHandle,int type,String data,int col,int encode,int unit)
	{
		String BarCodeType = "barcode_2dQRCODE";
		// Same 2D keyword choice as the CPCL variant: QR is the default for unknown types.
		switch(preDefiniation.BarcodeType.getEnum(type))
		{
			case BT_PDF417:
				BarCodeType = "barcode_2dPDF417";
				break;
			case BT_QRcode:
				BarCodeType = "barcode_2dQRCODE";
				break;
			case BT_DATAMATIC:
				BarCodeType = "barcode_2dMATRIX";
				break;
			default:
				BarCodeType = "barcode_2dQRCODE";
				break;
		}	
		Integer[] codePrt = new Integer[5];
		int ret = 0;
		// The first three slots carry column count, encode and unit unchanged.
		codePrt[0] = col;
		codePrt[1] = encode;
		codePrt[2] = unit;
		// The length is counted in gb2312, the encoding the data is sent in, as low byte then high
		// byte, e.g. 300 bytes give 44 and 1. Lengths above 65535 do not fit in these two slots.
		codePrt[3] = (data.getBytes(Charset.forName("gb2312")).length)%256;
		codePrt[4] = (data.getBytes(Charset.forName("gb2312")).length)/256;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// Both the length calculation and the send use gb2312, so the byte count in slots 3
			// and 4 matches what goes out.
			ret = printObject.SendCommand(BarCodeType, codePrt,data, "gb2312");
		}
		return ret;
	}	
	
	/*************************************************************************************************************************
	函 数 名：ASCII_PrintTabString(int printHandle,byte[] tabPrtchar,ArrayList<String> argunment,String encode)
	功能描述：ASCII 打印 Tab键方式
	**************************************************************************************************************************/	

	public int ASCII_PrintTabString(int printHandle,byte[] tabPrtchar,ArrayList<String> argunment,String encode)
	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// One slot per tab stop plus a terminating 0. Each byte is masked with 0xff so it
			// reads as unsigned, for example (byte)-1 becomes 255; {8, 16} gives [8, 16, 0].
			m_dataPara = new Integer[tabPrtchar.length+1];
			for(int i = 0;i<tabPrtchar.length;i++)
				m_dataPara[i]=	tabPrtchar[i]&0xff;
			m_dataPara[tabPrtchar.length] = 0;
			ret = printObject.SendCommand("tabposition", m_dataPara, null,null);
			// Content is sent only when setting the tab positions returned nonzero; otherwise that
			// result is returned and no text goes out.
			if(ret != 0)
			{
				// Nine zero slots send the first column as plain "text" with every style value 0.
				m_dataPara = new Integer[9];
				m_dataPara[0] = 0;
				m_dataPara[1] = 0;
				m_dataPara[2] = 0;
				m_dataPara[3] = 0;
				m_dataPara[4] = 0;
				m_dataPara[5] = 0;
				m_dataPara[6] = 0;
				m_dataPara[7] = 0;
				m_dataPara[8] = 0;

				// The first item is sent without a leading tab. An empty list throws
				// IndexOutOfBoundsException here, and this call's result is not kept in ret.
				printObject.SendCommand("text", m_dataPara, argunment.get(0), encode);
				// Each further item is sent under "tab". ret ends as the last tab result, or as
				// the tabposition result when the list has one item.
				for(int k=1; k<argunment.size();k++ )
				{
					ret = printObject.SendCommand("tab", null, argunment.get(k), encode);
				}	
			}
		}
		return ret;
	}	

	/*************************************************************************************************************************
	函 数 名：public int ASCII_CtrlReset(int printHandle)
	功能描述：ASCII 复位打印机 
	**************************************************************************************************************************/	
	public int ASCII_CtrlReset(int printHandle)
	{
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		int ret = 0;
		if(printObject != null)
		{
			// "init_printer" takes no arguments.
			ret = printObject.SendCommand("init_printer",null,null,null);
		}	
		return ret;
	}	
	
	/*************************************************************************************************************************
	函 数 名：public int ASCII_CtrlSetFont(int printHandle,int font,int widthTimes,int heightTimes)
	功能描述：ASCII 设置打印机字体宽高
	**************************************************************************************************************************/	
	public int ASCII_CtrlSetFont(int printHandle,int font,int widthTimes,int heightTimes)
	{
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		m_dataPara = new Integer[2];
		m_dataPara[0] = font;
		// Packs the two scale factors into one value, for example widthTimes 1 and heightTimes 2
		// give 18.
		m_dataPara[1] = 16*widthTimes+heightTimes;
		int ret = 0;
		
		if(printObject != null)
		{
			ret = printObject.SendCommand("font", m_dataPara,null,null);
		}	
		return ret;
	}		

	/*************************************************************************************************************************
	函 数 名：public int ASCII_CtrlFeedLines(int printHandle,int feedLines)
	功能描述：ASCII 打印机走纸
	**************************************************************************************************************************/	

	public int ASCII_CtrlFeedLines(int printHandle,int feedLines)
	{
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		m_dataPara = new Integer[1];
		m_dataPara[0] = feedLines;
		int ret = 0;
		
		if(printObject != null)
		{
			// The line count travels as the only slot of "feedlines".
			ret = printObject.SendCommand("feedlines", m_dataPara,null,null);
		}	
		return ret;
	}		
	/*************************************************************************************************************************
	函 数 名：public int ASCII_CtrlPrintPosition(int printHandle,int leftMargin,int printCount)
	功能描述：ASCII 设置左边距与打印宽度
	**************************************************************************************************************************/	

	public int ASCII_CtrlPrintPosition(int printHandle,int leftMargin,int printCount)
	{
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		// Returns 0 before building anything when the handle is unknown.
		if(printObject == null)
		return 0;
		m_dataPara = new Integer[2];
		// Splits the margin into low and high bytes, for example 300 gives 44 and 1.
		m_dataPara[0] = leftMargin%256; 
		m_dataPara[1] = leftMargin/256;
		// The left-margin result is dropped, and the same array is then overwritten for the width
		// command.
		printObject.SendCommand("leftmargin", m_dataPara,null,null);
		
		// Same split for the print width, for example 576 gives 64 and 2.
		m_dataPara[0] = printCount%256;
		m_dataPara[1] = printCount/256;
		// Only the print-width result reaches the caller.
		return printObject.SendCommand("printwidth", m_dataPara,null,null);
	}		
	
	/*************************************************************************************************************************
	函 数 名：public int CON_SetBuzzer(int printHandle,boolean disOrenabled)
	功能描述：ASCII 打印蜂鸣 
	**************************************************************************************************************************/	
	public int CON_SetBuzzer(int printHandle,boolean disOrenabled)
	{

		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// Sends three raw bytes through DirectData, bypassing SendCommand; the last byte is 1
			// when the flag is true and 0 when false.
			byte[] send  = {0x1B,0x29,(byte)(disOrenabled?0x01:0x00)};
			return printObject.DirectData(send, 0, send.length);
		}
		return 0;
	}	
	
	/*************************************************************************************************************************
	函 数 名：public int ASCII_CtrlOppositeColor(int printHandle,boolean disOrenabled)
	功能描述：ASCII 反白打印 
	**************************************************************************************************************************/	
	public int ASCII_CtrlOppositeColor(int printHandle,boolean disOrenabled)
	{
		m_dataPara = new Integer[1];
		// The flag becomes 1 or 0 in the only slot of "opposite".
		m_dataPara[0] = (disOrenabled?1:0);
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		int ret = 0;
		if(printObject != null)
		{
			ret = printObject.SendCommand("opposite",m_dataPara,null,null);
		}	
		return ret;
	}		
	
	/*************************************************************************************************************************
	函 数 名：public int ASCII_SetLineSpace(int printHandle,int lineHeight)
	功能描述：ASCII 行间隔控制 
	**************************************************************************************************************************/	
	
	public int ASCII_SetLineSpace(int printHandle,int lineHeight)
	{
		m_dataPara = new Integer[1];
		m_dataPara[0] = lineHeight;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		int ret = 0;
		if(printObject != null)
		{
			// The line height is passed as is under "linespace".
			ret = printObject.SendCommand("linespace",m_dataPara,null,null);
		}	
		return ret;
	}		
	/*************************************************************************************************************************
	函 数 名：public int ASCII_CtrlAlignType(int printHandle,int align)
	功能描述：ASCII对齐方式控制
	**************************************************************************************************************************/	
	public int ASCII_CtrlAlignType(int printHandle,int align)
	{
		m_dataPara = new Integer[1];
		// The raw align number is sent, unlike the CPCL and LASCII methods that turn it into a
		// word.
		m_dataPara[0] = align;
		
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		int ret = 0;
		if(printObject != null)
		{
			ret = printObject.SendCommand("align",m_dataPara,null,null);
		}	
		return ret;
	}		
	
	/*************************************************************************************************************************
	函 数 名：public int ASCII_SetBold(int printHandle,boolean bdup)
	功能描述：ASCII 加粗打印
	**************************************************************************************************************************/	
	public int ASCII_SetBold(int printHandle,boolean bdup)
	{
		m_dataPara = new Integer[1];
		// true becomes 1 and false 0, sent under the "dupprint" keyword.
		m_dataPara[0] = (bdup?1:0);
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		int ret = 0;
		if(printObject != null)
		{
			ret = printObject.SendCommand("dupprint",m_dataPara,null,null);
		}	
		return ret;
	}			
	/*************************************************************************************************************************
	函 数 名：public int ASCII_FloatPosition(int printHandle,int px,int py)
	功能描述：ASCII 设置绝对坐标
	**************************************************************************************************************************/	

	public int ASCII_FloatPosition(int printHandle,int px,int py)
	{
		m_dataPara = new Integer[4];
	
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// Multiplies each coordinate by 8 and splits it into low and high bytes. For example,
			// px 50 gives 400, then 144 and 1. Inputs above 8191 make the high part exceed 255.
			m_dataPara[0] = ((px*8)%256);
			m_dataPara[1] = ((px*8)/256);
			m_dataPara[2] = ((py*8)%256);
			m_dataPara[3] = ((py*8)/256);

			return printObject.SendCommand("absoluteposition",m_dataPara,null,null);
		}	
		return 0;
	}			
	
	/*************************************************************************************************************************
	函 数 名：public int ASCII2_AbsolutePosition(int printHandle,int px,int py)
	功能描述：ASCII2 设置绝对坐标
	**************************************************************************************************************************/	

	public int ASCII2_AbsolutePosition(int printHandle,int px,int py)
	{
		m_dataPara = new Integer[4];
	
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		int ret = 0;
		if(printObject != null)
		{
			{
				// No scaling here, unlike ASCII_FloatPosition: px 400 gives 144 and 1, while px 50
				// gives 50 and 0.
				m_dataPara[0] = px%256;
				m_dataPara[1] = px/256;
				m_dataPara[2] = py%256;
				m_dataPara[3] = py/256;
		
				ret = printObject.SendCommand("absoluteposition",m_dataPara,null,null);
			}
		}	
		return ret;
	}			
	
	/*************************************************************************************************************************
	函 数 名：public int ASCII2_RelativePosition(int printHandle,int px,int py)
	功能描述：ASCII2 设置相对坐标
	**************************************************************************************************************************/	
	
	public int ASCII2_RelativePosition(int printHandle,int px,int py)
	{
		m_dataPara = new Integer[4];
	
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		int ret = 0;
		if(printObject != null)
		{

			// Same low/high split as the absolute form. Java's % and / keep the sign of negative
			// offsets, so -10 gives -10 and 0.
			m_dataPara[0] = px%256;
			m_dataPara[1] = px/256;
			m_dataPara[2] = py%256;
			m_dataPara[3] = py/256;
	
			ret = printObject.SendCommand("relativeposition",m_dataPara,null,null);
		
		}	
		return ret;
	}			
		
	/*************************************************************************************************************************
	函 数 名：public int ASCII2_CtrlLabelPage(int printHandle)
	功能描述：ASCII2 标签页打印
	**************************************************************************************************************************/	
	public int ASCII2_CtrlLabelPage(int printHandle)
	{
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		int ret = 0;
		if(printObject != null)
		{
			// Passes the array that the previous call left in m_dataPara, which is null if no
			// earlier call on this instance set it.
			ret = printObject.SendCommand("label",m_dataPara,null,null);
		}	
		return ret;
	}			
		
	/*************************************************************************************************************************
	函 数 名：public int ASCII_CtrlCashDraw(int printHandle)
	功能描述：ASCII 打印机钱箱控制（默认参数）
	**************************************************************************************************************************/	

	public int ASCII_CtrlCashDraw(int printHandle)
	{
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		int ret = 0;
		if(printObject != null)
		{
			m_dataPara = new Integer[3];
			// Default drawer values: slot 0 is 0, and slots 1 and 2 are both 70.
			m_dataPara[0] = 0;
			m_dataPara[1] = 70;
			m_dataPara[2] = 70;
			ret = printObject.SendCommand("cashdraw",m_dataPara,null,null);
		}	
		return ret;
	}			
		
	/*************************************************************************************************************************
	函 数 名：public int ASCII_CtrlCashDraw(int printHandle,int opentime,int intervel)
	功能描述：ASCII 打印机钱箱自定义控制
	**************************************************************************************************************************/	

	public int ASCII_CtrlCashDraw(int printHandle,int opentime,int intervel)
	{
		m_dataPara = new Integer[3];
		// Slot 0 is fixed at 0, while the open time and interval come from the caller.
		m_dataPara[0] = 0;
		m_dataPara[1] = opentime;
		m_dataPara[2] = intervel;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			return printObject.SendCommand("cashdraw",m_dataPara,null,null);
		}	
		return 0;
	}			
	
	/*************************************************************************************************************************
	函 数 名：public int ASCII_CtrlCashDraw(int printHandle,int modle,int opentime,int intervel)
	功能描述：ASCII 打印机钱箱自定义控制
	**************************************************************************************************************************/	

	public int ASCII_CtrlCashDraw(int printHandle,int modle,int opentime,int intervel)
	{
		m_dataPara = new Integer[3];
		// All three slots come from the caller, including the first one that the shorter overloads
		// fix at 0.
		m_dataPara[0] = modle;
		m_dataPara[1] = opentime;
		m_dataPara[2] = intervel;

		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			return printObject.SendCommand("cashdraw",m_dataPara,null,null);
		}	
		return 0;
	}			

	/******************************************************************************ASCII API END*****************************************************************/		
	
	/*******************************************************************************EPL API**************************************************************/
	/*****************************************************************************************************************************
	函 数 名：public int EPL_PrintString(int printHandle, int x, int y, int width,
			int height, int rotate, boolean isBold, int Font, String data,
			String encode)
	功能描述：EPL 打印字符串功能
	*******************************************************************************************************************************/
	
	public int EPL_PrintString(int printHandle, int x, int y, int width,int height, int rotate, boolean isBold, int Font, String data, String encode) 
	{
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			param.clear();
		}
		// Token order is x, y, rotate, font, width, height, style letter, data.
		param.add(Integer.toString(x)); //x坐标
		param.add(Integer.toString(y)); //y坐标
		param.add(Integer.toString(rotate)); 
		param.add(Integer.toString(Font)); //字体
		param.add(Integer.toString(width));
		param.add(Integer.toString(height));
		// Bold gives style "R" and plain gives "N".
		param.add(isBold?"R":"N"); //字体子样式
		param.add(data);
		if(printObject == null)
			return 0;
		return printObject.SendCommand("text", param , encode);
	}	

	/*********************************************************************************************************************
	函 数 名：public int EPL_Print1DBarcode(int printHandle,int Btype, int x,int y,int thin,int ratio,int height,int rotate,boolean isprint,String data,String encode)
	功能描述：EPL 打印一维码 
	*********************************************************************************************************************/
	
	public int EPL_Print1DBarcode(int printHandle,int Btype, int x,int y,int thin,int ratio,int height,int rotate,boolean isprint,String data,String encode)
	{
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		String BarCodeType ="";
		if(printObject != null)
		{
			// Maps to EPL codes, for example EAN13 becomes "E30". Unknown types fall back to "1",
			// the CODE128 code.
			switch(preDefiniation.BarcodeType.getEnum(Btype))
			{
				case BT_UPCA:				
					BarCodeType = "UA0";
					break;
				case BT_UPCE:
					BarCodeType = "UE0";		
					break;
				case BT_EAN13:
					BarCodeType = "E30";			
					break;
				case BT_EAN8:
					BarCodeType = "E80";
					break;
				case BT_CODE39:
					BarCodeType = "3";
					break;
				case BT_CODEITF:
					BarCodeType = "2";
					break;
				case BT_CODABAR:
					BarCodeType = "K";
					break;
				case BT_CODE93:
					BarCodeType = "9";
					break;
				case BT_CODE128:
					BarCodeType = "1";
					break;
				default:
					BarCodeType = "1";
					break;
			}
			}
		param.clear();
		// Token order is x, y, rotate, type, ratio, thin, height, print flag, data. Here ratio
		// comes before thin, the reverse of the CPCL order.
		param.add(Integer.toString(x)); //起点
		param.add(Integer.toString(y)); //起点
		param.add(Integer.toString(rotate)); //旋转
		param.add(BarCodeType); //条码类型
		param.add(Integer.toString(ratio));
		param.add(Integer.toString(thin));
		param.add(Integer.toString(height)); //条码高度
		// true adds "B" so the code value is printed; false adds "N".
		param.add(isprint?"B":"N"); //打印码值
		param.add((data));
		if(printObject == null)
			return 0;
		return printObject.SendCommand("barcode_1dprint", param ,encode);
	}
	/*********************************************************************************************************************
	函 数 名：public int EPL_Print2DBarcode(int printHandle,int type2D,int nx ,int ny,int ncol,int encode,int unit ,String data,String PackageData)
	功能描述：EPL 打印二维码 
	*********************************************************************************************************************/
	public int EPL_Print2DBarcode(int printHandle,int type2D,int nx ,int ny,int ncol,int encode,int unit ,String data,String PackageData)
	{
		String BarCodeType = "barcode_2dQRCODE";
		String head = "s";
		// Besides the keyword, each 2D type picks a prefix letter: "y" for PDF417, "s" for QR and
		// unknown types, "h" for Data Matrix.
		switch(preDefiniation.BarcodeType.getEnum(type2D))
		{
			case BT_PDF417:
				BarCodeType = "barcode_2dPDF417";
				head = "y";
				break;
			case BT_QRcode:
				BarCodeType = "barcode_2dQRCODE";
				head = "s";
				break;
			case BT_DATAMATIC:
				BarCodeType = "barcode_2dMATRIX";
				head = "h";
				break;
			default:
				BarCodeType = "barcode_2dQRCODE";
				head = "s";
				break;	
		}
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			param.clear(); 
		}
		param.add(Integer.toString(nx)); 
		param.add(Integer.toString(ny)); 
		// The prefix and unit are joined, for example QR with unit 4 gives "s4".
		param.add(head+unit);
		param.add((data));
		if(printObject == null)
			return 0;
		// PackageData goes in the slot other methods use for the encoding name.
		return printObject.SendCommand(BarCodeType, param ,PackageData);
	}		
	
	/*********************************************************************************************************************
	函 数 名：public int EPL_PrintLine(int printHandle,int x0,int y0,int lenx,int leny)
	功能描述：EPL 横向/垂直 打印线
	*********************************************************************************************************************/
	public int EPL_PrintLine(int printHandle,int x0,int y0,int lenx,int leny)
		{
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			param.clear(); //清除之前的设置
		}
		// Four tokens, x0, y0, lenx and leny, with no line-width token, sent under "draw_line".
		param.add(Integer.toString(x0));
		param.add(Integer.toString(y0));
		param.add(Integer.toString(lenx));
		param.add(Integer.toString(leny));
		if(printObject == null)
			return 0;
		return printObject.SendCommand("draw_line", param ,null);
	}
	/*****************************************************************************EPL API END*****************************************************************/
	/*****************************************************************************TSPL API************************************************************************/		
	/**************************************************************************************************************************
	函 数 名：public int TSPL_PrintString(int printHandle, int x, int y, int width,
			int height, int rotate, boolean isBold, int Font, String data,
			String encode)
	功能描述：TSPL 打印字符串功能
	*****************************************************************************************************************************/
	
	public int TSPL_PrintString(int printHandle, int x, int y, int width,int height, int rotate, boolean isBold, int Font, String data, String encode) 
	{
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			param.clear();
		}
		// Token order is x, y, rotate, font, width, height, style letter, data.
		param.add(Integer.toString(x)); //x坐标
		param.add(Integer.toString(y)); //y坐标
		param.add(Integer.toString(rotate)); 
		String strfont="";
		// Font values up to 8, negatives included, are sent as their digits. 9 gives "TST24.BF2",
		// 10 gives "TSS24.BF2", and anything above 10 gives "K".
		if(Font <=8)
		{
			strfont = Integer.toString(Font);	
		}
		else
		{
			switch(Font)
			{
				case 9:	
					strfont = "TST24.BF2";
					break;
				case 10:
					strfont = "TSS24.BF2";
					break;
				default:
					strfont = "K";
					break;
			}
		}
		param.add(strfont);
		param.add(Integer.toString(width));
		param.add(Integer.toString(height));
		// Bold gives "R" and plain gives "N", as in the EPL variant.
		param.add(isBold?"R":"N"); //字体子样式
		param.add(data);
		if(printObject == null)
			return 0;
		return printObject.SendCommand("text", param , encode);
	}	
	
	/************************************************************************************************************************
	函 数 名：public int TSPL_Print1DBarcode(int printHandle,int Btype, int x,int y,int thin,int ratio,int height,int rotate,int isprint,String data,String encode)
	功能描述：TSPL 打印一维码
	**************************************************************************************************************************/
	public int TSPL_Print1DBarcode(int printHandle,int Btype, int x,int y,int thin,int ratio,int height,int rotate,int isprint,String data,String encode)
	{
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		String BarCodeType = null;
		if(printObject != null)
		{
			// Same table as CPCL except ITF becomes "ITF14" and Codabar "CODA". Unknown types fall
			// back to "128".
			switch(preDefiniation.BarcodeType.getEnum(Btype))
			{
				case BT_UPCA:				
					BarCodeType = "UPCA";
					break;
				case BT_UPCE:
					BarCodeType = "UPCE";		
					break;
				case BT_EAN13:
					BarCodeType = "EAN13";			
					break;
				case BT_EAN8:
					BarCodeType = "EAN8";
					break;
				case BT_CODE39:
					BarCodeType = "39";
					break;
				case BT_CODEITF:
					BarCodeType = "ITF14";
					break;
				case BT_CODABAR:
					BarCodeType = "CODA";
					break;
				case BT_CODE93:
					BarCodeType = "93";
					break;
				case BT_CODE128:
					BarCodeType = "128";
					break;
				default:
					BarCodeType = "128";
					break;
			}
			}
		param.clear();
		// Token order is x, y, type, height, print flag, rotate, ratio, thin, data, which differs
		// from both the CPCL and EPL orders.
		param.add(Integer.toString(x)); //起点
		param.add(Integer.toString(y)); //起点
		param.add(BarCodeType); //条码类型
		param.add(Integer.toString(height)); //条码高度
		param.add(Integer.toString(isprint)); //打印码值
		param.add(Integer.toString(rotate)); //旋转
		param.add(Integer.toString(ratio));
		param.add(Integer.toString(thin));
		param.add((data));
		if(printObject == null)
			return 0;
		return printObject.SendCommand("barcode_1dprint", param ,encode);
	}
	
	/**************************************************************************************************************************
	函 数 名：public int TSPL_Print2DBarcode(int printHandle,int type2D,int nx ,int ny,int DwHr,String data,String PackageData)
	功能描述：TSPL 打印二维码
	**************************************************************************************************************************/
	public int TSPL_Print2DBarcode(int printHandle,int type2D,int nx ,int ny,int DwHr,String data,String PackageData)
	{
		String BarCodeType = "barcode_2dQRCODE";
		switch(preDefiniation.BarcodeType.getEnum(type2D))
		{
			case BT_PDF417:
				BarCodeType = "barcode_2dPDF417";
				break;
			case BT_QRcode:
				BarCodeType = "barcode_2dQRCODE";
				break;
			case BT_DATAMATIC:
				BarCodeType = "barcode_2dMATRIX";
				break;
			default:
				BarCodeType = "barcode_2dQRCODE";
				break;	
		}
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			param.clear(); 
		}
		// Tokens are nx, ny and DwHr as decimal strings, then the data; PackageData again fills
		// the encoding slot.
		param.add(Integer.toString(nx)); 
		param.add(Integer.toString(ny));
		param.add(Integer.toString(DwHr)); 
		param.add((data));
		if(printObject == null)
			return 0;
		return printObject.SendCommand(BarCodeType, param ,PackageData);
	}	
	
	/****************************************************************************************************************************
	函 数 名：public int TSPL_PrintLine(int printHandle,int x0,int y0,int thickness,int leny)
	功能描述：TSPL 打印线
	******************************************************************************************************************************/
	public int TSPL_PrintLine(int printHandle,int x0,int y0,int thickness,int leny)
	{
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			param.clear(); 
		}
		// Tokens are x0, y0, thickness and leny, under "draw_line".
		param.add(Integer.toString(x0)); 
		param.add(Integer.toString(y0)); 
		param.add(Integer.toString(thickness)); 
		param.add(Integer.toString(leny));
		if(printObject == null)
			return 0;
		return printObject.SendCommand("draw_line", param ,null);
	}
	
	/*******************************************************************************************************************************
	函 数 名：public int TSPL_PrintRectangle(int printHandle,int x0,int y0,int x1,int y1,int linewidth)
	功能描述：TSPL 打印矩形
	*******************************************************************************************************************************/
	public int TSPL_PrintRectangle(int printHandle,int x0,int y0,int x1,int y1,int linewidth)
	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// The rectangle list is built only when the handle resolves; x0, y0, x1, y1 and line
			// width are sent under "draw_rectang".
			param.clear();
			param.add(Integer.toString(x0)); 
			param.add(Integer.toString(y0)); 
			param.add(Integer.toString(x1)); 
			param.add(Integer.toString(y1)); 
			param.add(Integer.toString(linewidth));
			ret = printObject.SendCommand("draw_rectang", param ,null);
		}
		return ret;
	}
	/*****************************************************************************TSPL API END*****************************************************************/	
	/*****************************************************************************DRAW API************************************************************************/		
	/*****************************************************************************************************************************
	函 数 名：public int DRAW_SetRotate(int printHandle,int Rotation) 
	功能描述：GRAPHIC 设置打印旋转
	*******************************************************************************************************************************/
	public int DRAW_SetRotate(int printHandle,int Rotation) 
	{
		int ret = 0;
		// The DRAW methods use the graphics object for the handle instead of the command object.
		// They return 1 only when it exists and the draw or set call reports true, and 0
		// otherwise.
		PrintDrawGraphic mPrinterObject_graphic = mPrinterAdapter.GetPrintModuleGraphic(printHandle);
		// The int angle is first turned into a RotatAngle enum.
		if(mPrinterObject_graphic != null && mPrinterObject_graphic.SetRotate(preDefiniation.RotatAngle.getEnum(Rotation)))
		{
			ret = 1;
		}
		return ret;
	}	
	
	/*********************************************************************************************************************
	函 数 名：public int DRAW_SetPostion(int printHandle,int x,int y)
	功能描述：GRAPHIC 设置打印位置
	**********************************************************************************************************************************/
	public int DRAW_SetPostion(int printHandle,int x,int y)
	{
		int ret = 0;
		PrintDrawGraphic mPrinterObject_graphic = mPrinterAdapter.GetPrintModuleGraphic(printHandle);
		// SetPostin must return true for this method to report 1.
		if(mPrinterObject_graphic != null && mPrinterObject_graphic.SetPostin(x, y))
		{
			ret = 1;
		}
		return ret;
	}	
	
	/*********************************************************************************************************************
	函 数 名：public int DRAW_SetLineWidth(int Width) 
	功能描述：GRAPHIC 设置打印线宽
	**********************************************************************************************************************************/
	public int DRAW_SetLineWidth(int Width)
	{
		// A static setter, so no handle is involved: the width applies to later line, rectangle
		// and similar draws on every handle. The method always returns 1.
		PrintDrawShape.SetLineWidth(Width);
		return 1;	
	}	

	/*********************************************************************************************************************
	函 数 名：public int DRAW_SetLineStyle(Paint.Style style)
	功能描述：GRAPHIC 设置线条样式 
	**********************************************************************************************************************************/
	public int DRAW_SetLineStyle(Paint.Style style)
	{
		// Static like the width: the style stays in effect for later shape draws until changed.
		PrintDrawShape.SetLineStyle(style);
		return 1;	
	}	
	
	/*********************************************************************************************************************
	函 数 名：public int DRAW_SetFillMode(boolean bFill)
	功能描述：GRAPHIC 设置打印区域填充 
	**********************************************************************************************************************************/
	public int DRAW_SetFillMode(boolean bFill)
	{
		// Static fill flag shared by later shape draws; Driect_CPCLData turns it off at each page
		// start.
		PrintDrawShape.SetFillMode(bFill);
		return 1;	
	}	
	
	/*********************************************************************************************************************
	函 数 名：public int DRAW_SetFont(int boldMode, float textSize, boolean chineseMode, Typeface font, int realWidth)
	功能描述：GRAPHIC 字符串格式设置 
	**********************************************************************************************************************************/
	public int DRAW_SetFont(int boldMode, float textSize, boolean chineseMode, Typeface font, int realWidth)
	{
		// Stores font settings statically for later DrawText calls and always returns 1;
		// Driect_CPCLData's SETBOLD handling calls this with size 0.0f and a null typeface.
		PrintDrawFont.SetFont(boldMode,textSize,chineseMode,font,realWidth);
		return 1;
	}

	/*********************************************************************************************************************
	函 数 名：public int DRAW_CreateRotalBlock(int printHandle,int originalFrom, int orientationAfter, int blockWidth, int blockHeight,int desDirect)
	功能描述：GRAPHIC 直接返回打印句柄
	**********************************************************************************************************************************/
	public int DRAW_CreateRotalBlock(int printHandle,int originalFrom, int orientationAfter, int blockWidth, int blockHeight,int desDirect)
	{
		// Returns printHandle as given and draws nothing.
		return printHandle;
	}
	
	/*********************************************************************************************************************
	函 数 名：public int DRAW_PrintLine(int printHandle, int startx, int starty, int endx,int endy)
	功能描述：GRAPHIC 打印 LINE
	**********************************************************************************************************************************/
	public int DRAW_PrintLine(int printHandle, int startx, int starty, int endx, int endy)
	{
		int ret = 0;
		PrintDrawGraphic mPrinterObject_graphic = mPrinterAdapter.GetPrintModuleGraphic(printHandle);
		// The line is drawn with whatever width and style the static setters last stored.
		if(mPrinterObject_graphic != null && PrintDrawShape.DrawALine(mPrinterObject_graphic, startx, starty, endx, endy))
		{
			ret = 1;	
		}
		return ret;
	}	
	
	/*********************************************************************************************************************
	函 数 名：public int DRAW_PrintCircle(int printHandle, int centrex, int centrey, int radius)
	功能描述：GRAPHIC 打印 circle 
	**********************************************************************************************************************************/
	public int DRAW_PrintCircle(int printHandle, int centrex, int centrey, int radius)
	{
		int ret = 0;
		PrintDrawGraphic mPrinterObject_graphic = mPrinterAdapter.GetPrintModuleGraphic(printHandle);
		// The circle uses the static line and fill settings set earlier.
		if( mPrinterObject_graphic != null && PrintDrawShape.DrawACircle(mPrinterObject_graphic, centrex, centrey, radius))
		{
			ret = 1;
		}	
		return ret;
	}	
	
	/*********************************************************************************************************************
	函 数 名：public int DRAW_PrintRectangle(int printHandle, int startx, int starty, int endx, int endy)
	功能描述：GRAPHIC 打印矩形
	**********************************************************************************************************************************/
	public int DRAW_PrintRectangle(int printHandle, int startx, int starty, int endx, int endy)
	{
		int ret = 0;
		PrintDrawGraphic mPrinterObject_graphic = mPrinterAdapter.GetPrintModuleGraphic(printHandle);
		// The rectangle uses the static line width and fill mode, which Driect_CPCLData sets
		// before each BOX.
		if( mPrinterObject_graphic != null && PrintDrawShape.DrawARectangle(mPrinterObject_graphic, startx, starty, endx, endy))
		{
			ret = 1;
		}	
		return ret;
	}	
	
	/**********************************************************************************************************************************
	函 数 名：public int DRAW_PrintOval(int printHandle, int startx, int starty, int endx, int endy)
	功能描述：GRAPHIC 打印椭圆
	**********************************************************************************************************************************/
	public int DRAW_PrintOval(int printHandle, int startx, int starty, int endx, int endy)
	{
		int ret = 0;
		PrintDrawGraphic mPrinterObject_graphic = mPrinterAdapter.GetPrintModuleGraphic(printHandle);
		// Bounded by the two corner points, drawn with the static shape settings.
		if(mPrinterObject_graphic != null && PrintDrawShape.DrawAOval(mPrinterObject_graphic, startx, starty, endx, endy))
		{
			ret = 1;
		}	
		return ret;
	}	
	
	/*********************************************************************************************************************
	函 数 名：public int DRAW_PrintText(int printHandle, int startx, int starty, String text, int size)
	功能描述：GRAPHIC 打印文本
	**********************************************************************************************************************************/
	public int DRAW_PrintText(int printHandle, int startx, int starty, String text, int size)
	{
		int ret = 0;
		PrintDrawGraphic mPrinterObject_graphic = mPrinterAdapter.GetPrintModuleGraphic(printHandle);
		// The text is drawn with the size passed here and the static font settings from
		// DRAW_SetFont.
		if(mPrinterObject_graphic != null && PrintDrawFont.DrawText(mPrinterObject_graphic, startx, starty, text, size))
		{
			ret = 1;
		}	
		return ret;
	}	
	

	/*********************************************************************************************************************
	函 数 名：public int DRAW_PrintPicture(int printHandle, String imageURI, int startx, int starty, int desiredWidth,int desiredHeight)
	功能描述：GRAPHIC 打印图片（文件路径）
	**********************************************************************************************************************************/
	public int DRAW_PrintPicture(int printHandle, String imageURI, int startx, int starty, int desiredWidth,int desiredHeight)
	{
		int ret = 0;
		PrintDrawGraphic mPrinterObject_graphic = mPrinterAdapter.GetPrintModuleGraphic(printHandle);
		// The image is read from the given path by DrawPicture.
		if(mPrinterObject_graphic != null && PrintDrawMultShape.DrawPicture(mPrinterObject_graphic, imageURI, startx, starty, desiredWidth, desiredHeight))
		{
			ret = 1;
		}	
		return ret;
	}	
	
	/*********************************************************************************************************************
	函 数 名：public int DRAW_PrintPicture(int printHandle,InputStream bmp, int startx, int starty, int desiredWidth,int desiredHeight)
	功能描述：GRAPHIC 打印图片（stream）
	**********************************************************************************************************************************/
	public int DRAW_PrintPicture(int printHandle,InputStream bmp, int startx, int starty, int desiredWidth,int desiredHeight)
	{
		int ret =0;
		PrintDrawGraphic mPrinterObject_graphic = mPrinterAdapter.GetPrintModuleGraphic(printHandle);
		// Same as the path overload, but the image comes from the stream.
		if( mPrinterObject_graphic != null && PrintDrawMultShape.DrawPicture(mPrinterObject_graphic, bmp, startx, starty, desiredWidth, desiredHeight))
		{
			ret = 1;
		}	
		return ret;
	}	
	
	/*********************************************************************************************************************
	函 数 名：public int DRAW_PrintPicture(int printHandle, Bitmap bitmap, int startx, int starty, int desiredWidth,int desiredHeight)
	功能描述：GRAPHIC 打印图片
	**********************************************************************************************************************************/
	public int DRAW_PrintPicture(int printHandle, Bitmap bitmap, int startx, int starty, int desiredWidth,int desiredHeight)
	{
		int ret =0;
		PrintDrawGraphic mPrinterObject_graphic = mPrinterAdapter.GetPrintModuleGraphic(printHandle);
		// Same again, with an already decoded Bitmap.
		if(mPrinterObject_graphic != null && PrintDrawMultShape.DrawPicture(mPrinterObject_graphic, bitmap, startx, starty, desiredWidth, desiredHeight))
		{
			ret = 1;
		}
		return ret;
	}  
	/*********************************************************************************************************************
	函 数 名：public int DRAW_Print1D2DBarcode(int printHandle,int type, int startx, int starty, int desiredWidth,int desiredHeight,String text, int zoomInTime)
	功能描述：GRAPHIC 打印一维/二维条码
	**********************************************************************************************************************************/
	public int DRAW_Print1D2DBarcode(int printHandle,int type, int startx, int starty, int desiredWidth,int desiredHeight,String text, int zoomInTime) 
	{
		int ret = 0;
		PrintDrawGraphic mPrinterObject_graphic = mPrinterAdapter.GetPrintModuleGraphic(printHandle);
		// The int type is turned into a BarcodeType enum before drawing, and zoomInTime is passed
		// through.
		if(mPrinterObject_graphic != null && PrintDrawBarcode.DrawBarcode(mPrinterObject_graphic, preDefiniation.BarcodeType.getEnum(type), text, startx, starty, desiredWidth, desiredHeight,zoomInTime))
		{
			ret =1;
		}	
		return ret;
	}	
	
	/*********************************************************************************************************************
	函 数 名：public int DRAW_Print1D2DBarcode(int printHandle,int type, int startx, int starty, int desiredWidth,int desiredHeight,String text)
	功能描述：GRAPHIC 打印一维/二维条码
	**********************************************************************************************************************************/
	public int DRAW_Print1D2DBarcode(int printHandle,int type, int startx, int starty, int desiredWidth,int desiredHeight,String text)
	{
		// Uses a zoom value of 0.
		return DRAW_Print1D2DBarcode(printHandle,type, startx, starty, desiredWidth,desiredHeight,text, 0);
	}	
	
	/*********************************************************************************************************************
	函 数 名：public int DRAW_Table(int printHandle,int printPosX,int printPosY,int TableWidth,int TableHeight,int TableRows,int TableColumns,int rowsHeight[],int columnsWidth[],int linewidth)
	功能描述：设置表格参数
	函数说明：GRAPHIC 
	**********************************************************************************************************************************/
	public int DRAW_Table(int printHandle,int printPosX,int printPosY,int TableWidth,int TableHeight,int TableRows,int TableColumns,int rowsHeight[],int columnsWidth[],int linewidth)
	{
		// No handle lookup: the cell layout is stored in PrintDrawTable's static state, for
		// DRAW_TableRow to draw rows later. The boolean result becomes 1 or 0.
		boolean ret = PrintDrawTable.makeTableCell(printPosX, printPosY,TableRows, TableColumns,rowsHeight,columnsWidth, TableWidth,TableHeight,linewidth);
		return ret == true?1:0;
	}
	
	
	/*********************************************************************************************************************
	函 数 名：public int DRAW_TableRow(int printHandle,boolean valid[],String InContent[],int fontSize[],int alignType[],int valignType[])
	功能描述：绘制表格行内容
	函数说明：GRAPHIC 
	**********************************************************************************************************************************/
	public int DRAW_TableRow(int printHandle,boolean valid[],String InContent[],int fontSize[],int alignType[],int valignType[])
	{
		PrintDrawGraphic mPrinterObject_graphic = mPrinterAdapter.GetPrintModuleGraphic(printHandle);
		if(mPrinterObject_graphic != null)
		{
			// Each int alignment is turned into an AlignType enum. The array length follows
			// alignType, not InContent.
			preDefiniation.AlignType align_type[]= new 	preDefiniation.AlignType[alignType.length];
			for(int i = 0;i<alignType.length;i++)
			{
				align_type[i] = preDefiniation.AlignType.getEnum(alignType[i]) ;
			}
			
			// Same conversion for vertical alignment into ValignType values.
			preDefiniation.ValignType valign_type[]= new 	preDefiniation.ValignType[valignType.length];
			for(int i = 0;i<valignType.length;i++)
			{
				valign_type[i] = preDefiniation.ValignType.getEnum(valignType[i]) ;
			}
			
			// Draws one row on the handle's graphics object, using the static table layout from
			// DRAW_Table.
			boolean ret = PrintDrawTable.drawTableRow(mPrinterObject_graphic,valid, InContent, fontSize, align_type, valign_type);
			return ret == true?1:0;
		}
		return 0;
	}	

	/*********************************************************************************************************************
	函 数 名：public int DRAW_PrintPDF(int printHandle,String file,RectF RegionInThePage,int zoomInTimes,int RegionType,int Rotation)
	功能描述：打印PDF
	函数说明：GRAPHIC 
	**********************************************************************************************************************************/
	public int DRAW_PrintPDF(int printHandle,String file,RectF RegionInThePage,int zoomInTimes,int RegionType,int Rotation)
	{
		PrintDrawGraphic mPrinterObject_graphic = mPrinterAdapter.GetPrintModuleGraphic(printHandle);
		if(mPrinterObject_graphic != null)
		{
			// Returns DrawPDF's int directly, so the result is not limited to 0 or 1 like the
			// other DRAW methods.
			return PrintDrawMultShape.DrawPDF(mPrinterObject_graphic, file, RegionInThePage, zoomInTimes, RegionType, Rotation);
		}
		return 0;
	}
	/*****************************************************************************DRAW API END*****************************************************************/							   
	
	
	/******************************************************************* Java Arg API *****************************************************************/
	
	/*********************************************************************************************************************
	函 数 名：ASCII_PrintString(int printHandle,ArrayList<String> arg,String encode)
	功能描述：以参数列表打印字符串
	**********************************************************************************************************************************/															
    public int ASCII_PrintString(int printHandle,ArrayList<String> arg,String encode) 
	{
		int ret = 0;		
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// The caller's list is passed through as the "text" arguments without change.
			ret = printObject.SendCommand("text", arg, encode);
		}
		return ret;
	}		
	
	/*********************************************************************************************************************
	函 数 名：ASCII_Print1DBarcode(int printHandle,ArrayList<String> arg,String encode)
	功能描述：以参数列表打印一维码
	**********************************************************************************************************************************/															
    public int ASCII_Print1DBarcode(int printHandle,ArrayList<String> arg,String encode) 
	{
		int ret = 0;		
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// Same pass-through under "barcode_1dprint".
			ret = printObject.SendCommand("barcode_1dprint", arg, encode);
		}
		return ret;
	}	
	/*********************************************************************************************************************
	函 数 名：ASCII_Print2DBarcode(int printHandle,int type,ArrayList<String> arg,String encode)
	功能描述：以参数列表打印二维码
	**********************************************************************************************************************************/															
    public int ASCII_Print2DBarcode(int printHandle,int type,ArrayList<String> arg,String encode) 
	{
		int ret = 0;		
		String BarCodeType = "barcode_2dQRCODE";
		// Same 2D keyword choice as the other 2D methods; the caller's list is forwarded
		// unchanged.
		switch(preDefiniation.BarcodeType.getEnum(type))
		{
			case BT_PDF417:
				BarCodeType = "barcode_2dPDF417";
				break;
			case BT_QRcode:
				BarCodeType = "barcode_2dQRCODE";
				break;
			case BT_DATAMATIC:
				BarCodeType = "barcode_2dMATRIX";
				break;
			default:
				BarCodeType = "barcode_2dQRCODE";
				break;
		}	
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			ret = printObject.SendCommand(BarCodeType, arg, encode);
		}
		return ret;
		
	}		
	/*********************************************************************************************************************
	函 数 名：ASCII_PrintLine(int printHandle,ArrayList<String> arg)
	功能描述：以参数列表打印线（5个参数时转换为点坐标字节）
	**********************************************************************************************************************************/															
    public int ASCII_PrintLine(int printHandle,ArrayList<String> arg) 
	{
		int ret = 0;		
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// A five-element list is turned into nine numeric slots. Any other size is forwarded
			// as strings.
			if(arg.size()==5)
			{
				m_dataPara = new Integer[9];
				// The first element is kept as is. Each of the other four is multiplied by 8 and
				// split into low and high bytes, so ["1","25","40","0","0"] gives 1, 200, 0, 64,
				// 1, 0, 0, 0, 0. A non-numeric element throws NumberFormatException.
				m_dataPara[0] = Integer.parseInt(arg.get(0)); 
				m_dataPara[1] = ((Integer.parseInt(arg.get(1))*8)%256);
				m_dataPara[2] = ((Integer.parseInt(arg.get(1))*8)/256);
				m_dataPara[3] = ((Integer.parseInt(arg.get(2))*8)%256);
				m_dataPara[4] = ((Integer.parseInt(arg.get(2))*8)/256);
				m_dataPara[5] = ((Integer.parseInt(arg.get(3))*8)%256);
				m_dataPara[6] = ((Integer.parseInt(arg.get(3))*8)/256);
				m_dataPara[7] = ((Integer.parseInt(arg.get(4))*8)%256);
				m_dataPara[8] = ((Integer.parseInt(arg.get(4))*8)/256);
				ret = printObject.SendCommand("draw_line", m_dataPara ,null,null);
			}
			else
			{
				ret = printObject.SendCommand("draw_line", arg ,null);
			}
		}
		return ret;
	}		
	/*********************************************************************************************************************
	函 数 名：ASCII_PrintRectangle(int printHandle,ArrayList<String> arg)
	功能描述：以参数列表打印矩形
	**********************************************************************************************************************************/															
    public int ASCII_PrintRectangle(int printHandle,ArrayList<String> arg) 
	{
		int ret = 0;		
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// Appends a null element to the caller's own list, so a list reused across calls gains
			// one more null each time.
			arg.add(null);
			ret = printObject.SendCommand("draw_rectang", arg ,null);
		}
		return ret;
	}		
	/*********************************************************************************************************************
	函 数 名：LCON_PageStart
	功能描述：页面开始（图形模式）
	**********************************************************************************************************************************/
	public int LCON_PageStart(int printHandle, boolean Auto,int x,int y,int z,int mode) 
 	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			// Passes true as the auto flag, followed by x, y, z and mode.
			ret = printObject.setPageStart(true, x , y , z , mode);
		}
		return ret;
	}	
	
		
	/*********************************************************************************************************************
	函 数 名：LASCII_PreFeed
	功能描述：设置打印前面预留空间
	**********************************************************************************************************************************/
	public int LASCII_PreFeed(int printHandle,int dot)
	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			param.clear();
			// Same as CPCL_PreFeed: the dot count is sent as a decimal string under "prefeed".
			param.add(dot+"");
			ret = printObject.SendCommand("prefeed", param ,null);
		}
		return ret;
	}
	/*********************************************************************************************************************
	函 数 名：LASCII_PostFeed
	功能描述：设置打印后预留空间
	**********************************************************************************************************************************/

	public int LASCII_PostFeed(int printHandle,int dot)
	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			param.clear();
			// The dot count travels as its decimal string under "postfeed".
			param.add(dot+"");	
			ret = printObject.SendCommand("postfeed", param ,null);
		}
		return ret;
	}
	/*********************************************************************************************************************
	函 数 名：LASCII_UnderLine
	功能描述：打印文字下划线
	**********************************************************************************************************************************/
	public int LASCII_UnderLine(int printHandle,int underlinedot)
	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			param.clear();
			// As in CPCL_UnderLine, the value is sent under the "rowspace" keyword.
			param.add(underlinedot+"");
			ret = printObject.SendCommand("rowspace", param ,null);
		}
		return ret;
	}
	/*********************************************************************************************************************
	函 数 名：LASCII_SetBold
	功能描述：打印的字体加粗
	**********************************************************************************************************************************/
	public int LASCII_SetBold(int printHandle,int bold)
	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			param.clear();
			// The int is sent as its decimal text, with no mapping to "1" or "0", so values other
			// than 0 and 1 pass through as is.
			param.add(bold+"");
			ret = printObject.SendCommand("bold", param ,null);
		}
		return ret;
	}
	/*********************************************************************************************************************
	函 数 名：LASCII_InverseText
	功能描述：打印的字体反白
	**********************************************************************************************************************************/
	public int LASCII_InverseText(int printHandle,int Inverse)
	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			param.clear();
			// The inverse value is sent as its decimal text under "opposite".
			param.add(Inverse+"");
			ret = printObject.SendCommand("opposite", param,null);
		}
		return ret;
	}
	/*********************************************************************************************************************
	函 数 名：LASCII_RowSpace
	功能描述：设置字符间隔
	**********************************************************************************************************************************/
	public int LASCII_RowSpace(int printHandle,int Space)
	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			param.clear();
			param.add(Space+"");
			// Same "chchar_spac" keyword as CPCL_FontSpace.
			ret = printObject.SendCommand("chchar_spac", param,null);
		}
		return ret;
	}
	/*********************************************************************************************************************
	函 数 名：LASCII_CtrlAlignType
	功能描述：设置对齐方式
	**********************************************************************************************************************************/
	public int LASCII_CtrlAlignType(int printHandle,int Type) 
	{
		int ret = 0;
		PrintModules printObject = mPrinterAdapter.GetPrintModules(printHandle);
		if(printObject != null)
		{
			param.clear();	
			String AlignType="";
			// Same mapping as CPCL_AlignType: 1 is CENTER, 2 is RIGHT, and everything else is
			// LEFT.
			switch(Type)
			{
				case 0:
					AlignType = "LEFT";
					break;
				case 1:
					AlignType = "CENTER";
					break;
				case 2:
					AlignType = "RIGHT";
					break;
				 default :
					AlignType = "LEFT";
					break;
			}
			param.add(AlignType);
			ret = printObject.SendCommand("align", param,null);
		}
		return ret;
	}
	/*********************************************************************************************************************
	函 数 名：Driect_CPCLData
	功能描述：逐行解析CPCL指令字符串，并以图形方式绘制
	**********************************************************************************************************************************/
	public int Driect_CPCLData(int printHandle,String data)
	  {	
		int ret =0;
		int pageHeight = 0;
		// Lines are split on "\r\n" only; text that uses a bare "\n" stays as one line.
		String argCpcl[] = data.split("\r\n"); 
		// A handle of 0 skips parsing and returns 0.
		if(  (printHandle == 0) || (argCpcl == null)  )
		{
			try
			{
				throw new Exception();
			}
			catch (Exception e)
			{
			}
		}
		else
		{
		
						
			// Any exception inside, such as a bad number or a missing token, stops parsing
			// quietly. The method then returns the last ret value set.
			try
			{
				for(int i=0; i<argCpcl.length; i++)
				{
					// Trims each line and skips blank ones, so indentation and empty lines don't
					// change the result.
					argCpcl[i] = argCpcl[i].trim();
					if(argCpcl[i].length()== 0)
					{
						continue;
					}
					
					// The command is chosen by testing substrings in a fixed order: "!" header,
					// ";" comment, PAGE-WIDTH, FORM, PRINT, then LINE, "B ", BOX, SETBOLD and
					// TEXT. Any line containing FORM or PRINT is handled as that command, and a
					// TEXT line whose content contains LINE or BOX is drawn as a line or box.
					// Reordering these branches changes which command a line is taken for.
					if( argCpcl[i].charAt(0) == '!' )
					{
						Log.d("REGOLIB","! node start page");
						String argSplit[] = argCpcl[i].split(" ");
						if( argSplit == null )
						{
							throw new Exception();
						}
						// The fifth token is the page height, for example "! 0 200 200 400 1"
						// gives 400. This line must come before PAGE-WIDTH, which reads
						// pageHeight.
						pageHeight = Integer.parseInt( argSplit[4].trim() );
					}
					else if( argCpcl[i].charAt(0) == ';' )
					{
						Log.d("REGOLIB","no use");
                    				continue;
					}
					else if( argCpcl[i].contains("PAGE-WIDTH") )
					{
						Log.d("REGOLIB","page width setting");
						String argSplit[] = argCpcl[i].split(" ");
						if( argSplit == null )
						{
							throw new Exception();
						}
						// The second token is the width, for example "PAGE-WIDTH 576" gives 576.
						int page_width = Integer.parseInt( argSplit[1].trim() );
						
						// Starts an auto page with that width and the height from the header;
						// until a header is seen, the height is 0.
						ret = CON_PageStart(printHandle,true,page_width,pageHeight);
						if( 0== ret )
						{
							// A page-start result of 0 ends parsing through the catch below.
							throw new Exception();
						}
						// Shapes drawn later on this page are outlines, because the static fill
						// mode is switched off here.
						DRAW_SetFillMode( false );
					}
					else if( argCpcl[i].contains("FORM") )
					{
						Log.d("REGOLIB","End page start print");
						// The page is closed with transfer mode TM_NONE and then followed by the
						// label command. ret becomes the page-end result.
						ret = CON_PageEnd(printHandle,preDefiniation.TransferMode.TM_NONE.getValue());
						ASCII2_CtrlLabelPage(printHandle);
					}
					else if( argCpcl[i].contains("PRINT") )
					{
						Log.d("REGOLIB","node PRINT");
						// Stops at the first PRINT line; everything after it is ignored.
						break;
					}
					else
					{
						// Splits on single spaces. Two spaces in a row yield an empty token, which
						// shifts the token positions and usually ends parsing with a number format
						// error.
						String argSplit[] = argCpcl[i].split(" ");
						if( argSplit == null )
						{
							throw new Exception();
						}
						
						if (argCpcl[i].contains("LINE"))
						{
							Log.d("REGOLIB","Draw line");
							int pos1_x = Integer.parseInt( argSplit[1].trim() );
							int pos1_y = Integer.parseInt( argSplit[2].trim() );
						
							int pos2_x = Integer.parseInt( argSplit[3].trim() );
							int pos2_y = Integer.parseInt( argSplit[4].trim() );
						
							// The width is stored statically before drawing, so it stays in effect
							// for later shapes too.
							DRAW_SetLineWidth( Integer.parseInt(argSplit[5].trim()) );
							DRAW_PrintLine(printHandle,pos1_x,pos1_y,pos2_x,pos2_y);
						}
						else if(argCpcl[i].charAt(0) == 'B' && argCpcl[i].charAt(1) == ' ')
						{
							// A line that starts with "B" needs a second character to pass this
							// test. A lone "B" throws at charAt(1) and ends parsing.
							Log.d("REGOLIB","Draw barcode 128");
							if( argSplit[1].equalsIgnoreCase( "128" ) )
							{
								// For example "B 128 1 1 50 10 100 ABC" gives x 10, y 100, width
								// 1, height 50 and text "ABC". Only the eighth token is used as
								// data, so text after a space is lost.
								DRAW_Print1D2DBarcode(printHandle,preDefiniation.BarcodeType.BT_CODE128.getValue(),Integer.parseInt(argSplit[5].trim()),Integer.parseInt(argSplit[6].trim()),Integer.parseInt(argSplit[2].trim()),Integer.parseInt(argSplit[4].trim()),(argSplit[7].trim()));
							}
							else if( argSplit[1].equalsIgnoreCase( "QR" ) )
							{
								Log.d("REGOLIB","Draw QR code");
								// For example "B QR 10 100 M 2 U 6" gives x 10 and y 100, with 6
								// used for both width and height. The data is read from the next
								// line, which throws if there is none.
								DRAW_Print1D2DBarcode(printHandle,preDefiniation.BarcodeType.BT_QRcode.getValue(),Integer.parseInt(argSplit[2].trim()),Integer.parseInt(argSplit[3].trim()),Integer.parseInt(argSplit[7].trim()),Integer.parseInt(argSplit[7].trim()),(argCpcl[i+1].trim()));
								// Skips the data line and the line after it; with the loop's own
								// increment, parsing resumes three lines further on.
								i = i+2;
							}
						}
						else if(argCpcl[i].contains("BOX"))
						{
							Log.d("REGOLIB","Draw rectange");
							// For example "BOX 0 0 200 100 2" sets width 2 and draws the rectangle
							// from (0,0) to (200,100).
							DRAW_SetLineWidth(Integer.parseInt(argSplit[5].trim()));
							DRAW_PrintRectangle(printHandle,Integer.parseInt(argSplit[1].trim()),Integer.parseInt(argSplit[2].trim()),Integer.parseInt(argSplit[3].trim()),Integer.parseInt(argSplit[4].trim()));
						}
						else if(argCpcl[i].contains("SETBOLD"))
						{
					    		// A second token starting with '1' sets bold mode 2; anything else
					    		// sets mode 1. Both calls keep size 0.0f and a null typeface.
					    		if(argSplit[1].charAt(0) == '1' )
						    	{
								DRAW_SetFont(2,0.0f,false,null,0);
						    	}
					    		else
						    	{
								DRAW_SetFont(1,0.0f,false,null,0);
						    	}	
						}	
						 
						else if(argCpcl[i].contains("TEXT"))
						{
							Log.d("REGOLIB","Draw text");
							// For example "TEXT 4 0 30 40 Hello" draws "Hello" at (30,50) in size
							// 20. The y value is shifted down by 10, and only the sixth token is
							// drawn.
							DRAW_PrintText(printHandle,Integer.parseInt(argSplit[3].trim()),Integer.parseInt(argSplit[4].trim())+10,argSplit[5].trim(),20);
						}
					}
					
								
				}
			}
			catch(Exception ex)
			{
				
				
			}
		}
		
		// Returns the result of the last page start or page end, or 0 if neither ran.
		return ret;
	 
	}

}
