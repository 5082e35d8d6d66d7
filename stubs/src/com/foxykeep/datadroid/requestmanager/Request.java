/*
 * Stand-in for the unpublished DataDroid library, written from the app's calls.
 */
package com.foxykeep.datadroid.requestmanager;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * A request to run through the RequestManager: a request type (which selects the operation in
 * the RequestService) and typed parameters.
 */
public final class Request implements Parcelable {

    private int mRequestType = -1;
    private final Bundle mBundle = new Bundle();

    public Request(int requestType) {
        mRequestType = requestType;
    }

    private Request(Parcel in) {
        mRequestType = in.readInt();
        mBundle.putAll(in.readBundle(Request.class.getClassLoader()));
    }

    public int getRequestType() {
        return mRequestType;
    }

    public Request put(String name, boolean value) {
        mBundle.putBoolean(name, value);
        return this;
    }

    public Request put(String name, char value) {
        mBundle.putChar(name, value);
        return this;
    }

    public Request put(String name, int value) {
        mBundle.putInt(name, value);
        return this;
    }

    public Request put(String name, long value) {
        mBundle.putLong(name, value);
        return this;
    }

    public Request put(String name, double value) {
        mBundle.putDouble(name, value);
        return this;
    }

    public Request put(String name, String value) {
        mBundle.putString(name, value);
        return this;
    }

    public Request put(String name, CharSequence value) {
        mBundle.putCharSequence(name, value);
        return this;
    }

    public Request put(String name, Parcelable value) {
        mBundle.putParcelable(name, value);
        return this;
    }

    public boolean contains(String name) {
        return mBundle.containsKey(name);
    }

    public boolean getBoolean(String name) {
        return mBundle.getBoolean(name);
    }

    public char getChar(String name) {
        return mBundle.getChar(name);
    }

    /**
     * Returns a number parameter as an int, whichever number type it was put with (the app puts
     * for example "city_id" as int or long), or 0 when there is none.
     */
    public int getInt(String name) {
        Object value = mBundle.get(name);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /**
     * Returns a number parameter as a long, whichever number type it was put with, or 0 when there
     * is none.
     */
    public long getLong(String name) {
        Object value = mBundle.get(name);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public double getDouble(String name) {
        return mBundle.getDouble(name);
    }

    /**
     * Returns a parameter as text, whichever type it was put with (the app puts for example
     * "object_type" as String or char), or null when there is none.
     */
    public String getString(String name) {
        Object value = mBundle.get(name);
        return value == null ? null : value.toString();
    }

    public CharSequence getCharSequence(String name) {
        return mBundle.getCharSequence(name);
    }

    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T getParcelable(String name) {
        return (T) mBundle.getParcelable(name);
    }

    /**
     * Two requests are equal when they have the same type and the same parameters.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Request)) {
            return false;
        }
        Request other = (Request) o;
        if (mRequestType != other.mRequestType || !mBundle.keySet().equals(other.mBundle.keySet())) {
            return false;
        }
        for (String key : mBundle.keySet()) {
            Object value = mBundle.get(key);
            Object otherValue = other.mBundle.get(key);
            if (value == null ? otherValue != null : !value.equals(otherValue)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        ArrayList<Object> values = new ArrayList<Object>();
        for (String key : new TreeSet<String>(mBundle.keySet())) {
            values.add(key);
            values.add(mBundle.get(key));
        }
        return 31 * mRequestType + values.hashCode();
    }

    @Override
    public String toString() {
        return "Request{type=" + mRequestType + ", params=" + mBundle.keySet() + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRequestType);
        dest.writeBundle(mBundle);
    }

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
