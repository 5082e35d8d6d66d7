/*
 * Passes "pay/surprise" to SingleOperation with the inherited API method and sends the request's
 * login. It flattens the response's "surprises" object, whose values are arrays grouped under
 * arbitrary names, into one list of Surprise objects. The list is sorted and returned under
 * "surprises" in the bundle. Group names are dropped, and only the fields copied into each
 * Surprise remain.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;
import android.os.Parcelable;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.Surprise;
import ru.quavinia.android.operations.SingleOperation;

public class GetGiftsListOperation extends SingleOperation {

    public GetGiftsListOperation() {
        super("pay/surprise");
    }

    @Override
    protected Bundle buildBundle(Object o) throws CustomRequestException {

        Bundle bundle = super.buildBundle(o);

        try {
            JSONObject jsonObject = (JSONObject)o;
            JSONObject surprises = jsonObject.getJSONObject("surprises");
            // names() returns null for an empty "surprises" object, and the loop condition checks
            // this, so an empty object yields an empty list.
            JSONArray giftFree = surprises.names();
            List<Surprise> surpriseList = new ArrayList<Surprise>();

            for (int i = 0; giftFree != null && i < giftFree.length(); i++) {
                // Each name is a key of the same object, so the cast to String holds. Each value
                // under a name must be a JSON array, or a JSONException ends parsing.
                JSONArray surpriseSex = surprises.getJSONArray((String) giftFree.get(i));
                for (int j = 0; j < surpriseSex.length(); j++) {
                    JSONObject surpr = surpriseSex.getJSONObject(j);
                    Surprise surprise = new Surprise();
                    surprise.setTitle(surpr.getString("title"));
                    surprise.setSurpriseId(surpr.getString("surprise_id"));
                    // A JSON null for coins becomes 0, since getInt would fail on null. Such items
                    // therefore sort before every item with positive coins.
                    if(surpr.isNull("coins")){
                        surprise.setCoins(0);
                    } else {
                        surprise.setCoins(surpr.getInt("coins"));
                    }
                    // ord_sex is read as a string and then parsed, so a value like "3" works. A
                    // non-numeric value throws NumberFormatException, which the JSONException
                    // catch below does not handle.
                    surprise.setOrdSex(Integer.parseInt(surpr.getString("ord_sex")));
                    surprise.setUrl(surpr.getString("url"));
                    surpriseList.add(surprise);
                }
            }
            // Ascending by the primary key, ties broken by the secondary key
            Collections.sort(surpriseList, new Comparator<Surprise>() {
                // Example: items (coins 5, ord 2), (coins 5, ord 1) and (coins 0, ord 3) sort to
                // (0, 3), (5, 1), (5, 2).
                @Override
                public int compare(Surprise lhs, Surprise rhs) {
                    if(lhs.getCoins()==rhs.getCoins()){
                        return lhs.getOrdSex()-rhs.getOrdSex();
                    } else if(lhs.getCoins()>rhs.getCoins()){
                        return 1;
                    } else {
                        return -1;
                    }
                }
            });
            // The cast holds because surpriseList was created as an ArrayList.
            bundle.putParcelableArrayList("surprises", (ArrayList<? extends Parcelable>) surpriseList);
        } catch (JSONException e) {
            // On a JSONException no list is stored, even if some items were already parsed, so
            // callers get a bundle without "surprises".
            e.printStackTrace();
        }

        return bundle;
    }

    @Override
    public JSONObject getJsonBody() {
        // Sends only the login taken from the request. Null is returned only on JSONException.
        try {
            JSONObject object = new JSONObject();
            object.put("login", getRequest().getString("login"));
            return object;
        } catch (JSONException e) {
        }
        return null;
    }
}
