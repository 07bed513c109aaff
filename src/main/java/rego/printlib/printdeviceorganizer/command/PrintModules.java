/*
 * Drives one printer through a port chosen from the connection string, using a model name whose
 * settings come from an XML configuration. ConnectDevice opens a Bluetooth, Ethernet, USB or
 * serial port object that later calls share. setPageStart creates the queued command list and
 * starts a page, SendCommand appends command bytes built by PrintTextCmds, and setPageEnd adds
 * graphic and end-of-page bytes before handing the whole list to a page sender. Status, identity
 * and verification methods write query bytes straight to the same port and read the reply after a
 * short sleep. The fields state, cmdParas, check and the static verify flag carry results from one
 * call to the next.
 */
package rego.printlib.printdeviceorganizer.command;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Random;

import rego.printlib.export.preDefiniation;
import rego.printlib.printcontentorganizer.ascii.PrintTextCmds;
import rego.printlib.printcontentorganizer.graphic.PrintDrawGraphic;
import rego.printlib.printcontentorganizer.pageprint.PageModules;
import rego.printlib.printcontentorganizer.pageprint.PageModulesDTV1;
import rego.printlib.printcontentorganizer.pageprint.PageModulesDTV2;
import rego.printlib.printcontentorganizer.pageprint.PageModulesNone;
import rego.printlib.printdeviceorganizer.interacion.BluetoothPort;
import rego.printlib.printdeviceorganizer.interacion.EthernetPort;
import rego.printlib.printdeviceorganizer.interacion.PortObjects;
import rego.printlib.printdeviceorganizer.interacion.SerialPort;
import rego.printlib.printdeviceorganizer.interacion.USBPort;
import rego.printlib.printutil.Utils;
import rego.printlib.printutil.XMLParser;

/**
 * Holds one printer session. The model name fixes command encoding and configuration, and the port
 * object, command list and page sender persist between calls until CloseDevice drops the port.
 */
public class PrintModules {

    /**
     * Model name passed to PrintTextCmds on every command lookup and used as the key for the XML
     * configuration lookup.
     */
    private String mPrintName;
    /**
     * Result of the last identity query. It starts at 2, and makeQueryStatus with four ids skips
     * draining the read buffer only while it is 2.
     */
    private int state=2;
    /**
     * Four identifiers from the last random identity query; makeQueryStatus(true, ...) reuses them
     * to build the expected reply without sending a new query.
     */
    Integer[] cmdParas;
    /**
     * Open port object: null until ConnectDevice creates one and again after CloseDevice. Most
     * methods return early when it is null.
     */
    private PortObjects mPortObjects;
    /**
     * Graphic canvas for the current page. It is cleared at every setPageStart(boolean, ...) call
     * and set only in graphic mode, so setPageEnd renders it only for pages begun in graphic mode.
     */
    public PrintDrawGraphic m_graPrint;
    /**
     * Queued command bytes for the page. setPageStart(boolean, ...) creates the list on first use,
     * nothing here empties it, and setPageEnd hands it whole to the page sender.
     */
    private ArrayList<byte[]> mBtCmdList;

    /**
     * True when the page was started with a nonzero height, which makes setPageEnd append the
     * labelend command.
     */
    private boolean pageActive=false;
    /**
     * Public so callers can set it before setPageEnd; it has an effect only when the page has a
     * graphic canvas.
     */
    public boolean photo = false;

    private PrintTextCmds mPrintTextCmds;

    private PrintConfigure mPrintConfigure;

    /**
     * Static, so the verification result is shared by every instance; verifyPrint runs its checks
     * only while it is false and stores the outcome here.
     */
    private static boolean verify= true;

    /**
     * Page sender built by the last setPageEnd; setPageSend reuses it to send the same page again.
     */
    PageModules pm=null;

    /**
     * Starts with no port and no command list, so ConnectDevice and setPageStart(boolean, ...)
     * must run before pages can be queued and sent.
     */
    public PrintModules(String strNames) {
        mPrintName = strNames;
        mPortObjects = null;
        mPrintTextCmds = new PrintTextCmds();
        // Built after mPrintName is assigned, because the inner class reads that name to look up
        // its configuration.
        mPrintConfigure = new PrintConfigure();
        mBtCmdList = null;
    }

    public String getPrintName() {
        return mPrintName;
    }

    /**
     * Returns null instead of throwing when either argument is null or the encoding is not
     * supported.
     */
    public byte[] GetStringBuffer(String strSend,String encode) {
        byte[] btRet = null;
        if(strSend!=null && encode!=null){
            try {
                btRet = strSend.getBytes(encode);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return btRet;
    }

    /**
     * Classifies the port string: 3 for a string containing /dev, 2 for usb, 1 for exactly three
     * 0x2e and one 0x3a characters, and 0 otherwise. The /dev test runs first, so a string holding
     * both gives 3. Only the all-lower and all-upper spellings match, so Usb falls through to the
     * character count.
     */
    private int DeviceTypeFromName(String strPort) {
        int iDotCount = 0;
        int iColonCount = 0;

        if (strPort.contains("/dev") || strPort.contains("/DEV")) {
            return 3;
        } else if (strPort.contains("usb") || strPort.contains("USB")) {
            return 2;
        } else {
            // Counts both characters over the whole string; any other count, such as four 0x2e
            // characters, gives 0 and so the Bluetooth branch.
            for (int i = 0; i < strPort.length(); i++) {
                if (strPort.charAt(i) == 0x2e)
                    iDotCount++;
                if (strPort.charAt(i) == 0x3a)
                    iColonCount++;
            }
            if ((iDotCount == 3) && (iColonCount == 1)) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Pieces of the last connection string split on semicolons; GetPrinterV3 compares the code
     * against the first piece.
     */
    String[] portCheck;
    /**
     * Last piece of a semicolon-separated connection string, used as the code for the v3 and v4
     * verification. It keeps its previous value when a new string has no semicolon.
     */
    String check = null;

    /**
     * Accepts either a bare port name or port;code, for example usb0;A1B2 opens usb0 and stores
     * A1B2 in check. A port object is made only when the configured interface list contains the
     * keyword for the detected type. The result is OpenPort's value, or 0 when there is no port
     * object.
     */
    public int ConnectDevice(String strPort) {
        int iRet = 0;
        if(strPort.contains(";")){
            portCheck = strPort.split(";");
            strPort = portCheck[0];
            check = portCheck[portCheck.length-1];
        }
        switch (DeviceTypeFromName(strPort)) {
            case 0:
                if (mPrintConfigure.GetSupportInterface("bluetooth")) {
                    mPortObjects = new BluetoothPort();
                }
                break;
            case 1:
                if (mPrintConfigure.GetSupportInterface("ethernet")) {
                    mPortObjects = new EthernetPort();
                }
                break;
            case 2:
                if (mPrintConfigure.GetSupportInterface("usb")) {
                    mPortObjects = new USBPort();
                }
                break;
            case 3:
                if (mPrintConfigure.GetSupportInterface("serial")) {
                    mPortObjects = new SerialPort();
                }
                break;
            default:
                mPortObjects = null;
        }
        if (mPortObjects != null) {
            iRet = mPortObjects.OpenPort(strPort);
        }
        return iRet;
    }

    /**
     * Returns the stored flag at once when it is already true. Otherwise it runs the first check
     * kind the configuration lists, in the order v2, v3, v4; with none listed the flag stays
     * false. The v3 and v4 checks use the code saved by ConnectDevice.
     */
    public boolean verifyPrint(){
        if(!verify){
            Log.d("REGOLIB","verifyPrint");
            if(mPrintConfigure.GetSupportCheck("v2")){
                Log.d("REGOLIB","verifyPrint2");
                verify =  GetPrinterV2();
            }else if(mPrintConfigure.GetSupportCheck("v3")){
                Log.d("REGOLIB","verifyPrint3");
                verify =  GetPrinterV3(check);
            }else if(mPrintConfigure.GetSupportCheck("v4")){
                Log.d("REGOLIB","verifyPrint4");
                verify =  GetPrinterV4(check);
            }
        }
        return verify;
    }

    /**
     * Closes and forgets the port so a later ConnectDevice starts fresh; returns 0 when nothing
     * was open.
     */
    public int CloseDevice() {
        int iRet = 0;
        if (mPortObjects != null) {
            iRet = mPortObjects.ClosePort();
            mPortObjects = null;
        }

        return iRet;
    }

    /**
     * With cmd set, PrintTextCmds builds this model's bytes and a return of 1 means something was
     * queued. With cmd null, str is queued as raw bytes in the given encoding and ret stays 0.
     * setPageStart(boolean, ...) must have created the list first, and nothing is queued without
     * an open port.
     */
    public int SendCommand(String cmd, Integer[] parameter, String str, String encode) {
        int ret = 0;
        if (mPortObjects == null)
            return ret;
        if (cmd != null) {
            byte[] printCmd = mPrintTextCmds.GetCommandBuffer(mPrintName, cmd, parameter, str, encode);
            if (printCmd != null) {
                mBtCmdList.add(printCmd);
                ret = 1;
            }
        } else {
            try {
                mBtCmdList.add(str.getBytes(encode));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Works like the other overload for named commands but takes string parameters and has no
     * raw-text path, so a null cmd queues nothing and returns 0.
     */
    public int SendCommand(String cmd, ArrayList<String> parameter, String encode) {
        int ret = 0;
        if (mPortObjects == null)
            return ret;
        if (cmd != null) {
            byte[] printCmd = mPrintTextCmds.GetCommandBuffer(mPrintName, cmd, parameter, encode);
            if (printCmd != null) {
                mBtCmdList.add(printCmd);
                ret = 1;
            }
        }
        return ret;
    }

    /**
     * Encodes each value as a low byte then a high byte, for example xstart 300 gives 44 and 1,
     * and width 576 gives 64 and 2. A zero width or height returns 0 and queues nothing; otherwise
     * 1 is returned even when the model has no labelstartpage command. The list must already
     * exist.
     */
    public int setPageStart(int width, int height, int xstart, int ystart) {
        if ((0 == width) | (0 == height)) {
            return 0;
        }

        Integer[] paras = new Integer[8];
        paras[0] = xstart % 256;
        paras[1] = (xstart == 0) ? 0 : (xstart / 256);
        paras[2] = ystart % 256;
        paras[3] = (ystart == 0) ? 0 : (ystart / 256);
        paras[4] = width % 256;
        paras[5] = width / 256;
        paras[6] = height % 256;
        paras[7] = height / 256;

        byte[] printCmd = mPrintTextCmds.GetCommandBuffer(mPrintName, "labelstartpage", paras, null, null);
        if (printCmd != null) {
            mBtCmdList.add(printCmd);
        }
        return 1;
    }

    /**
     * Starts a page in one of three modes and always returns 1. Height 0 starts plain text mode
     * with no page-end command; graphicMode creates a drawing canvas of width by height; otherwise
     * a label page command carries the size.
     */
    public int setPageStart(boolean graphicMode, int width, int height, int xstart, int page) {
        int pageWidth = width;
        int pageHeight = height;
        m_graPrint = null ;
        if(mBtCmdList ==null) {
            mBtCmdList = new ArrayList<>();
        }
        byte[] printCmd;
        if (pageHeight == 0) {
            pageActive = false;
            printCmd = mPrintTextCmds.GetCommandBuffer(mPrintName, "labelstartascii", null, null, null);
            if (null != printCmd) {
                mBtCmdList.add(printCmd);
            }
        } else if (graphicMode) {
            pageActive = true;
            printCmd = mPrintTextCmds.GetCommandBuffer(mPrintName, "labelstartascii", null, null, null);
            if (null != printCmd) {
                mBtCmdList.add(printCmd);
            }
            float x = 1.0f;
            float y = 1.0f;
            // Stretch is two comma-separated scale factors, for example 1.5,2 gives x 1.5 and y
            // 2.0; without it both stay 1.0. A value with no comma throws
            // ArrayIndexOutOfBoundsException.
            if(mPrintConfigure.mStretch != null){
                String[] strVal = mPrintConfigure.mStretch.split(",");
                x = Float.parseFloat(strVal[0]);
                y = Float.parseFloat(strVal[1]);
            }
            m_graPrint = PrintDrawGraphic.GetInterfaceObject(pageWidth, pageHeight,x,y);
        } else {
            pageActive = true;
            Integer[] paras;
            // One model name takes four parameters in the order xstart, height, page, width; every
            // other model takes only width and height, so xstart and page are ignored.
            if(mPrintName.equalsIgnoreCase("RG-MLP80A")){
                paras = new Integer[]{xstart,height,page,width};
            }else {
                paras = new Integer[]{width, height};
            }
            printCmd = mPrintTextCmds.GetCommandBuffer(mPrintName, "labelstartpage", paras, null, null);
            if (printCmd != null) {
                mBtCmdList.add(printCmd);
            }
        }
        return 1;
    }

    /**
     * Finishes the page and sends it. Returns 0 without sending when there is no list or no
     * connected port; otherwise returns 1 when the page sender reports a nonzero result.
     */
    public int setPageEnd(preDefiniation.TransferMode tm) {
        if ((null == mBtCmdList) || (null == mPortObjects) || (!mPortObjects.IsConnected())) {
            return 0;
        }

        byte[] printCmd = null;
        int iOption = 1;
        // The graphic option is the first version found in the configuration, checked in the order
        // v1 to v7 then v9 by substring match. It defaults to 1 when none is listed.
        if (null != m_graPrint) {
            if (mPrintConfigure.GetSupportGraphic("v1")) {
                iOption = 1;
            } else if (mPrintConfigure.GetSupportGraphic("v2")) {
                iOption = 2;
            } else if (mPrintConfigure.GetSupportGraphic("v3")) {
                iOption = 3;
            } else if (mPrintConfigure.GetSupportGraphic("v4")) {
                iOption = 4;
            } else if (mPrintConfigure.GetSupportGraphic("v5")) {
                iOption = 5;
            } else if (mPrintConfigure.GetSupportGraphic("v6")) {
                iOption = 6;
            } else if (mPrintConfigure.GetSupportGraphic("v7")) {
                iOption = 7;
            } else if (mPrintConfigure.GetSupportGraphic("v9")) {
                 iOption = 9;
            }


            // photo forces GetDitheredBuffer for one page only and is then cleared.
            if(photo){
                printCmd = m_graPrint.GetDitheredBuffer(iOption);
                photo = false;
            }else if(iOption == 5){
                // Option 5 writes the bands straight to the port with the transfer mode value, so
                // printCmd stays null and nothing is queued for the graphic.
                m_graPrint.SendPDFBands(iOption,mPortObjects,tm.getValue());
            }else if(iOption == 7){
                printCmd = m_graPrint.GetVersion7Buffer();
            }else{
                printCmd = m_graPrint.GetDitheredBuffer(iOption);
            }
            if (null != printCmd) {
                mBtCmdList.add(printCmd);
            }
        }

        // labelend is queued only for pages started with a nonzero height; text-mode pages end
        // without it.
        printCmd = mPrintTextCmds.GetCommandBuffer(mPrintName, "labelend", null, null, null);
        if ((pageActive) && (null != printCmd)) {
            mBtCmdList.add(printCmd);
        }

        // The transfer mode picks the page sender, and any mode other than the two named ones uses
        // PageModulesNone. The sender is kept in pm for setPageSend.
        switch (tm) {
            case TM_DT_V1:
                pm = new PageModulesDTV1(mPortObjects, mBtCmdList);
                break;
            case TM_DT_V2:
                pm = new PageModulesDTV2(mPortObjects, mBtCmdList);
                break;
            default:
                pm = new PageModulesNone(mPortObjects, mBtCmdList);
                break;

        }

        int iRet = 0;
        if(pm.SendPage(0)!=0){
            iRet = 1;
        }
        return iRet;
    }

    /**
     * Sends the page held by the last setPageEnd again through the same sender and list.
     * setPageEnd must have run first so that pm exists.
     */
    public int setPageSend() {
        int iRet = 0;
        if(pm.SendPage(0)!=0){
            iRet = 1;
        }
        return iRet;
    }

    /**
     * Drains pending input, writes the challenge from PrintPort, waits 100 ms and needs at least 8
     * reply bytes. The reply is deciphered twice, and its last four bytes, reversed, must equal
     * the first four of m_btCode: m_btCode[0] against btOut[7] down to m_btCode[3] against
     * btOut[4]. A short reply or a caught exception leaves the result false.
     */
    private boolean GetPrinterV2() {
        boolean bOK = false;
        PrintPort pp = new PrintPort();
        byte[] btVer = pp.GetEncipherCodeV2();
        byte[] btRead = new byte[16];
        byte[] btClear = new byte[256];
        byte[] btVerify = new byte[8];
        byte[] btOut = new byte[8];

        Log.d("REGOLIB","GetPrinterV2");
        try {
            mPortObjects.ReadFromPort(btClear); //clear read buffer
            mPortObjects.WriteToPort(btVer, 0, btVer.length);
            Log.d("REGOLIB",Utils.byte2HexStr(btVer,btVer.length));
            Thread.sleep(100);
            if (mPortObjects.ReadFromPort(btRead, 8) >= 8) {
                pp._Decipher(btRead, btVerify);
                pp._Decipher(btVerify, btOut);
                bOK = true;
                for (int i = 0; i < 4; i++) {
                    if (pp.m_btCode[i] == btOut[7 - i]) {
                        bOK = true;
                    } else {
                        bOK = false;
                        break;
                    }
                }
            }
        } catch (InterruptedException e) {
            Log.e("REGOLIB",e.getMessage());
        } catch (IndexOutOfBoundsException e) {
            Log.e("REGOLIB",e.getMessage());
        }

        return bOK;
    }

    @SuppressWarnings("unused")
    private boolean GetPrinterV1() {
        boolean bOK = false;
        PrintPort pp = new PrintPort();
        byte[] btVer = pp.GetEncipherCodeV1();
        byte[] btRead = new byte[8];
        byte[] btOut = new byte[8];

        try {
            mPortObjects.WriteToPort(btVer, 0, btVer.length);
            Thread.sleep(100);
            if (mPortObjects.ReadFromPort(btRead, 8) == 8) {
                pp._Decipher(btRead, btOut);
                bOK = true;
                for (int i = 0; i < 4; i++) {
                    if (pp.m_btCode[i] == btOut[7 - i]) {
                        bOK = true;
                    } else {
                        bOK = false;
                        break;
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return bOK;
    }

    /**
     * Fills recvBuf by repeated reads and returns the number of bytes gathered. That count is
     * below recvBuf.length when the read calls run out, and 0 with no port.
     */
    public int directReceive(byte[] recvBuf, long timeout) {
        if (mPortObjects == null)
            return 0;

        int relen = 0;
        int iRet = 0;
        // Scratch buffer the size of the target; each read's bytes are copied from its start to
        // the current fill position.
        byte[] btOne = new byte[recvBuf.length];

        // Makes timeout/10 read calls, so 1000 gives 100 calls and a timeout under 10 gives none.
        // The real wait depends on how long each read blocks, since there is no sleep between
        // calls. Each read asks for what is still missing and lands after the bytes before it.
        for (int i = 0; i < timeout/10; i++) {
            iRet = mPortObjects.ReadFromPort(btOne, recvBuf.length - relen);
            if (iRet > 0)
                System.arraycopy(btOne, 0, recvBuf, relen, iRet);
            relen += iRet;
            if (relen == recvBuf.length)
                break;
        }
        return relen;
    }

    public int directSend(byte[] snedBuf) {
        return 0;
    }

    /**
     * Drains input, sends the enter sequence and waits a second. For type 2, 3 or 4 it then sends
     * a three-byte query ending in that type and reads the answer. Any other type, a failed write,
     * a short reply or an exception gives 1. The finally block sends the leave sequence on every
     * path after the null check, including the early returns.
     */
    public int makeQueryPrinterStatus(int type) {
        if(mPortObjects == null)
            return 1;

        byte[] clearRecv = new byte[256];
        mPortObjects.ReadFromPort(clearRecv); //clear read buffer

        byte[] dataready = {0x1d,0x1a,0x1b,0x1c,0x1d,0x4d, 0x4f, 0x44, 0x45, 0x00};
        byte[] dataquery = {0x1d, (byte) 0x84, 0x02};
        byte[] dataQuery1 = {0x1d, (byte) 0x84, 0x01};
        byte[] escquery = {0x1d, 0x1a, 0x1b, 0x1c, 0x1d,0x4d, 0x4f, 0x44, 0x45,0x02};
        // Expected tail of the type 2 reply; its seventh byte is left at 0.
        byte[] dataComp = new byte[7];
        dataComp[0] = '1';
        dataComp[1] = '1';
        dataComp[2] = '6';
        dataComp[3] = '0';
        dataComp[4] = '0';
        dataComp[5] = '0';

        try {
            mPortObjects.WriteToPort(dataready, 0, dataready.length);
            Thread.sleep(1000);
            mPortObjects.ReadFromPort(clearRecv, 10);
            Log.d("read", new String(clearRecv, "gb2312") + "-----clearRecv1");
            switch (type) {
                case 2:
                    dataquery[2] = 0x02;
                    int iRet = mPortObjects.WriteToPort(dataquery, 0, dataquery.length);
                    Thread.sleep(1000);
                    Log.d("read", new String(clearRecv, "gb2312") + "-----clearRecv2");

                    if (iRet > 0) {
                        byte[] dataRecv = new byte[dataComp.length + 5];
                        iRet = mPortObjects.ReadFromPort(dataRecv, dataRecv.length);
                        if (iRet >= dataComp.length) {
                            Log.d("read", iRet + "-----iRet");
                            // Walks the reply backwards from its last byte against dataComp and
                            // acts only on a mismatch at index 5. With 12 bytes read, index 6
                            // pairs with dataRecv[11] and index 5 with dataRecv[10]; if that byte
                            // is the digit 3 the result is 3. Mismatches elsewhere are ignored and
                            // 0 is returned.
                            for (int i = dataComp.length - 1; i >= 0; i--) {
                                iRet--;
                                if (dataComp[i] != dataRecv[iRet] && i == 5) {
                                    return dataRecv[iRet] - '0';
                                }
                            }
                            return 0;
                        }
                    }
                    break;
                case 3:
                    dataquery[2] = 0x03;
                    iRet = mPortObjects.WriteToPort(dataquery, 0, dataquery.length);
                    Thread.sleep(1000);
                    Log.d("read", new String(clearRecv, "gb2312") + "-----clearRecv2");

                    if (iRet > 0) {
                        byte[] dataRecv = new byte[2];
                        iRet = mPortObjects.ReadFromPort(dataRecv, dataRecv.length);
                        if (iRet >= dataRecv.length) {
                            Log.d("read", (dataRecv[0] * 256 + dataRecv[1] & 0xFF) + "-------sedai -----");
                            // Two reply bytes form an unsigned big-endian value, for example 0x01
                            // and 0x2C give 300.
                            return (dataRecv[0] & 0xFF) * 256 + (dataRecv[1] & 0xFF);
                        }
                    }
                    break;
                case 4:
                    dataquery[2] = 0x04;
                    iRet = mPortObjects.WriteToPort(dataquery, 0, dataquery.length);
                    Thread.sleep(1000);
                    Log.d("read", new String(clearRecv, "gb2312") + "-----clearRecv2");

                    if (iRet > 0) {
                        byte[] dataRecv = new byte[4];
                        iRet = mPortObjects.ReadFromPort(dataRecv, dataRecv.length);
                        if (iRet >= dataRecv.length) {
                            // When any of the four bytes is nonzero, they are echoed back in a
                            // follow-up command and returned as a big-endian int. For example 00
                            // 00 01 00 gives 256, and a first byte of 0x80 or more gives a
                            // negative result. All-zero bytes return 0 without the follow-up.
                            for (int i = 0; i < 4; i++) {
                                if (dataRecv[i] != 0) {
                                    byte[] datadz = {0x1D, (byte) 0x84, 0x06, dataRecv[0], dataRecv[1], dataRecv[2], dataRecv[3]};
                                    mPortObjects.WriteToPort(datadz, 0, datadz.length);
                                    int value = 0;
                                    for (int j = 0; j < 4; j++) {
                                        int shift = (4 - 1 - j) * 8;
                                        value += (dataRecv[j] & 0x000000FF) << shift;
                                    }
                                    return value;
                                }
                            }
                            return 0;
                        }
                    }
                    break;
                default:
                    return 1;
            }
            return 1;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return 1;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return 1;
        }finally {
            mPortObjects.WriteToPort(escquery, 0, escquery.length);
        }
    }

    /**
     * Sends this model's status command and compares the reply with its statusreply bytes. It
     * returns 3 with no port, and 0 when the first reply byte matches. A one-byte mismatching
     * reply, a failed write or a short read gives 1; otherwise the bit tests below decide.
     */
    public int makeQueryPrinterStatus() {
        if(mPortObjects == null)
            return 3;

        byte[]	clearRecv = new byte[64];
        mPortObjects.ReadFromPort(clearRecv); //clear read buffer

        byte[] dataSend = mPrintTextCmds.GetCommandBuffer(mPrintName,"status",null,null,null);
        byte[] dataComp = mPrintTextCmds.GetCommandBuffer(mPrintName,"statusreply",null,null,null);
        // The reply buffer is sized to the expected reply, so that length decides how many bytes
        // are read and tested.
        byte[] dataRecv = new byte[dataComp.length];
        int iRet = mPortObjects.WriteToPort(dataSend, 0, dataSend.length);

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (iRet > 0) {
            Log.d("REGOLIB","Write success");
            iRet = mPortObjects.ReadFromPort(dataRecv, dataComp.length);
            if (iRet >= dataComp.length) {
                Log.d("REGOLIB","status ret:"+Utils.byteToHexStr(dataRecv));
                if(dataComp[0]==dataRecv[0]){
                    return 0;
                }
                if(dataRecv.length == 1) {
                    return 1;
                }else{
                    // Bit tests in priority order: 0x04 in the second byte gives 5. Otherwise 0x20
                    // there checks the fourth byte, where 0x60 gives 1 and 0x0C gives 2. Otherwise
                    // 0x40 there with 0x08 in the third byte gives 6.
                    if((dataRecv[1] & 0x04) != 0){
                        return 5;
                    }else if((dataRecv[1]&0x20) != 0){
                        if((dataRecv[3]&0x60)!=0){
                            return 1;
                        }else if((dataRecv[3]&0x0C)!=0){
                            return 2;
                        }
                    }else if((dataRecv[1] & 0x40) != 0){
                        if((dataRecv[2]&0x08) != 0){
                            return 6;
                        }
                    }
                }
                // no recognised status bit: the read count is returned
                return iRet;
            }else {
                Log.d("REGOLIB","read failue");
            }
        }
        return 1;
    }


    /**
     * With timeout_t false it sends four random values from 32 to 126 with the model's id command
     * and keeps them in cmdParas. With timeout_t true it only polls for the reply to the values
     * already in cmdParas. It returns 0 when the write fails, 2 when the expected text appears and
     * 1 when the polls run out; no port on the sending path also gives 1.
     */
    public int makeQueryStatus(boolean timeout_t, int time) {
        byte[] rev = new byte[14];
        int timeout = time;
        int relen = 0;
        byte[] dataRecv = new byte[14];
        String received ="";
        if (!timeout_t) {
            Random ran = new Random();

            int id1 = ran.nextInt(95) + 32;
            int id2 = ran.nextInt(95) + 32;
            int id3 = ran.nextInt(95) + 32;
            int id4 = ran.nextInt(95) + 32;

            if(mPortObjects == null)
                return 1;

            cmdParas = new Integer[]{id1,id2,id3,id4};
            byte[] dataSend = mPrintTextCmds.GetCommandBuffer(mPrintName,"id",cmdParas,null,null);
            if (dataSend != null) {
                state = mPortObjects.WriteToPort(dataSend, 0, dataSend.length);
                if (state <= 0) {
                    state = 0;
                    return 0;
                }
            }
        }
        /*
        四个参数是查询标识
         */
        String expected = "5534"+cmdParas[0]+cmdParas[1]+cmdParas[2]+cmdParas[3];
        // Each received byte is appended as its signed decimal value, and the text must contain
        // 5534 followed by the four ids in decimal. Polls run time/500 times with a 50 ms sleep
        // each, so time 5000 gives 10 polls and about 0.5 s of sleep plus read time; any time
        // under 500 gives no polls.
        for (int i = 0; i < timeout/500; i++) {

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                state = 4;
            }

            int revIndex = 0;
            int iRet = mPortObjects.ReadFromPort(rev, 14);
            if(iRet!=0){
                // Bytes are copied into dataRecv only while they fit its 14 slots, but every byte
                // goes into received.
                for(int j=relen;j<iRet+relen;j++){
                    if (j < dataRecv.length)
                        dataRecv[j] = rev[revIndex];
                    received = received + rev[revIndex];
                    revIndex ++;
                }

            }


            relen += iRet;
            // The match is tried only after more than 6 bytes have arrived in total.
            if (relen > 6) {
                if (received.contains(expected)) {
                    state = 2;
                    return 2;
                }
            }
        }
        state = 1;
        return 1;
    }

    /**
     * Runs the same identity check with caller-chosen ids and a single read. Input is drained
     * first unless the previous query matched. All 14 buffer bytes, including unfilled zeros,
     * become decimal text. A match returns 2; otherwise the parameterless status query's result is
     * stored in state and returned. A missing command or a failed write gives 1.
     */
    public int makeQueryStatus(int id1,int id2,int id3,int id4){
        if(mPortObjects == null)
            return 1;
        Integer[] cmdParas = {id1,id2,id3,id4};
        byte[] dataSend = mPrintTextCmds.GetCommandBuffer(mPrintName,"id",cmdParas,null,null);
        /*
        四个参数是查询标识
	     */
        String expected = "5534"+cmdParas[0]+cmdParas[1]+cmdParas[2]+cmdParas[3];
        String received = "";
        if (dataSend != null) {
            byte[] dataRecv = new byte[14];
            if(state != 2)
            mPortObjects.ReadFromPort(dataRecv);//clear rev buffer
            state = mPortObjects.WriteToPort(dataSend, 0, dataSend.length);
            if(state>0){
                // The read count sits in state only briefly; every later path overwrites it.
                state = mPortObjects.ReadFromPort(dataRecv,7);
                for(int i=0;i<dataRecv.length;i++){
                    received+=dataRecv[i];
                }
                Log.d("read",received+"-----"+expected);
                    if(received.contains(expected)){
                        state = 2;
                        return 2;
                    }
                state = makeQueryPrinterStatus();
            }else{
                state = 1;
            }
        }else{
            state=1;
        }

        return state;
    }

    /**
     * Writes a slice of the buffer straight to the port, bypassing the command list, and returns
     * the port's write result. ConnectDevice must have opened a port first.
     */
    public int DirectData(byte[] btBuffer, int iStart, int iLen) {
        return mPortObjects.WriteToPort(btBuffer, iStart, iLen);
    }

    /**
     * Reads only when the whole buffer was written, and otherwise returns null. The returned array
     * is always iLen long, so any bytes the read did not fill stay 0.
     */
    public byte[] DirectData(byte[] outBuffer, int iLen) {
        byte[] btRet = null;
        int iRet = mPortObjects.WriteToPort(outBuffer, 0, outBuffer.length);

        if (iRet == outBuffer.length) {
            btRet = new byte[iLen];
            mPortObjects.ReadFromPort(btRet, iLen);
        }
        return btRet;
    }

    /**
     * Gives false when there is no code or the code ends with the port part; for example port;
     * splits into one piece, so check equals the port. Otherwise it writes a two-byte request,
     * waits 100 ms, needs exactly 48 reply bytes and compares nine of them with the bytes
     * deciphered from the code.
     */
    private boolean GetPrinterV3(String check) {
        if(check == null || check.endsWith(portCheck[0])){
            return false;
        }
        boolean bOK = false;
        PrintPort pp = new PrintPort();
        byte[] btVer = {0x1B, 0x76};
        byte[] btRead = new byte[48];
        byte[] btOut = new byte[9];

        byte[] checkHex = Utils.stringToHex(check);

        try {
            mPortObjects.WriteToPort(btVer, 0, btVer.length);
            Thread.sleep(100);
            if (mPortObjects.ReadFromPort(btRead, 48) == 48) {
                pp._Decipher1(checkHex, btOut);
                bOK = true;
                // i runs from 47 down to 39 and pairs btRead[i-1] with btOut[i-39], so btRead[46]
                // meets btOut[8] and btRead[38] meets btOut[0]. The first mismatch ends the loop
                // with false.
                for (int i = 47; i > 38; i--) {
                    if (btRead[i - 1] == btOut[i - 39]) {
                        bOK = true;
                        continue;
                    } else {
                        bOK = false;
                        break;
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return bOK;
    }

    /**
     * Follows the v3 pattern with a five-byte request and a 17-byte reply. An empty or missing
     * code gives false, and the first 12 reply bytes must equal the 12 bytes deciphered from the
     * code; the remaining 5 are not compared.
     */
    private boolean GetPrinterV4(String check) {
        boolean bOK = false;
        PrintPort pp = new PrintPort();
        byte[] btVer = {0x1B,0x40,0x1d,(byte)0x80,0x01};
        byte[] btRead = new byte[17];
        byte[] btOut = new byte[12];

        if(check == null || check.equals("")){
            return false;
        }
        byte[] checkHex = Utils.stringToHex(check);

        try {
            mPortObjects.WriteToPort(btVer, 0, btVer.length);
            Thread.sleep(100);
            if (mPortObjects.ReadFromPort(btRead, 17) == 17) {
                pp._Decipher1(checkHex, btOut);
                bOK = true;
                for (int i = 0; i < 12; i++) {
                    if (btRead[i] == btOut[i]) {
                        bOK = true;
                        continue;
                    } else {
                        bOK = false;
                        break;
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return bOK;
    }

    /**
     * Reads the configuration for the model in mPrintName once, from the XML config file. Each
     * GetSupport method is a substring test on one stored field, so a value such as usb,serial
     * supports both usb and serial.
     */
    private class PrintConfigure {
        public int mPrintWidth;
        public String mPageMode;
        public String mPaperSource;
        public String mInterface;
        public String mGraphic;
        public String mCheck;
        public String mStretch;

        public PrintConfigure() {
            XMLParser mXmlParser = new XMLParser();
            mXmlParser.SetParserType(XMLParser.ParserType.PT_CONFIG);

            String strValue = mXmlParser.GetXMLText(mPrintName, "pagewidth");
            // pagewidth must be numeric text; anything else, including null, makes
            // Integer.parseInt throw and the constructor fail.
            mPrintWidth = Integer.parseInt(strValue);
            mPageMode = mXmlParser.GetXMLText(mPrintName, "pagemode");
            mPaperSource = mXmlParser.GetXMLText(mPrintName, "paper");
            mInterface = mXmlParser.GetXMLText(mPrintName, "interface");
            // The key is spelled praphic, and setPageEnd reads its graphic options from this
            // value.
            mGraphic = mXmlParser.GetXMLText(mPrintName, "praphic");
            mCheck = mXmlParser.GetXMLText(mPrintName, "check");
            // Read by setPageStart in graphic mode as two comma-separated scale factors.
            mStretch = mXmlParser.GetXMLText(mPrintName,"stretch");
        }

        /**
         * True when the query text appears anywhere in the stored value, so order and separators
         * in the value do not matter.
         */
        public boolean GetSupportPageMode(String strVal) {
            boolean bRet = false;
            if (mPageMode.contains(strVal)) {
                bRet = true;
            }
            return bRet;
        }

        public boolean GetSupportPaperSource(String strVal) {
            boolean bRet = false;
            if (mPaperSource.contains(strVal)) {
                bRet = true;
            }
            return bRet;
        }

        /**
         * ConnectDevice asks this with bluetooth, ethernet, usb or serial.
         */
        public boolean GetSupportInterface(String strVal) {
            boolean bRet = false;
            if (mInterface.contains(strVal)) {
                bRet = true;
            }
            return bRet;
        }

        /**
         * setPageEnd asks this for v1 through v7 and then v9.
         */
        public boolean GetSupportGraphic(String strVal) {
            boolean bRet = false;
            if (mGraphic.contains(strVal)) {
                bRet = true;
            }
            return bRet;
        }

        /**
         * verifyPrint asks this for v2, v3 and v4 in that order.
         */
        public boolean GetSupportCheck(String strVal) {
            boolean bRet = false;
            if (mCheck.contains(strVal)) {
                bRet = true;
            }
            return bRet;
        }
    }
}
