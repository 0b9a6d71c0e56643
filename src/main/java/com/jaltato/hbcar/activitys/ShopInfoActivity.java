/*
 * Shows a shop's details passed in through the launching Intent, then asks the server for more.
 * init binds the views, reads a ShopInfo parcel from the "bundle" extra, and fills in the name,
 * price, address and web-shop text and the main image right away. It then calls
 * HttpManage.shop_getShopInfo with the parcel's shop_id. The successInfo callback switches to the
 * UI thread to fill in the description text and the detail image. The nested adapter shows one
 * image per URL in a vertical RecyclerView whose layout manager also reports that it can scroll
 * horizontally.
 */
package com.jaltato.hbcar.activitys;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.bean.ShopInfo;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;

import java.util.ArrayList;

public class ShopInfoActivity extends BaseActivity {

    private TextView name;

    private TextView money;

    private TextView info_msg;

    private TextView shop_adress;
    private TextView web_shop;


    private ImageView image_info;

    private ImageView image_xiangqing;

    private RecyclerView recyclerView_xiangqing;

    private ShopRecyclerViewAdapter mShopRecyclerViewAdapter;

    /**
     * Both the main image and the detail image use these options; Glide's RoundedCorners rounds
     * the corners with a radius of 10 pixels.
     */
    RequestOptions options = new RequestOptions()
            .transform(new RoundedCorners(10));


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_shop_info);
        // init must run after setContentView, since every findViewById in it looks up views in
        // activity_shop_info.
        init();
    }

    private void init() {
        name=findViewById(R.id.name);
        money=findViewById(R.id.money);
        info_msg=findViewById(R.id.info_msg);
        shop_adress=findViewById(R.id.shop_adress);
        web_shop=findViewById(R.id.web_shop);
        image_info=findViewById(R.id.image_info);
        image_xiangqing=findViewById(R.id.image_xiangqing);
        recyclerView_xiangqing=findViewById(R.id.recyclerView_xiangqing);
        recyclerView_xiangqing.setLayoutManager(new LongImageLayoutManager(this));
        mShopRecyclerViewAdapter = new ShopRecyclerViewAdapter(ShopInfoActivity.this);
        // The caller must put a Bundle under "bundle" holding a ShopInfo parcel under "shop_info".
        // If either is missing, info stays null, no text or image is set and no request is sent,
        // but the adapter is still attached below.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        ShopInfo info=null;
        if(bundle!=null){
            info = bundle.getParcelable("shop_info");
        }
        if (info != null) {
            // Each field is shown only when it is neither empty nor the literal text "null" in any
            // case, so a value of "NULL" leaves the layout's default text in place.
            if (!TextUtils.isEmpty(info.name)&&!info.name.equalsIgnoreCase("null"))
                name.setText(info.name);
            // The yuan sign is appended after the number, e.g. a price of "199" is shown as
            // "199¥".
            if (!TextUtils.isEmpty(info.price)&&!info.price.equalsIgnoreCase("null"))
                money.setText(info.price+"¥");
            if (!TextUtils.isEmpty(info.shop_adress)&&!info.shop_adress.equalsIgnoreCase("null"))
                shop_adress.setText(info.shop_adress);
            if (!TextUtils.isEmpty(info.web_shop)&&!info.web_shop.equalsIgnoreCase("null"))
                web_shop.setText(info.web_shop);

            // Shows loading_b while the image loads and warn_icon if the load fails, with the
            // rounded-corner options applied.
            Glide.with(this)
                    .load(info.img_url)
                    .placeholder(R.mipmap.loading_b)
                    .apply(options)
                    .error(R.mipmap.warn_icon)
                    .into(image_info);

            // Only successInfo acts. The list, plain-success and fail callbacks do nothing, so a
            // failed request leaves the description and the detail image blank.
            HttpManage.getInstance(mApplication).shop_getShopInfo(info.shop_id, new HttpResultListener.HttpShoppingListener() {
                @Override
                public void successInfo(ShopInfo data) {
                    // The view updates are posted with runOnUiThread so they run on the main
                    // thread, whichever thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (!TextUtils.isEmpty(data.shop_msg)&&!data.shop_msg.equalsIgnoreCase("null"))
                                info_msg.setText(data.shop_msg);
                           // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so the detail
                           // image is decoded at its full size instead of the view's size and then
                           // center-cropped. Loading with the application context means this
                           // request is not tied to the activity's lifecycle.
                           Glide.with(mApplication)
                                    .load(data.img_xiangqing_url)
                                    .apply(options)
                                    .override(Integer.MIN_VALUE,Integer.MIN_VALUE)
                                    .centerCrop()
                                    .into(image_xiangqing);

                        }
                    });
                }

                @Override
                public void successList(ArrayList<Object> objects) {
                }

                @Override
                public void success(int suc_res_id) {
                }

                @Override
                public void fail(String err_msg) {
                }
            });

        }

        recyclerView_xiangqing.setAdapter(mShopRecyclerViewAdapter);
        // With nested scrolling off, this list does not hand its scroll deltas to a scrolling
        // parent.
        recyclerView_xiangqing.setNestedScrollingEnabled(false);
    }

    /**
     * Holds a list of image URLs, one row each; the list starts empty, so getItemCount returns 0
     * until setData supplies one.
     */
    public static class ShopRecyclerViewAdapter extends RecyclerView.Adapter<ShopRecyclerViewAdapter.ViewHolder> {

        private Context mMyContext;
        private ArrayList<String> data=new ArrayList<>();

        public ShopRecyclerViewAdapter(Context mContext) {
            this.mMyContext = mContext;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shopping_viewpager_item3, viewGroup, false);
            ViewHolder holder = new ViewHolder(v);
            return holder;
        }

        /**
         * Only swaps the list reference; no notify call is made here, so existing rows change only
         * after the adapter is notified elsewhere.
         */
        public void setData(ArrayList<String> data) {
            this.data = data;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // Loads with the context given at construction, showing loading_b while loading and
            // warn_icon on failure.
            Glide.with(mMyContext)
                    .load(data.get(i))
                    .placeholder(R.mipmap.loading_b)
                    .error(R.mipmap.warn_icon)
                    .into(viewHolder.imageView);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;

            public ViewHolder(View itemView) {
                super(itemView);
                // Each row layout, shopping_viewpager_item3, must contain a view with the id
                // image.
                imageView = itemView.findViewById(R.id.image);
            }

        }
    }


    /**
     * A non-static inner class, so each instance holds a reference to the enclosing activity. It
     * lays items out vertically but claims horizontal scrolling too.
     */
    public class LongImageLayoutManager extends LinearLayoutManager {

        public LongImageLayoutManager(Context context) {
            super(context, VERTICAL, false);
        }

        @Override
        public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
            // A vertical LinearLayoutManager's own scrollHorizontallyBy returns 0, and that value
            // is passed back unchanged. Each position is then fetched from the recycler and
            // shifted by its decorated left edge times its index; for example, a left edge of 5 at
            // position 3 gives a translation of 15 pixels.
            int scroll = super.scrollHorizontallyBy(dx, recycler, state);
            for (int i = 0; i < getItemCount(); i++) {
                View item = recycler.getViewForPosition(i);
                item.setTranslationX(getDecoratedLeft(item) * i);
            }

            return scroll;
        }

        @Override
        public boolean canScrollHorizontally() {
            return true;
        }
    }
}
