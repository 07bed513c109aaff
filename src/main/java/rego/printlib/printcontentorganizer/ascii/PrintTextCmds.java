/*
 * Builds printer command bytes from templates that mXmlParser looks up by printer name and command
 * name. A quoted template is a format string: it is filled with the parameters (and the value, in
 * the first overload), each backslash pair is turned into CR LF, and the text is encoded, with
 * gb2312 as the default. An unquoted template is hex text whose bracketed slots ParserXMLCmds
 * replaces with hex taken from the Integer parameters. That hex text is turned into bytes by
 * Utils.stringToHex, and the encoded value is appended after it. ParserXMLCmds takes the
 * parameters in order from one cursor, so the order of the slots must match the order of cmdParas.
 */
package rego.printlib.printcontentorganizer.ascii;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import rego.printlib.printutil.Utils;
import rego.printlib.printutil.XMLParser;

//将每个打印机厂家的打印命令转成模板
public class PrintTextCmds {

	/**
	 * Supplies the template text for both GetCommandBuffer overloads; when it returns null, both
	 * return null.
	 */
	private XMLParser mXmlParser;

	public PrintTextCmds()
	{
		mXmlParser = new XMLParser();
	}

	//有参数打印命令合成,第三个参数是字符串
	private String GetParaString(String strFormat, Integer[] cmds, String strval) {
		// Passes every entry of cmds to strFormat, then strval as the last argument; e.g. "%d,%s"
		// with {3} and "A" gives "3,A". A null cmds returns the template unchanged, and an empty
		// array or one with more than 10 entries matches no case and returns null.
		String strRet = null;

		if (cmds == null)
			return strFormat;

		switch (cmds.length) {
		case 1:
			strRet = String.format(strFormat, cmds[0], strval);
			break;
		case 2:
			strRet = String.format(strFormat, cmds[0], cmds[1], strval);
			break;
		case 3:
			strRet = String.format(strFormat, cmds[0], cmds[1], cmds[2], strval);
			break;
		case 4:
			strRet = String.format(strFormat, cmds[0], cmds[1], cmds[2], cmds[3], strval);
			break;
		case 5:
			strRet = String.format(strFormat, cmds[0], cmds[1], cmds[2], cmds[3], cmds[4], strval);
			break;
		case 6:
			strRet = String.format(strFormat, cmds[0], cmds[1], cmds[2], cmds[3], cmds[4], cmds[5], strval);
			break;
		case 7:
			strRet = String.format(strFormat, cmds[0], cmds[1], cmds[2], cmds[3], cmds[4], cmds[5], cmds[6], strval);
			break;
		case 8:
			strRet = String.format(strFormat, cmds[0], cmds[1], cmds[2], cmds[3], cmds[4], cmds[5], cmds[6], cmds[7], strval);
			break;
		case 9:
			strRet = String.format(strFormat, cmds[0], cmds[1], cmds[2], cmds[3], cmds[4], cmds[5], cmds[6], cmds[7], cmds[8], strval);
			break;
		case 10:
			strRet = String.format(strFormat, cmds[0], cmds[1], cmds[2], cmds[3], cmds[4], cmds[5], cmds[6], cmds[7], cmds[8], cmds[9], strval);
			break;
		}	

		return strRet;
	}

	//有参数打印命令合成，最后的参数不是字符串
	private String GetParaString(String strFormat, ArrayList<String> cmds) {
		// Like the overload above, but the list entries, in order, are the only format arguments.
		String strRet = null;

		// A null or empty list returns the template unchanged; a size above 10 returns null.
		if (cmds == null || cmds.isEmpty())
			return strFormat;

		switch (cmds.size()) {
		case 1:
			strRet = String.format(strFormat, cmds.get(0));
			break;
		case 2:
			strRet = String.format(strFormat, cmds.get(0), cmds.get(1));
			break;
		case 3:
			strRet = String.format(strFormat, cmds.get(0), cmds.get(1), cmds.get(2));
			break;
		case 4:
			strRet = String.format(strFormat, cmds.get(0), cmds.get(1), cmds.get(2), cmds.get(3));
			break;
		case 5:
			strRet = String.format(strFormat, cmds.get(0), cmds.get(1), cmds.get(2), cmds.get(3), cmds.get(4));
			break;
		case 6:
			strRet = String.format(strFormat, cmds.get(0), cmds.get(1), cmds.get(2), cmds.get(3), cmds.get(4), cmds.get(5));
			break;
		case 7:
			strRet = String.format(strFormat, cmds.get(0), cmds.get(1), cmds.get(2), cmds.get(3), cmds.get(4), cmds.get(5), cmds.get(6));
			break;
		case 8:
			strRet = String.format(strFormat, cmds.get(0), cmds.get(1), cmds.get(2), cmds.get(3), cmds.get(4), cmds.get(5), cmds.get(6), cmds.get(7));
			break;
		case 9:
			strRet = String.format(strFormat, cmds.get(0), cmds.get(1), cmds.get(2), cmds.get(3), cmds.get(4), cmds.get(5), cmds.get(6), cmds.get(7), cmds.get(8));
			break;
		case 10:
			strRet = String.format(strFormat, cmds.get(0), cmds.get(1), cmds.get(2), cmds.get(3), cmds.get(4), cmds.get(5), cmds.get(6), cmds.get(7), cmds.get(8), cmds.get(9));
			break;
		}	

		return strRet;
	}

	//添加字节
	private byte[] JoinByte(byte[] btOne, byte[] btTwo) {
		// Copies btOne first and then btTwo at offset btOne.length; arrays of lengths 2 and 3 give
		// 5 bytes. Neither argument may be null.
		byte[] btRet = new byte[btOne.length + btTwo.length];

		int i;
		for (i = 0; i < btOne.length; i++)
			btRet[i] = btOne[i];

		i = btOne.length;
		for (int j = 0; j < btTwo.length; j++) {
			btRet[i] = btTwo[j];
			i++;
		}

		return btRet;
	}

	//按照打印务类获取打印命令
	public byte[] GetCommandBuffer(String printName, String cmdName, Integer[] cmdParas, String strValue, String encode)
	{
		byte[] btRet = null;

		if (encode == null)
			encode = "gb2312";

		//获取不带参数的命令
		String strXml = mXmlParser.GetXMLText(printName, cmdName);

		//合成带参数的命令 只有XML为空时RET为NULL
		if (strXml != null) {

			//先处理固定命令
			String strCmd = ParserXMLCmds(strXml, cmdParas);

			// ParserXMLCmds also runs on quoted templates; a quoted template has no brackets, so
			// it comes back with each parameter appended as hex after the closing quote.
			if (strCmd != null) {
				//处理可变命令
				if (strCmd.startsWith("\"")) {
					// Cutting at the last quote drops whatever follows it, such as that appended
					// hex; the next line then strips both quotes.
					strCmd = strCmd.substring(0, strCmd.lastIndexOf("\"", strCmd.length()) + 1);
					String strPara = strCmd.substring(1, strCmd.length() - 1);

					strPara = GetParaString(strPara, cmdParas, strValue);

					String strVal = "";
					// A backslash and the character after it become CR LF, so a two-character \n
					// in the template yields one line break. charAt(0) is read before any length
					// check, so strPara must not be empty.
					for (int i = 0; ;) {
						if (strPara.charAt(i) == '\\') {
							strVal += '\r';
							strVal += '\n';
							i += 2;
						} else {
							strVal += strPara.charAt(i);
							i++;
						}

						if (i >= strPara.length())
							break;
					}

					// On an unknown encoding the stack trace is printed and btRet stays null.
					try {
						btRet = strVal.getBytes(encode);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				} else {
					// When strValue is given, its bytes in the chosen encoding follow the command
					// bytes; if that encoding fails, only the command bytes are returned.
					byte[] bytes = Utils.stringToHex(strCmd);
					if (strValue != null) {
						try {
							byte[] valueBytes = strValue.getBytes(encode);
							bytes = JoinByte(bytes, valueBytes);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					btRet = bytes;
				}
			}
		}

		return btRet;
	}


	/**
	 * Handles quoted templates only, with the list as format arguments. Bracket expansion is not
	 * run, and an unquoted template returns null.
	 */
	public byte[] GetCommandBuffer(String printName, String cmdName, ArrayList<String> cmdParas, String encode)
	{
		byte[] btRet = null;

		if (encode == null)
			encode = "gb2312";

		//获取不带参数的命令
		String strCmd = mXmlParser.GetXMLText(printName, cmdName);

		//合成带参数的命令 只有XML为空时RET为NULL
		if (strCmd != null) {
			if (strCmd.startsWith("\"")) {
				strCmd = strCmd.substring(0, strCmd.lastIndexOf("\"", strCmd.length()) + 1);
				String strPara = strCmd.substring(1, strCmd.length() - 1);

				strPara = GetParaString(strPara, cmdParas);

				String strVal = "";
				// Same backslash-to-CR LF rewrite as in the overload above, with the same need for
				// a non-empty string.
				for (int i = 0; ;) {
					if (strPara.charAt(i) == '\\') {
						strVal += '\r';
						strVal += '\n';
						i += 2;
					} else {
						strVal += strPara.charAt(i);
						i++;
					}

					if (i >= strPara.length())
						break;
				}

				try {
					btRet = strVal.getBytes(encode);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		return btRet;
	}


	//命令描述说明:每个命令用[]括起来，[]里面由数字和','组成。如果是数字，有3种可能,一般的数字，比如0x0f，14等。第二种是数字-数字，比如12-15,
	//还有一种是x(y),x代表位移，y有四种
	//第一种1表示一位
	//第二种2表示两位
	//第三种3表示三位
	//第四种4表示四位
	public String ParserXMLCmds(String strXML, Integer[] paras) {
		// curCursor takes parameters left to right: one for each plain bracket and one for each
		// element of a shift group. %02x pads to two digits, and values above 255 give more.
		String result = strXML;

		//必须要注意UNICODE， 汉字占两个字符
		StringBuffer strBuilder = new StringBuffer();

		String startMark = "[";
		String endMark = "]";

		int startPos = 0;
		int endPos = -1;
		String strTmp;
		//查询当前解释的命令单元
		int curCursor = 0;

		//这里并不支持一个命令是由两个指令组成的情况。一个命令对应的参数是单一的。
		for (; startPos < strXML.length();) {
			strTmp = strXML.substring(startPos, strXML.length());

			endPos = strXML.indexOf(startMark, startPos);

			if (endPos == -1) {
				// Text after the last bracket is kept as it is.
				if (startPos > 0)
					return strBuilder.append(strTmp).toString();
				endPos = strXML.length();

				// A template with no brackets at all gets every parameter appended as two hex
				// digits; e.g. "1b40" with {1, 16} gives "1b400110".
				if (paras != null) {
					for (int i = 0; i < paras.length; i++) {
						result += String.format("%02x", paras[i]);
					}
				}

				return result;
			}

			strTmp = strXML.substring(startPos, endPos);

			strBuilder.append(strTmp);
			startPos = endPos;
			if (startPos == -1)
				break;
			else {
				// Each '[' needs a matching ']' after it; the text between them is split on
				// commas.
				endPos = strXML.indexOf(endMark, startPos);

				strTmp = strXML.substring(startPos + 1, endPos);
				String[] strTemp = strTmp.split(",");

				//存在有()表达式时，只有这种结果
				if (strTmp.contains("(")) {
					// Each element has the form digit(digit). The first character is the left
					// shift, and the character at index 2 picks a mask of 1 to 4 low bits, where
					// any other digit means 1 bit. The masked values are ORed into one byte; e.g.
					// [0(1),1(2)] with {1, 2} gives 1 | (2 << 1) = 5, written "05".
					int iRet = 0;
					for (String str : strTemp) {
						//第一个值表示向左移动的位数
						int i = Integer.valueOf("0" + str.charAt(0));
						//第二个值表示向右保留的位数
						int j = Integer.valueOf("0" + str.charAt(2));

						switch (j) {
						case 1:
							iRet |= ((paras[curCursor] & 0x01) << i);
							break;
						case 2:
							iRet |= ((paras[curCursor] & 0x03) << i);
							break;
						case 3:
							iRet |= ((paras[curCursor] & 0x07) << i);
							break;
						case 4:
							iRet |= ((paras[curCursor] & 0x0f) << i);
							break;
						default:
							iRet |= ((paras[curCursor] & 0x01) << i);
							break;
						}

						curCursor++;
					}

					// Takes back one step because the shared curCursor++ after the bracket adds
					// one more.
					curCursor--;
					String strPar = String.format("%02x", iRet);
					strBuilder.append(strPar);
				} else {
					// 存在有几个直接数值的
					if (strTemp.length > 2) {
						// Three or more values list the allowed settings. A parameter equal to one
						// of them is written as hex, otherwise the first value is; e.g. [0,1,17]
						// with 17 gives "11", and with 5 gives "00".
						boolean bFound = false;
						for (String str : strTemp) {
							int iPar = Integer.parseInt(str);
							if (iPar == paras[curCursor].intValue()) {
								String strPar = String.format("%02x", Integer.parseInt(str));
								strBuilder.append(strPar);
								bFound = true;
								break;
							}
						}

						if (!bFound) {
							//一般第一个是默认值
							String strPar = String.format("%02x", Integer.parseInt(strTemp[0]));
							strBuilder.append(strPar);
						}
					} else {
						// 存在形如a-b
						int iPar = Integer.parseInt(strTemp[0]);
						// Exactly two values form an inclusive range. A parameter outside it is
						// replaced by the lower bound; e.g. [0,7] with 9 gives "00", and with 5
						// gives "05".
						int iPar1 = Integer.parseInt(strTemp[1]);

						//有一个数合乎标准
						if (paras[curCursor] >= iPar && paras[curCursor] <= iPar1) {
							String strPar = String.format("%02x", paras[curCursor]);
							strBuilder.append(strPar);
						} else {
							//所有均不合乎标准，用默认值
							String strPar = String.format("%02x", iPar);
							strBuilder.append(strPar);
						}
					}
				}
			}

			curCursor++;

			// Scanning resumes after the ']'; a ']' that ends the template stops the loop.
			startPos = endPos + 1;
			if (startPos >= strXML.length())
				break;
		}

		return strBuilder.toString();
	}
}
