/*
 * Shows the image file named by the "path" extra in an ImageView that the user can drag and
 * pinch-zoom, then uploads what the view shows as a square head image. TouchListener rebuilds the
 * view's image matrix on each touch event, starting from a snapshot taken when the gesture began.
 * CheckFileSize reads the view's drawing cache, which only works because InitUI enabled it. It
 * then center-crops the cache to at most 1024 px, saves it as PNG to HeadImagePath and starts
 * UpHeadImageTask. The task's reply reaches refreshUI through the stored task id, which sets
 * RESULT_OK and finishes. The back key sets RESULT_CANCELED instead.
 */
package com.quaralia.ztb.ui.xxxg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.ztb.bizlogic.net.UpHeadImageTask;
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztbhb.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

/**
 * 选择照片
 * ui
 **/
public class ChangeHeadIconView extends SuperPhonePage {
	ImageView iv_headicon;
	Button btn_ok;
	/**
	 * First holds the decoded file, later the cropped bitmap that is saved and then recycled.
	 */
	Bitmap bitmap_head;
	
	String FilePath="";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.changeheadiconview, "设置头像");
		
		FilePath=getIntent().getStringExtra("path");
		
		// Must run before the image is set, because it is what looks up iv_headicon.
		InitUI();
		
		if(new File(FilePath).exists()){
			bitmap_head=BitmapFactory.decodeFile(FilePath);
			iv_headicon.setImageBitmap(bitmap_head);
		}else{
			// A missing file ends the page at once, so the touch and upload paths never run
			// without a loaded image.
			ToastUtil.toastLong(this, "图片不存在!");
			this.finish();
		}
		
		
		
		
		
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		if(v==btn_ok){
			// Despite the name, this crops, saves and uploads the image without checking any size.
			CheckFileSize();
			
		}

	}
	
	

	/**
	 * 裁剪当前显示的头像，保存后上传
	 */
	public void CheckFileSize()
	{
		
		
		
		showDialogMiddle("正在上传头像...");
		
		// The drawing cache is the view as drawn, including the user's drag and zoom, so the crop
		// follows what the user framed rather than the original file.
		bitmap_head=iv_headicon.getDrawingCache(true);

		
		int imagesize=1024;
		
		
		// Example: a 1080x1440 cache keeps edge 1024, since 1024 is below the shorter side. The
		// longer side becomes 1024*1440/1080 = 1365, giving a 1024x1365 bitmap. Cropping starts at
		// y = (1365-1024)/2 = 170, which yields a 1024x1024 square.
		bitmap_head=centerSquareScaleBitmap(bitmap_head,imagesize);
		
	
		byte[] imageBytes=bitmap2byte(bitmap_head);
	
		// The same HeadImagePath is handed to the task below, so the file must be written before
		// the task starts.
		IOHelp.saveFile(imageBytes, HeadImagePath);
		
		
		bitmap_head.recycle();
		// Dropping the cache makes the next confirm capture a fresh image of the view instead of a
		// stale one.
		iv_headicon.destroyDrawingCache();

		
		
		HashMap<String, Object> params=getPassMap();
		params.put("HeadImagePath", HeadImagePath);
		params.put("Name", "userimage.png");
		// The id is kept so refreshUI can tell this task's reply from others.
		upheadimagetaskid=new UpHeadImageTask(this, params).startTask();
	}

	/**
	 * 初始化表单界面
	 */
	void InitUI()
	{

		iv_headicon=(ImageView)findViewById(R.id.iv);
		btn_ok=(Button)findViewById(R.id.xxxg_changeheadicon_btn);
		btn_ok.setOnClickListener(this);
		iv_headicon.setOnTouchListener(new TouchListener());
		
		// Without this, getDrawingCache in CheckFileSize would not hold the current view image.
		iv_headicon.setDrawingCacheEnabled(true);

	}

	/**
	 * Tracks one gesture at a time, and mode 0 means idle, so MOVE events change nothing.
	 */
	private final class TouchListener implements View.OnTouchListener{

		private static final int MODE_DRAG=1;//点拖动模式
	    private static final int MODE_ZOOM =2;//缩放模式

	    private int mode = 0;

	    private float startDis;//开始距离
	    private PointF startPoint = new PointF();	//开始点

	    private Matrix matrix = new Matrix();//动作矩阵
	    /**
	     * Snapshot of the image matrix at the start of a drag or pinch. Every MOVE rebuilds matrix
	     * from it, so the offsets and scales of successive moves do not pile up.
	     */
	    private Matrix currentMatrix = new Matrix();

		/**
		 * Pivot fixed when the second finger lands, so zooming stays anchored there even if the
		 * fingers drift.
		 */
		private PointF midPoint; //开始中点

		@Override
        public boolean onTouch(View v, MotionEvent event) {
            //通过与运算保留最后八位 MotionEvent.ACTION_MASK = 255
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            //手指压下屏幕
            case MotionEvent.ACTION_DOWN:
                mode = MODE_DRAG; 
                //设置初始位置
                currentMatrix.set(iv_headicon.getImageMatrix());
                startPoint.set(event.getX(), event.getY());
                break;
            //手指离开屏幕
            case MotionEvent.ACTION_UP:
                //当触点离开屏幕，但是屏幕上还有触点(手指)
                case MotionEvent.ACTION_POINTER_UP:
                // ACTION_UP falls through to here, so lifting any finger ends both drag and zoom.
                // After a pinch, the remaining finger does not drag until it is pressed down
                // again.
                mode = 0;
                break;
            //当屏幕上已经有触点(手指)，再有一个手指压下屏幕
            case MotionEvent.ACTION_POINTER_DOWN:
                /** 计算两个手指间的距离 */
                startDis = distance(event);
                /** 计算两个手指间的中间点 */
                if(startDis > 10f){ //两个手指并拢在一起的时候像素大于10
                    mode = MODE_ZOOM;
                    midPoint = mid(event);
                    //记录当前的缩放
                    currentMatrix.set(iv_headicon.getImageMatrix()); 
                }
                break;
            case MotionEvent.ACTION_MOVE:
				
                if(mode == MODE_DRAG){ 
                    // Example: a down at (100,200) and a move to (130,180) shifts the snapshot by
                    // (30,-20).
                    float dx = event.getX() - startPoint.x; //得到x轴的移动距离
                    float dy = event.getY() - startPoint.y; //得到y轴的移动距离
                    //在没有移动之前的位置上进行移动
                    matrix.set(currentMatrix);
                    matrix.postTranslate(dx, dy);
                }
                else if(mode == MODE_ZOOM){
                    float endDis = distance(event);//结束距离
                    if(endDis > 10f){ //两个手指并拢在一起的时候像素大于10
                        // Example: fingers 200 px apart at start and 300 px now give a scale of
                        // 1.5 around midPoint.
                        float scale = endDis / startDis;//得到缩放倍数
                        matrix.set(currentMatrix);
                        matrix.postScale(scale,scale,midPoint.x,midPoint.y);
                    }
                }
                break;
            }
            // Applied after every event type. Returning true consumes the event, so this listener
            // keeps receiving the rest of the gesture.
            iv_headicon.setImageMatrix(matrix);
            return true;
        }

		/**
		 *计算两个手指间的距离;
		 */
		private float distance(MotionEvent event){
		    // Only pointers 0 and 1 are used, so a third finger has no effect on distance or
		    // midpoint.
		    float x = event.getX(1) - event.getX(0);
		    float y = event.getY(1) - event.getY(0);
		    //使用勾股定理返回两点之间的距离
		    return (float) Math.sqrt(x * x + y * y);
		}
		/**
		 *计算两个手指间的中间点
		 */
		private PointF mid(MotionEvent event){
		    float midX = (event.getX(1) + event.getX(0)) / 2;
		    float midY = (event.getY(1) + event.getY(0)) / 2;
		    return new PointF(midX, midY);
		}
		
	}
	
	
	public byte[] bitmap2byte(Bitmap bitmap) {  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);  
        return baos.toByteArray();     
    } 
	
	

	

	
	long upheadimagetaskid;
	@Override
	@Deprecated
	public void refreshUI(long taskId, Object obj)
	{
		super.refreshUI(taskId, obj);
		if (taskId == upheadimagetaskid)
		{
			// A reply that fails validateXML leaves the page open, and so does any other task's
			// reply.
			if (validateXML(obj))
			{
				String bs = obj.toString();
				Log.i("Uphead", bs);
				
				//返回上一个activity
				String whichview=getIntent().getStringExtra("EnterClassName");
				try
				{
					// The result intent targets the class named by the "EnterClassName" extra. If
					// no such class exists, no result is set, but the page still finishes.
					Intent intent=new Intent(getContext(), Class.forName(whichview));
					setResult(Activity.RESULT_OK, intent);
				} catch (ClassNotFoundException e)
				{
					e.printStackTrace();
				}
				this.finish();
				
			}
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			iv_headicon.destroyDrawingCache();
			String whichview=getIntent().getStringExtra("EnterClassName");
			// finish only runs inside the try, so if the class lookup fails the page stays open
			// even though the key counts as handled.
			try
			{
				Intent intent=new Intent(getContext(), Class.forName(whichview));
				setResult(Activity.RESULT_CANCELED, intent);
				this.finish();
			} catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}



	/**
	 * 头像缩放
	 * @param bitmap
	 * @param edgeLength
	 * @return the bitmap
	 */
	public static Bitmap centerSquareScaleBitmap(Bitmap bitmap,int edgeLength){
	    // A null bitmap or a non-positive edge gives null, which the caller gets in place of a
	    // bitmap.
	    if(null == bitmap || edgeLength <= 0)
	    	return null;
	    
	    Bitmap result = bitmap;
	    int widthOrg = bitmap.getWidth();
	    int heightOrg = bitmap.getHeight();
	    
	    // 边长不超过较短的一边
	    if (widthOrg <= heightOrg) {
	    	// Caps the square's edge at the shorter side, so the crop never needs upscaling past
	    	// the source. Example: for 800x1200, edge 1024 becomes 800.
	    	if( edgeLength > widthOrg)
	    	{
	    		edgeLength = widthOrg; 
	    	}
	    }
	    else {
	    	if( edgeLength > heightOrg)
	    	{
	    		edgeLength = heightOrg;
	    	}
	    }
	    if (widthOrg < edgeLength || heightOrg < edgeLength)
	    	return result;
	    // Integer math that multiplies before dividing keeps the aspect ratio. Example:
	    // 800*1200/800 = 1200.
	    int longerEdge = edgeLength * Math.max(widthOrg, heightOrg) / Math.min(widthOrg, heightOrg);
	    
	    int scaledWidth = widthOrg > heightOrg ? longerEdge : edgeLength;
	    int scaledHeight = widthOrg > heightOrg ? edgeLength : longerEdge;
	    
	    Bitmap scaledBitmap;
	    try{
	        // Any failure while scaling returns null instead of throwing.
	        scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
	    }
	    catch(Exception e){
	        return null;
	    }
	    
	    // Get the center x, y pixel to crop
	    int xTopLeft = (scaledWidth - edgeLength)/2;	//计算x、y时先减后除
	    int yTopLeft = (scaledHeight - edgeLength)/2;
	    
	    try{
	        result = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft, edgeLength, edgeLength);
	        // Only the intermediate scaled copy is recycled here, and the input bitmap stays the
	        // caller's to release.
	        scaledBitmap.recycle();
	    }
	    catch(Exception e){
	        return null;
	    }
	    
	    return result;
	}
	
	
	/**
	 * 压缩图片
	 * @return
	 */
	public Bitmap SmallerImage()
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A sample size of 2 decodes at half width and half height, a quarter of the pixels.
		opts.inSampleSize = 2;
		return BitmapFactory.decodeFile(HeadImagePath, opts);
	}
	

}
