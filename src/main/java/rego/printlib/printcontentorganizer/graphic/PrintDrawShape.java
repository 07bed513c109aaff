/*
 * Draws lines, dashed lines, circles, rectangles and ovals onto a PrintDrawGraphic's canvas with
 * one static Paint shared by every caller. The setters change that Paint, so width, style and
 * colour carry over to all later draws until changed again. Each draw method converts its points
 * through GetPosX and GetPosY, adds the shape to the graphic's shared path, draws it, then resets
 * the path so the next shape starts empty.
 */
package rego.printlib.printcontentorganizer.graphic;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;

public class PrintDrawShape {
	/**
	 * Created in the static block; because it is shared, a setting made for one drawing stays in
	 * effect for every later one.
	 */
	private static Paint mPaint;
	//Set line width;
	public static void SetLineWidth(int width){
		mPaint.setStrokeWidth(width);
	}

	public static void SetLineStyle(Paint.Style style){
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(style);
		
	}
	
	public static void SetFillMode(boolean mode){
		if(mode)
			mPaint.setStyle(Paint.Style.FILL);
		else
			mPaint.setStyle(Paint.Style.STROKE);
	}
	public static boolean DrawALine(PrintDrawGraphic pdg, int x1, int y1, int x2, int y2){
		pdg.mBK_Path.moveTo(pdg.GetPosX(x1), pdg.GetPosY(y1));
		pdg.mBK_Path.lineTo(pdg.GetPosX(x2), pdg.GetPosY(y2));
		pdg.mBK_Canvas.drawPath(pdg.mBK_Path, mPaint);
		pdg.mBK_Path.reset();
		return true;
	}
	public static boolean DrawADotLine(PrintDrawGraphic pdg, int x1, int y1, int x2, int y2, int lon, int ltos, int shor, int stol, float phase){
		// The four lengths alternate drawn and blank: 10,5,2,5 draws 10, skips 5, draws 2, skips
		// 5, then repeats; phase shifts where the pattern starts.
		PathEffect effects = new DashPathEffect(new float[] { lon, ltos, shor, stol }, phase);
		mPaint.setPathEffect(effects);
		pdg.mBK_Path.moveTo(pdg.GetPosX(x1), pdg.GetPosY(y1));
		pdg.mBK_Path.lineTo(pdg.GetPosX(x2), pdg.GetPosY(y2));
		pdg.mBK_Canvas.drawPath(pdg.mBK_Path, mPaint);
		pdg.mBK_Path.reset();
		// Clears the dash so later draws with the shared Paint come out solid again.
		mPaint.setPathEffect(null);
		return true;
	}
	public static boolean DrawACircle(PrintDrawGraphic pdg, int x, int y, int r){
		// Only the centre is converted; the radius r is used as given.
		pdg.mBK_Path.addCircle(pdg.GetPosX(x), pdg.GetPosY(y), r, Path.Direction.CCW);
		pdg.mBK_Canvas.drawPath(pdg.mBK_Path, mPaint);
		pdg.mBK_Path.reset();
		return true;
	}
	public static boolean DrawARectangle(PrintDrawGraphic pdg, int x1, int y1, int x2, int y2){
		RectF rect=new RectF();
		rect.left=pdg.GetPosX(x1);
		rect.top=pdg.GetPosY(y1);
		rect.right=pdg.GetPosX(x2);
		rect.bottom=pdg.GetPosY(y2);
		pdg.mBK_Path.addRect(rect, Path.Direction.CCW);
		pdg.mBK_Canvas.drawPath(pdg.mBK_Path, mPaint);
		pdg.mBK_Path.reset();
		return true;
	}
	public static boolean DrawAOval(PrintDrawGraphic pdg, int x1, int y1, int x2, int y2){
		RectF rectOval=new RectF();
		rectOval.left=pdg.GetPosX(x1);
		rectOval.top=pdg.GetPosY(y1);
		rectOval.right=pdg.GetPosX(x2);
		rectOval.bottom=pdg.GetPosY(y2);
		pdg.mBK_Path.addOval(rectOval, Path.Direction.CCW);
		pdg.mBK_Canvas.drawPath(pdg.mBK_Path, mPaint);
		pdg.mBK_Path.reset();
		return true;
	}
	
	
	static {
		mPaint =new Paint();
	}
}
