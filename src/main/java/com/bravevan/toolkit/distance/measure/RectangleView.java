/*
 * Draws a dimmed overlay with a red outlined rectangle, centred vertically, and a zoom-handle
 * bitmap on its top edge. The rectangle's half-height is displacement, which setDisplacement
 * changes from drag deltas and which the activity reads to hit-test the handle and to compute
 * distance.
 */
package com.bravevan.toolkit.distance.measure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;
import android.view.View;

public class RectangleView extends View{
   
    float width,height,rectWidth,rectHeight, displacement;
    Context context;
    Paint rectPaint,eraserPaint;
    Bitmap zoomIndicator; 
    public RectangleView(Context context,float w,float h) {
    	  super(context);
    	  this.context = context;
    	  
    	  width = w;
    	  height=h;
    	  rectWidth = width;
    	  rectHeight = height*0.5F;
    	  // Starts at a quarter of the height, so the rectangle covers the middle half of the
    	  // view.
    	  displacement = height*0.25F;
    	  rectPaint = new Paint();   
          eraserPaint = new Paint();
          // Red stroke, 3 px wide, with anti-aliasing and SRC_OUT transfer mode.
          rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
          rectPaint.setColor(Color.RED);
          rectPaint.setAntiAlias(true);
          rectPaint.setStrokeWidth(3);
          rectPaint.setStyle(Paint.Style.STROKE);
          zoomIndicator = BitmapFactory.decodeResource(getResources(),R.drawable.zoombuton);
          Log.d("RectangleView"," "+width +" "+height+" "+rectHeight+ " "+rectWidth);
         
    }
  
    public float getRectHeight(){
    	
    	return rectHeight;
    }
    
    public void setDisplacement(float deltaY){
	    // Changes the half-height by half of each finger delta, so the top edge follows the finger
	    // while the bottom edge moves the opposite way. For example, deltaY −20 (drag up) adds 10,
	    // and the rectangle grows by 20 px in total.
	    this.displacement  -=0.5F*deltaY;
	    invalidate();
	    Log.d("RectangleView","deltaY "+deltaY);
	    
    }
    
	@Override
    protected void onDraw(Canvas canvas) {
    	canvas.drawColor(Color.argb(150, 0, 0, 0));
    	
    	// The rectangle spans from height/2 − displacement to height/2 + displacement across the
    	// full width.
    	canvas.drawRect(0,height*0.5F- displacement,width,height*0.5F+displacement,rectPaint);
    
    	canvas.drawBitmap(zoomIndicator, width*0.5F-zoomIndicator.getWidth()*0.5F,height*0.5F-displacement-zoomIndicator.getHeight()*0.5F,null);
    	super.onDraw(canvas);
    	
    }
    public float getRectWidth(){
    	return rectWidth;
    }
    
    public float getZoomButtonWidth(){
    	return zoomIndicator.getWidth();
    }
    
    public float getZoomButtonHeight(){
    	return zoomIndicator.getHeight();
    }
    
    public float getDisplacement(){
    	return displacement ;
    }
}
