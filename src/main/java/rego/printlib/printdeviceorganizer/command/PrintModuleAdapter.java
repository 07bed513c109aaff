/*
 * Keeps a list of connected print modules and hands out each one's hashCode as its integer handle;
 * lookup, graphics access and freeing each scan the list for a module with that hash. Constructing
 * an adapter reloads the supported printer names from the XML config into a static list shared by
 * all instances.
 */
package rego.printlib.printdeviceorganizer.command;

import android.content.Context;

import java.util.ArrayList;

import rego.printlib.printcontentorganizer.graphic.PrintDrawGraphic;
import rego.printlib.printutil.XMLParser;

public class PrintModuleAdapter
{
	public static Context mContext;
	public static ArrayList<String> mSupportPrinters;
	private XMLParser mXMLParser = new XMLParser();
	private ArrayList<PrintModules> mPrintModules = new ArrayList<PrintModules>();
	
	public PrintModuleAdapter()
	{
		GetSupporPrinters();
	}
	
	private void GetSupporPrinters()
	{
		mXMLParser.SetParserType(XMLParser.ParserType.PT_CONFIG);
		mSupportPrinters = mXMLParser.GetXMLAttribute("print", 0);
	}
	
	public PrintModules GetPrintModules(int objCode)
	{	
		for(PrintModules module : mPrintModules)
			if(module.hashCode() == objCode)
				return module;
		return null;
	}
	
	//打印模块获取打印
	public PrintDrawGraphic GetPrintModuleGraphic(int objCode)
	{
		PrintModules printModule = null;
		for(PrintModules module : mPrintModules)
		{
			if(module.hashCode() == objCode)
			{
				printModule = module;
				break;
			}
		}
		if(printModule != null)
			return printModule.m_graPrint;
		return null;
	}

	/**
	 * Returns 0 and keeps nothing when ConnectDevice does not return 1; timeout is not used.
	 */
	public int CreatePrinterModule(String printName, String port, @SuppressWarnings("unused") int timeout) 
	{		
		PrintModules printModule = new PrintModules(printName);
		if(printModule.ConnectDevice(port) == 1)
		{
			mPrintModules.add(printModule);
			return printModule.hashCode();
		}
		return 0;
	}

	public int FreePrinterModule(int objCode) 
	{
		PrintModules printModule = GetPrintModules(objCode);
		if(printModule == null)
			return 0;
		// The module is removed only after CloseDevice returns 1, so a failed close keeps the
		// handle usable.
		if(printModule.CloseDevice() == 1)
		{
			mPrintModules.remove(printModule);
			return 1;
		}
		return 0;
	}
}
