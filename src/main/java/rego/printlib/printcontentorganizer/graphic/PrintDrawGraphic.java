/*
 * Draws content or PDF pages into a bitmap and turns it into printer byte streams in several
 * command formats. GetInterfaceObject hands out one shared instance that owns a white bitmap
 * mBK_bmp and its canvas. Callers draw on that canvas, may rotate blocks of it, and then call
 * GetBuffer, GetDitheredBuffer or GetVersion7Buffer. Each of these runs JoinBitmap to rotate and
 * stretch the page into mAfterRotateBMP, reduces it to a grid of 1-bit dots, and passes the grid
 * to the encoder chosen by type. For PDFs, DrawPDF renders a page, or for wide printers its first
 * tenth of the page, into mBK_bmp; SendPDFBands then packs 24-row bands, sends them through the
 * port and renders each later slice with DrawPDFSlice.
 */
package rego.printlib.printcontentorganizer.graphic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;

import org.vudroid.pdfdroid.codec.PdfContext;
import org.vudroid.pdfdroid.codec.PdfDocument;
import org.vudroid.pdfdroid.codec.PdfPage;

import rego.printlib.export.preDefiniation;
import rego.printlib.printcontentorganizer.pageprint.PageModules;
import rego.printlib.printcontentorganizer.pageprint.PageModulesNone;
import rego.printlib.printdeviceorganizer.interacion.PortObjects;
import rego.printlib.printutil.Utils;

public class PrintDrawGraphic
{
	/**
	 * The shared instance; GetInterfaceObject replaces it whenever the rounded size changes or its
	 * bitmap has been released.
	 */
	private static PrintDrawGraphic mGraphicObject = null;
	/**
	 * Rotation applied by JoinBitmap. GetInterfaceObject sets it to null, and a null matrix leaves
	 * the page unrotated.
	 */
	private Matrix mMatrix = null;
	/**
	 * The position that SetPostin stores. Only the text headers of GetVerion3Cmds and
	 * GetVerion9Cmds use x and y.
	 */
	private int x = 0;
	private int y = 0;
	/**
	 * Canvas bitmap size. After GetInterfaceObject's rounding, both values are multiples of 24.
	 */
	private int mBitWidth = 0;
	private int mBitHeight = 0;

	/**
	 * JoinBitmap multiplies the page by these factors. GetPosX and GetPosY divide by them, so
	 * coordinates given in stretched units land on the unstretched canvas.
	 */
	private float mXStretch = (float) 1.0;
	private float mYStretch = (float) 1.0;
	// 阈值
	private int threshold=128;

	/**
	 * Called only from GetInterfaceObject, which passes sizes already rounded to multiples of 24.
	 */
	private PrintDrawGraphic(int nWidth, int nHeight, float nXStretch,float nYStretch)
	{
		mBitWidth = nWidth;
		mBitHeight = nHeight;
		mXStretch = nXStretch;
		mYStretch = nYStretch;
		mBK_bmp = Bitmap.createBitmap(mBitWidth, mBitHeight,
				Bitmap.Config.ARGB_4444);
		mBK_Canvas = new Canvas(mBK_bmp);
	}

	/**
	 * Returns the shared instance, recreated only when the rounded size changes or SendPDFBands
	 * has released its bitmap. Each call clears it to white and drops any rotation. A reused
	 * instance keeps the stretch factors it was created with.
	 */
	public static PrintDrawGraphic GetInterfaceObject(int nWidth, int nHeight,
			float nXStretch, float nYStretch)
	{
		// Rounds each side up to a whole number of 24-dot bands: 100 gives (123/24)*24 = 120, and
		// 384 stays 384.
		nWidth = ((nWidth + 23) / 24) * 24;
		nHeight = ((nHeight + 23) / 24) * 24;

		// A new instance is built only if none exists, either rounded size differs, or
		// SendPDFBands has recycled and cleared mBK_bmp.
		if (mGraphicObject == null || mGraphicObject.mBitWidth != nWidth
				|| mGraphicObject.mBitHeight != nHeight || mGraphicObject.mBK_bmp == null)
		{
			mGraphicObject = new PrintDrawGraphic(nWidth, nHeight, nXStretch,
					nYStretch);
		}

		// Clears the canvas to white. DrawBackGround then fills the full rounded size with white
		// again through the shared path.
		mGraphicObject.mBK_Canvas.drawRGB(255, 255, 255);
		mGraphicObject.DrawBackGround(mGraphicObject.mBitWidth,
				mGraphicObject.mBitHeight);

		// The rotation is reset here, so a SetRotate from a previous job does not apply to the
		// next page.
		mGraphicObject.mMatrix = null;
		return mGraphicObject;
	}

	/**
	 * Divides by the stretch factor and truncates toward zero: 101 at mXStretch 2.0 gives 50.
	 */
	public int GetPosX(float fValue)
	{
		return (int) (fValue / this.mXStretch);
	}

	public int GetPosY(float fValue)
	{
		return (int) (fValue / this.mYStretch);
	}

	/**
	 * The position is only stored here. It affects output only for types 3 and 9, whose headers
	 * print x and y.
	 */
	public boolean SetPostin(int nPosX, int nPosY)
	{
		x = nPosX;
		y = nPosY;
		return true;
	}

	/**
	 * Each call starts a new Matrix, so angles replace each other instead of adding up. postRotate
	 * takes the value as degrees.
	 */
	public boolean SetRotate(preDefiniation.RotatAngle nAngle)
	{
		mMatrix = new Matrix();
		mMatrix.postRotate(nAngle.getValue());
		return true;
	}

	/**
	 * Grey levels at or below this value become ink in SendPDFBands. In GetDitheredBuffer, only
	 * values above it become white. GetBuffer and GetVersion7Buffer use fixed limits instead.
	 */
	public boolean SetThreshold(int ColorThreshold)
	{
		this.threshold = ColorThreshold;
		return true;
	}
	

	/**
	 * The block at (nLeft, nTop) of nWidth by nHeight is rotated by nDegree and drawn back at the
	 * same corner.
	 */
	public boolean CreateRotateBlock(int nLeft, int nTop, int nWidth, int nHeight,int nDegree)
	{
		Matrix mat = new Matrix();
		mat.postRotate(nDegree);
		// createBitmap with a rotation returns a bitmap sized to the rotated bounds, so a
		// 90-degree turn of a 200 by 50 block gives 50 by 200. The white block drawn first blanks
		// the original area before the turned copy is laid over it at the same corner.
		mBK_Rotate = Bitmap.createBitmap(mBK_bmp, nLeft, nTop, nWidth, nHeight, mat, true);
		mBK_Rotatewhite = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_4444);
		mBK_Rotatewhite.eraseColor(Color.WHITE);

		mBK_Canvas.drawBitmap(mBK_Rotatewhite, nLeft, nTop,null);
		mBK_Canvas.drawBitmap(mBK_Rotate, nLeft, nTop, null);
		return true;
	}

	
	

	public void JoinBitmap()
	{
		// Rotation comes before stretch. The scale pass takes the whole rotated page; an unrotated
		// 384×240 page at 2.0 and 1.0 becomes 768×240.
		mAfterRotateBMP = Bitmap.createBitmap(mBK_bmp, 0, 0, mBK_bmp.getWidth(),mBK_bmp.getHeight(), mMatrix, true);
		// The size is read after rotation because a quarter turn swaps width and height, and the
		// scale pass must cover the rotated page.
		int nWidth = mAfterRotateBMP.getWidth();
		int nHeight = mAfterRotateBMP.getHeight();

		// When both factors are exactly 1.0, the rotated bitmap is used as it is, with no second
		// copy.
		if (mXStretch != 1.0 || mYStretch != 1.0)
		{
			Matrix mat = new Matrix();
			mat.postScale(mXStretch, mYStretch);
			mAfterRotateBMP = Bitmap.createBitmap(mAfterRotateBMP, 0, 0, nWidth, nHeight, mat, true);
		}
	}

	/**
	 * Adds c/16 of each channel's error to the pixel RGB. It clamps each channel to 0..255 and
	 * forces full alpha. Example: a channel of 100 with error -55 and c 7 gives -385/16 = -24,
	 * truncated toward zero, so the result is 76.
	 */
	public int error(int RGB, int r, int g, int b, int c)
	{
		int r1 = 0x00ff & (RGB >> 16);
		int g1 = 0x0000ff & (RGB >> 8);
		int b1 = 0x000000ff & RGB;
		r1 = r1 + r * c / 16;
		g1 = g1 + g * c / 16;
		b1 = b1 + b * c / 16;
		if (r1 > 255)
		{
			r1 = 255;
		}
		else if (r1 < 0)
		{
			r1 = 0;
		}
		if (g1 > 255)
		{
			g1 = 255;
		}
		else if (g1 < 0)
		{
			g1 = 0;
		}
		if (b1 > 255)
		{
			b1 = 255;
		}
		else if (b1 < 0)
		{
			b1 = 0;
		}
		return 0xff000000 | r1 << 16 | g1 << 8 | b1;
	}

	/**
	 * next drives the slice loop in SendPDFBands.
	 */
	boolean next = false;
	/**
	 * JoinBitmap's output, read by every buffer method. GetDitheredBuffer writes diffused error
	 * back into it pixel by pixel.
	 */
	private Bitmap mAfterRotateBMP;
	public Bitmap mBK_Rotate;
	public Bitmap mBK_Rotatewhite;
	/**
	 * The canvas target for drawing. DrawPDF and DrawPDFSlice assign their rendered page or slice
	 * to this field, and SendPDFBands reads pixels from it.
	 */
	public Bitmap mBK_bmp;
	public Canvas mBK_Canvas;
	/**
	 * Used only by DrawBackGround, which resets it after each fill so rectangles do not pile up
	 * across calls.
	 */
	public Path mBK_Path = new Path();

	// 去掉左边的空白列，返回null表示全部为空白
	private byte[] getLeftEmptyPos(byte[] BitPixel, int width, int hight,
			int iCount)
	{
		int left = 0;
		int offset = iCount;
		byte[] bitpixelend = null;
		// The buffer holds iCount header bytes, then hight rows of width bytes. Columns are
		// scanned from the left. The first column with any nonzero byte decides the result: no
		// blank columns returns the input array, and otherwise a narrower copy is made.
		for (int i = 0; i < width; i++, left++)
		{
			for (int j = 0; j < hight; j++)
			{
				if (BitPixel[j * width + iCount + i] != 0)
				{
					if (left != 0)
					{
						// The copy keeps room for the iCount header bytes but leaves them zero,
						// since the caller writes the header afterwards. With width 153 and 3
						// blank columns, it holds 150*24 + iCount bytes.
						bitpixelend = new byte[(width - left) * hight + iCount];
						for (int i1 = 0; i1 < hight; i1++)
						{
							for (int j1 = left; j1 < width; j1++)
							{
								bitpixelend[offset] = BitPixel[i1 * width
										+ iCount + j1];
								offset++;
							}
						}
						return bitpixelend;
					}
					return BitPixel;
				}
			}
		}
		return bitpixelend;
	}

	// 去掉右边的空白列，返回null表示全部为空白
	private byte[] getRightEmptyPos(byte[] BitPixel, int width, int hight,
			int iCount)
	{
		int right = 0;
		int offset = iCount;
		byte[] bitpixelend = null;
		// Scans columns from the right. The first column with ink fixes how many columns on the
		// right are dropped.
		for (int i = width - 1; i >= 0; i--, right++)
		{
			for (int j = 0; j < hight; j++)
			{
				if (BitPixel[j * width + iCount + i] != 0)
				{
					if (right != 0)
					{
						// Copies columns 0 to width-right-1 of each row into a new array that
						// keeps the iCount header gap.
						bitpixelend = new byte[(width - right) * hight + iCount];
						for (int i1 = 0; i1 < hight; i1++)
						{
							for (int j1 = 0; j1 < width - right; j1++)
							{
								bitpixelend[offset] = BitPixel[i1 * width
										+ iCount + j1];
								offset++;
							}
						}
						return bitpixelend;
					}
					return BitPixel;
				}
			}
		}
		return bitpixelend;
	}

	/**
	 * Returns true when row j (width bytes, after the iCount header bytes) is all zero.
	 * SendPDFBands uses this to skip blank rows at the top of a band.
	 */
	private boolean getTopEmptyPos(byte[] BitPixel, int j, int width, int iCount)
	{
		boolean stop = true;
		for (int i = 0; i < width; i++)
		{
			if (BitPixel[i + j*width + iCount] != 0)
			{
				stop = false;
				break;
			}
		}
		return stop;
	}

	/**
	 * The page, printer width and path saved by DrawPDF, so DrawPDFSlice can reopen the same
	 * document for later slices.
	 */
	int pageR;
	int printerWideR;
	String pathR;
	/**
	 * Lower edge of the requested region, as a fraction of page height. SendPDFBands keeps taking
	 * slices until the slice top reaches it.
	 */
	float bottom = 0;
	float pdfHeight = (float) 0;
	/**
	 * The current slice, with edges as fractions of the page from 0 to 1. DrawPDF points this at
	 * the caller's RectF.
	 */
	RectF rectR = new RectF(0, 0, (float) 1.0, 1.0f);
	public int DrawPDFSlice(RectF MyRectF)
	{
		// Renders the slice MyRectF of page pageR from pathR, replacing mBK_bmp. Returns 1,
		// or -1 on an Exception; other Throwables are swallowed.
		int iResult = 1;
		try
		{
			if (pathR != null)
			{
				PdfContext codecContext = new PdfContext();

				PdfDocument d = (PdfDocument) codecContext.openDocument(pathR);

				PdfPage vuPage = (PdfPage) d.getPage(pageR);

				// The slice fractions times the page size give the slice size in page units. The
				// zoom makes the bitmap printerWideR wide and keeps the aspect ratio. Example: a
				// 612 by 792 page, full width, a 0.1 slice and printerWideR 1224 give zoom 2.0 and
				// a 1224 by 158 bitmap.
				float pdfheight = (float) vuPage.getHeight()
						* (MyRectF.bottom - MyRectF.top);
				float pdfwidth = (float) vuPage.getWidth()
						* (MyRectF.right - MyRectF.left);

				float zoom = (float)printerWideR / pdfwidth;
				mBK_bmp = vuPage.renderBitmap((int) (pdfwidth * zoom),
						(int) (pdfheight * zoom), MyRectF);
				// The decoder objects are recycled only after a bitmap has been produced.
				if (mBK_bmp != null)
				{
					vuPage.recycle();
					d.recycle();
					codecContext.recycle();
				}
			}
		}
		catch (Exception e)
		{
			iResult = -1;
		}
		catch (Throwable e)
		{
		}
		return iResult;
	}

	/**
	 * Streams the sliced PDF set up by DrawPDF to the port in 24-row bands, rendering each
	 * following slice through DrawPDFSlice; it always returns null. It needs mBK_bmp from DrawPDF
	 * and relies on next, which only DrawPDF's sliced mode sets.
	 */
	public byte[] SendPDFBands(int type, PortObjects mPortObjects, int tra)
	{

		byte[] btCmd = null;

		// Header for the first band. Bytes 45-46 get the vertical position and bytes 49-50 the
		// left offset, low byte first, for each band. Bytes 51 and 52 stay zero before the image
		// header follows.
		byte[] btHead = new byte[53];
		btHead[0] = 0x1b;
		btHead[1] = 0x40;
		btHead[2] = 0x1b;
		btHead[3] = 0x28;
		btHead[4] = 0x47;
		btHead[5] = 0x01;
		btHead[6] = 0x00;
		btHead[7] = 0x01;
		btHead[8] = 0x1b;
		btHead[9] = 0x28;
		btHead[10] = 0x55;
		btHead[11] = 0x01;
		btHead[12] = 0x00;
		btHead[13] = 0x0a;
		btHead[14] = 0x1b;
		btHead[15] = 0x72;
		btHead[16] = 0x00;
		btHead[17] = 0x1b;
		btHead[18] = 0x19;
		btHead[19] = 0x30;
		btHead[20] = 0x1b;
		btHead[21] = 0x28;
		btHead[22] = 0x43;
		btHead[23] = 0x02;
		btHead[24] = 0x00;
		btHead[25] = 0x66;
		btHead[26] = 0x10;
		btHead[27] = 0x1b;
		btHead[28] = 0x28;
		btHead[29] = 0x63;
		btHead[30] = 0x04;
		btHead[31] = 0x00;
		btHead[32] = 0x00;
		btHead[33] = 0x00;
		btHead[34] = 0x66;
		btHead[35] = 0x10;
		btHead[36] = 0x0d;
		btHead[37] = 0x1b;
		btHead[38] = 0x72;
		btHead[39] = 0x00;
		btHead[40] = 0x1b;
		btHead[41] = 0x28;
		btHead[42] = 0x56;
		btHead[43] = 0x02;
		btHead[44] = 0x00;
		btHead[45] = 0x00;
		btHead[46] = 0x00;
		btHead[47] = 0x1b;
		btHead[48] = 0x24;
		// Shorter prefix for every band after the first. It uses the same two patched fields, at
		// bytes 5-6 and 9-10.
		byte[] enterLine = new byte[11];
		enterLine[0] = 0x1b;
		enterLine[1] = 0x28;
		enterLine[2] = 0x56;
		enterLine[3] = 0x02;
		enterLine[4] = 0x00;
		enterLine[5] = 0x00;
		enterLine[6] = 0x00;
		enterLine[7] = 0x1b;
		enterLine[8] = 0x24;
		enterLine[9] = 0x00;
		enterLine[10] = 0x00;

		int bandRow = 0;
		int VerNum = 0;
		int emptyline = 0;
		boolean stop = true;
		ArrayList<byte[]> mBtCmdList = new ArrayList<byte[]>();
		if (mBK_bmp != null)
		{
			int nHeight = mBK_bmp.getHeight();
			int width = mBK_bmp.getWidth();
			// Bytes per pixel row at 8 dots per byte, rounded up: 1224 dots gives 153.
			int a_w = ((width + 7) / 8);

			// Image header for one 24-row band. Bytes 6-7 hold the band width in dots, low byte
			// first, and are rewritten after the blank columns are trimmed.
			byte[] headLine = new byte[8];
			headLine[0] = 0x1b;
			headLine[1] = 0x2e;
			headLine[2] = 0x00;
			headLine[3] = 0x0a;
			headLine[4] = 0x0a;
			headLine[5] = 0x18;
			headLine[6] = (byte) ((a_w * 8) % 256);
			headLine[7] = (byte) ((a_w * 8) / 256);

			// 第一段带完整的头部，后面的段只带换行和图形头
			int oNum = btHead.length + headLine.length;
			// Band buffer: oNum header bytes, then 24 rows of a_w bytes. The first band reserves
			// 53+8 = 61 header bytes, and later bands reserve 11+8 = 19.
			byte[] bitPixel = new byte[a_w * 24 + oNum];
			// bandRow, stop, VerNum, emptyline and bitPixel survive between slices, so a band that
			// is not full at the end of one slice continues with rows of the next.
			while (next)
			{
				// Read again on each pass, because each slice from DrawPDFSlice can have its own
				// height.
				nHeight = mBK_bmp.getHeight();
				int color;
				int gray;
				int count = -1;

				for (int i = 0; i < nHeight; i++)
				{
					count++;
					for (int j = 0; j < width; j++)
					{
						// getPixel is called once per dot. Each dot is ORed into the row at
						// bandRow, so a band row reused for skipped blank lines keeps no stale
						// ink.
						color = mBK_bmp.getPixel(j, i);
						// 算出位图的RGB值
						int r = (color & 0xff0000) >> 16;
						int g = (color & 0x00ff00) >> 8;
						int b = color & 0x0000ff;
						// Weighted grey, where at or below threshold means ink. Pure red (255,0,0)
						// gives 76, which is ink at the default 128.
						int avg = (int) (r * 0.30 + g * 0.59 + b * 0.11);// 计算灰度
						if (avg <= threshold)
						{
							gray = 1;
						}
						else
						{
							gray = 0;
						}
						// Dot j goes to byte j/8 at bit 7-j%8, so the leftmost dot is the most
						// significant bit: dot 10 sets bit 5 of byte 1.
						byte btGray = (byte) (gray << (7 - j % 8));
						bitPixel[oNum + j / 8 + bandRow * a_w] |= btGray;
					}
					// While stop is true, bandRow stays 0, so each blank row is written into row 0
					// and counted in emptyline. The first row with ink stays as row 0 and ends the
					// skipping.
					if (stop)
					{
						if (getTopEmptyPos(bitPixel, bandRow, a_w, oNum))
						{
							emptyline++;
						}
						else
						{
							stop = false;
							bandRow++;
						}
					}
					else
					{
						bandRow++;
					}
					// 满24行发送一段; the last row of the last slice sends what the band holds
					if (bandRow != 0 && (bandRow % 24 == 0
							|| (i == nHeight - 1 && bottom <= rectR.top + (float) 0.1)))
					{
						// Each band is sent in a list of its own. bandRow counts only from a row
						// with ink, so a sent band always has ink and the trims below never return
						// null.
						mBtCmdList = new ArrayList<byte[]>();
						// headNumTemp turns the removed left bytes into dots. Three blank bytes
						// shorten the 24 rows by 72 bytes, which gives 72*8/24 = 24 dots. The
						// right trim then works on the narrowed row width.
						bitPixel = getLeftEmptyPos(bitPixel, a_w, 24, oNum);
						int headNumTemp = (a_w * 24 + oNum - bitPixel.length)
								* 8 / 24;
						bitPixel = getRightEmptyPos(bitPixel,
								(bitPixel.length - oNum) / 24, 24, oNum);
						// Width in dots of what is left: 150 bytes per row gives 1200, written as
						// 176 and 4.
						headLine[6] = (byte) (((bitPixel.length - oNum) * 8 / 24) % 256);
						headLine[7] = (byte) (((bitPixel.length - oNum) * 8 / 24) / 256);
						// VerNum is the band's vertical position in rows: blank rows skipped at
						// the band top, plus 24 for each band already sent.
						VerNum += emptyline;
						Log.d("pdf", "ver1:" + VerNum);

						// An oNum of 19 marks a band after the first, so it takes the short
						// enterLine prefix instead of the full btHead.
						if (oNum == 19)
						{
							enterLine[5] = (byte) (VerNum % 256);
							enterLine[6] = (byte) (VerNum / 256);
							enterLine[9] = (byte) (headNumTemp % 256);
							enterLine[10] = (byte) (headNumTemp / 256);

							for (int k = 0; k < enterLine.length; k++)
							{
								bitPixel[k] = enterLine[k];
							}
							for (int k = 0; k < headLine.length; k++)
							{
								bitPixel[enterLine.length + k] = headLine[k];
							}
						}
						else
						{

							btHead[45] = (byte) (VerNum % 256);
							btHead[46] = (byte) (VerNum / 256);
							btHead[49] = (byte) (headNumTemp % 256);
							btHead[50] = (byte) (headNumTemp / 256);
							for (int k = 0; k < btHead.length; k++)
							{
								bitPixel[k] = btHead[k];
							}

							for (int m = 0; m < headLine.length; m++)
							{
								bitPixel[btHead.length + m] = headLine[m];
							}
						}

						if (oNum == 19)
						{
							enterLine[5] = (byte) (VerNum % 256);
							enterLine[6] = (byte) (VerNum / 256);
							enterLine[9] = (byte) (headNumTemp % 256);
							enterLine[10] = (byte) (headNumTemp / 256);

							for (int k = 0; k < enterLine.length; k++)
							{
								bitPixel[k] = enterLine[k];
							}
							for (int k = 0; k < headLine.length; k++)
							{
								bitPixel[enterLine.length + k] = headLine[k];
							}
						}
						else
						{

							btHead[45] = (byte) (VerNum % 256);
							btHead[46] = (byte) (VerNum / 256);
							btHead[49] = (byte) (headNumTemp % 256);
							btHead[50] = (byte) (headNumTemp / 256);
							for (int k = 0; k < btHead.length; k++)
							{
								bitPixel[k] = btHead[k];
							}

							for (int m = 0; m < headLine.length; m++)
							{
								bitPixel[btHead.length + m] = headLine[m];
							}
						}
						mBtCmdList.add(bitPixel);
						PageModules pm = new PageModulesNone(mPortObjects,mBtCmdList);
						pm.SendPage(tra);

						// Resets the state for the next band: blank-row skipping starts again, the
						// offset moves down 24 rows, and the header space shrinks to the 19-byte
						// prefix.
						bandRow = 0;
						VerNum += 24;
						stop = true;
						emptyline = 0;
						count = -1;
						oNum = enterLine.length + headLine.length;
						bitPixel = new byte[a_w * 24 + oNum];
					}
				}
				// Moves the slice down a tenth of the page, clamped to 1. With bottom 1.0, the
				// slices run 0.0-0.1, 0.1-0.2 and so on until the top reaches bottom and next
				// becomes false.
				rectR.top = rectR.top + (float) 0.1;
				if(rectR.top>1)
				{
					rectR.top=1;
				}
				if (bottom > rectR.top)
				{
					next = true;
					rectR.bottom = rectR.top + (float) 0.1;
					if (rectR.bottom > 1)
					{
						rectR.bottom = 1;
					}
				}
				else
				{
					next = false;
				}
				// Renders the new rectR into mBK_bmp for the next pass of the loop.
				DrawPDFSlice(rectR);
			}
			
			// After the slice loop, a one-byte command is added to mBtCmdList and that list is
			// sent through the port.
			btCmd = new byte[1];
			btCmd[0] = 0x0c;
			mBtCmdList.add(btCmd);
			PageModules pm = new PageModulesNone(mPortObjects,mBtCmdList);
			pm.SendPage(tra);
			// The last slice is recycled and mBK_bmp cleared, so the next page start makes a new
			// page.
			if (mBK_bmp != null && !mBK_bmp.isRecycled())
			{
				mBK_bmp.recycle();
				mBK_bmp=null;
				System.gc();
			}
		}

		return null;
	}

	/**
	 * Joins the page, sets a dot wherever the weighted grey is 55 or less, packs each row into
	 * nWidth/8 bytes with the most significant bit first, and encodes the result with
	 * GetVerion7Cmds.
	 */
	public byte[] GetVersion7Buffer()
	{
		JoinBitmap();
		Utils.saveBitmap(mAfterRotateBMP, "tout.png");
		byte[] btCmd = null;
		if (mAfterRotateBMP != null)
		{
			
			int nHeight = mAfterRotateBMP.getHeight();
			int nWidth = mAfterRotateBMP.getWidth();

			// One byte for every 8 dots of a row. The dot and bit counters run on across rows, so
			// a row fills cleanly only when nWidth is a multiple of 8.
			byte parr[][] = new byte[nHeight][nWidth / 8];

			int pixel[] = new int[nWidth * nHeight];
			mAfterRotateBMP.getPixels(pixel, 0, nWidth, 0, 0, nWidth, nHeight);
			byte btGray = 0x00;
			int iGray = 0;
			int nPadding = 0;
			int iPer8Bit = 0;
			for (int i = 0; i < nHeight; i++)
			{
				iPer8Bit = 0;
				for (int j = 0; j < nWidth; j++)
				{
					int color = pixel[i * nWidth + j];
					// 算出位图的RGB值
					int r = (color & 0xff0000) >> 16;
					int g = (color & 0x00ff00) >> 8;
					int b = color & 0x0000ff;
					int avg = (int) (r * 0.30 + g * 0.11 + b * 0.59);// 计算灰度
					if (avg <= 55)
					{
						iGray = 1;
					}
					else
					{
						iGray = 0;
					}

					btGray |= iGray << (7 - nPadding);
					if (nPadding == 7)
					{
						parr[i][iPer8Bit++] = btGray;
						nPadding = 0;
						btGray = 0;
					}
					else
					{
						nPadding++;
					}
				}
			}

			btCmd = GetVerion7Cmds(parr, (nWidth / 8), nHeight);
		}

		return btCmd;
	}

	/**
	 * Error diffusion with a serpentine scan: even rows run left to right and odd rows right to
	 * left, mirroring where the 7, 5, 3 and 1 sixteenths of each pixel's error go. The dot grid is
	 * then passed to the encoder chosen by type.
	 */
	public byte[] GetDitheredBuffer(int type)
	{
		byte[] btCmd = null;
		int nHeight = 0;
		int nWidth = 0;
		int[][] parr = null;
		JoinBitmap();
		if (mAfterRotateBMP != null)
		{
			
			nHeight = mAfterRotateBMP.getHeight();
			nWidth = mAfterRotateBMP.getWidth();

			// Rows are rounded up to whole 24-row bands, so the band encoders can read full bands.
			// The extra rows stay 0, which means no ink: 100 rows gives 120.
			parr = new int[((nHeight + 23) / 24) * 24][nWidth];

			// 蛇形扫描的误差扩散
			for (int y = 0; y < nHeight; y++)
			{
				// Even rows run left to right, sending the error right and down-left; the odd-row
				// branch mirrors this, so error keeps flowing the way the scan moves.
				if (y % 2 == 0)
				{
					for (int x = 0; x < (nWidth); x++)
					{
						int col = mAfterRotateBMP.getPixel(x, y);
						// 算出位图的RGB值
						int r = (col & 0x00FF0000) >> 16;
						int g = (col & 0x0000FF00) >> 8;
						int b = (col & 0x000000FF);
						int avg = (int) (r * 30.0f + g * 59.0f + b * 11.0f + 50.0f) / 100;// 计算灰度

						// The error is the pixel minus the level chosen. White subtracts 255,
						// giving a negative error that darkens the neighbours. Ink keeps the full
						// positive value, which lightens them. Mid grey (128,128,128) rounds to
						// 128, which is ink at the default threshold.
						if (avg > threshold)// 灰色阈值
						{
							r = r - 255;
							g = g - 255;
							b = b - 255;
						}
						else
						{
							parr[y][x] = 1;
						}

						if (y + 1 < nHeight) // 左下3/16
						{
							if (x - 1 >= 0)
							{
								mAfterRotateBMP.setPixel(x - 1, y + 1,
										error(mAfterRotateBMP.getPixel(x - 1,
												y + 1), r, g, b, 3));
							}
						}
						if (x + 1 < nWidth)// 右7/16
						{
							mAfterRotateBMP.setPixel(x + 1, y,
									error(mAfterRotateBMP.getPixel(x + 1, y),
											r, g, b, 7));
						}
						if (y + 1 < nHeight)
						// 下5/16
						{
							mAfterRotateBMP.setPixel(x, y + 1,
									error(mAfterRotateBMP.getPixel(x, y + 1),
											r, g, b, 5));
						}
						if ((y + 1 < nHeight) && (x + 1 < nWidth))
						{
							mAfterRotateBMP.setPixel(x + 1, y + 1,
									error(mAfterRotateBMP
											.getPixel(x + 1, y + 1), r, g, b, 1));
						}
					}
				}
				else
				{
					for (int x = nWidth - 1; x >= 0; x--)
					{
						int col = mAfterRotateBMP.getPixel(x, y);
						// 算出位图的RGB值
						int r = (col & 0x00FF0000) >> 16;
						int g = (col & 0x0000FF00) >> 8;
						int b = (col & 0x000000FF);

						int avg = (int) (r * 30.0f + g * 59.0f + b * 11.0f + 50.0f) / 100;// 计算灰度
						if (avg > threshold)
						{

							r = r - 255;
							g = g - 255;
							b = b - 255;
						}
						else
						{
							parr[y][x] = 1;
						}

						if (y + 1 < nHeight && x - 1 >= 0) // 左下1/16
						{
							mAfterRotateBMP.setPixel(x - 1, y + 1,
									error(mAfterRotateBMP.getPixel(x - 1,
											y + 1), r, g, b, 1));
						}
						if (x - 1 >= 0)// 左7/16
						{
							mAfterRotateBMP.setPixel(x - 1, y,
									error(mAfterRotateBMP.getPixel(x - 1, y),
											r, g, b, 7));
						}
						if (y + 1 < nHeight)
						// 下5/16
						{
							mAfterRotateBMP.setPixel(x, y + 1,
									error(mAfterRotateBMP.getPixel(x, y + 1),
											r, g, b, 5));
						}
						if ((y + 1 < nHeight) && (x + 1 < nWidth))
						{
							mAfterRotateBMP.setPixel(x + 1, y + 1,
									error(mAfterRotateBMP
											.getPixel(x + 1, y + 1), r, g, b, 3));
						}
					}

				}

			}
		}

		// Types 1, 2, 5 and 6 have their own encoders. Any other type, including 3 and 4, goes to
		// GetVerion9Cmds.
		if (type == 1)
		{
			btCmd = GetVerion1Cmds(parr, nWidth, nHeight);
		}
		else if (type == 2)
		{
			btCmd = GetVerion2Cmds(parr, nWidth, nHeight);
		}
		else if (type == 6)
		{
			btCmd = GetVerion6Cmds(parr, nWidth, nHeight);
		}
		else if (type == 5)
		{
			btCmd = GetVerion5Cmds(parr, nWidth, nHeight);
		}
		else
		{
			btCmd = GetVerion9Cmds(parr, nWidth, nHeight);
		}

		return btCmd;
	}

	/**
	 * Converts with a fixed grey limit of 195, then picks the encoder by type: 1 to 6 each have
	 * one, and anything else gets type 9. The weights add up to 1.01, so mid grey 128 gives 129
	 * and becomes ink, while white gives 257 and stays blank.
	 */
	public byte[] GetBuffer(int type)
	{
		byte[] btCmd = null;

		JoinBitmap();
		if (mAfterRotateBMP != null)
		{
			
			int nHeight = mAfterRotateBMP.getHeight();
			int nWidth = mAfterRotateBMP.getWidth();

			// Rows are rounded up to a multiple of 24 so band encoders never index past the array.
			// Padding rows are 0, which means no ink.
			int parr[][] = new int[((nHeight + 23) / 24) * 24][nWidth];

			Log.d("REGOLIB", "Pic width: " + nWidth + " Pic height: " + nHeight
					+ " 2darray x:" + (((nHeight + 23) / 24) * 24)
					+ "2darray y: " + nWidth);

			for (int x = 0; x < nWidth; x++)
			{
				for (int y = 0; y < nHeight; y++)
				{
					int col = mAfterRotateBMP.getPixel(x, y);
					// 算出位图的RGB值
					int r = (col & 0x00FF0000) >> 16;
					int g = (col & 0x0000FF00) >> 8;
					int b = (col & 0x000000FF);
					int k = 0;
					
					int avg = (int) (r * 0.06 + g * 0.77 + b * 0.18);
					if (avg <= 195)
					{
						k = 1;
					}
					else
					{
						k = 0;
					}
					parr[y][x] = k;
				}
			}

			if (type == 1)
			{
				btCmd = GetVerion1Cmds(parr, nWidth, nHeight);
			}
			else if (type == 2)
			{
				btCmd = GetVerion2Cmds(parr, nWidth, nHeight);
			}
			else if (type == 3)
			{
				btCmd = GetVerion3Cmds(parr, nWidth, nHeight);
			}
			else if (type == 4)
			{
				btCmd = GetVerion4Cmds(parr, nWidth, nHeight);
			}
			else if (type == 6)
			{
				btCmd = GetVerion6Cmds(parr, nWidth, nHeight);
			}
			else if (type == 5)
			{
				btCmd = GetVerion5Cmds(parr, nWidth, nHeight);
			}
			else
			{
				btCmd = GetVerion9Cmds(parr, nWidth, nHeight);
			}
		}

		return btCmd;
	}

	/**
	 * Fills the whole given area with white through the shared path, then resets the path so the
	 * next fill starts empty.
	 */
	public boolean DrawBackGround(int nWidth, int nHeight)
	{
		Paint mPaint = new Paint();
		mPaint.setStrokeWidth(1);
		mPaint.setColor(Color.WHITE);

		mPaint.setStyle(Paint.Style.FILL);
		RectF mRectF = new RectF();
		mRectF.left = 0;
		mRectF.top = 0;
		mRectF.right = nWidth;
		mRectF.bottom = nHeight;

		mBK_Path.addRect(mRectF, Path.Direction.CCW);
		mBK_Canvas.drawPath(mBK_Path, mPaint);
		mBK_Path.reset();
		return true;
	}

	// 8个点合成一个byte，高位在前，值为1的点对应位为1
	private byte GetHex(int zero, int one, int two, int three, int four,
			int five, int six, int seven)
	{
		int value = 0;
		if (zero == 1)
		{
			value |= (1 << 7);
		}
		if (one == 1)
		{
			value |= (1 << 6);
		}
		if (two == 1)
		{
			value |= (1 << 5);
		}
		if (three == 1)
		{
			value |= (1 << 4);
		}
		if (four == 1)
		{
			value |= (1 << 3);
		}
		if (five == 1)
		{
			value |= (1 << 2);
		}
		if (six == 1)
		{
			value |= (1 << 1);
		}
		if (seven == 1)
		{

			value |= 1;
		}
		return (byte) value;
	}

	// 右边空白的列数
	private int getEmptyWidth(byte[][] TempArray, int Height, int Width)
	{
		// Counts fully blank columns from the right edge until one column holds a nonzero byte in
		// any of the Height rows. An all-blank array returns Width.
		int columnCount = 0;
		for (int i = Width - 1; i >= 0; i--)
		{
			boolean stop = true;
			for (int j = 0; j < Height; j++)
			{
				if (TempArray[j][i] != 0)
				{
					stop = false;
					break;
				}
			}
			if (stop)
			{
				columnCount++;
			}
			else
			{
				break;
			}
		}
		return columnCount;
	}

	/**
	 * The count includes the first column with ink: with columns 0 and 1 blank and column 2 inked,
	 * it returns 3. An all-blank array returns Width.
	 */
	private int getLeftEmptyPos(byte[][] TempArray, int Height, int Width)
	{
		int columnCount = 0;
		for (int i = 0; i < Width; i++)
		{
			columnCount++;
			boolean stop = true;
			for (int j = 0; j < Height; j++)
			{
				if (TempArray[j][i] != 0)
				{
					stop = false;
					break;
				}
			}
			if (!stop)
			{
				break;
			}
		}
		return columnCount;
	}

	/**
	 * Column-major order: for each column, its Height bytes from top to bottom. With Height 3,
	 * column 0 gives [0][0], [1][0], [2][0], then column 1 follows.
	 */
	private byte[] getOnedim4Twodim(byte[][] TempArray, int Height, int Width)
	{
		byte[] padArray = new byte[Height * Width];
		for (int j = 0; j < Width; j++)
		{
			for (int i = 0; i < Height; i++)
			{
				padArray[j * Height + i] = TempArray[i][j];
			}
		}
		return padArray;
	}

	/**
	 * Row-major order: each row's Width bytes in turn. GetVerion5Cmds uses this for its raster
	 * bands.
	 */
	private byte[] getOnedim4TwodimByRow(byte[][] TempArray, int Height, int Width)
	{
		byte[] padArray = new byte[Height * Width];
		for (int j = 0; j < Height; j++)
		{
			for (int i = 0; i < Width; i++)
			{
				padArray[j * Width + i] = TempArray[j][i];
			}
		}
		return padArray;
	}

	private byte[] getOnedim4Twodim(byte[][] TempArray, int Height, int Width,
			int startW)
	{
		// Column-major like the two-argument form, starting at column startW.
		byte[] padArray = new byte[Height * (Width - startW)];
		int m = 0;
		for (int j = startW; j < Width; j++)
		{
			for (int i = 0; i < Height; i++)
			{
				padArray[m * Height + i] = TempArray[i][j];
			}
			m++;
		}
		return padArray;
	}

	/**
	 * Vertical 24-dot bands, one per 24 pixel rows. Each column packs into three bytes, top byte
	 * first and most significant bit uppermost. Blank columns on the right are dropped, and a
	 * fully blank band becomes a fixed 3-byte line. All pieces are collected in a list, and
	 * TotalNum tracks the final length.
	 */
	private byte[] GetVerion1Cmds(int[][] bitPixel, int nWidth, int nHeight)
	{

		
		// Callers round the grid's rows up to a multiple of 24, so row i*24+23 of the last band is
		// in range: 100 rows gives 5 bands over rows 0 to 119.
		int a_h = (nHeight + 23) / 24;
		ArrayList<byte[]> btCmd = new ArrayList<byte[]>();
		int TotalNum = 0;
		int OffsetNum = 0;
		int EmptyWidth = 0;
		byte[] enterLine = new byte[1];
		enterLine[0] = 0x0a;
		byte[] btHead = new byte[3];
		btHead[0] = 0x1b;
		btHead[1] = 0x33;
		btHead[2] = 0x00;
		byte[] btEnd = new byte[2];
		btEnd[0] = 0x1b;
		btEnd[1] = 0x32;
		byte[][] TempArray = new byte[3][nWidth];
		int nEnd = 0;

		btCmd.add(btHead);
		TotalNum += btHead.length;

		for (int i = 0; i < a_h; i++)
		{
			for (int j = 0; j < nWidth; j++)
			{
				TempArray[0][j] = GetHex(bitPixel[i * 24 + 0][j],
						bitPixel[i * 24 + 1][j], bitPixel[i * 24 + 2][j],
						bitPixel[i * 24 + 3][j], bitPixel[i * 24 + 4][j],
						bitPixel[i * 24 + 5][j], bitPixel[i * 24 + 6][j],
						bitPixel[i * 24 + 7][j]);
				TempArray[1][j] = GetHex(bitPixel[i * 24 + 8][j],
						bitPixel[i * 24 + 9][j], bitPixel[i * 24 + 10][j],
						bitPixel[i * 24 + 11][j], bitPixel[i * 24 + 12][j],
						bitPixel[i * 24 + 13][j], bitPixel[i * 24 + 14][j],
						bitPixel[i * 24 + 15][j]);
				TempArray[2][j] = GetHex(bitPixel[i * 24 + 16][j],
						bitPixel[i * 24 + 17][j], bitPixel[i * 24 + 18][j],
						bitPixel[i * 24 + 19][j], bitPixel[i * 24 + 20][j],
						bitPixel[i * 24 + 21][j], bitPixel[i * 24 + 22][j],
						bitPixel[i * 24 + 23][j]);
			}

			EmptyWidth = getEmptyWidth(TempArray, 3, nWidth);
			// Number of columns to send, up to the last one with ink. With 384 columns and 84
			// blank on the right, it sends 300 columns, which is 900 bytes, with 44 and 1 in the
			// header.
			OffsetNum = nWidth - EmptyWidth;
			if (OffsetNum == 0)
			{
				byte[] spaceLine = new byte[3];
				spaceLine[0] = 0x1b;
				spaceLine[1] = 0x4a;
				spaceLine[2] = 0x18;
				btCmd.add(spaceLine);
				TotalNum += spaceLine.length;
			}
			else
			{
				byte[] headLine = new byte[5];
				headLine[0] = 0x1b;
				headLine[1] = 0x2a;
				headLine[2] = 0x21;
				headLine[3] = (byte) (OffsetNum % 256);
				headLine[4] = (byte) (OffsetNum / 256);
				byte[] padArray = getOnedim4Twodim(TempArray, 3, OffsetNum);
				if (padArray != null)
				{
					btCmd.add(headLine);
					btCmd.add(padArray);
					btCmd.add(enterLine);
					TotalNum += headLine.length;
					TotalNum += padArray.length;
					TotalNum += enterLine.length;
				}
			}

		}

		btCmd.add(btEnd);

		TotalNum += btEnd.length;
		byte[] sendBuffer = new byte[TotalNum];

		for (byte[] one : btCmd)
		{
			for (int i = 0; i < one.length; i++)
			{
				sendBuffer[nEnd++] = one[i];
			}
		}

		return sendBuffer;
	}

	private byte[] GetVerion2Cmds(int[][] bitPixel, int nWidth, int nHeight)
	{

	
		
		// Bands of 8 rows, one byte per column. 100 rows gives 13 bands, which read up to row 103
		// of the 120 rows the callers provide.
		int a_h = (nHeight + 7) / 8;
		ArrayList<byte[]> btCmd = new ArrayList<byte[]>();
		int TotalNum = 0;
		int OffsetNum = 0;
		int EmptyWidth = 0;
		byte[] enterLine = new byte[1];
		enterLine[0] = 0x0a;
		byte[] btHead = new byte[3];
		btHead[0] = 0x1b;
		btHead[1] = 0x33;
		btHead[2] = 0x00;
		byte[] btEnd = new byte[2];
		btEnd[0] = 0x1b;
		btEnd[1] = 0x32;
		byte[][] TempArray = new byte[1][nWidth];

		int nEnd = 0;

		btCmd.add(btHead);
		TotalNum += btHead.length;
		for (int i = 0; i < a_h; i++)
		{
			for (int j = 0; j < nWidth; j++)
			{
				TempArray[0][j] = GetHex(bitPixel[i * 8 + 0][j],
						bitPixel[i * 8 + 1][j], bitPixel[i * 8 + 2][j],
						bitPixel[i * 8 + 3][j], bitPixel[i * 8 + 4][j],
						bitPixel[i * 8 + 5][j], bitPixel[i * 8 + 6][j],
						bitPixel[i * 8 + 7][j]);
			}

			EmptyWidth = getEmptyWidth(TempArray, 1, nWidth);
			OffsetNum = nWidth - EmptyWidth;
			if (OffsetNum == 0)
			{
				byte[] spaceLine = new byte[3];
				spaceLine[0] = 0x1b;
				spaceLine[1] = 0x4a;
				spaceLine[2] = 0x08;
				btCmd.add(spaceLine);
				TotalNum += spaceLine.length;
			}
			else
			{
				byte[] headLine = new byte[5];
				headLine[0] = 0x1b;
				headLine[1] = 0x2a;
				// This mode byte differs from the one in the 24-dot format, matching the single
				// byte per column sent here.
				headLine[2] = 0x01;
				headLine[3] = (byte) (OffsetNum % 256);
				headLine[4] = (byte) (OffsetNum / 256);
				byte[] padArray = getOnedim4Twodim(TempArray, 1, OffsetNum);
				if (padArray != null)
				{
					btCmd.add(headLine);
					btCmd.add(padArray);
					btCmd.add(enterLine);
					TotalNum += headLine.length;
					TotalNum += padArray.length;
					TotalNum += enterLine.length;
				}
			}

		}

		btCmd.add(btEnd);

		TotalNum += btEnd.length;
		byte[] sendBuffer = new byte[TotalNum];

		for (byte[] one : btCmd)
		{
			for (int i = 0; i < one.length; i++)
			{
				sendBuffer[nEnd++] = one[i];
			}
		}

		return sendBuffer;
	}

	/**
	 * Row-major raster with every byte inverted, so ink bits become 0. A text header gives the
	 * bytes per row and the row count, and CR LF follows the data. Row i starts at i*nWidth/8, so
	 * rows line up only when nWidth is a multiple of 8: 384 dots gives 48 bytes per row.
	 */
	private byte[] GetVerion4Cmds(int[][] bitPixel, int nWidth, int nHeight)
	{

		int a_w = (nWidth + 7) / 8;

		ArrayList<byte[]> btCmd = new ArrayList<byte[]>();
		byte[][] TempArray = new byte[nHeight][(nWidth + 7) / 8];
		byte[] padArray = new byte[(nHeight * nWidth) / 8];
		int TotalNum = 0;
		
		for (int i = 0; i < nHeight; i++)
		{
			for (int j = 0; j < (nWidth + 7) / 8; j++)
			{
				TempArray[i][j] = GetHex(bitPixel[i][j * 8 + 0],
						bitPixel[i][j * 8 + 1], bitPixel[i][j * 8 + 2],
						bitPixel[i][j * 8 + 3], bitPixel[i][j * 8 + 4],
						bitPixel[i][j * 8 + 5], bitPixel[i][j * 8 + 6],
						bitPixel[i][j * 8 + 7]);
				padArray[i * (nWidth) / 8 + j] = (byte) (~TempArray[i][j]);
			}
		}
		String head = "BITMAP 0,0," + a_w + "," + nHeight + ",1,";
		byte[] br = new byte[2];
		br[0] = '\r';
		br[1] = '\n';
		btCmd.add(head.getBytes());
		btCmd.add(padArray);
		btCmd.add(br);

		TotalNum = (nHeight * nWidth) / 8 + head.getBytes().length + br.length;
		byte[] sendBuffer = new byte[TotalNum];

		int nEnd = 0;
		for (byte[] one : btCmd)
		{
			for (int i = 0; i < one.length; i++)
			{
				sendBuffer[nEnd++] = one[i];
			}
		}
		return sendBuffer;
	}

	/**
	 * Raster bands of 24 rows, each sent at full width a_w with no trimming. The fixed 53-byte
	 * header comes first. Each band is its image header, 24*a_w row-major bytes, then an enterLine
	 * that moves to the next band's position.
	 */
	private byte[] GetVerion5Cmds(int[][] bitPixel, int nWidth, int nHeight)
	{

		
		
		int a_w = (nWidth + 7) / 8;
		int a_h = (nHeight + 23) / 24;
		ArrayList<byte[]> btCmd = new ArrayList<byte[]>();
		int TotalNum = 0;
		int OffsetNum = 0;
		// VerNum is where the next band goes, written low byte first into each enterLine: 24 below
		// the header's 2 at first, then 24 more per band.
		int VerNum = 26;

		byte[][] TempArray = new byte[24][nWidth];
		int nEnd = 0;

		byte[] btHead = new byte[53];
		btHead[0] = 0x1b;
		btHead[1] = 0x40;
		btHead[2] = 0x1b;
		btHead[3] = 0x28;
		btHead[4] = 0x47;
		btHead[5] = 0x01;
		btHead[6] = 0x00;
		btHead[7] = 0x01;
		btHead[8] = 0x1b;
		btHead[9] = 0x28;
		btHead[10] = 0x55;
		btHead[11] = 0x01;
		btHead[12] = 0x00;
		btHead[13] = 0x0a;
		btHead[14] = 0x1b;
		btHead[15] = 0x72;
		btHead[16] = 0x00;
		btHead[17] = 0x1b;
		btHead[18] = 0x19;
		btHead[19] = 0x30;
		btHead[20] = 0x1b;
		btHead[21] = 0x28;
		btHead[22] = 0x43;
		btHead[23] = 0x02;
		btHead[24] = 0x00;
		btHead[25] = 0x66;
		btHead[26] = 0x10;
		btHead[27] = 0x1b;
		btHead[28] = 0x28;
		btHead[29] = 0x63;
		btHead[30] = 0x04;
		btHead[31] = 0x00;
		btHead[32] = 0x00;
		btHead[33] = 0x00;
		btHead[34] = 0x66;
		btHead[35] = 0x10;
		btHead[36] = 0x0d;
		btHead[37] = 0x1b;
		btHead[38] = 0x72;
		btHead[39] = 0x00;
		btHead[40] = 0x1b;
		btHead[41] = 0x28;
		btHead[42] = 0x56;
		btHead[43] = 0x02;
		btHead[44] = 0x00;
		btHead[45] = 0x02;
		btHead[46] = 0x00;
		btHead[47] = 0x1b;
		btHead[48] = 0x24;
		btHead[49] = (byte) 0xd0;
		btHead[50] = 0x02;
		byte[] btEnd = new byte[11];
		btEnd[0] = 0x1b;
		btEnd[1] = 0x40;
		btEnd[2] = 0x1b;
		btEnd[3] = 0x1D;
		btEnd[4] = 0x1E;
		btEnd[5] = 0x06;
		btEnd[6] = 0x01;
		btEnd[7] = 0x00;
		btEnd[8] = 0x1b;
		btEnd[9] = 0x1D;
		btEnd[10] = 0x1F;
		btCmd.add(btHead);
		TotalNum += btHead.length;

		for (int i = 0; i < a_h; i++)
		{
			for (int k = 0; k < 24; k++)
			{
				for (int j = 0; j < a_w; j++)
				{
					TempArray[k][j] = GetHex(bitPixel[i * 24 + k][j * 8 + 0],
							bitPixel[i * 24 + k][j * 8 + 1],
							bitPixel[i * 24 + k][j * 8 + 2],
							bitPixel[i * 24 + k][j * 8 + 3],
							bitPixel[i * 24 + k][j * 8 + 4],
							bitPixel[i * 24 + k][j * 8 + 5],
							bitPixel[i * 24 + k][j * 8 + 6],
							bitPixel[i * 24 + k][j * 8 + 7]);
				}
			}
			// Bands always use the full row width here, so the width field is a_w*8 dots: 384 dots
			// gives 128 and 1.
			OffsetNum = a_w;
			byte[] enterLine = new byte[11];
			enterLine[0] = 27;
			enterLine[1] = 40; // (
			enterLine[2] = 86; // V
			enterLine[3] = 2;
			enterLine[4] = 0;
			enterLine[5] = (byte) (VerNum % 256);
			enterLine[6] = (byte) (VerNum / 256);
			enterLine[7] = 27;
			enterLine[8] = 36; // $
			enterLine[9] = (byte) 0xd0;
			enterLine[10] = 2;
			byte[] headLine = new byte[8];
			headLine[0] = 0x1b;
			headLine[1] = 0x2e;
			headLine[2] = 0x00;
			headLine[3] = 0x0a;
			headLine[4] = 0x0a;
			headLine[5] = 0x18;
			headLine[6] = (byte) ((OffsetNum * 8) % 256);
			headLine[7] = (byte) ((OffsetNum * 8) / 256);

			byte[] padArray = getOnedim4TwodimByRow(TempArray, 24, OffsetNum);
			if (padArray != null)
			{
				btCmd.add(headLine);
				btCmd.add(padArray);
				btCmd.add(enterLine);
				TotalNum += headLine.length;
				TotalNum += padArray.length;
				TotalNum += enterLine.length;
				VerNum = VerNum + 24;
			}

		}

        // The last enterLine is removed and a single-byte command takes its place before btEnd, so
        // no move follows the final band.
        btCmd.remove(btCmd.size()-1);
        btCmd.add(new byte[]{0x0c});
		btCmd.add(btEnd);
		TotalNum += btEnd.length;
		byte[] sendBuffer = new byte[TotalNum];

		for (byte[] one : btCmd)
		{
			for (int i = 0; i < one.length; i++)
			{
				sendBuffer[nEnd++] = one[i];
			}
		}

		return sendBuffer;
	}

	/**
	 * The same 8-row column bands as GetVerion2Cmds, but with other fixed opening and closing
	 * commands. The 4-byte band header carries only the column count, low byte first.
	 */
	private byte[] GetVerion6Cmds(int[][] bitPixel, int nWidth, int nHeight)
	{

		int a_h = (nHeight + 7) / 8;
		ArrayList<byte[]> btCmd = new ArrayList<byte[]>();
		int TotalNum = 0;
		int OffsetNum = 0;
		int EmptyWidth = 0;
		byte[] enterLine = new byte[1];
		enterLine[0] = 0x0a;
		byte[] btHead = new byte[3];
		btHead[0] = 0x1b;
		btHead[1] = 0x31;
		btHead[2] = 0x00;
		byte[] btEnd = new byte[3];
		btEnd[0] = 0x1b;
		btEnd[1] = 0x31;
		btEnd[2] = 0x06;
		byte[][] TempArray = new byte[1][nWidth];

		btCmd.add(btHead);
		int TempNum = btHead.length;
		TotalNum = TotalNum + TempNum;
		int nEnd = 0;

		for (int i = 0; i < a_h; i++)
		{
			for (int j = 0; j < nWidth; j++)
			{
				TempArray[0][j] = GetHex(bitPixel[i * 8 + 0][j],
						bitPixel[i * 8 + 1][j], bitPixel[i * 8 + 2][j],
						bitPixel[i * 8 + 3][j], bitPixel[i * 8 + 4][j],
						bitPixel[i * 8 + 5][j], bitPixel[i * 8 + 6][j],
						bitPixel[i * 8 + 7][j]);
			}
			EmptyWidth = getEmptyWidth(TempArray, 1, nWidth);
			OffsetNum = nWidth - EmptyWidth;
			if (OffsetNum == 0)
			{
				byte[] spaceLine = new byte[3];
				spaceLine[0] = 0x1b;
				spaceLine[1] = 0x4a;
				spaceLine[2] = 0x08;
				btCmd.add(spaceLine);
				TotalNum += spaceLine.length;
			}
			else
			{
				byte[] headLine = new byte[4];
				headLine[0] = 0x1b;
				headLine[1] = 0x4b;
				headLine[2] = (byte) (OffsetNum % 256);
				headLine[3] = (byte) (OffsetNum / 256);
				byte[] padArray = getOnedim4Twodim(TempArray, 1, OffsetNum);
				if (padArray != null)
				{
					btCmd.add(headLine);
					btCmd.add(padArray);
					btCmd.add(enterLine);
					TotalNum += headLine.length;
					TotalNum += padArray.length;
					TotalNum += enterLine.length;
				}
			}

		}

		btCmd.add(btEnd);

		TotalNum += btEnd.length;
		byte[] sendBuffer = new byte[TotalNum];

		for (byte[] one : btCmd)
		{
			for (int i = 0; i < one.length; i++)
			{
				sendBuffer[nEnd++] = one[i];
			}
		}

		return sendBuffer;
	}

	/**
	 * Counts zero bytes from the left of row lineNum until a nonzero byte. An all-zero row returns
	 * width, which GetVerion7Cmds treats as blank.
	 */
	private int leftBlank(byte[][] ptrBitData, int lineNum, int width)
	{
		int leftBlankNum = 0;
		int i;

		for (i = 0; i < width; i++)
		{
			if (ptrBitData[lineNum][i] == 0)
				leftBlankNum++;
			else
				break;
		}
		return leftBlankNum;
	}

	/**
	 * Counts zero bytes from the right of row lineNum. GetVerion7Cmds uses it to end each row's
	 * data at its last nonzero byte.
	 */
	private int rightBlank(byte[][] ptrBitData, int lineNum, int width)
	{
		int rightBlankNum = 0;
		int i;

		for (i = width - 1; i >= 0; i--)
		{
			if (ptrBitData[lineNum][i] == 0)
				rightBlankNum++;
			else
				break;
		}
		return rightBlankNum;
	}

	// 去掉空行及右边空白
	private byte[] GetVerion7Cmds(byte[][] ptrBitData, int width, int height)
	{
		// For each row with ink, emits a line command whose count is blank rows skipped plus one,
		// then a data command with the byte count up to the last nonzero byte, then those bytes.
		// Blank rows at the end emit nothing. Example: after 2 blank rows, data in bytes 0-4 gives
		// 0x15 3 0x16 5 and 5 bytes. A count over 255 is sent in line commands of 255 first.
		int j, emptyLineCnt = 0;
		byte[] btCmds = new byte[width * height * 2];
		byte[] btLineCmd = new byte[] { (byte) 0x15, 0 };
		byte[] btDataCmd = new byte[] { (byte) 0x16, 0 };
		int index = 0;
		int startX, endX, dataCnt;

		for (j = 0; j < height; j++)
		{
			startX = 0;
			dataCnt = width;
			// A fully blank row sends nothing and only adds to the skip count carried into the
			// next row with ink.
			if (leftBlank(ptrBitData, j, width) == width)
			{ // 全空白
				emptyLineCnt++;
				continue;
			}
			// startX stays 0, so blank bytes at the left of a row are still sent and only the
			// right side is trimmed.
			endX = width - rightBlank(ptrBitData, j, width);
			dataCnt = endX - startX;
			// line cmd
			while (emptyLineCnt >= 255)
			{
				// Example: 300 skipped rows send one line command of 255, leaving 45, and the
				// command below then carries 46.
				btLineCmd[1] = (byte) 255;
				System.arraycopy(btLineCmd, 0, btCmds, index, btLineCmd.length);
				index += btLineCmd.length;
				emptyLineCnt -= 255;
			}
			btLineCmd[1] = (byte) (emptyLineCnt + 1);
			System.arraycopy(btLineCmd, 0, btCmds, index, btLineCmd.length);
			index += btLineCmd.length;
			// data cmd
			btDataCmd[1] = (byte) (dataCnt);
			System.arraycopy(btDataCmd, 0, btCmds, index, btDataCmd.length);
			index += btDataCmd.length;
			// data
			System.arraycopy(ptrBitData[j], startX, btCmds, index, dataCnt);
			index += dataCnt;
			emptyLineCnt = 0;
		}

		// Only the bytes actually written are copied out, so the result length is index, not the
		// size of the scratch buffer.
		byte[] btRets = new byte[index];

		System.arraycopy(btCmds, 0, btRets, 0, index);

		return btRets;
	}

	/**
	 * Builds an all-text command: a header with bytes per row, rows, x and y, then the packed rows
	 * as text from Utils.byteToHexStr, then a space and CR LF. Bytes are not inverted here, unlike
	 * types 3 and 4. Like those, it lines rows up only when nWidth is a multiple of 8.
	 */
	private byte[] GetVerion9Cmds(int[][] bitPixel, int nWidth, int nHeight)
	{

		int a_w = (nWidth + 7) / 8;

		Integer[][] TempArray = new Integer[nHeight][(nWidth + 7) / 8];
		Integer[] padArray = new Integer[(nHeight * nWidth) / 8];

		for (int i = 0; i < nHeight; i++)
		{
			for (int j = 0; j < (nWidth + 7) / 8; j++)
			{
				TempArray[i][j] = bitPixel[i][j * 8 + 0] << 7
						| bitPixel[i][j * 8 + 1] << 6
						| bitPixel[i][j * 8 + 2] << 5
						| bitPixel[i][j * 8 + 3] << 4
						| bitPixel[i][j * 8 + 4] << 3
						| bitPixel[i][j * 8 + 5] << 2
						| bitPixel[i][j * 8 + 6] << 1
						| bitPixel[i][j * 8 + 7];
				padArray[i * (nWidth) / 8 + j] = TempArray[i][j];
			}
		}
		String head = "EG ";
		head += a_w + " " + nHeight + " " + x + " " + y + " ";

		String btCmd = head;
		btCmd += Utils.byteToHexStr(padArray);

		btCmd += " \r\n";
		Log.d("string mes", btCmd);
		return btCmd.getBytes();
	}

	/**
	 * Same inverted row-major raster as GetVerion4Cmds, but its text header starts with the x and
	 * y from SetPostin, followed by the bytes per row and the row count.
	 */
	private byte[] GetVerion3Cmds(int[][] bitPixel, int nWidth, int nHeight)
	{

		int a_w = (nWidth + 7) / 8;

		ArrayList<byte[]> btCmd = new ArrayList<byte[]>();
		byte[][] TempArray = new byte[nHeight][(nWidth + 7) / 8];
		byte[] padArray = new byte[(nHeight * nWidth) / 8];
		int TotalNum = 0;
		for (int i = 0; i < nHeight; i++)
		{
			for (int j = 0; j < (nWidth + 7) / 8; j++)
			{
				TempArray[i][j] = GetHex(bitPixel[i][j * 8 + 0],
						bitPixel[i][j * 8 + 1], bitPixel[i][j * 8 + 2],
						bitPixel[i][j * 8 + 3], bitPixel[i][j * 8 + 4],
						bitPixel[i][j * 8 + 5], bitPixel[i][j * 8 + 6],
						bitPixel[i][j * 8 + 7]);
				padArray[i * (nWidth) / 8 + j] = (byte) (~TempArray[i][j]);
			}
		}
		String head = "GW";
		head += x + "," + y + "," + a_w + "," + nHeight + ",";
		byte[] br = new byte[2];
		br[0] = '\r';
		br[1] = '\n';
		btCmd.add(head.getBytes());
		btCmd.add(padArray);
		btCmd.add(br);

		TotalNum = (nHeight * nWidth) / 8 + head.getBytes().length + br.length;
		byte[] sendBuffer = new byte[TotalNum];

		int nEnd = 0;
		for (byte[] one : btCmd)
		{
			for (int i = 0; i < one.length; i++)
			{
				sendBuffer[nEnd++] = one[i];
			}
		}
		return sendBuffer;
	}

	public int DrawPDF(String path, RectF MyRectF, int page, int printerWide,
			int pageStart)
	{
		// These values are saved before the null check, so later slices in SendPDFBands reuse this
		// path, page and width.
		printerWideR=printerWide;
		// The page rendered here and in DrawPDFSlice is page; pageStart only selects sliced
		// mode when it is -1.
		pageR=page;
		
		pathR=path;
		// rectR and rf are the caller's own RectF, not copies, so slicing moves the caller's top
		// and bottom too. bottom keeps the original lower edge that SendPDFBands slices toward.
		rectR=MyRectF;
		// The original lower edge is saved before sliced mode moves rf.bottom to the end of the
		// first slice.
		bottom = MyRectF.bottom;
		rectR.bottom=bottom;
		
		int iResult = 1;
		// A null path returns 0 without rendering and leaves mBK_bmp as it was.
		if (path == null)
		{
			iResult = 0;
		}
		else
		{
			try
			{
				PdfContext codecContext = new PdfContext();

				PdfDocument d = (PdfDocument) codecContext.openDocument(path);

				PdfPage vuPage = (PdfPage) d.getPage(page);

				// Size of the selected region in page units, used for the zoom that maps its width
				// onto printerWide dots.
				float pdfheight = ((float) vuPage.getHeight()) * (MyRectF.bottom - MyRectF.top);
				float pdfwidth = ( (float) vuPage.getWidth()) * (MyRectF.right - MyRectF.left);

				// Example: a region 612 units wide at printerWide 1224 gives zoom 2.0, so the
				// bitmap is 1224 wide.
				float zoom = (float)printerWide / pdfwidth;
				
				RectF rf=MyRectF;
				// 宽幅打印时按0.1页高分段渲染
				if(printerWide>800&&pageStart==-1)
				{
					// Sliced mode starts only when the region is not empty. A region from 0 to 1
					// renders 0.0-0.1 first and sets next, so SendPDFBands carries on with
					// 0.1-0.2. In all other cases next keeps its previous value.
					if (rf.bottom> rf.top)
					{
						next = true;
						rf.bottom = rf.top + (float) 0.1;
						if (rf.bottom > 1)
						{
							rf.bottom = 1;
						}
					}
					else
					{
						next = false;
					}
				}
				
				// The height is computed again from the possibly shortened rf, so a slice renders
				// only its tenth of the page.
				pdfheight = ((float) vuPage.getHeight()) * (rf.bottom - rf.top);

				mBK_bmp = vuPage.renderBitmap((int) (pdfwidth * zoom),
						(int) (pdfheight * zoom), rf);

				if (mBK_bmp != null)
				{
					vuPage.recycle();
					d.recycle();
					codecContext.recycle();
				}
			}
			catch (Exception e)
			{
				// Only an Exception gives -1. An Error such as OutOfMemoryError is caught by the
				// Throwable branch and still returns 1.
				iResult = -1;
			}
			catch (Throwable e)
			{
			}
		}
		return iResult;
	}
}
