/*
 * Plays GIF data in a View. loadSrc reads a stream into bytes, builds a GifDecoder and sizes a
 * cache of soft-referenced frames that are decoded on demand. onDraw picks the frame to show in
 * one of three ways. It can draw a frame fixed by setFrameRate. With no loops left, it draws the
 * last frame read. Otherwise it derives the frame from the time elapsed since play started,
 * redrawing until the loop count runs out. Playback timing assumes every frame has the first
 * frame's delay. Frames are stretched to the view when fill is set, or fitted and centered
 * otherwise.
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

public class GifView extends View{

    private static GALog logger = new GALog(GifView.class);

    private boolean isSrcLoaded = false;

    public boolean isResourceLoaded(){
        return isSrcLoaded;
    }

    public interface GifViewListener{
        void onPlayFinished();
    }

    private GifViewListener listener;

    public void setGifViewListener(GifViewListener listener){
        this.listener = listener;
    }

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadSrc(final InputStream stream) {
        try{
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[10 * 1024];
            int rc;
            // Reads until the stream reports end or returns no bytes, collecting everything in
            // memory.
            while ((rc = stream.read(buffer)) > 0) {
                baos.write(buffer, 0, rc);
            }
            gifBytes = baos.toByteArray();
            // Any earlier decoder is recycled before the new data replaces it.
            if(decoder!=null){
                decoder.recycle();
            }
            decoder = new GifDecoder(gifBytes);
            GifDecoder.Frame frame = decoder.getFrameInternal(0);
            // The first frame's delay is used as the delay of every frame. A zero delay plays at
            // the usual 100 ms, which also keeps the loop length in onDraw above zero.
            frameDelay = frame.delay > 0 ? frame.delay : 100;
            firstFrameBitmap = frame.bitmap;

            reloadFrames();
            invalidate();
            isSrcLoaded =true;
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    private ArrayList<SoftReference<GifDecoder.Frame>> frames = null;
    private byte[] gifBytes = null;
    private int getFrameCount(){
         return decoder.getFrameCount();
    }

    GifDecoder decoder = null;
    private int lastReadedFrameIndex = 0;

    /**
     * Returns null for an out-of-range index or before any source is loaded. A frame cleared by
     * the garbage collector is decoded again and re-cached. Each successful read becomes the frame
     * shown when playback stops.
     */
    private GifDecoder.Frame getFrame(int index){
        if(frames==null || decoder==null) return null;

        if(index<0 || index > frames.size()-1){
            return null;
        }

        GifDecoder.Frame ret = frames.get(index).get();
        if(ret==null){
            ret = decoder.getFrameInternal(index);
            frames.set(index,new SoftReference<GifDecoder.Frame>(ret));
        }
        lastReadedFrameIndex = index;

        return ret;
    }

    private long frameDelay;

    private long getDuration(){
        return frameDelay*getFrameCount();
    }

    private long getFrameDelay(){
        return frameDelay;
    }

    private long startTime;

    private Bitmap firstFrameBitmap;

    private long loopedCount = 0;

    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);

        if (frames == null || frames.size() == 0 ){
            return;
        }

        // A frame fixed by setFrameRate overrides playback until a play method resets
        // drawFrameIndex to -1.
        if(drawFrameIndex>-1){
            drawFrame(canvas,getFrame(drawFrameIndex));
            return;
        }

        if(loopCount<=0){
            // show the lastReadedFrame
            drawFrame(canvas,getFrame(lastReadedFrameIndex));
            return;
        }

        long elapsedTime = System.currentTimeMillis() - startTime ;

        final long duration = getDuration();
        final long delay = getFrameDelay();
        // Example: 10 frames at 100 ms give a 1000 ms loop. After 2350 ms, this shows frame 3
        // during loop 2.
        int frameIndex = (int)((elapsedTime%duration)/delay);
        long currentLoopedCount = elapsedTime/duration;

        // loopCount drops by one each time the loop number changes. Once it reaches zero, the
        // final frame stays and the listener is told.
        if(currentLoopedCount!= loopedCount){
            loopedCount = currentLoopedCount;
            loopCount--;
        }

        if(loopCount>0){
            drawFrame(canvas,getFrame(frameIndex));
            // Each playing frame schedules the next draw, so the animation runs without a timer.
            invalidate(); // trigger
        }else{
            drawFrame(canvas,getFrame(lastReadedFrameIndex));
            if(listener!=null){
                listener.onPlayFinished();
            }
        }

    }

    /**
     * Makes a fresh cache of empty soft references, one per frame, recreating the decoder from the
     * stored bytes when stop has cleared it.
     */
    private void reloadFrames(){
        if(gifBytes==null) return;

        if(decoder==null){
            decoder = new GifDecoder(gifBytes);
        }

        frames = new ArrayList<SoftReference<GifDecoder.Frame>>();
        for(int i=0;i<decoder.getFrameCount();i++){
            frames.add(new SoftReference<GifDecoder.Frame>(null));
        }
    }

    private void drawFrame(Canvas canvas,GifDecoder.Frame frame){
        if(frame==null) return;

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG));

        float width = getWidth();
        float height = getHeight();
        float frameWidth =  frame.bitmap.getWidth();
        float frameHeight = frame.bitmap.getHeight();
        // fill stretches the frame to the whole view. Otherwise the frame keeps its aspect ratio
        // and is centered: a 200x100 frame in a 300x300 view is drawn at (0,75)-(300,225).
        if(fill){
            canvas.drawBitmap(frame.bitmap,new Rect(0,0,(int)frameWidth,(int)frameHeight),new Rect(0, 0, (int) width, (int) height), null);
        }else{
            //宽高比
            float wh = frameWidth/frameHeight;
            float vwh = width/height;
            if(wh>vwh){
                // based on width
                float reHeight = width/wh;
                float toCenterHeight = (height -reHeight)/2;
                canvas.drawBitmap(frame.bitmap,new Rect(0,0,(int)frameWidth,(int)frameHeight),new Rect(0, (int) toCenterHeight, (int) width, (int)(toCenterHeight+reHeight)), null);
            }else{
                // based on height
                float reWidth = height*wh;
                float toCenterWidth = (width -reWidth)/2;
                canvas.drawBitmap(frame.bitmap,new Rect(0,0,(int)frameWidth,(int)frameHeight),new Rect((int) toCenterWidth, 0, (int)(toCenterWidth+reWidth), (int) height), null);
            }
        }

    }

    private long loopCount = 0;
    private boolean fill = false;

    public void setFill(boolean b){
        fill = b;
    }

    public void playOnce(){
        drawFrameIndex = -1;

        reloadFrames();

        loopedCount = 0;
        loopCount = 1;
        startTime = System.currentTimeMillis();
        invalidate();
    }

    public void playLoop(int loopCount){
        drawFrameIndex = -1;

        reloadFrames();

        loopedCount = 0;
        // Negative counts become 0, which draws the last-read frame without animating.
        this.loopCount = Math.max(0,loopCount);
        startTime = System.currentTimeMillis();
        invalidate();
    }

    public void playLoop(){
        drawFrameIndex = -1;

        // If playback is already running, only the loop count is raised, so timing continues from
        // the same start instead of jumping to frame 0.
        if(loopCount>0){
            loopCount = Long.MAX_VALUE;
            invalidate();
            return;
        }

        reloadFrames();
        loopedCount = 0;
        this.loopCount = Long.MAX_VALUE;
        startTime = System.currentTimeMillis();
        invalidate();
    }

    private int drawFrameIndex = -1;
    /**
     * set the frameIndex.
     * @param rate 0f -1.0f,  0==firstFrame ,1.0==LastFrame;
     */
    public void setFrameRate(float rate){
        int totalFrameCount = frames.size();
        // Maps 0 to the first frame and 1 to the last: with 11 frames, rate 0.5 gives index 5 and
        // rate 1.0 gives index 10.
        int frameIndex = (int)(rate*(totalFrameCount-1)%totalFrameCount);
        drawFrameIndex = frameIndex;
        invalidate();
    }
    public Bitmap getFirstFrameBitmap(){
        return firstFrameBitmap;
    }
    /**
     * Releases the decoder and rebuilds it with an empty frame cache from the stored bytes, so the
     * view then shows frame 0.
     */
    public void stop() {
        startTime = 0;
        loopCount = 0;
        if(decoder!=null){
            decoder.recycle();
            decoder = null;
        }
        reloadFrames();
        lastReadedFrameIndex = 0;
    }
}
