/*
 * Reads a GIF into memory, decodes its frames on demand through GifDecoder and draws them scaled
 * into the view. loadSrc must run first: it keeps the bytes, takes the delay and bitmap of frame
 * 0, and builds a list of empty soft references. getFrame fills those references lazily and
 * refills any the garbage collector clears. onDraw shows a manually fixed frame, the last frame
 * read once play has ended, or the frame for the elapsed time, invalidating itself while loops
 * remain. playOnce, playLoop and stop reset the timing and loop state that onDraw reads.
 */
package com.priberix.garouter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.priberix.gacommon.log.GALog;
import com.hzy.nsgif.GifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class GifView extends View {

	private static GALog logger = new GALog(GifView.class);
	
	public interface GifViewListener {
		public void onPlayFinished();
	}
	
	private GifViewListener listener = null;
	public void setGifViewListener(GifViewListener listener){
		this.listener = listener;
	}
	
	// Resource 流
	private boolean isSrcLoaded = false;
	
	
	
	
	// =============== 从资源流加载，然后分解为多个Frame ================
	private long frameDelay = 0;
	private Bitmap firstFrameBitmap = null;
	/**
	 * One slot per frame; soft references let memory pressure drop decoded frames, which are
	 * decoded again when next needed.
	 */
	private ArrayList<SoftReference<GifDecoder.Frame>> frames = null;
	private byte[] gifBytes = null;
	GifDecoder decoder = null;
	/**
	 * Frame shown after play ends, so the animation stays on its last drawn image.
	 */
	private int lastReadedFrameIndex = 0;
	
	// ============= 播放控制 ===============
	private long startTime;
	/**
	 * Number of full passes seen at the last draw, compared against the current one to detect a
	 * new pass.
	 */
	private long loopedCount = 0;
	private boolean fill = false; // 是否完全填充，不保持长宽比例
	/**
	 * Long.MAX_VALUE means endless; zero or less means nothing is playing.
	 */
	private long loopCount = 0; // 剩余循环次数
	
	// 手动控制某帧
	private int drawFrameIndex = -1;
	
	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GifView(Context context){
		super(context);
	}
	
	
	public boolean isResourceLoaded(){
		return this.isSrcLoaded;
	}
	
	
	/**
	 * 从资源流中读取
	 * @param inputstream
	 */
	public void loadSrc(InputStream inputstream) {
		
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	        byte[] buffer = new byte[10 * 1024];
	        int len = 0;
	        // Copies the whole stream into memory in 10 KB chunks.
	        while ((len = inputstream.read(buffer)) > 0) {
	            outputStream.write(buffer, 0, len);
	        }
	        gifBytes = outputStream.toByteArray();
	        
	        decoder = new GifDecoder(gifBytes);
	        
	        // Frame 0 is decoded eagerly for its delay and for getFirstFrameBitmap.
	        GifDecoder.Frame f = decoder.getFrameInternal(0);
	        // The first frame's delay is used for every frame; a delay of 0 is shown as 100 ms.
	        frameDelay = f.delay > 0 ? f.delay : 100;
	        firstFrameBitmap = f.bitmap;
	        
	        reloadFrames();
	        
	        invalidate();
	        
	        // Set only after decoding succeeds; an IOException leaves it false.
	        isSrcLoaded = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}
	
	private int getFrameCount(){
		return decoder.getFrameCount();
	}
	/**
	 * 获取播放帧
	 */
	private GifDecoder.Frame getFrame(int index){
		
		if(frames == null || decoder == null){
			return null;
		}
		
		// Out-of-range indexes return null, which drawFrame ignores.
		if(index < 0 || index > frames.size() - 1){
			return null;
		}
		SoftReference<GifDecoder.Frame> frameRef = this.frames.get(index);
		GifDecoder.Frame frame = frameRef.get();
		if(frame == null){
			frame = decoder.getFrameInternal(index);
			frames.set(index, new SoftReference<GifDecoder.Frame>(frame));
		}
		
		this.lastReadedFrameIndex = index;
		
		return frame;
	}
	
	/**
	 * 播放时长
	 */
	private long getDuration(){
		// Every frame uses the first frame's delay: 10 frames at 80 ms last 800 ms.
		return frameDelay * getFrameCount();
	}
	
	/**
	 * 帧播放时间间隔，毫秒数
	 */
	private long getFrameDelay(){
		return this.frameDelay;
	}
	
	@Override
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);
		
		if (frames == null || frames.size() == 0) {
			return;
		}
		
		
		// 1.手动控制某一帧，优先级最高
		if(drawFrameIndex > -1){
			
			this.drawFrame(canvas, getFrame(drawFrameIndex));
			
			return;
		}
		
		
		// 2.播放一次，再次落在此方法里，直接画最后一帧
		if(loopCount <= 0){
			this.drawFrame(canvas, getFrame(this.lastReadedFrameIndex));
			return;
		}
		
		// 3.循环播放
		long currTime = System.currentTimeMillis();
		long deltaTime = currTime - startTime;
		long duration = getDuration();
		long frameDelay = getFrameDelay();
		// With 1900 ms elapsed and a duration of 800, localTime is 300, frameIndex is 3 at an 80
		// ms delay, and 2 passes are done.
		long localTime = deltaTime % duration;
		int frameIndex = (int) (localTime / frameDelay);
		
		long loopedCount = deltaTime / duration;
		// loopCount drops by one per draw that sees a new pass number, however many passes lie
		// between two draws.
		if(loopedCount != this.loopedCount){
			this.loopedCount = loopedCount;
			loopCount--;
		}
		if(loopCount > 0){
			this.drawFrame(canvas, getFrame(frameIndex));
			
			// Invalidating here drives the next frame.
			invalidate();
		}
		else{
			this.drawFrame(canvas, getFrame(this.lastReadedFrameIndex));
			
			// Fires at the draw where the count reaches zero; later draws take the early branch
			// above, so it runs once per play call.
			if(listener != null){
				listener.onPlayFinished();
			}
		}
	}
	
	/**
	 * 重建帧缓存
	 */
	private void reloadFrames(){
		// Drops every cached frame and rebuilds the decoder from gifBytes after stop has recycled
		// it.
		if(gifBytes == null){
			return;
		}
		
		if(decoder == null){
			decoder = new GifDecoder(gifBytes);
		}
		
		frames = new ArrayList<SoftReference<GifDecoder.Frame>>();
		for(int i = 0; i < decoder.getFrameCount(); i++){
			frames.add(new SoftReference<GifDecoder.Frame>(null));
		}
	}
	
	/**
	 * 画某一帧
	 * @param canvas
	 * @param frame
	 */
	private void drawFrame(Canvas canvas, GifDecoder.Frame frame) {
		if (frame == null) {
			return;
		}
		
		// Smooths the scaled bitmap.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		
		float w = getWidth();
		float h = getHeight();
		float frameWidth = frame.bitmap.getWidth();
		float frameHeight = frame.bitmap.getHeight();
		
		if(fill){
			float paintLeft = 0;
			float paintTop = 0;
			float paintWidth = w;
			float paintHeight = h;
			canvas.drawBitmap(frame.bitmap, new Rect(0, 0, (int)frameWidth, (int)frameHeight), new Rect((int)paintLeft,(int)paintTop,(int)(paintLeft+paintWidth), (int)(paintTop+paintHeight)), null);
		}
		else{
			// Fits the frame inside the view: a 200x100 frame in a 300x300 view is drawn 300x150
			// with its top at 75.
			float frameRate = frameWidth / frameHeight;
			float viewRate = w / h;
			if(frameRate > viewRate){
				float paintLeft = 0;
				float paintWidth = w;
				float paintHeight = paintWidth / frameRate;
				float paintTop = (h - paintHeight) / 2;
				canvas.drawBitmap(frame.bitmap, new Rect(0, 0, (int)frameWidth, (int)frameHeight), new Rect((int)paintLeft,(int)paintTop,(int)(paintLeft+paintWidth), (int)(paintTop+paintHeight)), null);
				
			}
			else{
				float paintTop = 0;
				float paintHeight = h;
				float paintWidth = paintHeight * frameRate;
				float paintLeft = (w - paintWidth) / 2;
				canvas.drawBitmap(frame.bitmap, new Rect(0, 0, (int)frameWidth, (int)frameHeight), new Rect((int)paintLeft,(int)paintTop,(int)(paintLeft+paintWidth), (int)(paintTop+paintHeight)), null);
			}
		}
	}
	
	
	
	/**
	 * 是否完全填充，不保持长宽比例
	 */
	public void setFill(boolean fill){
		this.fill = fill;
	}
	
	/**
	 * 播放一次
	 */
	public void playOnce(){
		drawFrameIndex = -1;
		
		reloadFrames();
		loopedCount = 0;
		loopCount = 1;
		startTime = System.currentTimeMillis();
		invalidate();
	}
	
	/**
	 * 播放指定次
	 * @param loopCount
	 */
	public void playLoop(int loopCount){
		drawFrameIndex = -1;
		
		reloadFrames();
		loopedCount = 0;
		// Negative counts become 0, so nothing plays and onDraw shows the last frame read.
		this.loopCount = Math.max(0, loopCount);
		startTime = System.currentTimeMillis();
		invalidate();
	}
	
	/**
	 * 循环播放
	 */
	public void playLoop(){
		drawFrameIndex = -1;
		
		// If a play is running, its timing is kept and only the remaining count becomes endless.
		if(loopCount > 0){
			this.loopCount = Long.MAX_VALUE;
			invalidate();
		}
		else{
			reloadFrames();
			loopedCount = 0;
			this.loopCount = Long.MAX_VALUE;
			startTime = System.currentTimeMillis();
			invalidate();
		}
	}
	
	
	
	/**
	 * 强直显示某一帧
	 */
	public void setFrameRate(float rate){
		int l = frames.size();
		// Maps rate onto 0..l-1: with 10 frames, 0.5 gives 4 and 1 gives 9.
		this.drawFrameIndex = (int) (((float)(l-1))*rate % l);
		
		invalidate();
	}
	
	
	/**
	 * 得到第一画面
	 */
	public Bitmap getFirstFrameBitmap(){
		return this.firstFrameBitmap;
	}

	/**
	 * 释放
	 */
	public void stop() {
		
		startTime = 0;
		loopCount = 0;
		
		if(decoder != null){
			// After recycling, reloadFrames builds a fresh decoder from gifBytes, so frames can
			// still be drawn.
			decoder.recycle();
			decoder = null;
		}
		reloadFrames();
		lastReadedFrameIndex = 0;
		
		
	}
	
	
	
}
