/*
 * Builds a shopping screen with three parts: an auto-rotating top banner (ViewPager2), a
 * horizontal row of car items and a two-column grid of parts. All three read lists kept on the
 * application object (shopdata_top, shopdata_car, shopdata_peijian). Each adapter holds a
 * reference to its list, so after updataShop's fetch the success path only calls
 * notifyDataSetChanged. onAttach must run before onCreateView, because initView reads mApplication
 * and may call updataShop through mHttpManage. A main-looper Handler moves the banner on every
 * 3000 ms from init until onDestroy, and tapping any item opens ShopInfoActivity with that
 * ShopInfo.
 */
package com.jaltato.hbcar.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.activitys.BaseActivity;
import com.jaltato.hbcar.activitys.ShopInfoActivity;
import com.jaltato.hbcar.bean.ShopInfo;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;
import com.jaltato.hbcar.utils.ToastUtils;
import com.jaltato.hbcar.views.LoadingView;
import com.jaltato.hbcar.views.SpacesItemDecoration;

import java.util.ArrayList;

public class ShoppingFragment extends Fragment {
    /**
     * Message code for one banner step; it is both sent and matched through mHandler.
     */
    private static final int HAND_MSG_LUNBOTU    = 0x01;
    private View mRootView = null;
    private LoadingView load_view;
    private SwipeRefreshLayout mRefresh;
    private ViewPager2 viewPager;
    private TabLayout tabIndicator;
    private RecyclerView recyclerView_car,recyclerView_peijian;
    private MyRecyclerViewAdapter recyclerView_carAdapter;
    private PeijianRecyclerViewAdapter recyclerView_peijianAdapter;
    private ViewPagerAdapter mViewPagerAdapter;

    //Application
    private PhoneApplication mApplication;
    private Context mContext;
    /**
     * Recomputed from viewPager.getCurrentItem() on every tick, so a manual swipe becomes the new
     * starting point instead of being overwritten.
     */
    private int currentItem = 0; // 当前轮播页面
    private HttpManage mHttpManage;
    private LinearLayout lin_shop_car;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
        // Assumes the host activity is a BaseActivity; any other host throws ClassCastException
        // here, before any view exists.
        mApplication = (PhoneApplication) ((BaseActivity) context).getApplication();
        mHttpManage = HttpManage.getInstance(mApplication);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImmersionBar.with(this).init();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = LayoutInflater.from(container.getContext())
                .inflate(R.layout.fragment_shopping, container, false);
        // initView must come before init, because the banner ticks that init schedules read
        // viewPager, which initView assigns.
        initView();
        init();
        return mRootView;
    }

    /**
     * type chooses only what a failure does: 0 shows the error as a toast, and 1 retries once
     * after 2 s as type 0. The request itself always passes 1, whatever type is.
     */
    private void updataShop(int type) {
        mHttpManage.shop_getShopType(1, new HttpResultListener.HttpShoppingListener() {

            @Override
            public void fail(String msg) {
                mRefresh.setRefreshing(false);
                // Only a message containing the server's internal-error text can trigger the retry
                // path. An empty, null or other message hides the loader and toasts directly.
                if(!TextUtils.isEmpty(msg) && msg.contains("系统内部错误")) {
                    if(type == 0) {
                        load_view.setVisibility(View.GONE);
                        ToastUtils.Companion.showMsg(mContext, msg, 17);
                    } else if(type == 1) {
                        // Example: the first-load call updataShop(1) fails with the internal-error
                        // text, and 2000 ms later updataShop(0) runs. If that call fails the same
                        // way, it hides the loader and toasts, so there is at most one automatic
                        // retry.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updataShop(0);
                            }
                        }, 2000);
                    }
                } else {
                    load_view.setVisibility(View.GONE);
                    ToastUtils.Companion.showMsg(mContext, msg, 17);
                }
            }

            @Override
            public void success(int type) {
                load_view.setVisibility(View.GONE);
                mRefresh.setRefreshing(false);
                if (type == 1) {
                    // The adapter refresh and the section toggle are posted to the main-looper
                    // handler, so they run on the UI thread after this callback returns.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mViewPagerAdapter.notifyDataSetChanged();
                            recyclerView_carAdapter.notifyDataSetChanged();
                            recyclerView_peijianAdapter.notifyDataSetChanged();
                            // The car row is hidden whenever its list is empty, so an empty
                            // horizontal strip never shows.
                            if(mApplication.shopdata_car.size() <= 0){
                                lin_shop_car.setVisibility(View.GONE);
                            }else{
                                lin_shop_car.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else if (type == 0) {
                    ToastUtils.Companion.showMsg(mContext, "暂无商品", 17);
                    if(mApplication.shopdata_car.size() <= 0){
                        lin_shop_car.setVisibility(View.GONE);
                    }else{
                        lin_shop_car.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void successList(ArrayList<Object> shopdata) {
                load_view.setVisibility(View.GONE);
                mRefresh.setRefreshing(false);
            }

            @Override
            public void successInfo(ShopInfo shopInfo) {

            }
        });
    }

    private void initView() {
        load_view = mRootView.findViewById(R.id.load_view);
        load_view.setVisibility(View.GONE);
        mRefresh = mRootView.findViewById(R.id.shopping_refresh);
        mRefresh.setColorSchemeColors(Color.BLACK, Color.GREEN, Color.RED, Color.YELLOW, Color.BLUE);
        // A pull-to-refresh reloads with type 0, so a failure here toasts instead of retrying.
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload is only sent while the indicator is still spinning.
                if(mRefresh.isRefreshing()) {
                    updataShop(0);
                }
            }
        });

        lin_shop_car = mRootView.findViewById(R.id.lin_shop_car);
        // Sets the car row's first visibility from data already cached on the application, before
        // any fetch.
        if(mApplication.shopdata_car.size() <= 0){
            lin_shop_car.setVisibility(View.GONE);
        }else{
            lin_shop_car.setVisibility(View.VISIBLE);
        }

        // A fetch happens only when all three cached lists are empty. A recreated fragment reuses
        // the application's data without a network call. The adapters that the success path
        // notifies are created further down in this method.
        if (mApplication.shopdata_top.size() <= 0 && mApplication.shopdata_peijian.size() <= 0 && mApplication.shopdata_car.size() <= 0) {
            load_view.setVisibility(View.VISIBLE);
            updataShop(1);
        }

        viewPager = mRootView.findViewById(R.id.viewPager);
        //页面方向
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);

        tabIndicator = mRootView.findViewById(R.id.tabIndicator);

        mViewPagerAdapter = new ViewPagerAdapter(mContext);
        // The click reads from shopdata_top, the same list handed to setData, so the position
        // indexes the item that was shown.
        mViewPagerAdapter.rigestListener(new ViewPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ShopInfo info = mApplication.shopdata_top.get(position);
                onItemAction(info);
            }
        });
        mViewPagerAdapter.setData(mApplication.shopdata_top);
        viewPager.setAdapter(mViewPagerAdapter);
        //设置item间间距
        viewPager.addItemDecoration(new SpacesItemDecoration(20));


        recyclerView_car = mRootView.findViewById(R.id.recyclerView_car);
        // Horizontal and not reversed, so car items scroll left to right in list order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        recyclerView_car.setLayoutManager(layoutManager);
        //设置适配器
        recyclerView_carAdapter = new MyRecyclerViewAdapter(mContext);
        // Passes the application list by reference, so fetched items show up on the next
        // notifyDataSetChanged.
        recyclerView_carAdapter.setData(mApplication.shopdata_car);
        recyclerView_car.setAdapter(recyclerView_carAdapter);
        //设置item间间距
        recyclerView_car.addItemDecoration(new SpacesItemDecoration(20));
        recyclerView_carAdapter.rigestListener(new MyRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ShopInfo info = mApplication.shopdata_car.get(position);
                onItemAction(info);
            }
        });


        recyclerView_peijian = mRootView.findViewById(R.id.recyclerView_peijian);
        // Two columns: items fill row by row, so item 2 starts the second row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        recyclerView_peijian.setLayoutManager(gridLayoutManager);
        recyclerView_peijianAdapter = new PeijianRecyclerViewAdapter(mContext);
        recyclerView_peijianAdapter.setData(mApplication.shopdata_peijian);
        recyclerView_peijian.setAdapter(recyclerView_peijianAdapter);
        //设置item间间距
        recyclerView_peijian.addItemDecoration(new SpacesItemDecoration(20));
        recyclerView_peijianAdapter.rigestListener(new PeijianRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ShopInfo info = mApplication.shopdata_peijian.get(position);
                onItemAction(info);
            }
        });
        //设置RecyclerView禁止嵌套滑动
        recyclerView_peijian.setNestedScrollingEnabled(false);
    }

    /**
     * The receiving activity has to read the Parcelable under "shop_info" from the Bundle stored
     * under the "bundle" extra; those two keys are the contract.
     */
    private void onItemAction(ShopInfo info){
        Bundle b = new Bundle();
        b.putParcelable("shop_info", info);
        Intent intent = new Intent(mContext, ShopInfoActivity.class);
        intent.putExtra("bundle", b);
        mContext.startActivity(intent);
    }

    private void init(){
        //开始轮播
        mHandler.removeMessages(HAND_MSG_LUNBOTU);
        mHandler.sendEmptyMessageDelayed(HAND_MSG_LUNBOTU, 3000);
    }

    /**
     * RecyclerView 数据适配器
     */
    public static class ViewPagerAdapter extends RecyclerView.Adapter<ViewPagerAdapter.ViewHolder> {
        /**
         * item点击事件处理
         */
        private interface OnItemClickListener{
            /**
             * Receives the adapter position of the tapped banner image.
             */
            void onItemClick(int position);
        }

        /**
         * Null until rigestListener is called; a tap before then does nothing.
         */
        private OnItemClickListener listener;
        private ArrayList<ShopInfo> data = new ArrayList<>();
        private Context mMyContext;

        public ViewPagerAdapter(Context context) {
            this.mMyContext = context;
        }

        public void rigestListener(OnItemClickListener listener){
            this.listener = listener;
        }

        /**
         * Keeps the caller's list itself, not a copy, so changes to it appear after a notify call.
         */
        public void setData(ArrayList<ShopInfo> data){
            this.data = data;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.shopping_viewpager_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            // Glide shows loading_b while the image loads and warn_icon if loading fails.
            Glide.with(mMyContext).load(data.get(position).img_url).placeholder(R.mipmap.loading_b).error(R.mipmap.warn_icon).into(holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        // The position is captured at bind time. notifyDataSetChanged rebinds
                        // every visible item, so the captured index stays in step with the list.
                        listener.onItemClick(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * name and money are looked up but never set by this adapter; only the image is bound.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            public TextView name,money;
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.image);
                name = itemView.findViewById(R.id.name);
                money = itemView.findViewById(R.id.money);
            }
        }
    }

    /**
     * RecyclerView 数据适配器
     */
    public static class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {
        /**
         * item点击事件处理
         */
        private interface OnItemClickListener{
            void onItemClick(int position);
        }

        /**
         * Null until rigestListener is called, so a tap before that is ignored.
         */
        private OnItemClickListener listener;
        private ArrayList<ShopInfo> data = new ArrayList<>();
        private Context mMyContext;

        public MyRecyclerViewAdapter(Context context) {
            this.mMyContext = context;
        }

        public void rigestListener(OnItemClickListener listener){
            this.listener = listener;
        }

        /**
         * Stores the reference, like the banner adapter, so later fills of the list are seen after
         * a notify.
         */
        public void setData(ArrayList<ShopInfo> data){
            this.data = data;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Same binding pattern as the banner, but with a layout that also shows the name and
            // price.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.shopping_viewpager_item2, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            Glide.with(mMyContext).load(data.get(position).img_url).placeholder(R.mipmap.loading_b).error(R.mipmap.warn_icon).into(holder.imageView);
            // An empty value or the literal text "null" in any case counts as missing, and the
            // view is hidden. The VISIBLE branch is needed because a recycled holder may still be
            // GONE from an earlier item.
            if(!TextUtils.isEmpty(data.get(position).name) && !data.get(position).name.equalsIgnoreCase("null")) {
                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(data.get(position).name);
            } else {
                holder.name.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(data.get(position).price) && !data.get(position).price.equalsIgnoreCase("null")) {
                holder.money.setVisibility(View.VISIBLE);
                // Appends the yen sign U+00A5 after the number, so a price "199" displays as
                // "199¥".
                holder.money.setText(data.get(position).price + "\u00A5");
            } else {
                holder.money.setVisibility(View.GONE);
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        // Only the image is clickable; taps on the name or price text do not open
                        // the item.
                        listener.onItemClick(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            public TextView name,money;
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.image);
                name = itemView.findViewById(R.id.name);
                money = itemView.findViewById(R.id.money);
            }
        }
    }

    /**
     * RecyclerView 数据适配器
     */
    public static class PeijianRecyclerViewAdapter extends RecyclerView.Adapter<PeijianRecyclerViewAdapter.ViewHolder> {
        /**
         * item点击事件处理
         */
        private interface OnItemClickListener{
            void onItemClick(int position);
        }

        /**
         * Null until rigestListener is called; taps before then are ignored.
         */
        private OnItemClickListener listener;
        private ArrayList<ShopInfo> data = new ArrayList<>();
        private Context mMyContext;

        public PeijianRecyclerViewAdapter(Context context) {
            this.mMyContext = context;
        }

        public void rigestListener(OnItemClickListener listener){
            this.listener = listener;
        }

        /**
         * Keeps the caller's list by reference, so this grid follows shopdata_peijian after a
         * notify.
         */
        public void setData(ArrayList<ShopInfo> data){
            this.data = data;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Same name and price rules as the car adapter, inflated from the grid cell layout.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.shopping_viewpager_item3, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            Glide.with(mMyContext).load(data.get(position).img_url).placeholder(R.mipmap.loading_b).error(R.mipmap.warn_icon).into(holder.imageView);
            // A missing or literal "null" name hides the label; a recycled cell gets VISIBLE again
            // when the next item has one.
            if(!TextUtils.isEmpty(data.get(position).name) && !data.get(position).name.equalsIgnoreCase("null")) {
                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(data.get(position).name);
            } else {
                holder.name.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(data.get(position).price) && !data.get(position).price.equalsIgnoreCase("null")) {
                holder.money.setVisibility(View.VISIBLE);
                // Price text gets the same trailing yen sign, for example "35" becomes "35¥".
                holder.money.setText(data.get(position).price + "\u00A5");
            } else {
                holder.money.setVisibility(View.GONE);
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        listener.onItemClick(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            public TextView name,money;
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.image);
                name = itemView.findViewById(R.id.name);
                money = itemView.findViewById(R.id.money);
            }
        }
    }

    /**
     * Bound to the main looper, so the banner steps and the posted adapter refreshes always run on
     * the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            // super first runs any posted Runnable or handleMessage; the switch then acts only on
            // banner ticks.
            super.dispatchMessage(msg);
            // 翻到下一页，超出数量后回到第一页
            switch (msg.what) {
                case HAND_MSG_LUNBOTU:
                    // Example: with 4 banners on page 3, the next index is 4, which is at least 4,
                    // so it wraps to 0. With an empty list, 1 is at least 0, so it stays at 0.
                    currentItem = viewPager.getCurrentItem() + 1;
                    if (currentItem >= mApplication.shopdata_top.size()) {
                        currentItem = 0;
                    }
                    viewPager.setCurrentItem(currentItem);
                    // Each tick schedules the next one, so the chain runs until its messages are
                    // removed.
                    mHandler.sendEmptyMessageDelayed(HAND_MSG_LUNBOTU, 3000);//保持轮播
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null token removes every pending tick and posted Runnable. No queued work is left to
        // run against viewPager once it is cleared below.
        mHandler.removeCallbacksAndMessages(null);

        // Detaching the adapter releases its item views before the pager reference is dropped.
        viewPager.setAdapter(null);
        // clearViewTranslationCallback only exists from API level 31, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12 以上运行
            viewPager.clearViewTranslationCallback();
        }
        viewPager.removeAllViews();
        // Set to null only after the handler queue has been emptied, since a banner tick would
        // dereference it.
        viewPager = null;
    }

    @Override
    public void onResume() {
        // Nothing here restarts the banner, which is started only from onCreateView through init.
        super.onResume();
    }
}
