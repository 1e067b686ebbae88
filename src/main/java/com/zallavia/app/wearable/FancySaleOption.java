/*
 * One selectable option of a sale: an id, a display label and a stock limit. It is created from
 * values, from a response map or from a Parcel, and is parcelled in the order id, label, limit.
 */
package com.zallavia.app.wearable;

import android.os.Parcel;

import app.api.request.FancyApi.ResponseMap;

public class FancySaleOption extends FancyObject {

    private static final long serialVersionUID = 50915435002L;
    
    protected int id = -1;
    protected String label;
    /**
     * -1 means no limit was given; the two-argument constructor sets this value explicitly.
     */
    protected int maxQuantity = -1;
    
    public static final Creator<FancySaleOption> CREATOR = new FancySaleOptionCreator();
    
    @Override
    public int describeContents() {
        return 0;
    }

    public FancySaleOption(Parcel in) {
        readFromParcel(in);
    }
    
    public FancySaleOption(int id, String label) {
        this.id = id;
        this.label = label;
        this.maxQuantity = -1;
    }
    
    public FancySaleOption(int id, String label, int maxQuantity) {
        this.id = id;
        this.label = label;
        this.maxQuantity = maxQuantity;
    }
    
    /**
     * The label comes from the response key "value", and all three keys are read from the option
     * map itself, not from the sale.
     */
    public FancySaleOption(ResponseMap saleObj) {
        this.id = saleObj.getInt("id"); 
        this.label = saleObj.getString("value"); 
        this.maxQuantity = saleObj.getInt("quantity");
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.id);
        out.writeString(this.label);
        out.writeInt(this.maxQuantity);
    }

    private void readFromParcel(Parcel in) {
        this.id = in.readInt();
        this.label = in.readString();
        this.maxQuantity = in.readInt();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }
}
