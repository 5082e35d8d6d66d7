package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped mail folder with system name, display name, and total and unread counts.
 * setFolderName lets the display name be replaced.
 */
public class Folder {
    @SerializedName("sys_name")
    private String sysName;
    /**
     * Kept as a string, apart from the integer count_total; only JSON fills it and no getter reads
     * it.
     */
    @SerializedName("cnt")
    private String count;
    @SerializedName("folder_name")
    private String folderName;
    @SerializedName("count_total")
    private Integer countTotal;
    @SerializedName("count_unread")
    private Integer countUnread;

    public Folder(String sysName, String folderName, Integer countTotal, Integer countUnread) {
        this.sysName = sysName;
        this.folderName = folderName;
        this.countTotal = countTotal;
        this.countUnread = countUnread;
    }

    public Integer getCountTotal() {
        return countTotal;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public Integer getCountUnread() {
        return countUnread;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getSysName() {
        return sysName;
    }
}
