/*
 * Draws a barcode or 2D code onto the canvas of a PrintDrawGraphic. The BarcodeType is mapped to a
 * ZXing format, and the encoded matrix becomes an ARGB bitmap with black set modules. That bitmap
 * is rotated by rotate degrees and drawn at the position pdg derives from x and y. The method
 * returns false, without drawing, when ZXing cannot encode the content.
 */
package rego.printlib.printcontentorganizer.graphic;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import rego.printlib.export.preDefiniation;

public class PrintDrawBarcode {

	/**
	 *@Title：绘制条码
	 *@param pdg 绘图对象
	 *@param bt 条码类型
	 *@param strCode 条码内容
	 *@param x 左上角x坐标
	 *@param y 左上角y坐标
	 *@param width 宽度
	 *@param height 高度
	 *@param rotate 旋转
	 */
	public static boolean DrawBarcode(PrintDrawGraphic pdg, preDefiniation.BarcodeType bt, String strCode, int x, int y,
			int width, int height, int rotate) {
		// Any type not listed falls back to QR code.
		BarcodeFormat bf = null;
		switch (bt) {
		case BT_UPCA:           
			bf = BarcodeFormat.UPC_A;
			break;
		case BT_UPCE:
			bf = BarcodeFormat.UPC_E;
			break;
		case BT_EAN13:// 商品条形码
			bf = BarcodeFormat.EAN_13;
			break;
		case BT_EAN8:
			bf = BarcodeFormat.EAN_8;
			break;
			
		case BT_CODE39:
			bf = BarcodeFormat.CODE_39;
			break;
		case BT_CODEITF:
			bf = BarcodeFormat.ITF;
			break;
		case BT_CODABAR:
			bf = BarcodeFormat.CODABAR;
			break;
		case BT_CODE93:
			bf = BarcodeFormat.CODE_93;
			break;
		case BT_CODE128:
			bf = BarcodeFormat.CODE_128;
			break;
			
		case BT_PDF417:
			bf = BarcodeFormat.PDF_417;
			break;
		case BT_QRcode:
			bf = BarcodeFormat.QR_CODE;
			break;
		case BT_DATAMATIC:
			bf = BarcodeFormat.DATA_MATRIX;
			break;
		default:
			bf = BarcodeFormat.QR_CODE;
			break;
		}

		try{
			MultiFormatWriter writer = new MultiFormatWriter();
			// width and height are the requested size; the matrix ZXing returns may differ, so the
			// bitmap is sized from bm itself.
			BitMatrix bm = writer.encode(strCode, bf, width, height);

			int barwidth = bm.getWidth();
			int barheight = bm.getHeight();
			int[] pixels = new int[barwidth * barheight];

			for (int y1 = 0; y1 < barheight; y1++) {
				for (int x1 = 0; x1 < barwidth; x1++) {
					if (bm.get(x1, y1)) {
						// Unset modules stay 0, which in ARGB_8888 is fully transparent, so only
						// the bars mark the canvas.
						pixels[y1 * barwidth + x1] = 0xff000000;
					}
				}
			}

			Bitmap bitmap = Bitmap.createBitmap(barwidth, barheight,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, barwidth, 0, 0, barwidth, barheight);
			
			Matrix rotateMatrix = new Matrix();
			rotateMatrix.postRotate(rotate);
			// The copy made with the matrix is sized to the rotated bounds, so at 90 degrees width
			// and height swap.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);
						
			pdg.mBK_Canvas.drawBitmap(bitmap, pdg.GetPosX(x), pdg.GetPosY(y), new Paint());	
			pdg.mBK_Path.reset();
		
			return true;
		} catch (WriterException | IllegalArgumentException e) {
			return false;
		}
	}
}
