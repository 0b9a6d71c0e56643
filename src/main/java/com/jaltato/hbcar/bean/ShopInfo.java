/*
 * Carries one shop item's type, id, price, name, image links, description, shop link and address
 * in public fields, and flattens them into a Parcel so the object can go into an Intent and be
 * rebuilt on the other side through CREATOR.
 */
package com.jaltato.hbcar.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One shop item (car, parts, top banner or advert), passed to ShopInfoActivity as a Parcelable.
 */
public class ShopInfo implements Parcelable {
    public int shop_type;
    public int shop_id;
    public String price;
    public String name;
    public String img_url;
    public String shop_msg;
    public String web_shop;
    public String shop_adress;
    public String img_xiangqing_url;

    public ShopInfo() {
    }

    /**
     * Reads two ints then seven strings in exactly the order writeToParcel writes them; adding,
     * removing or reordering a field on one side only shifts every later value into the wrong
     * field.
     */
    protected ShopInfo(Parcel in) {
        shop_type = in.readInt();
        shop_id = in.readInt();
        price = in.readString();
        name = in.readString();
        img_url = in.readString();
        shop_msg = in.readString();
        web_shop = in.readString();
        shop_adress = in.readString();
        img_xiangqing_url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(shop_type);
        dest.writeInt(shop_id);
        dest.writeString(price);
        dest.writeString(name);
        dest.writeString(img_url);
        dest.writeString(shop_msg);
        dest.writeString(web_shop);
        dest.writeString(shop_adress);
        dest.writeString(img_xiangqing_url);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<ShopInfo> CREATOR = new Creator<ShopInfo>() {
        @Override
        public ShopInfo createFromParcel(Parcel in) {
            return new ShopInfo(in);
        }

        @Override
        public ShopInfo[] newArray(int size) {
            return new ShopInfo[size];
        }
    };
}
