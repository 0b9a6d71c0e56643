/*
 * Shows a selectable color swatch: a RelativeLayout holding a full-size TextView painted with the
 * current RGB color and a small check-mark TextView laid over it. setColorID maps a numeric ID to
 * a preset color and paints the swatch. A click reveals the check mark and reports the ID and RGB
 * values to the listener set through setMyOnClickListener, and setdefState hides the mark again.
 * The red, green and bule fields are shared by painting and click reporting, so a click always
 * reports the last color applied.
 */
package com.jaltato.hbcar.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltato.hbcar.R;

public class CustomColorTextView extends RelativeLayout implements
        View.OnClickListener {
    /**
     * Set only by setColorID and passed back unchanged in each click callback; stays 0 until an ID
     * is assigned.
     */
    public int View_ID = 0;
    private CustomColorTextViewListenner mOnClickListener = null;
    private Context mContext;
    private TextView mImageView;

    private LayoutParams ret_lp;
    private TextView mImageView_chek;
    private LayoutParams ret_lp_chek;

    /**
     * Start as pure red, which is the color init paints before any ID is set.
     */
    private int red = 255, green = 0, bule = 0;

    public CustomColorTextView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public CustomColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public CustomColorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.mContext = context;
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.shape_color_def_bg);
        if (mImageView == null) {
            mImageView = new TextView(mContext);
        }

        if (mImageView_chek == null) {
            mImageView_chek = new TextView(mContext);
        }

        if (ret_lp == null) {
            ret_lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
        }


        if (ret_lp_chek == null) {
            // A fixed 30 by 30 pixel mark with no layout rules, so it sits in the top-left corner;
            // it is added after the swatch, so it draws above it.
            ret_lp_chek = new LayoutParams(30,
                    30);
        }


        addView(mImageView, ret_lp);
        addView(mImageView_chek, ret_lp_chek);

        mImageView_chek.setBackgroundResource(R.mipmap.ic_hook);
        mImageView_chek.setVisibility(View.GONE);
        setColor(red, green, bule);

        // The view listens to its own clicks, so outside code gets notified through
        // setMyOnClickListener.
        setOnClickListener(this);
    }

    public void setMyOnClickListener(CustomColorTextViewListenner onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Stores the components for later callbacks and paints them with Color.rgb, which packs them
     * as opaque ARGB; for example (255, 255, 0) becomes 0xFFFFFF00.
     */
    public void setColor(int red, int green, int bule) {
        this.red = red;
        this.green = green;
        this.bule = bule;

        if (mImageView != null) {
            mImageView.setBackgroundColor(Color.rgb(red, green, bule));
        }

    }

    /**
     * Re-applies the stored color and hides the check mark that onClick shows.
     */
    public void setdefState() {
        setColor(red, green, bule);
        if (mImageView_chek != null) {
            mImageView_chek.setVisibility(View.GONE);
        }
    }

    /**
     * For example, ID 4 gives (255, 255, 0) and ID 6 gives (255, 0, 255); any other ID still
     * becomes View_ID but keeps the previous components.
     */
    public void setColorID(int colorID) {
        View_ID = colorID;
        switch (View_ID) {
            case 1:
                red = 255;
                green = 0;
                bule = 0;
                break;
            case 2:
                red = 0;
                green = 255;
                bule = 0;
                break;
            case 3:
                red = 0;
                green = 0;
                bule = 255;
                break;
            case 4:
                red = 255;
                green = 255;
                bule = 0;
                break;
            case 5:
                red = 0;
                green = 255;
                bule = 255;
                break;
            case 6:
                red = 255;
                green = 0;
                bule = 255;
                break;
            default:
                break;
        }
        setColor(red, green, bule);
    }

    @Override
    public void onClick(View v) {
        // The mark stays visible until setdefState is called; clicking again does not hide it.
        if (mImageView_chek != null) {
            mImageView_chek.setVisibility(View.VISIBLE);
        }

        if (mOnClickListener != null) {
            mOnClickListener.changeColoer(View_ID, red, green, bule);
        }
    }

    public interface CustomColorTextViewListenner {
        void changeColoer(int View_ID, int red, int green, int bule);
    }
}
