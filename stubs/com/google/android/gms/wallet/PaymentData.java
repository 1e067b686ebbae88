// Stand-in for Google Pay's payment result; the payment stand-in is never ready, so none is handed out.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.identity.intents.model.UserAddress;

public final class PaymentData implements Parcelable {
    private final String email;
    private final String token;
    private final String cardDescription;

    public PaymentData(String email, String token, String cardDescription) {
        this.email = email;
        this.token = token;
        this.cardDescription = cardDescription;
    }

    public String getEmail() {
        return email;
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return new PaymentMethodToken();
    }

    public CardInfo getCardInfo() {
        return new CardInfo();
    }

    /** No address travels with this stand-in. */
    public UserAddress getShippingAddress() {
        // Always null here, while the real result carries the shipping address when one was
        // requested.
        return null;
    }

    public final class PaymentMethodToken {
        public String getToken() {
            return token;
        }
    }

    public final class CardInfo {
        public String getDescription() {
            return cardDescription;
        }

        public UserAddress getBillingAddress() {
            // Always null here, unlike the real card info when a billing address was requested.
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(email);
        out.writeString(token);
        out.writeString(cardDescription);
    }

    public static final Creator<PaymentData> CREATOR = new Creator<PaymentData>() {
        @Override
        public PaymentData createFromParcel(Parcel in) {
            return new PaymentData(in.readString(), in.readString(), in.readString());
        }

        @Override
        public PaymentData[] newArray(int size) {
            return new PaymentData[size];
        }
    };
}
