/*
 * Carries the details of one call, the caller's and receiver's names, types, images and ids, a
 * call id, source and destination coordinates and an extra detail string, and moves them between
 * Android components as a Parcelable. writeToParcel flattens the fields in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order, so the two must
 * change together. The two Boolean flags are each packed into one byte so that null survives the
 * round trip.
 */
package com.garriza.drivilldriver.pojo.call;

import android.os.Parcel;
import android.os.Parcelable;

public class CallResponse implements Parcelable {
    /**
     * Boxed so each flag can be null as well as true or false; the getters return the Boolean as
     * is, so a caller that unboxes it in a condition gets an exception when it is null.
     */
    private Boolean isIncomingCall;
    private Boolean isAudioCall;
    private String callerName;
    private String receiverName;
    private String callerType;
    private String receiverType;
    private String callerProfileImage;
    private String receiverProfileImage;
    private String callerID;
    private String receiverID;

    private String callID;


    /**
     * Coordinates are kept as strings and never parsed here.
     */
    private String sourceLatitude;
    private String destinationLatitude;
    private String sourceLongitude;
    private String destinationLongitude;
    private String extraDetail;

    /**
     * Reads values by position; a read out of step with writeToParcel puts each later value into
     * the wrong field.
     */
    protected CallResponse(Parcel in) {
        byte tmpIsIncomingCall = in.readByte();
        // Decodes the flag byte: 0 gives null, 1 gives true and any other value gives false, so
        // the 2 that writeToParcel writes for false comes back as false.
        isIncomingCall = tmpIsIncomingCall == 0 ? null : tmpIsIncomingCall == 1;
        byte tmpIsAudioCall = in.readByte();
        isAudioCall = tmpIsAudioCall == 0 ? null : tmpIsAudioCall == 1;
        callerName = in.readString();
        receiverName = in.readString();
        callerType = in.readString();
        receiverType = in.readString();
        callerProfileImage = in.readString();
        receiverProfileImage = in.readString();
        callerID = in.readString();
        receiverID = in.readString();
        callID = in.readString();
        sourceLatitude = in.readString();
        destinationLatitude = in.readString();
        sourceLongitude = in.readString();
        destinationLongitude = in.readString();
        extraDetail = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Encodes null as 0, true as 1 and false as 2; for example, an isIncomingCall of false
        // writes 2.
        dest.writeByte((byte) (isIncomingCall == null ? 0 : isIncomingCall ? 1 : 2));
        dest.writeByte((byte) (isAudioCall == null ? 0 : isAudioCall ? 1 : 2));
        // Strings follow in the order the constructor reads them; writeString accepts null, and
        // readString returns it as null.
        dest.writeString(callerName);
        dest.writeString(receiverName);
        dest.writeString(callerType);
        dest.writeString(receiverType);
        dest.writeString(callerProfileImage);
        dest.writeString(receiverProfileImage);
        dest.writeString(callerID);
        dest.writeString(receiverID);
        dest.writeString(callID);
        dest.writeString(sourceLatitude);
        dest.writeString(destinationLatitude);
        dest.writeString(sourceLongitude);
        dest.writeString(destinationLongitude);
        dest.writeString(extraDetail);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a parcel and to
     * allocate typed arrays.
     */
    public static final Creator<CallResponse> CREATOR = new Creator<CallResponse>() {
        @Override
        public CallResponse createFromParcel(Parcel in) {
            return new CallResponse(in);
        }

        @Override
        public CallResponse[] newArray(int size) {
            return new CallResponse[size];
        }
    };

    public String getSourceLatitude() {
        return sourceLatitude;
    }

    public void setSourceLatitude(String sourceLatitude) {
        this.sourceLatitude = sourceLatitude;
    }

    public String getDestinationLatitude() {
        return destinationLatitude;
    }

    public void setDestinationLatitude(String destinationLatitude) {
        this.destinationLatitude = destinationLatitude;
    }

    public String getSourceLongitude() {
        return sourceLongitude;
    }

    public void setSourceLongitude(String sourceLongitude) {
        this.sourceLongitude = sourceLongitude;
    }

    public String getDestinationLongitude() {
        return destinationLongitude;
    }

    public void setDestinationLongitude(String destinationLongitude) {
        this.destinationLongitude = destinationLongitude;
    }

    public String getExtraDetail() {
        return extraDetail;
    }

    public void setExtraDetail(String extraDetail) {
        this.extraDetail = extraDetail;
    }

    public String getCallID() {
        return callID;
    }

    public void setCallID(String callID) {
        this.callID = callID;
    }

    /**
     * Leaves every field null; parcelling such an object writes two 0 bytes and null strings,
     * which all read back as nulls.
     */
    public CallResponse() {

    }

    public Boolean getIncomingCall() {
        return isIncomingCall;
    }

    public void setIncomingCall(Boolean incomingCall) {
        isIncomingCall = incomingCall;
    }

    public Boolean getAudioCall() {
        return isAudioCall;
    }

    public void setAudioCall(Boolean audioCall) {
        isAudioCall = audioCall;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getCallerType() {
        return callerType;
    }

    public void setCallerType(String callerType) {
        this.callerType = callerType;
    }

    public String getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(String receiverType) {
        this.receiverType = receiverType;
    }

    public String getCallerProfileImage() {
        return callerProfileImage;
    }

    public void setCallerProfileImage(String callerProfileImage) {
        this.callerProfileImage = callerProfileImage;
    }

    public String getReceiverProfileImage() {
        return receiverProfileImage;
    }

    public void setReceiverProfileImage(String receiverProfileImage) {
        this.receiverProfileImage = receiverProfileImage;
    }

    public String getCallerID() {
        return callerID;
    }

    public void setCallerID(String callerID) {
        this.callerID = callerID;
    }

    public String getReceiverID() {
        return receiverID;
    }

    public void setReceiverID(String receiverID) {
        this.receiverID = receiverID;
    }
}
