/*
 * Feed item shown on the wearable: a thing with its title, image, the price and id of its first
 * sale, and its fancy state and count. It is filled from a response map, a Parcel or three plain
 * values, and is parcelled in one fixed field order. equals compares every field, while hashCode
 * uses the id alone.
 */
package com.zallavia.app.wearable;

import android.os.Parcel;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResponseList;

public class FancyThing extends FancyObject {

    private static final long serialVersionUID = 50915435001L;

    protected long id = -1;
    protected String title;
    protected String imageUrl;
    protected String price;
    protected String fancydUsername;
    protected int fancydCount = 0;
    protected boolean fancyd = false;
    /**
     * -1 means the thing has no sale; the map constructor takes this value from the first sale
     * only.
     */
    protected int saleId = -1;
    
    public static final Creator CREATOR = new FancyThingCreator(); 

    @Override
    public int describeContents() {
        return 0;
    }

    public FancyThing(long thingId, String title, String imageUrl) {
        this.id = thingId;
        this.title = title;
        this.imageUrl = imageUrl;
    }
    
    public FancyThing(Parcel in) {
        readFromParcel(in);
    }

    public FancyThing(ResponseMap obj) {
        this.id = obj.getLong("thing_id");
        this.title = obj.getString("name");
        
        // Uses the 310 thumbnail when that key is present, else "image_url".
        if (obj.containsKey("thumb_image_url_310")) 
            imageUrl = obj.getString("thumb_image_url_310");
        else
            imageUrl = obj.getString("image_url");
        
        ResponseList sales = (ResponseList) obj.get("sales");
        // Only the first entry of "sales" is used. With a missing or empty list, price stays null
        // and saleId is -1.
        if (sales != null && sales.size() > 0) {
            ResponseMap sale = sales.get(0);
            this.price = sale.getString("deal_price");
            this.saleId = sale.getInt("sale_id");
        }
        else {
            this.price = null;
            this.saleId = -1;
        }
        this.fancydUsername = obj.getString("username");
        this.fancydCount = obj.getInt("fancys");
        this.fancyd = obj.getBoolean("fancyd");
        this.fancydCount = obj.getInt("fancys");
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.id);
        out.writeString(this.title);
        out.writeString(this.imageUrl);
        out.writeString(this.price);
        out.writeString(this.fancydUsername);
        out.writeInt(this.fancydCount);
        out.writeInt(this.fancyd ? 1 : 0);
        out.writeInt(this.saleId);
    }

    private void readFromParcel(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.imageUrl = in.readString();
        this.price = in.readString();
        this.fancydUsername = in.readString();
        this.fancydCount = in.readInt();
        this.fancyd = ( in.readInt() != 0);
        this.saleId = in.readInt();
    }
    
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getFancydUsername() {
        return fancydUsername;
    }

    public void setFancydUsername(String fancydUsername) {
        this.fancydUsername = fancydUsername;
    }

    public int getFancydCount() {
        return fancydCount;
    }

    public void setFancydCount(int fancydCount) {
        this.fancydCount = fancydCount;
    }

    public boolean isFancyd() {
        return fancyd;
    }

    public void setFancyd(boolean fancyd) {
        this.fancyd = fancyd;
    }

    /**
     * Changes the count only when the state really flips, so repeated calls with the same value do
     * nothing. Example: state false with count 3, set to true, gives 4. State true with count 0,
     * set to false, leaves the count at 0, since it never goes below zero.
     */
    public void setFancydAndChangeCount(boolean fancyd) {
        if (this.fancyd != fancyd) {
            if (fancyd)
                this.fancydCount++;
            else if (this.fancydCount > 0)
                this.fancydCount--;
            
            this.fancyd = fancyd;
        }
    }

    public int getSaleId() {
        return saleId;
    }

    public void setSaleId(int saleId) {
        this.saleId = saleId;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof FancyThing))
            return false;
        
        FancyThing ot = (FancyThing) o;
        if (this.id != ot.id ||
            (this.title == null ? ot.title != null : !this.title.equals(ot.title)) ||
            (this.imageUrl == null ? ot.imageUrl != null : !this.imageUrl.equals(ot.imageUrl)) ||
            (this.price == null ? ot.price != null : !this.price.equals(ot.price)) ||
            (this.fancydUsername == null ? ot.fancydUsername != null : !this.fancydUsername.equals(ot.fancydUsername)) ||
            this.fancydCount != ot.fancydCount ||
            this.fancyd != ot.fancyd ||
            this.saleId != ot.saleId
            )
            return false;        
        else
            return true;
    }

    @Override
    public int hashCode() {
        return (int) (this.id ^ (this.id >>> 32));
    }
}
