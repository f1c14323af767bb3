/*
 * Holds one purchase request (goods name, count, amount, goods ID, extra params and an order info
 * string) and passes it between Android components as a Parcelable. writeToParcel writes the six
 * fields in a fixed order. The Parcel constructor, reached through CREATOR, reads them back in
 * that same order, so the two must always change together.
 */
package com.pridanix.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderInfo implements Parcelable {

    /**
     * 商品名称
     */
    String goodsName;
    /**
     * 购买数量
     */
    int count;
    /**
     * 订单金额
     */
    double amount;
    /**
     * 商品ID
     */
    String goodsID;
    /**
     * 扩展字段
     */
    String extrasParams;
    String cpOrderInfo;

    public OrderInfo(){

    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them: cpOrderInfo, goodsName,
     * count, amount, goodsID, extrasParams. Reading one out of place would shift every value after
     * it.
     */
    protected OrderInfo(Parcel in) {
        cpOrderInfo = in.readString();
        goodsName = in.readString();
        count = in.readInt();
        amount = in.readDouble();
        goodsID = in.readString();
        extrasParams = in.readString();
    }

    public double getAmount() {
        return amount;
    }
    public int getCount() {
        return count;
    }
    public String getCpOrderInfo() {
        return cpOrderInfo;
    }
    public String getExtrasParams() {
        return extrasParams;
    }
    public String getGoodsID() {
        return goodsID;
    }
    public String getGoodsName() {
        return goodsName;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public void setCpOrderInfo(String cpOrderInfo) {
        this.cpOrderInfo = cpOrderInfo;
    }
    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }
    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }
    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    /**
     * The Android framework looks up this public static field, by the name CREATOR, to rebuild
     * instances and arrays from a Parcel.
     */
    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            return new OrderInfo(in);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means no special objects such as file descriptors are flattened into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order defines the layout the Parcel constructor relies on, so a new field
        // must be appended in the same position in both methods.
        dest.writeString(cpOrderInfo);
        dest.writeString(goodsName);
        dest.writeInt(count);
        dest.writeDouble(amount);
        dest.writeString(goodsID);
        dest.writeString(extrasParams);
    }
}
