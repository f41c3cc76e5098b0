/*
 * Draws a brush stroke in the same way as a feather brush, with a speed-tinted solid segment and
 * faint links to earlier points. It samples the links more sparsely and prefers farther points.
 * Points go into a list shared by every MistBrush instance. mark is set at startStroke and finish
 * trims the list back to it.
 */
package com.obdelio.sketchit.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;

public class MistBrush extends Brush {
	private float lastX, lastY;
	private Paint strokePaint=new Paint();
	private Paint fadePaint=new Paint();
	/**
	 * Static, so all MistBrush instances share one history.
	 */
	private static ArrayList<PointF> points;
	private int mark=0;
	private int alpha=255;
	private int range=4000;
	private int baseRed=0,baseGreen=0,baseBlue=0;
	private int red=0,green=0,blue=0;
	
	public MistBrush(){
		strokePaint.setColor(0xff000000);
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(5);
		
        fadePaint.setColor(0xff000000);
        fadePaint.setAntiAlias(true);
        fadePaint.setDither(true);
        fadePaint.setStyle(Paint.Style.STROKE);
        fadePaint.setStrokeJoin(Paint.Join.ROUND);
        fadePaint.setStrokeCap(Paint.Cap.ROUND);
        fadePaint.setStrokeWidth(2);
        
        range=9000;
        if(points==null) points=new ArrayList<PointF>();
	}
	
	@Override
	public void reset(){
		points.clear();
		mark=0;
	}
	@Override
	public void continueStroke(Canvas canvas,float x,float y){
		float dx,dy;
		PointF p0=new PointF(x,y);
		points.add(p0);
		super.continueStroke(canvas,x,y);
		dx=lastX-x;
		dy=lastY-y;
		// faster movement lowers the target alpha, which changes by at most 5 per step
		int speed=(int)Math.max(0,255-Math.sqrt(dx*dx+dy*dy)*4/scale);
		int delta=speed-alpha;
		if(delta<-5) delta=-5;
		if(delta>5) delta=5;
		alpha+=delta;
		// alpha 255 gives base-30, alpha 0 gives base+30, clamped to 0..255.
		red=(int)Math.min(255,Math.max(0,baseRed+30-alpha*(60/255f)));
		green=(int)Math.min(255,Math.max(0,baseGreen+30-alpha*(60/255f)));
		blue=(int)Math.min(255,Math.max(0,baseBlue+30-alpha*(60/255f)));
		strokePaint.setColor(Color.rgb(red,green,blue));
		canvas.drawLine(lastX,lastY,x,y,strokePaint);
		int count=points.size();
		// sample every fourth point, at most about 200 in all
		float index=points.size();
		float step=4;
		// With 1600 points the step is 8, so about 200 indices are visited.
		if(index>800) step=index*4/800f;
		for(float i=0;i<count;i+=step){
			PointF p1=points.get((int)i);
			float tmp;
			dx=p1.x-p0.x;
			dy=p1.y-p0.y;
			tmp=dx/scale;
			float d=tmp*tmp;
			tmp=dy/scale;
			d+=tmp*tmp;
			// Passes when the random value is below d/range, so distant points within range are
			// linked more often; with range 9000 and d 4500 the threshold is 0.5.
			if(d<range&&BrushEngine.nextRandom()<d/range){
				// Here dx and dy are unscaled, so the line runs the full length from p1 back to
				// p0.
				fadePaint.setAlpha((int)((d/120)/255.0f*alpha));
				canvas.drawLine(p0.x+dx, p0.y+dy, p1.x-dx, p1.y-dy, fadePaint);
			}
		}
		lastX=x; 
		lastY=y;
	}
	@Override
	public void finish(){
		while(points.size()>mark){
			points.remove(points.size()-1);
		}
	}

	@Override
	public void setSize(int value){
		super.setSize(value);
		// A size of 5 is drawn as 9. Size 2 gives range 11400.
		if(value==5) value+=4;
		strokePaint.setStrokeWidth((value*5+3)*scale);
		fadePaint.setStrokeWidth((value+2)*scale);
		range=9000+value*1200;
	}
	@Override
	public void setColor(int r,int g,int b){
		super.setColor(r,g,b);
		strokePaint.setColor(Color.rgb(r,g,b));
        fadePaint.setColor(Color.rgb(r,g,b));
        alpha=255;
        baseRed=r; baseGreen=g; baseBlue=b;
	}
	
	@Override
	public void startStroke(Canvas canvas,float x,float y){
		super.startStroke(canvas, x, y);
        lastX=x; lastY=y;
        mark=points.size();
	}

	@Override
	public void endStroke(Canvas canvas){
		super.endStroke(canvas);
	}
}
