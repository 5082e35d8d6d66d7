/*
 * Holds the numeric badge counts, filled after construction through one setter per counter. Its
 * getters are named for what the screens show: getMoney returns cash and getMessages returns
 * unread. getEvents folds seven of the counters into one total, while the rest each have their own
 * getter. The thirteen ints are parcelled in declaration order, which the Parcel constructor
 * mirrors.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Badge counters from "util/counters" (keys cnt_ac, cnt_cc, cnt_cd, cnt_dc, cnt_dn,
 * cnt_vc_unread, cnt_pc, cnt_pr, cnt_cpc, unread, cash, cnt_sr, sympathy). Counters the reply
 * leaves out stay 0.
 */
public class UserCounters implements Parcelable {
    private int cntAc;
    private int cntCc;
    private int cntCd;
    private int cntDc;
    private int cntDn;
    private int cntVcUnread;
    private int cntPc;
    private int cntPr;
    private int cntCpc;
    private int unread;
    private int cash;
    private int cntSr;
    private int sympathy;

    public UserCounters() {

    }

    /**
     * Mirrors writeToParcel one int at a time, so a swapped pair would silently exchange two
     * counts, such as cash and unread.
     */
    protected UserCounters(Parcel in) {
        cntAc = in.readInt();
        cntCc = in.readInt();
        cntCd = in.readInt();
        cntDc = in.readInt();
        cntDn = in.readInt();
        cntVcUnread = in.readInt();
        cntPc = in.readInt();
        cntPr = in.readInt();
        cntCpc = in.readInt();
        unread = in.readInt();
        cash = in.readInt();
        cntSr = in.readInt();
        sympathy = in.readInt();
    }

    public void setCntAc(int cntAc) {
        this.cntAc = cntAc;
    }

    public void setCntCc(int cntCc) {
        this.cntCc = cntCc;
    }

    public void setCntCd(int cntCd) {
        this.cntCd = cntCd;
    }

    public void setCntDc(int cntDc) {
        this.cntDc = cntDc;
    }

    public void setCntDn(int cntDn) {
        this.cntDn = cntDn;
    }

    public void setCntVcUnread(int cntVcUnread) {
        this.cntVcUnread = cntVcUnread;
    }

    public void setCntPc(int cntPc) {
        this.cntPc = cntPc;
    }

    public void setCntPr(int cntPr) {
        this.cntPr = cntPr;
    }

    public void setCntCpc(int cntCpc) {
        this.cntCpc = cntCpc;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public void setCash(int cash) {
        this.cash = cash;
    }

    public void setCntSr(int cntSr) {
        this.cntSr = cntSr;
    }

    public void setSympathy(int sympathy) {
        this.sympathy = sympathy;
    }

    public int getMoney() {
        return cash;
    }

    public int getMessages() {
        return unread;
    }

    // Unread visitors
    public int getGuests() {
        return cntVcUnread;
    }

    public int getSympathies() {
        return sympathy;
    }

    public int getPhotoComments() {
        return cntPc;
    }

    public int getPhotoRates() {
        return cntPr;
    }

    /**
     * The other event counters: article, community and diary comments and entries, community
     * photo comments and received surprises.
     */
    public int getEvents() {
        // Adds cntAc, cntCc, cntCd, cntDc, cntDn, cntCpc and cntSr. It leaves out unread, cash,
        // cntVcUnread, cntPc, cntPr and sympathy, which have their own getters. For example, cntAc
        // 2, cntDn 1 and cntSr 3 with the rest 0 give 6, however large unread is.
        return cntAc + cntCc + cntCd + cntDc + cntDn + cntCpc + cntSr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes all thirteen counters as ints; a new counter must be added here and at the same
        // position in the Parcel constructor.
        dest.writeInt(cntAc);
        dest.writeInt(cntCc);
        dest.writeInt(cntCd);
        dest.writeInt(cntDc);
        dest.writeInt(cntDn);
        dest.writeInt(cntVcUnread);
        dest.writeInt(cntPc);
        dest.writeInt(cntPr);
        dest.writeInt(cntCpc);
        dest.writeInt(unread);
        dest.writeInt(cash);
        dest.writeInt(cntSr);
        dest.writeInt(sympathy);
    }

    /**
     * Android rebuilds counters from a Parcel through this CREATOR and the protected constructor.
     */
    public static final Parcelable.Creator<UserCounters> CREATOR = new Parcelable.Creator<UserCounters>() {
        @Override
        public UserCounters createFromParcel(Parcel source) {
            return new UserCounters(source);
        }

        @Override
        public UserCounters[] newArray(int size) {
            return new UserCounters[size];
        }
    };
}
