package rego.printlib.printcontentorganizer.graphic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import rego.printlib.export.preDefiniation;

/**
 * Draws pictures and PDF pages onto the page of a PrintDrawGraphic. Positions go through
 * GetPosX/GetPosY like the other drawing classes; sizes are taken as given.
 */
public class PrintDrawMultShape {

	/**
	 * Decodes the image file at strPath and draws it with its top-left corner at (x, y), scaled to
	 * width × height. A width or height of 0 or less keeps the aspect ratio from the other side;
	 * both 0 or less draw the image at its own size. Large files are subsampled while decoding,
	 * never below the requested size. Returns false when the file cannot be read or decoded.
	 */
	public static boolean DrawPicture(PrintDrawGraphic pdg, String strPath, int x, int y, int width, int height) {
		if (strPath == null)
			return false;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		DecodeFile(strPath, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return false;

		// Halves the decoded size while it stays at least as large as the target: a 4000×3000
		// file drawn at 500×375 is decoded at 1000×750.
		int sample = 1;
		if (width > 0 || height > 0) {
			int[] size = GetTargetSize(opts.outWidth, opts.outHeight, width, height);
			while (opts.outWidth / (sample * 2) >= size[0] && opts.outHeight / (sample * 2) >= size[1])
				sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bmp = DecodeFile(strPath, opts);
		if (bmp == null)
			return false;

		boolean bRet = DrawScaled(pdg, bmp, x, y, width, height);
		bmp.recycle();
		return bRet;
	}

	/**
	 * Like the file form, for an encoded image read from is. The stream is read to its end but not
	 * closed.
	 */
	public static boolean DrawPicture(PrintDrawGraphic pdg, InputStream is, int x, int y, int width, int height) {
		if (is == null)
			return false;
		Bitmap bmp = BitmapFactory.decodeStream(is);
		if (bmp == null)
			return false;

		boolean bRet = DrawScaled(pdg, bmp, x, y, width, height);
		bmp.recycle();
		return bRet;
	}

	/**
	 * Like the file form, for a bitmap already in memory. The caller's bitmap is left untouched.
	 */
	public static boolean DrawPicture(PrintDrawGraphic pdg, Bitmap bmp, int x, int y, int width, int height) {
		if (bmp == null || bmp.isRecycled())
			return false;
		return DrawScaled(pdg, bmp, x, y, width, height);
	}

	/**
	 * Renders page 'page' (0-based) of the PDF file through pdg.DrawPDF. rect selects the part of
	 * the page as fractions of its width and height, so (0, 0, 1, 1) is the whole page; null means
	 * the whole page. The part is scaled to the page width; when that makes it taller than the
	 * page it is shrunk to the page height and placed horizontally by align (an AlignType value).
	 * It is drawn at the top of the page, over what is there, and the page stays drawable. rotate
	 * (0, 90, 180 or 270 degrees) turns the whole page when it is sent. Pages wider than 800 dots
	 * are rendered in slices of a tenth of the page height, which SendPDFBands streams; in that
	 * case the first slice stands in for the page. Returns 1 when drawn, 0 for a null path, and -1
	 * when the file cannot be opened or rendered.
	 */
	public static int DrawPDF(PrintDrawGraphic pdg, String strPath, RectF rect, int page, int align, int rotate) {
		if (strPath == null)
			return 0;
		if (rect == null)
			rect = new RectF(0, 0, 1, 1);

		Bitmap pageBmp = pdg.mBK_bmp;
		if (pageBmp == null || pageBmp.isRecycled())
			return -1;
		int pageWidth = pageBmp.getWidth();
		int pageHeight = pageBmp.getHeight();

		pdg.SetRotate(preDefiniation.RotatAngle.getEnum(rotate));

		// pdg.DrawPDF sets next only for a sliced render, so it is cleared first to tell whether
		// this call started one.
		pdg.next = false;
		int iRet = pdg.DrawPDF(strPath, rect, page, pageWidth, -1);
		Bitmap pdfBmp = pdg.mBK_bmp;

		if (pdg.next) {
			if (iRet == 1 && pdfBmp != null && pdfBmp != pageBmp)
				return 1;
			// a failed sliced render leaves nothing to stream
			pdg.next = false;
		}

		pdg.mBK_bmp = pageBmp;
		if (iRet != 1)
			return iRet;
		if (pdfBmp == null || pdfBmp == pageBmp || pdfBmp.getWidth() <= 0 || pdfBmp.getHeight() <= 0)
			return -1;

		int drawWidth = pdfBmp.getWidth();
		int drawHeight = pdfBmp.getHeight();
		if (drawHeight > pageHeight) {
			drawWidth = Math.max(1, drawWidth * pageHeight / drawHeight);
			drawHeight = pageHeight;
		}

		int left = 0;
		switch (preDefiniation.AlignType.getEnum(align)) {
			case AT_CENTER:
				left = (pageWidth - drawWidth) / 2;
				break;
			case AT_RIGHT:
				left = pageWidth - drawWidth;
				break;
			default:
				left = 0;
				break;
		}

		Bitmap drawBmp = pdfBmp;
		if (drawWidth != pdfBmp.getWidth() || drawHeight != pdfBmp.getHeight())
			drawBmp = Bitmap.createScaledBitmap(pdfBmp, drawWidth, drawHeight, true);

		pdg.mBK_Canvas.drawBitmap(drawBmp, left, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
		pdg.mBK_Path.reset();

		if (drawBmp != pdfBmp)
			drawBmp.recycle();
		pdfBmp.recycle();
		return 1;
	}

	// The file is opened here rather than by BitmapFactory.decodeFile, and an unreadable file
	// gives null.
	private static Bitmap DecodeFile(String strPath, BitmapFactory.Options opts) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(strPath);
			return BitmapFactory.decodeStream(fis, null, opts);
		} catch (IOException e) {
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					// already read
				}
			}
		}
	}

	private static boolean DrawScaled(PrintDrawGraphic pdg, Bitmap bmp, int x, int y, int width, int height) {
		int[] size = GetTargetSize(bmp.getWidth(), bmp.getHeight(), width, height);

		Bitmap drawBmp = bmp;
		if (size[0] != bmp.getWidth() || size[1] != bmp.getHeight())
			drawBmp = Bitmap.createScaledBitmap(bmp, size[0], size[1], true);

		pdg.mBK_Canvas.drawBitmap(drawBmp, pdg.GetPosX(x), pdg.GetPosY(y), new Paint(Paint.FILTER_BITMAP_FLAG));
		pdg.mBK_Path.reset();

		if (drawBmp != bmp)
			drawBmp.recycle();
		return true;
	}

	/**
	 * Size to draw a srcWidth × srcHeight image at, for the requested width and height: 400×200
	 * asked at 100×0 gives 100×50.
	 */
	private static int[] GetTargetSize(int srcWidth, int srcHeight, int width, int height) {
		int[] size = new int[2];
		if (width > 0 && height > 0) {
			size[0] = width;
			size[1] = height;
		} else if (width > 0) {
			size[0] = width;
			size[1] = Math.max(1, (int) ((long) srcHeight * width / srcWidth));
		} else if (height > 0) {
			size[0] = Math.max(1, (int) ((long) srcWidth * height / srcHeight));
			size[1] = height;
		} else {
			size[0] = srcWidth;
			size[1] = srcHeight;
		}
		return size;
	}
}
