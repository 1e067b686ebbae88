// Stand-in for the card scanner's result: the scanned card's fields as characters, wiped by clear().
package com.jumio.bam;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Holds only the holder name, the number and the expiry. The Jumio class also reports the card
 * type and the security code, and this stub does not.
 */
public class BamCardInformation implements Parcelable {
    private final char[] cardHolderName;
    private final char[] cardNumber;
    private final char[] cardExpiryDateMonth;
    private final char[] cardExpiryDateYear;

    public BamCardInformation(char[] cardHolderName, char[] cardNumber, char[] cardExpiryDateMonth, char[] cardExpiryDateYear) {
        this.cardHolderName = cardHolderName;
        this.cardNumber = cardNumber;
        this.cardExpiryDateMonth = cardExpiryDateMonth;
        this.cardExpiryDateYear = cardExpiryDateYear;
    }

    public char[] getCardHolderName() {
        return cardHolderName;
    }

    public char[] getCardNumber() {
        return cardNumber;
    }

    public char[] getCardExpiryDateMonth() {
        return cardExpiryDateMonth;
    }

    public char[] getCardExpiryDateYear() {
        return cardExpiryDateYear;
    }

    public void clear() {
        Arrays.fill(cardHolderName, '\0');
        Arrays.fill(cardNumber, '\0');
        Arrays.fill(cardExpiryDateMonth, '\0');
        Arrays.fill(cardExpiryDateYear, '\0');
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeCharArray(cardHolderName);
        dest.writeCharArray(cardNumber);
        dest.writeCharArray(cardExpiryDateMonth);
        dest.writeCharArray(cardExpiryDateYear);
    }

    public static final Creator<BamCardInformation> CREATOR = new Creator<BamCardInformation>() {
        @Override
        public BamCardInformation createFromParcel(Parcel in) {
            return new BamCardInformation(in.createCharArray(), in.createCharArray(), in.createCharArray(), in.createCharArray());
        }

        @Override
        public BamCardInformation[] newArray(int size) {
            return new BamCardInformation[size];
        }
    };
}
