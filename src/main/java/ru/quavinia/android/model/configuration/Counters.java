/*
 * Gson fills the nullable Integer fields from the reply keys, and every getter reads them through
 * value, so a missing key adds 0. Each of the thirteen counters feeds exactly one getter, so no
 * counter is added into two totals.
 */
package ru.quavinia.android.model.configuration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Badge counters of the legacy "util/counters" reply. Missing counters count as 0.
 */
public class Counters {
    @SerializedName("cnt_ac")
    @Expose
    private Integer cntAc;
    @SerializedName("cnt_cc")
    @Expose
    private Integer cntCc;
    @SerializedName("cnt_cd")
    @Expose
    private Integer cntCd;
    @SerializedName("cnt_dc")
    @Expose
    private Integer cntDc;
    @SerializedName("cnt_dn")
    @Expose
    private Integer cntDn;
    @SerializedName("cnt_vc_unread")
    @Expose
    private Integer cntVcUnread;
    @SerializedName("cnt_pc")
    @Expose
    private Integer cntPc;
    @SerializedName("cnt_pr")
    @Expose
    private Integer cntPr;
    @SerializedName("cnt_cpc")
    @Expose
    private Integer cntCpc;
    @SerializedName("unread")
    @Expose
    private Integer unread;
    @SerializedName("cash")
    @Expose
    private Integer cash;
    @SerializedName("cnt_sr")
    @Expose
    private Integer cntSr;
    @SerializedName("sympathy")
    @Expose
    private Integer sympathy;

    /**
     * Unboxing a null Integer throws NullPointerException; this maps null to 0 first.
     */
    private static int value(Integer counter) {
        return counter != null ? counter : 0;
    }

    public int getMoney() {
        return value(cash);
    }

    public int getMessages() {
        return value(unread);
    }

    // Unread visitors
    public int getGuests() {
        return value(cntVcUnread);
    }

    /**
     * Sympathies, photo comments and photo rates.
     */
    public int getNotifications() {
        // Example: sympathy 2, cnt_pc missing, cnt_pr 3 gives 2 + 0 + 3 = 5.
        return value(sympathy) + value(cntPc) + value(cntPr);
    }

    /**
     * The other event counters: article, community and diary comments and entries, community
     * photo comments and received surprises.
     */
    public int getEvents() {
        // Leaves out cnt_vc_unread, unread and cash, which getGuests, getMessages and getMoney
        // report.
        return value(cntAc) + value(cntCc) + value(cntCd) + value(cntDc) + value(cntDn)
                + value(cntCpc) + value(cntSr);
    }
}
