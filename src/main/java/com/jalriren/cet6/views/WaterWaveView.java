/*
 * Draws a round gauge made of a translucent filled disc, a centred text label and a body of water
 * filled up to mWaterLevel, a fraction of the height measured from the bottom. startWave starts a
 * Handler loop that invalidates every 60 ms and re-posts itself while mStarted holds. stopWave
 * clears the flag and any pending message. While the loop runs, each onDraw advances wavePhase by
 * one, which shifts a sine-shaped surface drawn as vertical lines clipped to the circle; when it
 * is stopped, only the flat water segment is drawn. The geometry treats the view as square and
 * takes the circle's size from the width, and wavePhase is kept across state save and restore
 * through SavedState.
 */
package com.jalriren.cet6.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.Utils;

//水波自定义View
public class WaterWaveView extends View {
	private int mScreenHeight;// 屏幕高度
	private int mScreenWidth;// 屏幕宽度
	private Paint mRingPaint;// 绘制圆环的画笔
	private Paint mWavePaint;// 绘制波浪的画笔
	private Paint mTextPaint;//绘制K或W
	private Path mPath;// 用于画波浪的路径
	private Handler mHandler;
	private static final int mRingSTROKEWidth = 15;// 图自环宽度
	private int mRingColor = Color.WHITE;
	private int mWaveStartColor = Color.WHITE;
	private int mWaveEndColor = Color.WHITE;
	private Context mContext;
	private long wavePhase = 0;//偏移量
	/**
	 * Each frame moves the wave 0.033 of a cycle, so one full cycle takes about 30 frames, close
	 * to 1.8 s at 60 ms per frame.
	 */
	private final float waveFrequency = 0.033F;//水波频率
	private boolean mStarted = false;
	private int mAlpha = 60;//绘制水波透明度
	private float mAmplitude = 10;// 振幅
	/**
	 * Must stay within 0 to 1, because onDraw takes the arcsine of the water line's distance from
	 * the centre divided by the radius.
	 */
	private float mWaterLevel = 0.5f;// 当前水位
	private int waveTextColor;
	private String text = "-";
	private float waveTextSize;
	public WaterWaveView(Context context) {
		super(context);
		this.mContext = context;
		init(mContext);
	}
	/**
	 * Takes effect on the next draw; nothing here calls invalidate.
	 */
	public void setmWaterLevel(float mWaterLevel) {
		this.mWaterLevel = mWaterLevel;
	}
	public WaterWaveView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.mContext = context;
		// Indexes 0 to 4 give the ring color, wave end color, wave start color, text color and
		// text size, with 36 px as the size default. The other constructors keep the field
		// defaults.
		TypedArray attributes=context.obtainStyledAttributes(attributeSet, R.styleable.WaterWaveView);
		mWaveStartColor=attributes.getColor(2, Color.WHITE);
		mWaveEndColor=attributes.getColor(1, Color.WHITE);
		mRingColor=attributes.getColor(0, Color.WHITE);//圆圈颜色
		waveTextColor=attributes.getColor(3, Color.WHITE);//K或W颜色
		waveTextSize=attributes.getDimension(4, 36);//字体大小
		// Runs last because the paints copy the colors and the size read above.
		init(mContext);
	}
	public WaterWaveView(Context context, AttributeSet attributeSet,
			int defStyle) {
		super(context, attributeSet, defStyle);
		this.mContext = context;
		init(mContext);
	}
	@SuppressLint("HandlerLeak")
	private void init(Context context) {
		mRingPaint = new Paint();
		mRingPaint.setColor(mRingColor);
		// Alpha is set after the color because setColor also replaces the alpha with the color's
		// own.
		mRingPaint.setAlpha(mAlpha);// 设置图自环透明度
		mRingPaint.setStyle(Paint.Style.FILL);// 样式：填充
		mRingPaint.setAntiAlias(true);// 设置抗锯齿
		mRingPaint.setStrokeWidth(mRingSTROKEWidth);// 图自环宽度

		mWavePaint = new Paint();
		mWavePaint.setStrokeWidth(1.0F);
		mWavePaint.setColor(mWaveStartColor);
		mWavePaint.setAlpha(mAlpha);
		mPath = new Path();
		mTextPaint=new Paint();
		mTextPaint.setStrokeWidth(1.0F);
		mTextPaint.setColor(waveTextColor);
		mTextPaint.setTextSize(waveTextSize);

		//活动消息
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message message) {
				// Each message 0 redraws and, while the wave runs, schedules the next one, so
				// removing message 0 in stopWave ends the loop.
				if (message.what == 0) {
					invalidate();//绘制
					if (mStarted) {//定时刷新
						mHandler.sendEmptyMessageDelayed(0, 60);
					}
				}
			}

		};
	}

	/**
	 * EXACTLY returns the given size. Otherwise it returns the suggested minimum plus padding, and
	 * under AT_MOST that result is raised to the offered size for width but capped by it for
	 * height. Example: AT_MOST 300 with a minimum of 100 and no padding gives width 300 and height
	 * 100.
	 */
	private int measure(int measureSpec, boolean isWidth) {
		int result = 0;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		int padding = isWidth ? getPaddingLeft() + getPaddingRight()
				: getPaddingTop() + getPaddingBottom();
		if (mode == MeasureSpec.EXACTLY) {
			result = size;
		} else {
			result = isWidth ? getSuggestedMinimumWidth()
					: getSuggestedMinimumHeight();
			result += padding;
			if (mode == MeasureSpec.AT_MOST) {
				if (isWidth) {
					result = Math.max(result, size);
				} else {
					result = Math.min(result, size);
				}
			}
		}
		return result;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mScreenWidth = w;
		mScreenHeight = h;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int wid=getWidth();
		int height=getHeight();
		//绘制水波背景颜色
		this.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
		canvas.drawCircle(wid/2, wid/2, wid/2, mRingPaint);//绘制圆圈，水水波背景
		// Distance from the centre to the water line. Example: width 200 at level 0.75 gives |150
		// − 100| = 50, and the next line turns that into asin(50/100) = 30 degrees.
		float closeAngle = Math.abs(mScreenWidth * mWaterLevel-mScreenWidth/2);//边缘点，y轴距离圆心的垂直距离
		float closeAngle1= (float) (Math.asin(closeAngle/(mScreenWidth/2))*180/Math.PI);//边缘点对应的角
		float startAngle=0;//扇形开始的角度
		float ableToDrawAngle=0;//扇形扫过的角度
		// Angles run clockwise from the right-hand side. At level 0.75 the arc starts at 330
		// degrees and sweeps 240 under the bottom; at or below half it starts below the right side
		// and sweeps at most 180. With useCenter false the filled arc is the circle segment under
		// the water line.
		if(mWaterLevel>0.5){//水位高于一半时的开始角度和绘制的角度
			startAngle = 360-closeAngle1;
			ableToDrawAngle = 180+closeAngle1*2;
		}else{//水位不高于一半时的开始角度和绘制的角度
			startAngle = closeAngle1;
			ableToDrawAngle = 180-closeAngle1*2;
		}
		//绘制文字
		Rect rect=new Rect();
		mTextPaint.getTextBounds(text , 0, text.length(), rect);
		int textWid=rect.width();
		int textHeight=rect.height();
		// The baseline sits half the text height below the centre, so the text bounds come out
		// centred.
		canvas.drawText(text,wid/2-textWid/2,height/2+textHeight/2,mTextPaint);
		
		// 需要显示进度时
		if (mStarted && mScreenWidth != 0 && mScreenHeight != 0 && mWaterLevel !=0) {
			canvas.save();
			RectF oval = new RectF(0, 0, mScreenWidth, mScreenHeight);
			canvas.drawArc(oval, startAngle,ableToDrawAngle, false, mWavePaint);
			// Resetting keeps the counter bounded, which also keeps the int cast in
			// onSaveInstanceState in range.
			if (wavePhase >= 8388607) {//波浪偏移量
				wavePhase = 0;
			}
			wavePhase += 1;

			// waterLevelY is the wave's mean line, raised by the amplitude. closeYY adds the
			// amplitude back to reach the flat water line, which is where each drawn line ends.
			float waterLevelY = mScreenHeight * (1.0f - mWaterLevel) - mAmplitude;
			float closeY = (float) Math.sqrt(mScreenWidth*mScreenWidth/4-closeAngle*closeAngle);//边缘点，x轴距离圆心的垂直距离
			float closeX=mScreenWidth/2-closeY;////边缘点，x轴距离圆心的水平平距离
			float closeYY=waterLevelY+mAmplitude;//俩边水波水平位置坐标
			mPath.reset(); 
			float startX,endX;
			// Above half, the lines span only the chord at the water line, from closeX across
			// 2·closeY. At or below half they span the whole width and are clipped inside the
			// loop.
			if(mWaterLevel>0.5){	
				startX = closeX;
				endX = closeX+2*closeY;
			}else{
				startX =0;
				endX = wid;
			}
			//波浪颜色过渡
			LinearGradient linearGradient = new LinearGradient(0,0,0,wid,new int[]{mWaveStartColor,mWaveEndColor}, null ,Shader.TileMode.CLAMP);
			mWavePaint.setShader(linearGradient);
			//绘制波浪曲线
			for(/* */;startX<endX;startX++){
				//开始结束点为起止，高度为振幅
				float endY=(float) (waterLevelY - mAmplitude*Math.sin(Math.PI*(2.0F*(wavePhase*wid*waveFrequency +startX))/wid));
				// Half the circle's vertical chord at this x, used to keep each line inside the
				// circle.
				float waveHeight = (float)Math.sqrt(mScreenHeight*mScreenHeight / 4-(mScreenHeight / 2-startX)*(mScreenHeight / 2-startX));//该x处圆的半弦长
				//处理边边界
				if(mWaterLevel>0.5){
					if(endY<mScreenHeight/2-waveHeight){
						endY=mScreenHeight/2-waveHeight; 
					}
					canvas.drawLine(startX, endY, startX, closeYY, mWavePaint);
				}else{
					if(endY<mScreenHeight/2+waveHeight){
						if(closeYY>mScreenHeight/2+waveHeight){
							canvas.drawLine(startX, endY, startX, mScreenHeight/2+waveHeight, mWavePaint); 
						}else{
							canvas.drawLine(startX, endY, startX, closeYY, mWavePaint); 
						}
					}
				}
			}
			canvas.restore();
		}else{
			RectF oval = new RectF(0, 0, mScreenWidth, mScreenHeight);
			canvas.drawArc(oval, startAngle,ableToDrawAngle, false, mWavePaint);//绘制扇形
		}
	}
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		// Only the phase is saved, as an int.
		ss.progress = (int) wavePhase;
		return ss;
	}
	@Override
	public void onRestoreInstanceState(Parcelable restoreState) {
		// Expects the state produced by onSaveInstanceState; any other Parcelable type fails this
		// cast.
		SavedState ss = (SavedState) restoreState;
		super.onRestoreInstanceState(ss.getSuperState());
		this.wavePhase = ss.progress;
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	public void startWave() {
		if (!mStarted) {
			wavePhase = 0;
			mStarted = true;
			// The first message draws at once and starts the 60 ms loop.
			mHandler.sendEmptyMessage(0);
		}
	}
	public void stopWave() {
		if (mStarted) {
			wavePhase = 0;
			mStarted = false;
			mHandler.removeMessages(0);
		}
	}
	//设置K或W
	public void setText(String text){
		if(!TextUtils.isEmpty(text)){
			// Non-numeric text makes Float.valueOf throw, and empty or null text keeps the
			// previous label. A new label appears only on the next draw.
			this.text=Utils.getKAndWNum(Float.valueOf(text));
		}
	}
	/**
	 * Writes and reads must stay in the same order: the parent state first, then progress.
	 */
	static class SavedState extends BaseSavedState {
		int progress;
		SavedState(Parcelable superState) {
			super(superState);
		}
		private SavedState(Parcel in) {
			super(in);
			progress = in.readInt();
		}
		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(progress);
		}
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}
			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
