package ru.quavinia.android.utils.network;

import android.text.TextUtils;
import android.util.Patterns;

public class EmailUtils
{
    /**
     * A full e-mail address check with the platform pattern.
     */
    public static boolean isValidEmail(String email)
    {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValid(String email)
    {
        return isValidEmail(email);
    }

    /**
     * A loose check: some text, "@", then a domain with a dot, e.g. an account name.
     */
    public static boolean looksLikeEmail(String text)
    {
        if (TextUtils.isEmpty(text))
        {
            return false;
        }
        int at = text.indexOf('@');
        return at > 0 && text.lastIndexOf('.') > at + 1 && !text.endsWith(".");
    }
}
