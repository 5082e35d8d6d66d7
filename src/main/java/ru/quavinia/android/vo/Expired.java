/*
 * Contract for objects whose expiration date can be read and replaced.
 */
package ru.quavinia.android.vo;

import java.util.Date;

public interface Expired {
    Date getExpiration();

    void setExpiration(Date date);
}
