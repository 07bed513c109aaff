/*
 * Reads printer settings and command text from XML files bundled as classpath resources under
 * /assets/, with mParserType choosing the command, configuration or page-mode file. GetXMLText
 * walks the chosen file with an XmlPullParser, tracks the current printer model from each print
 * element, and returns the text of the matching command element, falling back to the general
 * model's entry. GetXMLAttribute walks the same file to collect one attribute from every element
 * with a given name. SetParserType must be called before either lookup to read any file but the
 * command file.
 */
package rego.printlib.printutil;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLParser {
    
    /**
     * Defaults to PT_COMMAND, so lookups read printcmd.xml until SetParserType changes it.
     */
    public ParserType mParserType = ParserType.PT_COMMAND;//解析的文件类型
    
    private static final String PRINT_CONFFILE = "printconf.xml";
    private static final String PRINT_CMDFILE = "printcmd.xml";
    private static final String PAGE_CMDFILE="pagecmd.xml";
    private static final String PRT_NODE = "print";
    public enum ParserType{
        PT_COMMAND(0),
        PT_CONFIG(1),
        PT_PAGEMODE(2);
        private int iValue;
        
        private ParserType( int iValue ){
            this.iValue = iValue;
        }
        
    }

    
    public void SetParserType( ParserType pt ){
        this.mParserType = pt;
    }
    
    /**
     * 功能；获取传递过来的打印机类型及命令，程序会自行产生打印机类型及命令类型所对应xml节点
     * @param strPrintName 打印机型号
     * @param cmdName 命令名（strPrintName='general'附带着能找到通用model）
     * @return 能找到的model相应命令
     **/
    @SuppressWarnings("unused")
    public String GetXMLText( String strPrintName, String cmdName  ){
        InputStream input  = null;
        XmlPullParser parse = null;
        String strCmd = null;
        String fileName = "/assets/";
        String printName = null;
        // Chooses which bundled file to parse; the path is resolved from the classpath root.
        switch( mParserType){
        case PT_COMMAND:
            fileName += PRINT_CMDFILE;
            break;
        case PT_CONFIG:
            fileName += PRINT_CONFFILE;
            break;
        case PT_PAGEMODE:
            fileName += PAGE_CMDFILE;
            break;
        }
        
        try {
            input = this.getClass().getResourceAsStream( fileName );
            
            parse = Xml.newPullParser();
            parse.setInput( input, "UTF-8" );
            int event = parse.getEventType();
            while( event != XmlPullParser.END_DOCUMENT ){
                switch(event){
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String name = parse.getName();
                    if( PRT_NODE.equals(name) ){
                        //取第一个属性作为打印机型号
                        printName = parse.getAttributeValue(0);
                    }
                    
                    if( printName != null ){
                        // An exact model match returns at once; e.g. model "A" and command "cut"
                        // return the text of the first cut element under print A, even if a
                        // general entry appeared earlier.
                        if( printName.equalsIgnoreCase(strPrintName ) ){
                            if( cmdName.equalsIgnoreCase(name) ){
                                return  parse.nextText();
                            }
                        }else if( printName.equalsIgnoreCase("general") ){
                           if( cmdName.equalsIgnoreCase(name) ){
                               // A later general entry overwrites an earlier one, so the last
                               // general match in the file becomes the fallback.
                               strCmd = parse.nextText();
                           }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if( PRT_NODE.equals( parse.getName() )){
                        
                    }
                    break;
                }
                
                event = parse.next();
            }
            
            // Null when neither the requested model nor general defines the command.
            return strCmd;
            
        } catch (XmlPullParserException e) {
            // On a parse or read error, any general fallback found so far is still returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return strCmd;

    }
    
    /**
     * 功能: 获取所有节点对应属性
     * @param strNode 文件节点名称
     * @param pos 属性位置
     * @return
     */
    public ArrayList<String> GetXMLAttribute( String strNode, int pos ){
        InputStream input  = null;
        XmlPullParser parse = null;
        ArrayList<String> attrNodes = new ArrayList<String>();
        String fileName = "/assets/";
        
        switch( mParserType){
        case PT_COMMAND:
            fileName += PRINT_CMDFILE;
            break;
        case PT_CONFIG:
            fileName += PRINT_CONFFILE;
            break;
        case PT_PAGEMODE:
            fileName += PAGE_CMDFILE;
            break;
        }
        
        try {
            input = this.getClass().getResourceAsStream( fileName );
            
            parse = Xml.newPullParser();
            parse.setInput( input, "UTF-8" );
            int event = parse.getEventType();
            while( event != XmlPullParser.END_DOCUMENT ){
                switch(event){
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String name = parse.getName();
                    // Name matching here is case-sensitive, unlike the command lookup in
                    // GetXMLText.
                    if( name.equals(strNode) ){
                        // Values are added in document order and duplicates are kept.
                        attrNodes.add( parse.getAttributeValue(pos) );
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if( PRT_NODE.equals( parse.getName() )){
                        
                    }
                    break;
                }
                
                event = parse.next();
            }
            
            return attrNodes;
            
        } catch (XmlPullParserException e) {
            // On error, the returned list holds the values collected before the failure.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return attrNodes;
        
    }

}
