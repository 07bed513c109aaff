/*
 * Exposes one flat, mostly integer-returning API over a PrintModuleAdapter, with method groups for
 * CON, CPCL, ASCII, EPL, TSPL and bitmap drawing. Most methods resolve objCode through the adapter
 * to a PrintModules or PrintDrawGraphic. They pack their arguments in a fixed positional order
 * into either the shared Integer array m_dataPara or the shared string list param, then hand them
 * to SendCommand under a command name; when no module is found they return a default, usually 0. A
 * job runs by connecting, starting a page, adding content, ending and sending the page, and
 * closing the device. The two shared fields are overwritten by each call that uses them, so one
 * call's arguments last only until the next. Driect_CPCLData reads CPCL text line by line and
 * replays it through this class's page and DRAW_ methods.
 */
package rego.printlib.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import rego.printlib.export.preDefiniation.AlignType;
import rego.printlib.export.preDefiniation.BarcodeType;
import rego.printlib.export.preDefiniation.RotatAngle;
import rego.printlib.export.preDefiniation.ValignType;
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

public class regoPrinter {

	/**
	 * Page modes reported by CON_GetSupportPageMode; that method returns this array itself, so a
	 * caller writing into it changes what every later caller sees.
	 */
	private final static String[] mSupportPageMode = { "NONE", "RG-DT1",
			"RG-DT2" };

	/**
	 * Positional string arguments for the CPCL, EPL, TSPL and label commands; each method clears
	 * and refills it, and the entry order is what carries meaning to the named command in
	 * PrintModules.
	 */
	ArrayList<String> param = new ArrayList<String>();
	/**
	 * Numeric arguments for the ASCII and CON commands. Most methods assign a fresh array before
	 * use, but ASCII2_CtrlLabelPage sends whatever array the previous call left here, which is
	 * null before any such call.
	 */
	Integer[] m_dataPara;

	/**
	 * Printer name from the last CON_ConnectDevices call; CON_ConnectDevices2 leaves it unchanged.
	 */
	private String printname;
	// PrinterModuleAdapter
	private PrintModuleAdapter mPrinterAdapter = new PrintModuleAdapter();

	/**
	 * The context goes into a static field of PrintModuleAdapter, so it is shared by all instances
	 * and the most recently constructed one wins.
	 */
	public regoPrinter(Context context) {
		PrintModuleAdapter.mContext = context;
	}

	// Get Supports printers
	public ArrayList<String> CON_GetSupportPrinters() {
		// Returns the adapter's static list itself, so changes made through it are seen by the
		// adapter.
		return PrintModuleAdapter.mSupportPrinters;
	}

	// Get support page mode
	public String[] CON_GetSupportPageMode() {
		return mSupportPageMode;
	}

	// Get bound wireless devices type - 0:bluetooth 1:net
	public ArrayList<String> CON_GetWirelessDevices(int type) {
		// Any type other than 0 or 1 leaves devices null, and null is returned.
		ArrayList<String> devices = null;
		if (type == 0) {
			devices = BluetoothPort.GetBoundDevices();
		} else if (type == 1) {
			devices = EthernetPort.GetBoundDevices();
		}
		return devices;
	}

	// Connect wireless devices
	public int CON_ConnectDevices(String printName, String port, int timeout) {
		// The name is stored before connecting, so it is set even when the connection attempt
		// fails; the adapter's result is returned unchanged.
		printname = printName;
		return mPrinterAdapter.CreatePrinterModule(printName, port, timeout);
	}

	// connect device with a key appended to the port
	public int CON_ConnectDevices2(String printName, String port, String key,
			int timeout) {
		// The key travels inside the port string after a semicolon, e.g. port "P" and key "K"
		// become "P;K".
		return mPrinterAdapter.CreatePrinterModule(printName, port + ";" + key,
				timeout);
	}

	// close wireless
	public int CON_CloseDevices(int objCode) {
		return mPrinterAdapter.FreePrinterModule(objCode);
	}

	// update print starts
	public int CON_PageStart(int objCode, boolean graphicMode, int width,
			int height) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			// xStart is fixed at 0 and the page count at 1, while CPCL_PageStart and
			// LCON_PageStart pass the caller's values and always use graphic mode false.
			return pm.setPageStart(graphicMode, width, height, 0, 1);
		}
		return status;
	}

	public int ASCII2_PageStart(int objCode, int width, int height,
			int Interval, int number) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			// The four-argument setPageStart takes Interval and number in place of the graphic
			// flag and x start.
			return pm.setPageStart(width, height, Interval, number);
		}
		return status;
	}

	// update print end
	public int CON_PageEnd(int objCode, int tm) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			// tm is converted to a TransferMode constant before the page ends; Driect_CPCLData
			// passes TM_NONE here.
			return pm.setPageEnd(preDefiniation.TransferMode.getEnum(tm));
		}
		return status;
	}

	// send the page
	public int CON_PageSend(int objCode) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			return pm.setPageSend();
		}
		return status;
	}

	// set print speed
	public int CON_SetSpeed(int objCode, int iSpeed) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		// The array is replaced before the module check, so m_dataPara changes even when objCode
		// resolves to nothing.
		m_dataPara = new Integer[1];
		m_dataPara[0] = iSpeed;
		if (pm != null) {
			return pm.SendCommand("speed", m_dataPara, null, null);
		}
		return status;
	}

	public int CON_SetDensity(int objCode, int iDensity) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		m_dataPara = new Integer[1];
		m_dataPara[0] = iDensity;
		if (pm != null) {
			return pm.SendCommand("density", m_dataPara, null, null);
		}
		return status;
	}

	// set print direction
	public int CON_SetPrintDirection(int objCode, int direct) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		m_dataPara = new Integer[1];
		m_dataPara[0] = direct;
		if (pm != null) {
			return pm.SendCommand("direction", m_dataPara, null, null);
		}
		return status;
	}

	// Get printer's status
	public int CON_QueryStatus(int objCode) {
		// Starts at -1, so an unknown objCode is told apart from any query result. When the query
		// returns 0 but verifyPrint fails, the module is freed through the adapter and 4 is
		// reported instead.
		int ret = -1;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			ret = pm.makeQueryPrinterStatus();
			if (ret == 0 && !pm.verifyPrint()) {
				mPrinterAdapter.FreePrinterModule(objCode);
				ret = 4;
			}
		}
		return ret;
	}

	// get print status of a device for the given query type
	public int CON_QueryStatus2(int objCode, int deviceType) {
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			return pm.makeQueryPrinterStatus(deviceType);
		}
		// An unknown objCode gives 4 here, the same code CON_QueryStatus reports after freeing a
		// module that fails verifyPrint.
		return 4;
	}

	// direct send and expect reback
	public int CON_QueryStatusTest(int objCode, byte[] sendBuf, byte[] recvBuf,
			long timeOut) {

		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);

		int sendlen = -1;
		if (pm != null) {

			// All of sendBuf must go out; a short count returns -1 before any read is tried. A
			// null sendBuf throws when its length is read.
			sendlen = pm.DirectData(sendBuf, 0, sendBuf.length);
			if (sendlen != sendBuf.length)
				return -1;

			// The result of directReceive is what the method returns; -1 also comes back when no
			// module is found.
			sendlen = pm.directReceive(recvBuf, timeOut);

			if (sendlen > 0) {
				byte[] btRecv = new byte[sendlen];
				for (int i = 0; i < sendlen; i++) {
					btRecv[i] = recvBuf[i];
				}

			}
		}
		return sendlen;
	}

	// get whether print task come to end
	public int CON_QueryPrintStatus(int objCode, int timeOut, boolean bPrintMode) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			return pm.makeQueryStatus(bPrintMode, timeOut);
		}
		return status;
	}

	/**
	 * Overload that passes a page count and the page width and height to makeQueryStatus together
	 * with the timeout.
	 */
	public int CON_QueryPrintStatus(int objCode, int timeOut, int page,
			int pageWidth, int pageHigth) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			return pm.makeQueryStatus(timeOut, page, pageWidth, pageHigth);
		}
		return status;
	}

	// get version
	public String CON_QueryVersion() {
		return "3.02.08";
	}

	public int CON_SetBuzzer(int objCode, boolean open) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {

			// Three command bytes in which only the last changes: 1 when open is true, 0
			// otherwise. The status is the DirectData result, or 0 without a module.
			byte cmd[] = { 27, 41, 0 };
			if (open)
				cmd[2] = 1;

			status = pm.DirectData(cmd, 0, cmd.length);
		}
		return status;
	}

	public int CPCL_PageStart(int objCode, int width, int height, int xStart,
			int page) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			// Always starts in non-graphic mode, with the caller's x start and page count.
			return pm.setPageStart(false, width, height, xStart, page);
		}
		return status;
	}

	public int CPCL_PreFeed(int objCode, int dot) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			// The dot count is sent as decimal text, e.g. 24 becomes "24".
			param.clear();
			param.add(Integer.toString(dot));
			return pm.SendCommand("l_prefeed", param, null);
		}
		return status;
	}

	public int CPCL_PostFeed(int objCode, int dot) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			param.clear();
			param.add(Integer.toString(dot));
			return pm.SendCommand("l_postfeed", param, null);
		}
		return status;
	}

	public int CPCL_UnderLine(int objCode, int underlinedot) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			param.clear();
			param.add(Integer.toString(underlinedot));
			// The value is sent under the l_rowspace command name.
			return pm.SendCommand("l_rowspace", param, null);
		}
		return status;
	}

	public int CPCL_SetBold(int objCode, boolean bold) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			param.clear();
			// Booleans go out as the text "1" or "0".
			param.add(bold ? "1" : "0");
			return pm.SendCommand("l_bold", param, null);
		}
		return status;
	}

	public int CPCL_InverseText(int objCode, boolean Inverse) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			param.clear();
			param.add(Inverse ? "1" : "0");
			return pm.SendCommand("l_opposite", param, null);
		}
		return status;
	}

	public int CPCL_FontSpace(int objCode, int space) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			param.clear();
			param.add(Integer.toString(space));
			return pm.SendCommand("l_chchar_spac", param, null);
		}
		return status;
	}

	public int CPCL_AlignType(int objCode, int alignType) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			param.clear();
			String align;
			// 0, 1 and 2 map to LEFT, CENTER and RIGHT; any other value falls back to LEFT.
			switch (alignType) {
			case 0:
				align = "LEFT";
				break;
			case 1:
				align = "CENTER";
				break;
			case 2:
				align = "RIGHT";
				break;
			default:
				align = "LEFT";
				break;
			}
			param.add(align);
			return pm.SendCommand("l_align", param, null);
		}
		return status;
	}

	// CPCL print Text
	public int CPCL_PrintString(int objCode, int x, int y, int width,
			int height, int rotate, int font, String strPrint, String encode) {

		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			param.clear();
		}
		// A rotation of 0 sends an empty first entry; any other angle is sent as its decimal
		// value.
		param.add(rotate == 0 ? "" : Integer.toString(rotate));
		param.add(Integer.toString(font));
		// The width and height multipliers share one number as width * 16 + height, e.g. width 2
		// and height 1 give 33.
		param.add(Integer.toString(width * 16 + height));
		param.add(Integer.toString(x));
		param.add(Integer.toString(y));
		param.add(strPrint);

		if (pm == null)
			return 0;
		return pm.SendCommand("l_text", param, encode);
	}

	// CPCL print 1D barcode
	public int CPCL_Print1DBarcode(int objCode, int type, int x, int y,
			int width, int ratio, int high, int rotate, String strPrint,
			String encode) {
		String tp = null;

		// The type is mapped to a name only when a module exists; without one the method returns 0
		// before tp is used.
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			BarcodeType bType = BarcodeType.getEnum(type);
			// Any BarcodeType constant not listed falls back to "128".
			switch (bType) {
			case BT_UPCA:
				tp = "UPCA";
				break;
			case BT_UPCE:
				tp = "UPCE";
				break;
			case BT_EAN13:
				tp = "EAN13";
				break;
			case BT_EAN8:
				tp = "EAN8";
				break;
			case BT_CODE39:
				tp = "39";
				break;
			case BT_CODEITF:
				tp = "I2OF5";
				break;
			case BT_CODABAR:
				tp = "CODABAR";
				break;
			case BT_CODE93:
				tp = "93";
				break;
			case BT_CODE128:
				tp = "128";
				break;
			default:
				tp = "128";
				break;
			}
		}

		param.clear();
		// Any nonzero rotate gives "V", so 90 and 270 produce the same entry.
		param.add(rotate == 0 ? "" : "V");
		param.add(tp);
		param.add(Integer.toString(width));
		param.add(Integer.toString(ratio));
		param.add(Integer.toString(high));
		param.add(Integer.toString(x));
		param.add(Integer.toString(y));
		param.add(strPrint);

		if (pm == null)
			return 0;
		return pm.SendCommand("l_barcode_1dprint", param, encode);
	}

	// CPCL print 2D barcode
	public int CPCL_Print2DBarcode(int objCode, int type, int x, int y,
			int version, int ecc, int size, String strPrint, String encode) {

		String tp = null;
		// The type picks the command name itself rather than adding a list entry; types other than
		// PDF417 and DATAMATIC use the QR command.
		BarcodeType bType = BarcodeType.getEnum(type);
		switch (bType) {
		case BT_PDF417:
			tp = "l_barcode_2dPDF417";
			break;
		case BT_QRcode:
			tp = "l_barcode_2dQRCODE";
			break;
		case BT_DATAMATIC:
			tp = "l_barcode_2dMATRIX";
			break;
		default:
			tp = "l_barcode_2dQRCODE";
			break;
		}

		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			param.clear();
		}
		// Entries are an empty first field, then x, y, version, size and the data.
		param.add("");
		param.add(Integer.toString(x));
		param.add(Integer.toString(y));
		param.add(Integer.toString(version));
		param.add(Integer.toString(size));
		param.add(strPrint);

		if (pm == null)
			return 0;
		return pm.SendCommand(tp, param, encode);
	}

	// CPCL print Line
	public int CPCL_PrintLine(int objCode, int x1, int y1, int x2, int y2,
			int lineWidth) {
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			param.clear();
		}
		param.add(Integer.toString(x1));
		param.add(Integer.toString(y1));
		param.add(Integer.toString(x2));
		param.add(Integer.toString(y2));
		param.add(Integer.toString(lineWidth));

		if (pm == null)
			return 0;
		return pm.SendCommand("l_draw_line", param, null);
	}

	// CPCL print rectangle
	public int CPCL_PrintRectangle(int objCode, int x1, int y1, int x2, int y2,
			int width) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			param.clear();
			param.add(Integer.toString(x1));
			param.add(Integer.toString(y1));
			param.add(Integer.toString(x2));
			param.add(Integer.toString(y2));
			param.add(Integer.toString(width));

			return pm.SendCommand("l_draw_rectang", param, null);
		}
		return status;
	}

	// control lines
	public int ASCII_CtrlPrintCRLF(int objCode, int iTimes) {
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		int iRet = 0;

		if (pm != null) {
			// Sends one crlf command per repetition and returns the last result; an iTimes of 0 or
			// less sends nothing and returns 0.
			for (int i = 0; i < iTimes; i++) {
				iRet = pm.SendCommand("crlf", null, null, null);
			}
			return iRet;
		}
		return iRet;
	}

	// cut paper
	public int ASCII_CtrlCutPaper(int objCode, int cutCmd, int parm) {
		int iRet = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		m_dataPara = new Integer[2];

		// Both values are passed as given; how they are read is left to the cutpaper command.
		m_dataPara[0] = cutCmd;
		m_dataPara[1] = parm;
		if (pm != null) {
			iRet = pm.SendCommand("cutpaper", m_dataPara, null, null);
		}
		return iRet;
	}

	public int ASCII_CtrlBlackMark(int objCode) {
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			return pm.SendCommand("blackmark", null, null, null);
		}
		return 0;
	}

	// ASCII print string
	public int ASCII_PrintString(int objCode, String strSend, String encode) {
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			// No command name and no numbers: only strSend and its encoding reach SendCommand.
			return pm.SendCommand(null, null, strSend, encode);
		}
		return 0;
	}

	public int ASCII_PrintString(int objCode, int FontSize, int angle,
			int isbold, int isdoubleprint, int isminiprint, String strSend,
			String encode) {

		// The nine slots hold the same settings twice in two orders: slots 0 to 4 are double
		// print, size, angle, bold and mini; slots 5 to 8 are double print, angle, size and mini.
		m_dataPara = new Integer[9];
		m_dataPara[0] = isdoubleprint;
		m_dataPara[1] = FontSize;
		m_dataPara[2] = angle;
		m_dataPara[3] = isbold;
		m_dataPara[4] = isminiprint;

		m_dataPara[5] = isdoubleprint;
		m_dataPara[6] = angle;
		m_dataPara[7] = FontSize;
		m_dataPara[8] = isminiprint;

		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			return pm.SendCommand("text", m_dataPara, strSend, encode);
		}
		return 0;
	}

	// Print Text at postion x,y
	public int ASCII_PrintString(int objCode, int x, int y, int width,
			int height, String strPrint, String encode) {

		// Same "text" command as the nine-slot overload, but the array holds four values: x, y,
		// width and height.
		m_dataPara = new Integer[4];
		m_dataPara[0] = x;
		m_dataPara[1] = y;
		m_dataPara[2] = width;
		m_dataPara[3] = height;

		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			return pm.SendCommand("text", m_dataPara, strPrint, encode);
		}
		return 0;
	}

	public int ASCII2_PrintLine(int objCode, int x1, int y1, int x2, int y2,
			int lineWidth) {
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			param.clear();
		}
		param.add(Integer.toString(x1));
		param.add(Integer.toString(y1));
		param.add(Integer.toString(x2));
		param.add(Integer.toString(y2));
		param.add(Integer.toString(lineWidth));

		if (pm == null)
			return 0;
		return pm.SendCommand("draw_line", param, null);
	}

	// ASCII print raw buffer
	public int ASCII_PrintBuffer(int objCode, byte[] data, int len) {
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		// Sends len bytes starting at offset 0 of data, and returns the DirectData result.
		if (pm != null)
			return pm.DirectData(data, 0, len);
		return 0;
	}

	// query printer
	public String ASCII_QueryPrinter(int objCode, byte[] data, int len) {
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		String retval = "";
		if (pm != null) {
			// The reply bytes become a String in the platform default charset; no reply or an
			// empty one gives an empty string.
			byte[] btRet = pm.DirectData(data, len);
			if (btRet != null && btRet.length > 0) {
				retval = new String(btRet);
			}
		}
		return retval;
	}

	// print picture stored in flash
	public int ASCII_PrintFlashPic(int objCode, int number) {
		// number fills the single slot of the printflsbitmap command.
		Integer[] para = { number };
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null)
			return pm.SendCommand("printflsbitmap", para, null, null);
		return 0;
	}

	public int ASCII_Print1DBarcode(int objCode, int type, int x, int y,
			int width, int ratio, String strData) {
		// Slots are x, y, ratio, type and the character count of strData; the data always goes out
		// as gb2312.
		m_dataPara = new Integer[5];

		m_dataPara[0] = x;
		m_dataPara[1] = y;
		m_dataPara[2] = ratio;
		m_dataPara[3] = type;
		m_dataPara[4] = strData.length();

		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			return pm.SendCommand("barcode_1dprint", m_dataPara, strData,
					"gb2312");
		}
		return 0;
	}

	public int ASCII_Print1DBarcode(int objCode, int type, int ratio, int width,
			int hri, String strData) {
		m_dataPara = new Integer[1];

		// CODE128 data is converted before sending. The length in slot 4 counts characters of
		// the converted string.
		String strNew = strData;
		if (BarcodeType.BT_CODE128.getValue() == type)
			strNew = Utils.MakeCode128String(strData);

		m_dataPara = new Integer[5];
		// Slot order differs from the positioned overload: hri, width, ratio, type, then the
		// length of the possibly converted string.
		m_dataPara[0] = hri;
		m_dataPara[1] = width;
		m_dataPara[2] = ratio;

		m_dataPara[3] = type;
		m_dataPara[4] = strNew.length();

		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			return pm.SendCommand("barcode_1dprint", m_dataPara, strNew,
					"gb2312");
		}
		return 0;
	}

	public int ASCII_Print2DBarcode(int objCode, int type, String strPrint,
			int moduleSize, int ecc, int mode) {
		String tp;
		BarcodeType bType = BarcodeType.getEnum(type);
		switch (bType) {
		case BT_PDF417:
			tp = "barcode_2dPDF417";
			break;
		case BT_DATAMATIC:
			tp = "barcode_2dMATRIX";
			break;
		case BT_QRcode:
		default:
			tp = "barcode_2dQRCODE";
			break;
		}

		Integer[] codePrt = new Integer[5];
		codePrt[0] = moduleSize;
		codePrt[1] = ecc;
		codePrt[2] = mode;
		try {
			// The gb2312 byte count is split into a low and a high byte, e.g. 300 bytes give 44
			// and 1. If gb2312 is unsupported, both slots stay null.
			codePrt[3] = strPrint.getBytes("gb2312").length % 256;
			codePrt[4] = strPrint.getBytes("gb2312").length / 256;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null)
			return pm.SendCommand(tp, codePrt, strPrint, "gb2312");
		return 0;
	}

	// print Tab Space
	public int ASCII_PrintTabString(int objCode, byte[] tabPos,
			ArrayList<String> strList, String strCode) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			// Each tab position is read as unsigned through & 0xff, so byte -1 becomes 255, and a
			// trailing 0 closes the list, e.g. {8, 16} becomes [8, 16, 0].
			m_dataPara = new Integer[tabPos.length + 1];
			for (int i = 0; i < tabPos.length; i++) {
				m_dataPara[i] = tabPos[i] & 0xff;
			}
			m_dataPara[tabPos.length] = 0;
			status = pm.SendCommand("tabposition", m_dataPara, null, null);

			// Text goes out only when tabposition returns non-zero. Entry 0 is printed with an
			// all-zero nine-slot "text" command and each later entry with "tab", so status ends as
			// the last tab result, or stays the tabposition result when strList has one entry.
			// strList needs at least one entry in this branch.
			if (status != 0) {
				m_dataPara = new Integer[9];
				for (int i = 0; i < m_dataPara.length; i++)
					m_dataPara[i] = 0;
				pm.SendCommand("text", m_dataPara, strList.get(0), strCode);
				for (int i = 1; i < strList.size(); i++) {
					status = pm.SendCommand("tab", null, strList.get(i),
							strCode);
				}
			}
			return status;
		}
		return status;
	}

	public int ASCII_CtrlReset(int objCode) {
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			return pm.SendCommand("init_printer", null, null, null);
		}
		return 0;
	}

	public int ASCII_CtrlSetFont(int objCode, int fontType, int widthMutiple,
			int hightMutiple) {
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);

		m_dataPara = new Integer[2];
		m_dataPara[0] = fontType;
		// Width and height multiples share one value as width * 16 + height, e.g. 2 and 3 give 35.
		m_dataPara[1] = widthMutiple * 16 + hightMutiple;
		if (pm != null) {
			return pm.SendCommand("font", m_dataPara, null, null);
		}
		return 0;
	}

	public int ASCII_CtrlFeedLines(int objCode, int iNum) {
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		m_dataPara = new Integer[1];
		m_dataPara[0] = iNum;
		if (pm != null) {
			return pm.SendCommand("feedlines", m_dataPara, null, null);
		}
		return 0;
	}

	public int ASCII_CtrlPrintPosition(int objCode, int iLeft, int iWidth) {
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm == null)
			return 0;

		m_dataPara = new Integer[2];
		// The left margin is split into a low and a high byte, e.g. 300 gives 44 and 1. The same
		// array is then reused for the width, and only the printwidth result is returned.
		m_dataPara[0] = iLeft % 256;
		m_dataPara[1] = iLeft / 256;
		int iRet = pm.SendCommand("leftmargin", m_dataPara, null, null);

		m_dataPara[0] = iWidth % 256;
		m_dataPara[1] = iWidth / 256;
		iRet = pm.SendCommand("printwidth", m_dataPara, null, null);

		return iRet;
	}

	public int ASCII_CtrlOppositeColor(int objCode, boolean bOpposite) {
		m_dataPara = new Integer[1];
		m_dataPara[0] = bOpposite ? 1 : 0;

		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			return pm.SendCommand("opposite", m_dataPara, null, null);
		}
		return 0;
	}

	public int ASCII_CtrlSetLineSpace(int objCode, int iLine) {
		m_dataPara = new Integer[1];
		m_dataPara[0] = iLine;

		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			return pm.SendCommand("linespace", m_dataPara, null, null);
		}
		return 0;
	}

	public int ASCII_CtrlAlignType(int objCode, int align) {
		m_dataPara = new Integer[1];
		m_dataPara[0] = align;

		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			return pm.SendCommand("align", m_dataPara, null, null);
		}
		return 0;
	}

	public int ASCII_SetBold(int objCode, boolean bold) {
		m_dataPara = new Integer[1];
		int iVal = 0;
		if (bold) {
			iVal = 1;
		}

		m_dataPara[0] = iVal;

		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			return pm.SendCommand("dupprint", m_dataPara, null, null);
		}
		return 0;
	}

	public int ASCII_FloatPosition(int objCode, int left, int top) {
		m_dataPara = new Integer[4];
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			// Values are multiplied by 8 before the byte split, e.g. left 40 gives 320, sent as 64
			// and 1.
			m_dataPara[0] = (left * 8) % 256;
			m_dataPara[1] = (left * 8) / 256;
			m_dataPara[2] = (top * 8) % 256;
			m_dataPara[3] = (top * 8) / 256;
			return pm.SendCommand("floatposition", m_dataPara, null, null);
		}
		return 0;
	}

	public int ASCII2_AbsolutePosition(int objCode, int left, int top) {
		m_dataPara = new Integer[4];
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			// Unlike ASCII_FloatPosition, the values are not multiplied by 8 and are split as
			// given, e.g. 320 gives 64 and 1.
			m_dataPara[0] = left % 256;
			m_dataPara[1] = left / 256;
			m_dataPara[2] = top % 256;
			m_dataPara[3] = top / 256;
			return pm.SendCommand("absoluteposition", m_dataPara, null, null);
		}
		return 0;
	}

	public int ASCII2_RelativePosition(int objCode, int left, int top) {
		m_dataPara = new Integer[4];
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			m_dataPara[0] = left % 256;
			m_dataPara[1] = left / 256;
			m_dataPara[2] = top % 256;
			m_dataPara[3] = top / 256;
			return pm.SendCommand("relativeposition", m_dataPara, null, null);
		}
		return 0;
	}

	public int ASCII2_CtrlLabelPage(int objCode) {
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			// No array is built here, so the arguments come from whichever method last set
			// m_dataPara, and the order of calls decides what is sent.
			return pm.SendCommand("label", m_dataPara, null, null);
		}
		return 0;
	}

	public int ASCII_CtrlCashDraw(int objCode) {
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			// Fixed arguments: slot 0 is 0 and both time slots are 70, the slots that the two-time
			// overload takes from the caller.
			m_dataPara = new Integer[3];
			m_dataPara[0] = 0;
			m_dataPara[1] = 70;
			m_dataPara[2] = 70;
			return pm.SendCommand("cashdraw", m_dataPara, null, null);
		}
		return 0;
	}

	public int ASCII_CtrlCashDraw(int objCode, int time1, int time2) {
		m_dataPara = new Integer[3];
		m_dataPara[0] = 0;
		m_dataPara[1] = time1;
		m_dataPara[2] = time2;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {

			return pm.SendCommand("cashdraw", m_dataPara, null, null);
		}
		return 0;
	}

	public int ASCII_CtrlCashDraw(int objCode, int num, int time1, int time2) {
		m_dataPara = new Integer[3];
		// Here the first slot comes from num, while the other two overloads fix it at 0.
		m_dataPara[0] = num;
		m_dataPara[1] = time1;
		m_dataPara[2] = time2;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {

			return pm.SendCommand("cashdraw", m_dataPara, null, null);
		}
		return 0;
	}

	/******************** EPL ************************************/

	// EPL set print direction
	public int EPL_SetPrintDirection(int objCode, int direct) {

		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		m_dataPara = new Integer[1];
		// Sends the same "direction" command as CON_SetPrintDirection.
		m_dataPara[0] = direct;
		if (pm != null) {
			return pm.SendCommand("direction", m_dataPara, null, null);
		}
		return 0;
	}

	// EPL print string
	public int EPL_PrintString(int objCode, int x, int y, int width,
			int height, int rotate, boolean inverse, int font, String strPrint,
			String encode) {

		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			param.clear();
		}
		// EPL text entries: x, y, rotate, font, width, height, "R" for inverse or "N", then the
		// data.
		param.add(Integer.toString(x));
		param.add(Integer.toString(y));
		param.add(Integer.toString(rotate));
		param.add(Integer.toString(font));
		param.add(Integer.toString(width));
		param.add(Integer.toString(height));
		param.add(inverse ? "R" : "N");
		param.add(strPrint);

		if (pm == null)
			return 0;
		return pm.SendCommand("text", param, encode);
	}

	// EPL print 1D barcode
	public int EPL_Print1DBarcode(int objCode, int type, int x, int y,
			int width, int ratio, int high, int rotate, boolean readable,
			String strPrint, String encode) {

		// Starts as an empty string and keeps that value only when no module exists, in which case
		// the method returns 0.
		String tp = "";
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			BarcodeType bType = BarcodeType.getEnum(type);

			switch (bType) {

			// The UPCA, UPCE, EAN13 and EAN8 codes end in 0. Unlisted types fall back to "1", the
			// code used for CODE128.
			case BT_UPCA:
				tp = "UA0";
				break;
			case BT_UPCE:
				tp = "UE0";
				break;
			case BT_EAN13:
				tp = "E30";
				break;
			case BT_EAN8:
				tp = "E80";
				break;
			case BT_CODE39:
				tp = "3";
				break;
			case BT_CODEITF:
				tp = "2";
				break;
			case BT_CODABAR:
				tp = "K";
				break;
			case BT_CODE93:
				tp = "9";
				break;
			case BT_CODE128:
				tp = "1";
				break;
			default:
				tp = "1";
				break;
			}
		}

		param.clear();
		param.add(Integer.toString(x));
		param.add(Integer.toString(y));
		param.add(Integer.toString(rotate));
		param.add(tp);
		param.add(Integer.toString(ratio));
		param.add(Integer.toString(width));
		param.add(Integer.toString(high));
		// readable gives "B", otherwise "N".
		param.add(readable ? "B" : "N");
		param.add(strPrint);
		if (pm == null)
			return 0;
		return pm.SendCommand("barcode_1dprint", param, encode);
	}

	// EPL print 2D barcode
	public int EPL_Print2DBarcode(int objCode, int type, int x, int y,
			int version, int ecc, int size, String strPrint,
			String encode) {

		String tp;
		String code = "";
		BarcodeType bType = BarcodeType.getEnum(type);

		switch (bType) {
		case BT_PDF417:
			tp = "barcode_2dPDF417";
			code = "y";
			break;
		case BT_QRcode:
			tp = "barcode_2dQRCODE";
			code = "s";
			break;
		case BT_DATAMATIC:
			tp = "barcode_2dMATRIX";
			code = "h";
			break;
		default:
			tp = "barcode_2dQRCODE";
			code = "s";
			break;
		}

		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			param.clear();
		}

		param.add(Integer.toString(x));
		param.add(Integer.toString(y));
		// The size is appended to a letter chosen by type, e.g. QR with size 5 gives "s5".
		param.add(code + size);
		param.add(strPrint);

		if (pm == null)
			return 0;
		return pm.SendCommand(tp, param, encode);
	}

	// EPL print Line
	public int EPL_PrintLine(int objCode, int x1, int y1, int width, int height) {
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			param.clear();
		}

		param.add(Integer.toString(x1));
		param.add(Integer.toString(y1));
		param.add(Integer.toString(width));
		param.add(Integer.toString(height));

		if (pm == null)
			return 0;
		return pm.SendCommand("draw_line", param, null);
	}

	/******************** TSPL ************************************/
	// TSPL print string
	public int TSPL_PrintString(int objCode, int x, int y, int width,
			int height, int rotate, boolean inverse, int font, String strPrint,
			String encode) {

		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			param.clear();
		}
		param.add(Integer.toString(x));
		param.add(Integer.toString(y));
		param.add(Integer.toString(rotate));

		// Fonts up to 8, negative numbers included, go out as digits; 9 and 10 select named font
		// files, and any other value above 8 sends "K".
		if (font > 8) {
			String strfont;

			switch (font) {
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
			param.add(strfont);
		} else {
			param.add(Integer.toString(font));
		}

		param.add(Integer.toString(width));
		param.add(Integer.toString(height));
		param.add(inverse ? "R" : "N");
		param.add(strPrint);

		if (pm == null)
			return 0;
		return pm.SendCommand("text", param, encode);
	}

	// TSPL print 1D barcode
	public int TSPL_Print1DBarcode(int objCode, int type, int x, int y,
			int width, int ratio, int high, int rotate, int readable,
			String strPrint, String encode) {
		String tp = null;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {

			BarcodeType bType = BarcodeType.getEnum(type);
			switch (bType) {
			case BT_UPCA:
				tp = "UPCA";
				break;
			case BT_UPCE:
				tp = "UPCE";
				break;
			case BT_EAN13:
				tp = "EAN13";
				break;
			case BT_EAN8:
				tp = "EAN8";
				break;
			case BT_CODE39:
				tp = "39";
				break;
			case BT_CODEITF:
				// CODEITF maps to "ITF14" and CODABAR to "CODA" here, names that differ from the
				// CPCL and EPL mappings.
				tp = "ITF14";
				break;
			case BT_CODABAR:
				tp = "CODA";
				break;
			case BT_CODE93:
				tp = "93";
				break;
			case BT_CODE128:
				tp = "128";
				break;
			default:
				tp = "128";
				break;
			}

		}

		param.clear();
		// The TSPL order differs from EPL: x, y, type, height, readable, rotate, ratio, width,
		// then the data.
		param.add(Integer.toString(x));
		param.add(Integer.toString(y));
		param.add(tp);
		param.add(Integer.toString(high));
		param.add(Integer.toString(readable));
		param.add(Integer.toString(rotate));
		param.add(Integer.toString(ratio));
		param.add(Integer.toString(width));

		param.add(strPrint);

		if (pm == null)
			return 0;
		return pm.SendCommand("barcode_1dprint", param, encode);
	}

	// TSPL print 2D barcode
	public int TSPL_Print2DBarcode(int objCode, int type, int x, int y,
			int r, String strPrint, String encode) {

		String tp;
		BarcodeType bType = BarcodeType.getEnum(type);
		switch (bType) {

		case BT_PDF417:
			tp = "barcode_2dPDF417";
			break;
		case BT_QRcode:
			tp = "barcode_2dQRCODE";
			break;
		case BT_DATAMATIC:
			tp = "barcode_2dMATRIX";
			break;
		default:
			tp = "barcode_2dQRCODE";
			break;
		}

		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			param.clear();
		}

		param.add(Integer.toString(x));
		param.add(Integer.toString(y));
		// r is the only size entry, whatever the 2D type.
		param.add(Integer.toString(r));

		param.add(strPrint);

		if (pm == null)
			return 0;
		return pm.SendCommand(tp, param, encode);
	}

	// TSPL print line
	public int TSPL_PrintLine(int objCode, int x1, int y1, int width, int height) {
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			param.clear();
		}

		param.add(Integer.toString(x1));
		param.add(Integer.toString(y1));
		param.add(Integer.toString(width));
		param.add(Integer.toString(height));

		if (pm == null)
			return 0;
		return pm.SendCommand("draw_line", param, null);
	}

	// TSPL print Rectangle
	public int TSPL_PrintRectangle(int objCode, int x1, int y1, int x2, int y2,
			int width) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			param.clear();
			param.add(Integer.toString(x1));
			param.add(Integer.toString(y1));
			param.add(Integer.toString(x2));
			param.add(Integer.toString(y2));
			param.add(Integer.toString(width));

			// The rectangle uses the draw_rectang command name; without a module, param is left
			// unchanged and 0 is returned.
			return pm.SendCommand("draw_rectang", param, null);
		}
		return status;
	}

	public int DRAW_SetRotate(int objCode, int rotate) {
		int status = 0;
		// Returns 1 only when a graphic module exists and SetRotate accepts the angle; otherwise
		// it returns 0. Every DRAW_ method that looks up a module follows this pattern.
		PrintDrawGraphic pdg = mPrinterAdapter.GetPrintModuleGraphic(objCode);
		if (pdg != null) {
			if (pdg.SetRotate(RotatAngle.getEnum(rotate))) {
				status = 1;
			}
		}
		return status;
	}

	public int DRAW_SetPostion(int objCode, int X, int Y) {
		int status = 0;
		PrintDrawGraphic pdg = mPrinterAdapter.GetPrintModuleGraphic(objCode);
		if (pdg != null) {

			if (pdg.SetPostin(X, Y)) {
				status = 1;
			}
		}
		return status;
	}

	public void DRAW_SetPhotoThreshold(int objCode, int photoThreshold) {
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		// The threshold is applied only when both the command module and the graphic module exist;
		// pm.photo is set to true at the same time and is not cleared anywhere in this class.
		PrintDrawGraphic pdg = mPrinterAdapter.GetPrintModuleGraphic(objCode);
		if (pdg != null) {
			if (pm != null) {
				pdg.SetThreshold(photoThreshold);
				pm.photo = true;
			}
		}
	}

	public int DRAW_SetLineWidth(int width) {
		// The setting goes to PrintDrawShape itself rather than to a module, so no objCode is
		// involved and 1 is always returned.
		PrintDrawShape.SetLineWidth(width);
		return 1;
	}

	public int DRAW_SetLineStyle(Paint.Style style) {
		PrintDrawShape.SetLineStyle(style);
		return 1;
	}

	public int DRAW_SetFillMode(boolean fill) {
		PrintDrawShape.SetFillMode(fill);
		return 1;
	}

	public int DRAW_SetScaleMode(float proportionX, float proportionY) { // unset
		return 1;
	}

	public int DRAW_SetFont(int bold, float scale_x, boolean skew, Typeface font, int mode) {
		// Font settings go to PrintDrawFont, not to a module; Driect_CPCLData calls this with bold
		// 2 or 1, scale 0, no skew and no typeface.
		PrintDrawFont.SetFont(bold, scale_x, skew, font, mode);
		return 1;
	}

	public int DRAW_CreateRotalBlock(int objCode, int left, int top, int width,
			int height, int angle) {
		int status = 0;
		PrintDrawGraphic pdg = mPrinterAdapter.GetPrintModuleGraphic(objCode);
		if (pdg != null) {
			if (pdg.CreateRotateBlock(left, top, width, height, angle)) {
				status = 1;
			}
		}
		return status;
	}

	public int DRAW_PrintLine(int objCode, int startX, int startY, int endX,
			int endY) {
		int status = 0;
		PrintDrawGraphic pdg = mPrinterAdapter.GetPrintModuleGraphic(objCode);
		if (pdg != null) {
			// The line is drawn by PrintDrawShape on this module's graphic; 1 means DrawALine
			// reported success.
			if (PrintDrawShape.DrawALine(pdg, startX, startY, endX, endY)) {
				status = 1;
			}
		}
		return status;
	}

	public int DRAW_PrintCircle(int objCode, int cx, int cy, int rayon) {
		int status = 0;
		PrintDrawGraphic pdg = mPrinterAdapter.GetPrintModuleGraphic(objCode);
		if (pdg != null) {
			if (PrintDrawShape.DrawACircle(pdg, cx, cy, rayon)) {
				status = 1;
			}
		}
		return status;
	}

	public int DRAW_PrintRectangle(int objCode, int top, int left, int bottom,
			int right) {
		int status = 0;
		PrintDrawGraphic pdg = mPrinterAdapter.GetPrintModuleGraphic(objCode);
		if (pdg != null) {
			// Arguments are forwarded in top, left, bottom, right order, exactly as received.
			if (PrintDrawShape.DrawARectangle(pdg, top, left, bottom, right)) {
				status = 1;
			}
		}
		return status;
	}

	public int DRAW_PrintOval(int objCode, int top, int left, int bottom,
			int right) {
		int status = 0;
		PrintDrawGraphic pdg = mPrinterAdapter.GetPrintModuleGraphic(objCode);
		if (pdg != null) {
			if (PrintDrawShape.DrawAOval(pdg, top, left, bottom, right)) {
				status = 1;
			}
		}
		return status;
	}

	public int DRAW_PrintText(int objCode, int x, int y, String Text, int len) {
		int status = 0;
		PrintDrawGraphic pdg = mPrinterAdapter.GetPrintModuleGraphic(objCode);
		if (pdg != null) {
			// len is passed straight to DrawText; Driect_CPCLData uses 20.
			if (PrintDrawFont.DrawText(pdg, x, y, Text, len)) {
				status = 1;
			}
		}
		return status;
	}

	public int DRAW_PrintPicture(int objCode, String Path, int x, int y,
			int width, int height) {
		int status = 0;
		PrintDrawGraphic pdg = mPrinterAdapter.GetPrintModuleGraphic(objCode);
		if (pdg != null) {
			// The three DRAW_PrintPicture overloads differ only in the image source: a path, a
			// stream or a Bitmap.
			if (PrintDrawMultShape.DrawPicture(pdg, Path, x, y, width, height)) {
				status = 1;
			}
		}
		return status;
	}

	public int DRAW_PrintPicture(int objCode, InputStream is, int x, int y,
			int width, int height) {
		int status = 0;
		PrintDrawGraphic pdg = mPrinterAdapter.GetPrintModuleGraphic(objCode);
		if (pdg != null) {
			if (PrintDrawMultShape.DrawPicture(pdg, is, x, y, width, height)) {
				status = 1;
			}
		}
		return status;
	}

	public int DRAW_PrintPicture(int objCode, Bitmap bp, int x, int y,
			int width, int height) {
		int status = 0;
		PrintDrawGraphic pdg = mPrinterAdapter.GetPrintModuleGraphic(objCode);
		if (pdg != null) {
			if (PrintDrawMultShape.DrawPicture(pdg, bp, x, y, width, height)) {
				status = 1;
			}
		}
		return status;
	}

	public int DRAW_Print1D2DBarcode(int objCode, int type, int x, int y,
			int width, int high, String strPrint, int rotate) {
		int status = 0;
		PrintDrawGraphic pdg = mPrinterAdapter.GetPrintModuleGraphic(objCode);
		if (pdg != null) {
			// rotate is forwarded as is; the shorter overload passes 0.
			if (PrintDrawBarcode.DrawBarcode(pdg, BarcodeType.getEnum(type),
					strPrint, x, y, width, high, rotate))
				status = 1;
		}
		return status;
	}

	public int DRAW_Print1D2DBarcode(int objCode, int type, int x, int y,
			int width, int high, String strPrint) {
		return DRAW_Print1D2DBarcode(objCode, type, x, y, width, high,
				strPrint, 0);
	}

	public int DRAW_Table(int objCode, int xBegin, int yBegin, int rowheight,
			int colwidth, int rowNum, int colNum, int[] rowCover,
			int[] colCover, int alignType) {

		// The table layout goes to PrintDrawTable without a module lookup, so the result depends
		// only on makeTableCell: 1 for true, 0 for false.
		boolean bRet = PrintDrawTable.makeTableCell(xBegin, yBegin, rowNum,
				colNum, rowCover, colCover, rowheight, colwidth, alignType);
		return bRet ? 1 : 0;
	}

	public int DRAW_TableRow(int objCode, boolean[] bShow, String[] rowStrs,
			int[] fontsize, int[] align, int[] valign) {
		PrintDrawGraphic pdg = mPrinterAdapter.GetPrintModuleGraphic(objCode);
		if (pdg != null) {
			// The align and valign ints become enum values index by index; bShow, rowStrs and
			// fontsize pass through unchanged.
			AlignType[] at = new AlignType[align.length];
			for (int i = 0; i < align.length; i++) {
				at[i] = AlignType.getEnum(align[i]);
			}
			ValignType[] vat = new ValignType[valign.length];
			for (int i = 0; i < valign.length; i++) {
				vat[i] = ValignType.getEnum(valign[i]);
			}
			return PrintDrawTable.drawTableRow(pdg, bShow, rowStrs, fontsize,
					at, vat) ? 1 : 0;
		}
		return 0;
	}

	public int DRAW_PrintPDF(int objCode, String path, RectF rect, int page,
			int align, int rotate) {
		int status = 0;
		PrintDrawGraphic pdg = mPrinterAdapter.GetPrintModuleGraphic(objCode);
		if (pdg != null) {
			// DrawPDF's own int status is returned as is, not folded into 1 or 0.
			status = PrintDrawMultShape.DrawPDF(pdg, path, rect, page, align,
					rotate);
		}
		return status;
	}

	/**
	 * The param argument hides the field of the same name, so the caller's list is sent and the
	 * shared list is left alone.
	 */
	public int ASCII_PrintString(int objCode, ArrayList<String> param,
			String encode) {
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			return pm.SendCommand("text", param, encode);
		}
		return 0;
	}

	public int ASCII_Print1DBarcode(int objCode, ArrayList<String> param,
			String encode) {
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			return pm.SendCommand("barcode_1dprint", param, encode);
		}
		return 0;
	}

	public int ASCII_Print2DBarcode(int objCode, int type,
			ArrayList<String> param, String encode) {
		String tp;
		BarcodeType bType = BarcodeType.getEnum(type);
		switch (bType) {
		case BT_PDF417:
			tp = "barcode_2dPDF417";
			break;
		case BT_DATAMATIC:
			tp = "barcode_2dMATRIX";
			break;
		case BT_QRcode:
		default:
			tp = "barcode_2dQRCODE";
			break;
		}

		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null)
			return pm.SendCommand(tp, param, encode);
		return 0;
	}

	public int ASCII_PrintLine(int objCode, ArrayList<String> lineParam) {
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {

			// A five-entry list becomes nine slots: entry 0 as is, then entries 1 to 4 each
			// multiplied by 8 and split low then high, e.g. "40" gives 320, sent as 64 and 1.
			// Lists of any other size are forwarded as strings. A non-numeric entry throws
			// NumberFormatException.
			if (lineParam.size() == 5) {
				m_dataPara = new Integer[9];
				m_dataPara[0] = Integer.parseInt(lineParam.get(0));

				m_dataPara[1] = (Integer.parseInt(lineParam.get(1)) * 8) % 256;
				m_dataPara[2] = (Integer.parseInt(lineParam.get(1)) * 8) / 256;

				m_dataPara[3] = (Integer.parseInt(lineParam.get(2)) * 8) % 256;
				m_dataPara[4] = (Integer.parseInt(lineParam.get(2)) * 8) / 256;

				m_dataPara[5] = (Integer.parseInt(lineParam.get(3)) * 8) % 256;
				m_dataPara[6] = (Integer.parseInt(lineParam.get(3)) * 8) / 256;

				m_dataPara[7] = (Integer.parseInt(lineParam.get(4)) * 8) % 256;
				m_dataPara[8] = (Integer.parseInt(lineParam.get(4)) * 8) / 256;

				return pm.SendCommand("draw_line", m_dataPara, null, null);
			}
			return pm.SendCommand("draw_line", lineParam, null);
		}
		return 0;
	}

	public int ASCII_PrintRectangle(int objCode, ArrayList<String> param) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {

			// A null entry is appended to the caller's list, so each call grows that list by one.
			param.add(null);
			return pm.SendCommand("draw_rectang", param, null);
		}
		return status;
	}

	public int LCON_PageStart(int objCode, boolean graphicMode, int width,
			int height, int xStart, int page) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			// Makes the same setPageStart call as CPCL_PageStart.
			return pm.setPageStart(false, width, height, xStart, page);
		}
		return status;

	}

	/**
	 * The LASCII methods send the same command names as their CPCL counterparts; the bold and
	 * inverse variants take an int and send it as decimal text.
	 */
	public int LASCII_PreFeed(int objCode, int dot) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			param.clear();
			param.add(Integer.toString(dot));
			return pm.SendCommand("l_prefeed", param, null);
		}
		return status;
	}

	public int LASCII_PostFeed(int objCode, int dot) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			param.clear();
			param.add(Integer.toString(dot));
			return pm.SendCommand("l_postfeed", param, null);
		}
		return status;
	}

	public int LASCII_UnderLine(int objCode, int underlinedot) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			param.clear();
			param.add(Integer.toString(underlinedot));
			return pm.SendCommand("l_rowspace", param, null);
		}
		return status;
	}

	public int LASCII_SetBold(int objCode, int bold) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			param.clear();
			param.add(Integer.toString(bold));
			return pm.SendCommand("l_bold", param, null);
		}
		return status;
	}

	public int LASCII_InverseText(int objCode, int Inverse) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			param.clear();
			param.add(Integer.toString(Inverse));
			return pm.SendCommand("l_opposite", param, null);
		}
		return status;
	}

	public int LASCII_RowSpace(int objCode, int space) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			param.clear();
			param.add(Integer.toString(space));
			return pm.SendCommand("l_chchar_spac", param, null);
		}
		return status;
	}

	public int LASCII_CtrlAlignType(int objCode, int align) {
		int status = 0;
		PrintModules pm = mPrinterAdapter.GetPrintModules(objCode);
		if (pm != null) {
			param.clear();
			String align_type;
			switch (align) {
			case 0:
				align_type = "LEFT";
				break;
			case 1:
				align_type = "CENTER";
				break;
			case 2:
				align_type = "RIGHT";
				break;
			default:
				align_type = "LEFT";
				break;
			}
			param.add(align_type);
			return pm.SendCommand("l_align", param, null);
		}
		return status;
	}

	// interpret CPCL text lines and draw them in graphic mode
	public int Driect_CPCLData(int objCode, String dataStr) {
		// Lines are split on CRLF only, so text using bare LF leaves several commands on one line.
		String lines[] = dataStr.split("\r\n");
		int iRet = 0;
		// An objCode of 0 returns 0 at once. split never yields null, so only the objCode test
		// decides here.
		if (objCode == 0 || lines == null) {
			try {
				throw new Exception();
			} catch (Exception e) {
			}
			return iRet;
		}

		// Label height from the ! header, used by the next PAGE-WIDTH line; it stays 0 if no
		// header came first.
		int h = 0;
		// Any parse failure or a missing token ends processing.
		// The method then returns the last iRet instead of throwing.
		try {
			for (int i = 0; i < lines.length; i++) {
				lines[i] = lines[i].trim();
				if (lines[i].length() == 0)
					continue;

				if (lines[i].charAt(0) == '!') {
					Log.d("REGOLIB", "! node start page");
					String[] para = lines[i].split(" ");
					if (para == null) {
						throw new Exception();
					}
					// The height is the fifth space-separated token, e.g. "! 0 200 200 400 1"
					// gives 400.
					h = Integer.parseInt(para[4].trim());
					continue;
				}
				if (lines[i].charAt(0) == ';') {
					Log.d("REGOLIB", "no use");
					continue;
				}

				// Handlers are chosen by substring checks in this order: PAGE-WIDTH, FORM, PRINT,
				// LINE, B, BOX, SETBOLD, TEXT. A line holding both PRINT and TEXT therefore stops
				// the loop at PRINT, and lines matching nothing are skipped.
				if (lines[i].contains("PAGE-WIDTH")) {
					Log.d("REGOLIB", "page width setting");

					String[] para = lines[i].split(" ");
					if (para == null) {
						throw new Exception();
					}
					// The page starts in graphic mode with the width from token 1 and the stored
					// height. A 0 result ends processing, and fill mode is switched off for the
					// shapes that follow.
					int w = Integer.parseInt(para[1].trim());
					iRet = CON_PageStart(objCode, true, w, h);
					if (iRet == 0) {
						throw new Exception();
					}
					DRAW_SetFillMode(false);
					continue;
				}

				if (lines[i].contains("FORM")) {
					Log.d("REGOLIB", "End page start print");
					// FORM closes the page with transfer mode TM_NONE and then sends the label
					// command. Drawing after it happens outside a started page.
					iRet = CON_PageEnd(objCode,
							preDefiniation.TransferMode.TM_NONE.getValue());

					ASCII2_CtrlLabelPage(objCode);
					continue;
				}

				if (lines[i].contains("PRINT")) {
					Log.d("REGOLIB", "node PRINT");
					// PRINT ends the loop; later lines are ignored and the last iRet is returned.
					break;
				}

				// Splitting on single spaces means two spaces in a row leave an empty token, and
				// parsing that token ends processing.
				String[] para = lines[i].split(" ");
				if (para == null) {
					throw new Exception();
				}

				if (lines[i].contains("LINE")) {
					Log.d("REGOLIB", "Draw line");

					// LINE x1 y1 x2 y2 width: token 5 sets the line width before the line is
					// drawn.
					int x1 = Integer.parseInt(para[1].trim());
					int y1 = Integer.parseInt(para[2].trim());
					int x2 = Integer.parseInt(para[3].trim());
					int y2 = Integer.parseInt(para[4].trim());
					DRAW_SetLineWidth(Integer.parseInt(para[5].trim()));

					DRAW_PrintLine(objCode, x1, y1, x2, y2);
					continue;
				}

				// A one-character line throws on charAt(1) and ends processing.
				if (lines[i].charAt(0) == 'B' && lines[i].charAt(1) == ' ') {
					Log.d("REGOLIB", "Draw barcode 128");

					// For 128, width comes from token 2, height from 4, x from 5, y from 6 and the
					// data from 7, e.g. "B 128 1 1 50 10 20 ABC" draws ABC at 10,20 with width 1
					// and height 50; token 3 is not read.
					if (para[1].equalsIgnoreCase("128")) {

						DRAW_Print1D2DBarcode(objCode,
								BarcodeType.BT_CODE128.getValue(),
								Integer.parseInt(para[5].trim()),
								Integer.parseInt(para[6].trim()),
								Integer.parseInt(para[2].trim()),
								Integer.parseInt(para[4].trim()),
								para[7].trim());

					} else if (para[1].equalsIgnoreCase("QR")) {
						Log.d("REGOLIB", "Draw QR code");

						// QR takes x and y from tokens 2 and 3 and uses token 7 for both width and
						// height; the data comes from the next line, so a QR command on the last
						// line throws and ends processing.
						DRAW_Print1D2DBarcode(objCode,
								BarcodeType.BT_QRcode.getValue(),
								Integer.parseInt(para[2].trim()),
								Integer.parseInt(para[3].trim()),
								Integer.parseInt(para[7].trim()),
								Integer.parseInt(para[7].trim()),
								lines[i + 1].trim());

						// skip the data line and the closing line of the QR block
						i += 2;
					}
					continue;

				}

				if (lines[i].contains("BOX")) {
					Log.d("REGOLIB", "Draw rectange");
					// BOX tokens 1 to 4 go to DRAW_PrintRectangle in its top, left, bottom, right
					// parameter order, and token 5 sets the line width.
					DRAW_SetLineWidth(Integer.parseInt(para[5].trim()));
					DRAW_PrintRectangle(objCode,
							Integer.parseInt(para[1].trim()),
							Integer.parseInt(para[2].trim()),
							Integer.parseInt(para[3].trim()),
							Integer.parseInt(para[4].trim()));
					continue;
				}

				if (lines[i].contains("SETBOLD")) {
					// A value starting with '1' selects bold 2; anything else selects bold 1.
					if (para[1].charAt(0) == '1') {
						DRAW_SetFont(2, 0, false, null, 0);
					} else
						DRAW_SetFont(1, 0, false, null, 0);
					continue;
				}

				if (lines[i].contains("TEXT")) {
					Log.d("REGOLIB", "Draw text");

					// TEXT takes x from token 3, y from token 4 plus 10, and only token 5 as the
					// text, so words after a space are dropped, e.g. "TEXT 4 0 30 40 Hi" draws Hi
					// at 30,50.
					DRAW_PrintText(objCode,
							Integer.parseInt(para[3].trim()),
							Integer.parseInt(para[4].trim()) + 10,
							para[5].trim(), 20);
					continue;
				}

			}

			// Returns the result of the last page start or page end, or 0 if neither ran.
			return iRet;
		} catch (Exception e) {
			// malformed input ends processing
		}

		return iRet;
	}

}
