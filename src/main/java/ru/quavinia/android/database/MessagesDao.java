/*
 * Abstract Room DAO for messages. Its only concrete code encodes a list of bits as JSON and then
 * hands it to the protected string-based update that the implementation supplies.
 */
package ru.quavinia.android.database;

import androidx.paging.DataSource;

import java.util.Date;
import java.util.List;

import ru.quavinia.android.vo.Message;

public abstract class MessagesDao {
    public abstract void insert(Message message);

    public abstract void deleteAll();

    public abstract void deleteByContact(String contact);

    public abstract void deleteByMuid(long muid);

    public abstract DataSource.Factory<Integer, Message> getMessagesByContact(String contact);

    public abstract void insertAll(List<Message> messages);

    public abstract void updateText(Long muid, String text);

    protected abstract void updateBits(Long muid, String bits);

    /**
     * A null list becomes a null JSON string, so the bits column is set to NULL. A new converter
     * is created on every call.
     */
    public void updateBits(Long muid, List<String> bits) {
        updateBits(muid, new ListOfStringConverter().toJson(bits));
    }

    public abstract void updateTmsRead(String contact, Date tmsRead);
}
