/*
 * Room DAO for page records that are inserted, looked up and deleted by name, either alone or
 * together with an extra value.
 */
package ru.quavinia.android.database;

import ru.quavinia.android.vo.Page;

public interface PagesDao {
    void insert(Page page);

    void deleteAll();

    Page getPageByNameAndExtra(String name, String extra);

    Page getPage(String name);

    void deleteByNameAndExtra(String name, String extra);

    void delete(String name);
}
