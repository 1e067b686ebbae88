/*
 * Shipping address entry with an id, an alias and a single formatted address line. It is built
 * from direct values, a response map or a Parcel, and the Parcel holds id, alias and address in
 * that order.
 */
package com.zallavia.app.wearable;

import android.os.Parcel;

import app.api.request.FancyApi.ResponseMap;

public class FancyUserAddress extends FancyObject {

    private static final long serialVersionUID = 50915435003L;
    
    /**
     * -1 until a constructor assigns the id.
     */
    protected int id = -1;
    protected String alias;
    protected String address;
    
    public static final Creator CREATOR = new FancyUserAddressCreator();    

    @Override
    public int describeContents() {
        return 0;
    }

    public FancyUserAddress(int id, String alias, String address) {
        this.id = id;
        this.alias = alias;
        this.address = address;
    }
    
    public FancyUserAddress(Parcel in) {
        readFromParcel(in);
    }
    
    public FancyUserAddress(ResponseMap data) {
        this.id = data.getInt("address_id"); 
        this.alias = data.getString("alias"); 
        StringBuilder sb = new StringBuilder();
        // Joins the parts as "address1 address2, city state zip country". StringBuilder writes a
        // null value as the text "null", so a null part appears literally in the line.
        sb.append(data.get("address1")).append(" ").
            append(data.get("address2")).append(", ").
            append(data.get("city")).append(" ").
            append(data.get("state")).append(" ").
            append(data.get("zip")).append(" ").
            append(data.get("country"));
        this.address = sb.toString();
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.id);
        out.writeString(this.alias);
        out.writeString(this.address);
    }

    private void readFromParcel(Parcel in) {
        this.id = in.readInt();
        this.alias = in.readString();
        this.address = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }    
}
