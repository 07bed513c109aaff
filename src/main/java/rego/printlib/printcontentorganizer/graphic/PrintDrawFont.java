/*
 * Draws black text onto a PrintDrawGraphic's canvas in two ways. The first DrawText wraps text
 * with StaticLayout at a set width from a given origin. The second splits text into lines that fit
 * a box and places each line by horizontal and vertical alignment. All paint state is static and
 * shared. SetFont configures mTextPaint and the wrap width for later calls to the first DrawText
 * only; the second DrawText uses its own mPaint.
 */
package rego.printlib.printcontentorganizer.graphic;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;

import rego.printlib.export.preDefiniation;

public class PrintDrawFont {
	private static TextPaint mTextPaint = new TextPaint();
	/**
	 * A value of 0 means the wrap width is taken from the background bitmap; that width is then
	 * stored and kept until SetFont sets it again.
	 */
	private static int lineWidth = 0;
	private static Paint mPaint = new Paint();
	public static int rotate = 0;
	/**
	 * Used only by the first DrawText, where the FILL_AND_STROKE style thickens the glyphs by this
	 * width.
	 */
	private static float strokeWidth = 1.0f;
	
	public static void SetFont(
			int boldMode,  //粗体模式， 0 细 1 普通 2 粗体 其他按普通
			float skewX,   //只实现了skewX
			boolean underLine,
			Typeface typeface,
			int lineWidth_t)
	{
		lineWidth = lineWidth_t;
			
		// 0 gives 0.5, 2 gives 1.5, and any other mode gives 1.0.
		switch(boldMode){
			case 0:	
				strokeWidth = 0.5f;
				break;
			case 1:	
				strokeWidth =1.0f;
				break;
			case 2:	
				strokeWidth =1.5f;
				break;
			default:
				strokeWidth =1.0f;
				break;
		}
		
		mTextPaint.setTextSkewX(skewX);
		mTextPaint.setUnderlineText(underLine);
		
		if (typeface != null) {
			mTextPaint.setTypeface(typeface);
		}
	}
	
    public static boolean DrawText(
    		PrintDrawGraphic pdg,
    		int x, int y,
            String text,
            int textSize) {        	
    	mTextPaint.setFlags(Paint.LINEAR_TEXT_FLAG); 
    	mTextPaint.setColor(Color.BLACK);
    	mTextPaint.setTextSize(textSize);
        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint.setStrokeWidth(strokeWidth);
        mTextPaint.setAntiAlias(true);
        
        // Once filled from the bitmap, lineWidth stays nonzero for every later call.
        if (lineWidth == 0) {
        	lineWidth = pdg.mBK_bmp.getWidth();
        }
        
        // Use StaticLayout to draw text into canvas for multiline support
        StaticLayout layout = new StaticLayout(text, mTextPaint, lineWidth,
                                               Layout.Alignment.ALIGN_NORMAL, 1.0f,
                                               0.0f, false);
        // StaticLayout draws from the origin, so the canvas is shifted to (x, y) and shifted back
        // afterwards; without that, later drawing would be offset.
        pdg.mBK_Canvas.translate(x, y);
        
        layout.draw(pdg.mBK_Canvas);
        pdg.mBK_Canvas.translate(-x, -y);
        pdg.mBK_Path.reset();
        return true;
    }
    
    
    public static boolean DrawText(
    		PrintDrawGraphic pdg,
    		int left, int top,
    		int right, int bottom, 
    		String text,
    		int textSize,
    		preDefiniation.AlignType at,
    		preDefiniation.ValignType vt) {
    	// mPaint is separate from mTextPaint, so SetFont's stroke, skew, underline and typeface do
    	// not apply here.
    	mPaint.setColor(Color.BLACK);
    	mPaint.setTextSize(textSize);
        mPaint.setStyle(Paint.Style.FILL);

        float posX = 0;
        float posY = 0;
        int iSpace = 3;
        int iTxtHeight = 0;
        
        //主要靠此来获得字高
        Rect rect = new Rect();
		// The bounds height of the whole text is used as the line height for every line.
		mPaint.getTextBounds(text, 0, text.length(), rect);
		iTxtHeight = rect.height();
        String [] strTxt;
        int [] iStrWidth;
        //用于存储转多行的字符窜
        ArrayList<String> strSend = new ArrayList<String>();
        
        //字符串是否有分行
		if (text.indexOf("\n") != -1) { 
			strTxt = text.split("\n");
			iStrWidth = new int[strTxt.length];
		} else {
			strTxt = new String[1];
			strTxt[0] = text;
			iStrWidth = new int[strTxt.length];
		}

		//可绘制区域减三个像素的宽度，高度待求
		int wd = right - left - iSpace;
     
		//拆分超宽的行
		for(int j=0; j<strTxt.length; j++) {
			mPaint.getTextBounds(strTxt[j], 0, strTxt[j].length(), rect);
			iStrWidth[j] = rect.width();
			
			//超过一行， 主要是看宽度
    		if (iStrWidth[j]/wd > 0) {
    			//i记录关键字打断次数
    			int i=0;
    			int start=0;
				//找寻中文和英文字的断行
				for (int k=0; k<=strTxt[j].length(); k++) {
		    		mPaint.getTextBounds(strTxt[j], start, k, rect);
		    		// When the prefix from start to k overflows, the piece ends two characters
		    		// before k and the next piece starts there.
		    		if (rect.width() > wd) {
		    			strSend.add(strTxt[j].substring(start, k - 2));
		    			start = k - 2;
		    			i++;
		    			//所有都已拆分成功
		    			mPaint.getTextBounds(strTxt[j], start, strTxt[j].length(), rect);
		    			if (rect.width() <= wd) {
		    				strSend.add(strTxt[j].substring(start, strTxt[j].length()));
		    				break;
		    			}
		    		}
		    	}
				
    		} else {
    			strSend.add(strTxt[j]);
    		}
       	}
    	
    	int iPosition = strSend.size() - 1; //记录几个字符串待添加，只最后一个字符串时为0
    	int i = 0;  //当前行序号
    	preDefiniation.AlignType atmp = at;
    	preDefiniation.ValignType vtmp = vt;
    	
	    // atmp and vtmp are never reset in the loop, so once several pieces force left alignment,
	    // the last piece keeps it too. As a result iStrWidth, which holds the widths of the
	    // original lines, is only read when there is a single piece.
	    for (String str:strSend) {
	    	
	    	//强制行首对齐，只用于文字超行时
	    	if (iPosition > 0) {
	    		//多行时强制左对齐
	    		atmp = preDefiniation.AlignType.AT_LEFT;
	    		//底对齐改为居中
	    		if (vtmp == preDefiniation.ValignType.VT_BOTTOM) {
	    			vtmp = preDefiniation.ValignType.VT_MIDDLE;
	    		}
	    	}
	    	
	    	//位置设置
	    	if (atmp == preDefiniation.AlignType.AT_LEFT) {
	    		posX = left + iSpace;
	    	} else if (atmp == preDefiniation.AlignType.AT_CENTER) {
	    		posX = (right + left - iStrWidth[i])/2;
			} else if (atmp == preDefiniation.AlignType.AT_RIGHT) {
				posX = right - iStrWidth[i] - iSpace;
			} 
	    	
	    	if (vtmp == preDefiniation.ValignType.VT_TOP) {
	    		// The baseline sits one text height plus 3 px below top.
	    		posY = top + iTxtHeight + iSpace;
	    	} else if (vtmp == preDefiniation.ValignType.VT_MIDDLE) {
	    		// The pieces are centred as a block. With top 0, bottom 100, height 20 and three
	    		// pieces, the baselines fall at 40, 73 and 106, because top and bottom each
	    		// advance by 23 while iPosition drops by one.
	    		posY = (bottom + top + iTxtHeight - iPosition*iTxtHeight)/2;
			} else if (vtmp == preDefiniation.ValignType.VT_BOTTOM) {
				// This branch is reached only with a single piece, because several pieces switch
				// to middle, so iPosition is 0 here.
				posY = bottom - iTxtHeight/2 - iSpace - iPosition*iTxtHeight;
			}
	    	
	    	pdg.mBK_Canvas.drawText(str, posX, posY, mPaint);
	    	// Moves the box down by one line height plus 3 px for the next piece.
	    	bottom = bottom + iTxtHeight + iSpace;
	    	top =  top + iTxtHeight + iSpace;
	    	
	    	iPosition--;
	    	i++;
        }
	    
	    pdg.mBK_Path.reset();
	    return true;
    }
}
