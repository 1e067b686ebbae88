/*
 * Sale record built from an API response map, holding the seller id, price text, stock count,
 * availability and a list of FancySaleOption entries. It travels either as a Parcel, whose fields
 * are written and read in one fixed order, or as Java-serialized bytes through the base class.
 */
package com.zallavia.app.wearable;

import android.os.Parcel;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResponseList;

public class FancySale extends FancyObject {

    private static final long serialVersionUID = 50915435003L;
    
    /**
     * -1 marks an id or quantity that has not been set. Field initializers run before each
     * constructor body, so these values hold only until a constructor assigns the field.
     */
    protected int id = -1;
    protected int sellerId = -1;
    protected int maxQuantity = -1;
    protected String imageUrl;
    protected String dealPrice;
    protected String description;
    protected boolean availableForSale;
    
    protected FancyObjectList<FancySaleOption> optionList;
    
    public static final Creator<FancySale> CREATOR = new FancySaleCreator();
    
    @Override
    public int describeContents() {
        return 0;
    }

    public FancySale(Parcel in) {
        readFromParcel(in);
    }
    
    public FancySale(ResponseMap saleObj) {
        // The nested "seller" map must be present, because its id is read straight from the cast
        // result.
        this.id = saleObj.getInt("sale_id");
        ResponseMap seller = (ResponseMap) saleObj.get("seller");
        this.sellerId = seller.getInt("id");
        // Prefers the 310 thumbnail URL whenever that key exists and falls back to "image_url"
        // otherwise.
        if (saleObj.containsKey("thumb_image_url_310")) 
            imageUrl = saleObj.getString("thumb_image_url_310");
        else
            imageUrl = saleObj.getString("image_url");
        dealPrice = saleObj.getString("deal_price");
        description = saleObj.getString("description");
        this.availableForSale = saleObj.getBoolean("available_for_sale");
        this.maxQuantity = saleObj.getInt("quantity");
        
        // The option list is always created here, so it is empty rather than null when the
        // response has no "options" list.
        this.optionList = new FancyObjectList<FancySaleOption>();
        ResponseList options = (ResponseList) saleObj.get("options");
        if (options != null) {
            for (int c = 0; c < options.size(); c++) {
                ResponseMap option = options.get(c);
                FancySaleOption object = new FancySaleOption(option);
                optionList.add(object);
            }
        }
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.id);
        out.writeInt(this.sellerId);
        out.writeString(this.imageUrl);
        out.writeString(this.dealPrice);
        out.writeString(this.description);
        out.writeInt(this.availableForSale ? 1 : 0);
        out.writeInt(this.maxQuantity);
        out.writeTypedList(optionList);        
    }

    private void readFromParcel(Parcel in) {
        this.id = in.readInt();
        this.sellerId = in.readInt();
        this.imageUrl = in.readString();
        this.dealPrice = in.readString();
        this.description = in.readString();
        this.availableForSale = ( in.readInt() != 0);
        this.maxQuantity = in.readInt();
        // When the object is built from a Parcel the field is still null at this point, so a list
        // is created before readTypedList appends the options rebuilt by the option CREATOR.
        if (optionList == null)
            optionList = new FancyObjectList<FancySaleOption>();
        in.readTypedList(optionList, FancySaleOption.CREATOR);        
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSellerId() {
        return sellerId;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDealPrice() {
        return dealPrice;
    }

    public void setDealPrice(String dealPrice) {
        this.dealPrice = dealPrice;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isAvailableForSale() {
        return availableForSale;
    }

    public void setAvailableForSale(boolean availableForSale) {
        this.availableForSale = availableForSale;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public FancyObjectList<FancySaleOption> getOptionList() {
        return optionList;
    }

    public void setOptionList(FancyObjectList<FancySaleOption> optionList) {
        this.optionList = optionList;
    }
}
