/*
 * Encodes a parameter map as a form-style query string in which nested maps and lists become
 * bracketed keys. buildQueryString walks the top-level entries and hands maps and collections to
 * buildMapQuery and buildListQuery, which recurse with a growing list of key segments and turn
 * that path back into a key with joinKeyPath when they reach a scalar. JSONObject and JSONArray
 * values take their own flattening paths, booleans become 1 or 0, and scalar values go through
 * encodeValue. Top-level entries are joined with '&' and a trailing '&' is removed.
 */
package ru.quavinia.android.utils.network;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class URLBuilder
{
    /**
     * Percent-encodes the text form of any value as UTF-8, so null becomes "null" and a space
     * becomes '+'; the catch falls back to the platform default charset, though every Java
     * platform must support UTF-8.
     */
    private static String encodeValue(Object value) {
        try
        {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            return URLEncoder.encode(String.valueOf(value));
        }
    }

    /**
     * Only segments after the first get brackets, and none are encoded: ["a", "b", "c"] becomes
     * "a[b][c]".
     */
    private static String joinKeyPath(List<String> keys)
    {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < keys.size(); i++)
        {
            String key = keys.get(i);
            if (i != 0)
            {
                key = "[" + key + "]";
            }
            sb.append(key);
        }

        return sb.toString();
    }

    /**
     * Writes one pair per element, indexed from 0, and recurses into map and list elements with
     * the index as the next key segment. A non-List collection is copied first so elements can be
     * fetched by index, in the collection's iteration order. Example: path ["ids"] and [7, 8] give
     * "ids%5B0%5D=7&ids%5B1%5D=8"; an empty list gives an empty string.
     */
    private static String buildListQuery(List<String> wholeKeysList, Collection list)
    {
        List<Object> objList = list instanceof List ? (List) list : new ArrayList<>(list);
        StringBuilder listBuilder = new StringBuilder();

        for (int i = 0; i < objList.size(); i++)
        {
            if (listBuilder.length() > 0)
            {
                listBuilder.append('&');
            }

            Object value = objList.get(i);
            String nestedPart = null;

            if (value instanceof Map)
            {
                List<String> newWholeKeys = new ArrayList<>(wholeKeysList);
                newWholeKeys.add(String.valueOf(i));
                nestedPart = buildMapQuery(newWholeKeys, (Map<Object, Object>) value);
            }
            else if (value instanceof List)
            {
                List<String> newWholeKeys = new ArrayList<>(wholeKeysList);
                newWholeKeys.add(String.valueOf(i));
                nestedPart = buildListQuery(newWholeKeys, (List<Object>) value);
            }
            else
            {
                // Only the last segment's brackets are percent-encoded, so a nested scalar looks
                // like "a[b]%5B0%5D=5".
                nestedPart = new StringBuilder()
                        .append(joinKeyPath(wholeKeysList))
                        .append("%5B").append(i).append("%5D")
                        .append("=")
                        .append(encodeValue(value))
                        .toString();
            }

            listBuilder.append(nestedPart);
        }

        return listBuilder.toString();
    }

    /**
     * Writes the entries in sorted order of their String keys, looking each value up by key and
     * recursing into map and list values. Example: path ["a"] and {"y": 1, "x": 2} give
     * "a%5Bx%5D=2&a%5By%5D=1". Key names are added to the path unencoded.
     */
    private static String buildMapQuery(List<String> wholeKeysList, Map<Object, Object> map)
    {
        StringBuilder mapBuilder = new StringBuilder();
        List<String> keysList = new ArrayList<>();

        for (Object keyObj : map.keySet())
        {
            if (keyObj instanceof String)
            {
                keysList.add(String.valueOf(keyObj));
            }
        }

        Collections.sort(keysList);
        int i = 0;

        for (Map.Entry<Object, Object> currentObj : map.entrySet())
        {
            if (mapBuilder.length() > 0)
            {
                mapBuilder.append('&');
            }

            String key = keysList.get(i);
            Object value = map.get(key);
            String nestedPart = null;

            if (value instanceof Map)
            {
                List<String> newWholeKeys = new ArrayList<>(wholeKeysList);
                newWholeKeys.add(key);
                nestedPart = buildMapQuery(newWholeKeys, (Map<Object, Object>) value);
            }
            else if (value instanceof List)
            {
                List<String> newWholeKeys = new ArrayList<>(wholeKeysList);
                newWholeKeys.add(key);
                nestedPart = buildListQuery(newWholeKeys, (List<Object>) value);
            }
            else
            {
                nestedPart = new StringBuilder()
                        .append(joinKeyPath(wholeKeysList))
                        .append("%5B").append(key).append("%5D")
                        .append("=")
                        .append(encodeValue(value))
                        .toString();
            }

            mapBuilder.append(nestedPart);
            i++;
        }

        return mapBuilder.toString();
    }

    public static String buildQueryString(Map<String, Object> params)
    {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, Object> entry : params.entrySet())
        {
            // An entry is preceded by '&' only when the builder does not already end with one; an
            // empty map value is skipped by continue after that separator may have been added, and
            // the trim after the loop removes a leftover '&'.
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '&')
            {
                sb.append('&');
            }

            String key = entry.getKey();
            Object value = entry.getValue();
            String nestedPart = null;

            if (value instanceof Map)
            {
                Map<Object, Object> map = (Map<Object, Object>) value;

                if (map.isEmpty())
                {
                    continue;
                }

                List<String> wholeKeys = new ArrayList<>();
                wholeKeys.add(key);
                nestedPart = buildMapQuery(wholeKeys, map);
            }
            else if (value instanceof Collection)
            {
                List<String> wholeKeys = new ArrayList<>();
                wholeKeys.add(key);
                nestedPart = buildListQuery(wholeKeys, (Collection<Object>) value);
            }
            else if (value instanceof JSONArray)
            {
                JSONArray array = ((JSONArray) value);
                Map<String, Object> modifyingMap = new HashMap<>();

                // flat objects of the array are turned into "key:value" pairs
                try
                {
                    // The elements are joined by commas and split again, so each piece is one
                    // "k":v member of a flat object; braces and quotes are stripped and the piece
                    // is split on ':' into key and value. Example: [{"a":1,"b":"x"}] yields a=1
                    // and b=x.
                    String joinedArray = array.join(",");
                    String[] splitArray = joinedArray.split(",");

                    for (int i = 0; i < splitArray.length; i++)
                    {
                        String arrayItem = splitArray[i];
                        arrayItem = arrayItem.replace("{", "");
                        arrayItem = arrayItem.replace("}", "");
                        arrayItem = arrayItem.replace("\"", "");
                        String[] splittedarrayItems = arrayItem.split(":");

                        modifyingMap.put(splittedarrayItems[0], splittedarrayItems[1]);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // The pairs are written in HashMap order under the fixed prefix 0, not the entry's
                // own key, and the whole "0[key]" is encoded, giving "0%5Ba%5D=1"; a later piece
                // with the same key replaces an earlier one.
                Iterator it = modifyingMap.entrySet().iterator();
                boolean isFirstIteration = true;
                while (it.hasNext())
                {
                    if (!isFirstIteration) {
                        sb.append("&");
                    } else {
                        isFirstIteration = false;
                    }
                    Map.Entry pair = (Map.Entry) it.next();
                    sb.append(encodeValue("0[" + pair.getKey() + "]")).append("=").append(encodeValue(pair.getValue()));
                }
                // Skips the shared append below because these pairs were already written to sb
                // directly.
                continue;
            }
            else if (value instanceof JSONObject)
            {
                JSONObject object = (JSONObject) value;
                Iterator<String> it = object.keys();
                Map<String, Object> modifyingMap = new HashMap<>();
                List<String> stringsToJoin = new ArrayList<>();

                // Each member becomes one encoded pair: array members expand to key[i] per element
                // with the brackets encoded, booleans become 1 or 0, and other values use
                // toString. Example: {"tags": ["x", "y"], "on": true} gives "on=1",
                // "tags%5B0%5D=x" and "tags%5B1%5D=y".
                while (it.hasNext())
                {
                    String singleKey = it.next();
                    try
                    {
                        Object singleEntryValue = object.get(singleKey);
                        int elementsCount;
                        if (singleEntryValue instanceof JSONArray)
                        {
                            elementsCount = ((JSONArray) singleEntryValue).length();
                        }
                        else
                        {
                            elementsCount = 0;
                        }

                        if (singleEntryValue instanceof JSONArray)
                        {
                            // array elements are sent as key[index]=value
                            for (int i = 0; i < elementsCount; i++)
                            {
                                String simpleArrayValue;
                                simpleArrayValue = ((JSONArray) singleEntryValue).get(i).toString();
                                stringsToJoin.add(encodeValue(singleKey + "[" + i + "]") + "=" + encodeValue(simpleArrayValue));
                            }
                        }
                        else
                        {
                            String simpleJsonValue;

                            if (singleEntryValue instanceof Boolean)
                            {
                                simpleJsonValue = ((Boolean) singleEntryValue) ? "1" : "0";
                            }
                            else
                            {
                                simpleJsonValue = singleEntryValue.toString();
                            }

                            stringsToJoin.add(encodeValue(singleKey) + "=" + encodeValue(simpleJsonValue));
                        }
                    }
                    catch (JSONException e) {
                        // the rest of this key is skipped
                    }
                }

                // Pairs are sorted as whole strings, so the output order depends only on their
                // text, not on key order in the object; in the example above "on=1" comes before
                // the tags pairs.
                Collections.sort(stringsToJoin, new Comparator<String>() {
                    @Override
                    public int compare(String arg0, String arg1) {
                        return arg0.compareTo(arg1);
                    }
                });
                nestedPart = TextUtils.join("&", stringsToJoin);
            }
            else
            {
                // A plain value is written as encoded key, '=', encoded value; a Boolean is first
                // turned into 1 or 0, so true under "flag" gives "flag=1".
                sb.append(encodeValue(key))
                        .append("=");

                if (value instanceof Boolean)
                {
                    value = ((boolean) value) ? 1 : 0;
                }

                nestedPart = encodeValue(value);
            }

            sb.append(nestedPart);
        }

        // Removes a '&' left at the end by a skipped empty map.
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '&')
        {
            sb.deleteCharAt(sb.length() - 1);
        }

        // URLEncoder leaves '*' as is, so it is percent-encoded here as %2A across the whole
        // string, raw key segments included.
        return sb.toString().replace("*", "%2A");
    }
}
