/*
 * Finds an attached USB printer, opens a connection to it and moves print data over bulk
 * endpoints, while checkSysConfig can add the USB host feature line to a system permissions XML
 * file when that file is writable. OpenPort gets the system UsbManager, picks the first attached
 * device that PrintDeviceLists accepts, checks that the app already holds permission for it, then
 * opens it and claims an interface, storing the connection and its in and out endpoints in fields.
 * WriteToPort and both ReadFromPort methods use those fields, so they need a successful OpenPort
 * first; ClosePort releases the interfaces and closes the connection.
 */
package rego.printlib.printdeviceorganizer.interacion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

import rego.printlib.printdeviceorganizer.command.PrintModuleAdapter;

@SuppressLint("NewApi") 
public class USBPort extends PortObjects{
    
    private final String HEADHELD_CORE = "handheld_core_hardware.xml";  //设备配置文件
    private final String TABLET_CORE = "tablet_core_hardware.xml";      //平板配置文件
    private final String USB_FEATURE_HOST = "<feature name=\"android.hardware.usb.host\"/>";//需要写入的内容
    /**
     * Set by checkSysConfig; checkPrimaryUSBStatus builds both file paths from it, so it must run
     * after that assignment.
     */
    private String mRootPath=null;//配置文件路径
    /**
     * Stays true once a write succeeds; nothing in this class resets it, so later checkSysConfig
     * calls keep reporting 1.
     */
    private boolean mChangeFile=false; //是否修改了配置文件
    
    private UsbManager mManager = null; //UsbManager
    private UsbDevice mDevice = null;   //UsbDevice
    private UsbDeviceConnection mConnection; //UsbConnection
    private UsbEndpoint end_in; //input endpoint
    private UsbEndpoint end_out; //output endpoint 
    private boolean mforceClaim = true;      //是否强制占用该接口
    
    public USBPort(){

    }

    /**
     * 检查System/etc/permissions/目录下面的handheld_core_hardware.xml
     * @return 1: 表示有权限并且修改过配置文件；0: 表示有权限但没有修改配置文件 ；2: 表示没有权限
     */
    public int checkSysConfig(){
        //1: 表示有权限并且修改过配置文件；0: 表示有权限但没有修改配置文件 ；2: 表示没有权限
        int iRet = 0;
        // Has to be assigned before checkPrimaryUSBStatus runs, since that method resolves both
        // XML files under this directory.
        mRootPath=Environment.getRootDirectory()+"/etc/permissions";
        
        if( checkPrimaryUSBStatus() ){
            if( mChangeFile )
                iRet = 1;
        }else{
            iRet = 2;
        }
        
        return iRet;
    }
    
    /**
     * 检查是否有读写权限，没有USB host特性时写入配置文件
     * @return boolean (true: 有权限且配置文件已包含该特性；false: 无权限或读写失败)
     */
    private boolean checkPrimaryUSBStatus(){
        File headHeld =new File(mRootPath,HEADHELD_CORE);
        File tablet =new File(mRootPath,TABLET_CORE);
        File validFile = null;
        boolean bHasEditAuthority = false;
        boolean bRet = false;      
        
        if( headHeld.canRead() && headHeld.canWrite() ){
            bHasEditAuthority = true;
            validFile = headHeld;
        }

        // If both files are readable and writable, the tablet file is the one edited because it is
        // checked second.
        if( tablet.canRead() && tablet.canWrite() ){
            bHasEditAuthority = true;
            validFile = tablet;
        }
        //有文件的修改权限
        if( bHasEditAuthority ){
            FileInputStream fileIS = null;
            FileOutputStream fileOS = null;
            try {
                fileIS = new FileInputStream( validFile );
                // The whole file is read in one go, sized by available(), and then searched as
                // text for the feature line.
                char[] fileBuff = new char[fileIS.available()];
                BufferedReader br = new BufferedReader(new InputStreamReader(fileIS));
                br.read(fileBuff,0, fileIS.available() );
                String rawStr =new String(fileBuff);
                if( rawStr.indexOf(USB_FEATURE_HOST) == -1 ){
                    // The feature line is inserted on its own line directly after the last
                    // self-closing tag found in the file.
                    int iPos = rawStr.lastIndexOf("/>");
                    StringBuffer strBuf = new StringBuffer(rawStr);

                    strBuf.insert(iPos+2, "\n"+"    "+USB_FEATURE_HOST+"\n");

                    fileOS = new FileOutputStream( validFile, false );
                    fileOS.write( strBuf.toString().getBytes() );
                    fileOS.flush();
                    fileOS.close();
                    // Recorded so checkSysConfig can report 1 instead of 0.
                    mChangeFile = true;
                    bRet = true;
                }else{
                    bRet = true;
                }
            } catch (FileNotFoundException e) {
                // Any read or write failure leaves bRet false, which checkSysConfig reports as 2.
                Log.d("USBPRINT", "FileNotFoundException Error message: "+e.getMessage());
            } catch (IOException e) {
                Log.d("USBPRINT", "IOException Error message: "+e.getMessage());
            } 
            catch (NullPointerException e) {
                Log.d("USBPRINT", "NullPointerException Error message: "+e.getMessage());
            }
        }
        return bRet;
    }
    
    private boolean checkValidPrinterDevice(){
        boolean bRet = false;
        
        // HashMap iteration order is not defined, so with several accepted printers attached,
        // which one gets chosen is not fixed.
        HashMap<String, UsbDevice> deviceList = mManager.getDeviceList();
        if( !deviceList.isEmpty() ){
            for(Iterator<UsbDevice> iterator = deviceList.values().iterator(); iterator.hasNext();) {
                UsbDevice usbDev = iterator.next();              
                if( PrintDeviceLists.getValidUSB(usbDev.getVendorId(), usbDev.getProductId()) ){
                    bRet = true;
                    // When no device matches, mDevice keeps whatever it held before.
                    mDevice = usbDev;
                    break;
                }
            }
        }
        
        return bRet;
    }
    
    private boolean emitPrintPremission(){
        boolean bRet = false;
        
        // Only checks an existing grant and makes no permission request, so without a prior grant
        // OpenPort returns 0.
        if( false ==  mManager.hasPermission(mDevice) ){
            return bRet;
        }

        return true;
    }
    
    /**
     * 打开对该设别的连接
     * @return
     */
    private boolean openConnection() {
        if( mDevice == null ){
            return false;
        }
        int i, j;
        UsbEndpoint ep;
        UsbInterface intf;
        int count = mDevice.getInterfaceCount();

        // Interfaces are tried in order, and endpoints are recorded before opening, so end_in and
        // end_out hold the last IN and last OUT endpoint of the interface that gets claimed.
        for (i = 0; i < count; i++) {
            intf = mDevice.getInterface(i);
            int endcount = intf.getEndpointCount();
            for (j = 0; j < endcount; j++) {
                ep = intf.getEndpoint(j);
                if (ep.getDirection() == UsbConstants.USB_DIR_IN)
                    end_in = ep;
                else if (ep.getDirection() == UsbConstants.USB_DIR_OUT)
                    end_out = ep;
            }
            // The first interface for which openDevice returns a connection is claimed;
            // mforceClaim lets the claim detach a kernel driver bound to it.
            mConnection = mManager.openDevice(mDevice);
            if (mConnection != null) {
                mConnection.claimInterface(intf, mforceClaim);
                mPortOpened = true;
                
                return true;
            }
        }
        return false;
    }
    
    /**
     * 关闭与指定设备的连接
     * @return
     */
    private boolean closeConnection(){
        // Every interface of the device is released, not only the claimed one; both branches
        // report success.
        if( mConnection!=null && mPortOpened){
            int i;
            UsbInterface intf;
            int count = mDevice.getInterfaceCount();
            
            for (i = 0; i < count; i++) {
                intf = mDevice.getInterface(i);
                mConnection.releaseInterface(intf);
            }
            
            mConnection.close();

            mPortOpened = false;
        }else{
            return true;
        }

        return true;
    }
    
    /**
     * 功能，截取byte[]的部分数据
     * 
     * @param src 由原始数据的byte[]
     * @return 返回的byte[]
     */

    public byte[] subBytes(byte[] src, int begin, int count) {
        // Copies src[begin] through src[begin+count-1]; if begin+count exceeds src.length an
        // ArrayIndexOutOfBoundsException is thrown.
        byte[] bs = new byte[count];
        for (int i=begin; i<begin+count; i++) bs[i-begin] = src[i];
        return bs;
    }
    
    @Override
    public boolean IsConnected(){
        
        return mPortOpened;
    }

    @Override
    public int OpenPort(String port) {
        int iRet = 0;
        
        // PrintModuleAdapter.mContext must be set before this call.
        mManager = (UsbManager)PrintModuleAdapter.mContext.getSystemService( Context.USB_SERVICE );
        if( mManager == null ){
            return iRet; //打开端口失败
        }
        
        if( checkValidPrinterDevice() ){
            if( emitPrintPremission() ){
                boolean bRet = openConnection();
                // 1 means the connection opened; 0 covers no USB service, no accepted device, no
                // permission or no openable interface.
                iRet = bRet?1:0;
                mPortOpened = true;
            }
        }
        
        return iRet;
    }

    @Override
    public int ClosePort() {
        int iRet = closeConnection()?1:0;
        mPortOpened = false;
        
        return iRet;
    }

    @Override
    public int WriteToPort(byte[] btBuffer, int statrt, int length) {
        // Serves both as the read offset into btBuffer and as the returned count, so the result is
        // statrt plus the bytes actually sent.
        int sendTotNum = statrt;   //已发送总数
        int totNum = length;
        int packet = 50;        //数据包长度 
        
        while(true){
            // Data goes out in chunks of at most 50 bytes with a 1000 ms timeout each; e.g. statrt
            // 0 and length 120 are sent as 50, 50 and 20 bytes and return 120.
            int sedNum = totNum > packet ? packet : totNum; //发送本次包的数据
            
            byte[] btSubs = subBytes(btBuffer, sendTotNum, sedNum);
            int writeNum = mConnection.bulkTransfer( end_out, btSubs, sedNum, 1000 );
            // A zero or negative transfer result stops the loop, so the return value shows how far
            // the data got.
            if( writeNum <= 0 ){
                break;
            }
            
            sendTotNum += writeNum;
            totNum -= writeNum;
            
            if(totNum == 0){
                break;
            }
            
        }
        
        return sendTotNum;
    }

    @Override
    public int ReadFromPort(byte[] btRead, int length) {
        
        int iTot = 0;
        
        byte[] retOne = new byte[length];
        
        // A control transfer of length bytes into btRead comes before the bulk reads, and the 100
        // ms pause gives the device time before reading.
        mConnection.controlTransfer(0xc0, 0x03, length, 0, btRead, length, 1000);
        
        try {
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        
        do{
            // Each pass reads into the start of retOne and asks only for the bytes still missing.
            int iRet = mConnection.bulkTransfer( end_in, retOne, length - iTot, 1000 );
            // A result of -1 ends the loop early, so fewer than length bytes may be returned.
            if( iRet == -1 ){
                break;
            }
            
            // Copies the chunk into btRead at offset iTot, clipped at length; e.g. length 10 with
            // chunks of 6 and 4 fills btRead[0..5] and then btRead[6..9].
            for(int i =iTot, k = 0; i< ((iTot+iRet>length)?length:(iTot+iRet) ); i++, k++ ){
                btRead[i] = retOne[k];
            }
            
            iTot += iRet;
        }while( iTot < length );
        
        return iTot;
    }

    @Override
    public int ReadFromPort(byte[] btRead) {
        byte[] retOne = new byte[btRead.length];
        // As in the other overload, a control transfer and a 100 ms pause come before the bulk
        // read.
        mConnection.controlTransfer(0xc0, 0x03, btRead.length, 0, btRead, btRead.length, 1000);
        
        try {
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        
        // A single bulk read whose count is returned as is; a negative result copies nothing and
        // is passed back unchanged.
        int iRet = mConnection.bulkTransfer( end_in, retOne, retOne.length, 1000 );
        for(int i =0; i< iRet; i++ ){
            btRead[i] = retOne[i];
        }
       
        return iRet;
    }
    
}
