/*
 * Holds one operator's set of code strings, filled by Gson from JSON keys and passed between
 * Android components as a Parcelable. writeToParcel writes the eight strings in a fixed order, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order. The two
 * must stay in step, or values shift into the wrong fields. Several fields are named differently
 * from their JSON keys.
 */
package com.eldabex.Beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Ussds implements Parcelable {

    @SerializedName("operator_name")
    String operatorName;

    @SerializedName("display_name")
    String displayName;

    /**
     * The JSON key talktime_code maps to balanceCode.
     */
    @SerializedName("talktime_code")
    String balanceCode;

    @SerializedName("data_code")
    String dataCode;

    /**
     * The JSON key check_no_code maps to numberCode.
     */
    @SerializedName("check_no_code")
    String numberCode;

    @SerializedName("transfer_code")
    String transferCode;

    @SerializedName("loan_code")
    String loanCode;

    /**
     * The JSON key best_offer_plan maps to offerCode.
     */
    @SerializedName("best_offer_plan")
    String offerCode;

    public Ussds(String operatorName, String displayName, String balanceCode, String dataCode, String numberCode, String transferCode, String loanCode, String offerCode) {
        this.operatorName = operatorName;
        this.displayName = displayName;
        this.balanceCode = balanceCode;
        this.dataCode = dataCode;
        this.numberCode = numberCode;
        this.transferCode = transferCode;
        this.loanCode = loanCode;
        this.offerCode = offerCode;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a new field must go at the same position in
     * both, or every later field receives its neighbour's value. A null string written to the
     * parcel reads back as null.
     */
    public Ussds (Parcel in){
        this.operatorName = in.readString();
        this.displayName = in.readString();
        this.balanceCode = in.readString();
        this.dataCode = in.readString();
        this.numberCode = in.readString();
        this.transferCode = in.readString();
        this.loanCode = in.readString();
        this.offerCode = in.readString();
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getBalanceCode() {
        return balanceCode;
    }

    public void setBalanceCode(String balanceCode) {
        this.balanceCode = balanceCode;
    }

    public String getDataCode() {
        return dataCode;
    }

    public void setDataCode(String dataCode) {
        this.dataCode = dataCode;
    }
    public String getNumberCode() {
        return numberCode;
    }

    public void setNumberCode(String numberCode) {
        this.numberCode = numberCode;
    }

    public String getTransferCode() {
        return transferCode;
    }

    public void setTransferCode(String transferCode) {
        this.transferCode = transferCode;
    }

    public String getLoanCode() {
        return loanCode;
    }

    public void setLoanCode(String loanCode) {
        this.loanCode = loanCode;
    }

    public String getOfferCode() {
        return offerCode;
    }

    public void setOfferCode(String offerCode) {
        this.offerCode = offerCode;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.operatorName);
        dest.writeString(this.displayName);
        dest.writeString(this.balanceCode);
        dest.writeString(this.dataCode);
        dest.writeString(this.numberCode);
        dest.writeString(this.transferCode);
        dest.writeString(this.loanCode);
        dest.writeString(this.offerCode);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Ussds objects, and arrays of
     * them, from a Parcel.
     */
    public static final Parcelable.Creator<Ussds> CREATOR = new Parcelable.Creator<Ussds>() {
        @Override
        public Ussds createFromParcel(Parcel in) {
            return new Ussds(in);
        }

        @Override
        public Ussds[] newArray(int size) {
            // Returns an array of the requested size with every slot null; the framework fills it.
            return new Ussds[size];
        }
    };
}
