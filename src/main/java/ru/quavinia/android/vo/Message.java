/*
 * Gson-mapped chat message: text, bits, send and read times, sender, receiver and id. The text is
 * parsed into Jsoup nodes on first use and cached. A message counts as read when tmsRead is
 * present, and it is own when the sender matches the login stored in AppPreferences. label is not
 * mapped from JSON; setLabel and setContact both write it.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Node;

import ru.quavinia.android.utils.AppPreferences;

public class Message {
    @SerializedName("text") private String text;
    @SerializedName("bits") private List<String> bits;
    @SerializedName("tms_send") private Date tmsSend;
    @SerializedName("tms_read") private Date tmsRead;
    @SerializedName("tms_send_unix") private String tmsSendUnix;
    @SerializedName("sender") private String sender;
    @SerializedName("receiver") private String receiver;
    @SerializedName("muid") private Long muid;
    private List<Node> nodes;
    private String label;

    public Message(String text, List<String> bits, Date tmsSend, Date tmsRead, String tmsSendUnix, String sender, String receiver, Long muid) {
        this.text = text;
        this.bits = bits;
        this.tmsSend = tmsSend;
        this.tmsRead = tmsRead;
        this.tmsSendUnix = tmsSendUnix;
        this.sender = sender;
        this.receiver = receiver;
        this.muid = muid;
        this.label = label;
    }

    public List<String> getBits() {
        return bits;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public String getText() {
        return text;
    }

    private List<Node> parseNodes() {
        // "<br", then any spaces, then any slashes, then ">" becomes a newline before parsing, so
        // <br>, <br/> and <br /> all match, but upper-case <BR> does not. Returns the body's child
        // nodes and throws if text is null.
        return Jsoup.parse(text.replaceAll("<br */*>","\n")).selectFirst("body").childNodes();
    }

    public boolean isRead() {
        // Read as soon as any read time is present.
        return tmsRead != null;
    }

    public Long getMuid() {
        return muid;
    }

    public List<Node> getNodes() {
        // Parsed only on the first call; text has no setter, so the cached list stays in step with
        // it.
        if (nodes == null) nodes = parseNodes();
        return nodes;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getRecipient() {
        return receiver;
    }

    public Long getId() {
        return muid;
    }

    /**
     * The bits, e.g. "deleted" or "system".
     */
    public List<String> getType() {
        return bits;
    }

    public Date getTime() {
        return tmsSend;
    }

    /**
     * Local midnight of the send day. Throws if tmsSend is null.
     */
    public Date getDate() {
        return new Date(getSendDayMillis());
    }

    /**
     * The contact is stored in the label.
     */
    public void setContact(String contact) {
        this.label = contact;
    }

    /**
     * Start of the send day in the default time zone, with milliseconds set to 30, e.g.
     * 18:20:45.900 becomes 00:00:00.030. Throws if tmsSend is null.
     */
    public long getSendDayMillis(){
        Date tempDate = getTmsSend();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(tempDate);
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        calendar.set(Calendar.MILLISECOND, 30);
        return calendar.getTimeInMillis();
    }

    public String getSender() {
        return sender;
    }

    public Date getTmsRead() {
        return tmsRead;
    }

    public Date getTmsSend() {
        return tmsSend;
    }

    public String getTmsSendUnix() {
        return tmsSendUnix;
    }

    public boolean isOwnMessage(){
        // Case-sensitive comparison; throws if sender is null. isMine and isOutgoing give the same
        // result.
        return sender.equals(AppPreferences.getInstance().getLogin());
    }

    public boolean isMine() {
        return isOwnMessage();
    }

    public boolean isOutgoing() {
        return isOwnMessage();
    }
}
