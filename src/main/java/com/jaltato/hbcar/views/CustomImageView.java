/*
 * Lays out a vertical, centred icon button that stacks a LoadingView, an ImageView and a TextView,
 * in that order. The three-argument constructor creates the children with fixed pixel sizes and
 * reads the image, text and text colour from the CustomImageView styleable. init() then adds the
 * children and registers the view as its own click listener. SwitchBtn swaps the icon for the
 * spinner to show a waiting state, and setMySelected drives the icon's selected state and can
 * replace the label. onMeasure sizes the whole view from the parent's measure spec rather than
 * from its children.
 */
package com.jaltato.hbcar.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltato.hbcar.R;

public class CustomImageView extends LinearLayout implements View.OnClickListener{

    private ImageView mImageView = null;
    private TextView mTextView = null;
    private LoadingView mProgressBar = null;
    private String text;
    private int textColor ;
    private int textSize;
    private int  imageId;
    private Context mContext;
    private  LinearLayout.LayoutParams ret_text;
    private  LinearLayout.LayoutParams ret_pro;
    private  LinearLayout.LayoutParams ret_image;
    private View mView;
    public CustomImageView(Context context) {
        this(context, null);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //创建图片、进度条和文本，并读取文本、字体颜色、图片属性
    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        setOrientation(VERTICAL);    //垂直方向
        setGravity(Gravity.CENTER);
        if (mImageView == null){
            ret_image = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
            mImageView = new ImageView(mContext);
            // The FILL_PARENT values are replaced at once by fixed sizes of 150 by 150 raw pixels,
            // which are not scaled by screen density.
            ret_image.width=150;
            ret_image.height=150;
        }

        if (mProgressBar == null){
            ret_pro = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
            mProgressBar = new LoadingView(mContext);
            ret_pro.height=150;
            ret_pro.width=150;
        }

        if (mTextView == null){
            mTextView = new TextView(mContext);
            ret_text = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // The label is 65 px high and sits 15 px below the icon; its width still wraps its
            // content.
            ret_text.height=65;
            ret_text.topMargin=15;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.CustomImageView);
        // 属性下标：0=图片，1=文本，2=文本颜色
        text = typedArray.getString(1);
        // The text colour defaults to black when the attribute is absent, and the image defaults
        // to icon_find_def.
        textColor = typedArray.getColor(2,Color.BLACK);
        textSize = 25;
        imageId= typedArray.getResourceId(0,R.mipmap.icon_find_def);
        // The TypedArray must be recycled once all attributes have been read; it cannot be used
        // afterwards.
        typedArray.recycle();
        init();
    }

    private void init() {
        // The click body is empty, but registering a listener makes the layout clickable, so
        // outside callers can still receive clicks on it.
        setOnClickListener(this);//设置点击监听
        if (mProgressBar != null){//进度条的初始化
            mProgressBar.setVisibility(GONE);
            // The progress view is added first and hidden, so it takes the top slot when SwitchBtn
            // shows it in place of the icon.
            this.addView(mProgressBar);
        }
        if (mImageView != null){//图标的初始化
            setImgResource(imageId);
            this.addView(mImageView,ret_image);
        }

        if (mTextView != null){//文本的初始化
            mTextView.setText(text);
            this.addView(mTextView,ret_text);
        }
    }

    private void setImgResource(int b) {
        if (b == 0){
            // A resource id of 0 clears the icon drawable.
            mImageView.setImageResource(0);
        }else{
            mImageView.setImageResource(b);
        }
    }


    /**
     * 外部设置切换按钮状态接口
     * @param switch_flag  值=0，默认状态   值=1，等待状态
     */
    public void SwitchBtn(int switch_flag){
        // Only 0 (normal) and 1 (waiting) are handled; any other flag leaves the visibility
        // unchanged.
        if (switch_flag == 0){
            if (mProgressBar != null){
                mProgressBar.setVisibility(GONE);
            }
            if(mImageView != null){
                mImageView.setVisibility(VISIBLE);
            }
        }else if(switch_flag == 1){
            if (mProgressBar != null){
                mProgressBar.setVisibility(VISIBLE);
            }
            if(mImageView != null){
                mImageView.setVisibility(GONE);
            }
        }
    }

    /**
     * 自定义控件选择状态设置
     * @param isSelected 按钮状态：true/false
     * @param msg
     */
    public void setMySelected(boolean isSelected,String msg){
        if(mImageView!=null){
            mImageView.setSelected(isSelected);
        }
        // A null msg keeps the current label, so the selected state can change without touching
        // the text.
        if(msg!=null&&mTextView!=null){
            mTextView.setText(msg);
        }
    }
    public boolean getMySelected(){
        return mImageView.isSelected();
    }
    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the children first, then setMeasuredDimension overrides only this view's
        // own size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int minWidth = getSuggestedMinimumWidth();
        int minHeight = getSuggestedMinimumHeight();
        int width = measureWidth(minWidth, widthMeasureSpec);
        int height = measureHeight(minHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * For AT_MOST and EXACTLY the result is the parent's size, so within a 600 px limit the view
     * is 600 px wide whatever its content. For UNSPECIFIED the result is the larger of the spec
     * size and the suggested minimum.
     */
    private int measureWidth(int defaultWidth, int measureSpec) {
        int result = defaultWidth;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = Math.max(defaultWidth, specSize);
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    private int measureHeight(int defaultHeight, int measureSpec) {
        int result = defaultHeight;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = Math.max(defaultHeight, specSize);
                break;
            case MeasureSpec.AT_MOST:
                // For AT_MOST the height takes the parent's limit, as the width does.
                result = specSize;
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }
}
