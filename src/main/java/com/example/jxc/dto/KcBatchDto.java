/*
 * Holds one stock record as three text fields (store, stock, num) and carries it between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel must read and write the
 * fields in the same order. CREATOR rebuilds instances from a Parcel through that constructor. The
 * Double getters turn the text values into numbers for arithmetic.
 */
package com.example.jxc.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * bean 库存
 */

public class KcBatchDto implements Parcelable {

    private String store;   //门店 编号
    private String stock;
    private String num;

    public KcBatchDto() {
    }

    public KcBatchDto(String store, String stock, String num) {
        this.store = store;
        this.stock = stock;
        this.num = num;
    }

    /**
     * Reads in the same order that writeToParcel writes: store, stock, num. Reordering either side
     * would swap values between fields.
     */
    protected KcBatchDto(Parcel in) {
        store = in.readString();
        stock = in.readString();
        num = in.readString();
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getStock() {
        return stock;
    }

    /**
     * Parse errors are caught, so a missing or non-numeric value gives 0. For example, "12.5"
     * gives 12.5, while "abc" or null gives 0.
     */
    public double getStockDouble() {
        double temp = 0;
        try {
            temp = Double.parseDouble(stock);
        } catch (Exception e) {

        }
        return temp;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getNum() {
        return num;
    }

    /**
     * Same rule as getStockDouble, applied to num.
     */
    public double getNumDouble() {
        double temp = 0;
        try {
            temp = Double.parseDouble(num);
        } catch (Exception e) {

        }
        return temp;
    }

    public void setNum(String num) {
        this.num = num;
    }

    @Override
    public String toString() {
        return "KcBatch{" +
                "store='" + store + '\'' +
                ", stock='" + stock + '\'' +
                ", num='" + num + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(store);
        dest.writeString(stock);
        dest.writeString(num);
    }

    public static final Creator<KcBatchDto> CREATOR = new Creator<KcBatchDto>() {
        @Override
        public KcBatchDto createFromParcel(Parcel in) {
            return new KcBatchDto(in);
        }

        @Override
        public KcBatchDto[] newArray(int size) {
            return new KcBatchDto[size];
        }
    };
}
