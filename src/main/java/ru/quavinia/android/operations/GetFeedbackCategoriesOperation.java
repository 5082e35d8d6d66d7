/*
 * Loads feedback groups and categories and returns them as parcelable lists. buildBundle reads two
 * independent parts of the response. First, the "ordered_services" array becomes the groups. Then
 * the "categories" array is read and sorted by the position of each category's service among those
 * groups. The groups list is shared by both steps, so the sort depends on the first step having
 * run. getJsonBody sends the request's flags string.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.FeedbackCategory;
import ru.quavinia.android.object.FeedbackGroup;
import ru.quavinia.android.utils.JsonHelper;

public class GetFeedbackCategoriesOperation extends SingleOperation {

    /**
     * Matches a group by its service name. It is used with Iterables.indexOf to find where a
     * service sits in the group order.
     */
    static class GroupIndexPredicate implements Predicate<FeedbackGroup> {

        private String service;

        GroupIndexPredicate(String service) {
            this.service = service;
        }

        @Override
        public boolean apply(FeedbackGroup input) {
            return input.getService().equals(service);
        }

    }

    public GetFeedbackCategoriesOperation() {
        super("feedback");
    }

    @Override
    protected Bundle buildBundle(Object data) throws CustomRequestException {
        Bundle bundle = super.buildBundle(data);
        // Declared outside the try and final so the comparator below can read it. If parsing stops
        // partway, the groups added so far still drive the sort, even though no "groups" key is
        // stored.
        final ArrayList<FeedbackGroup> groups = new ArrayList<FeedbackGroup>();
        try {
            JSONArray jsonGroups = ((JSONObject) data).getJSONArray("ordered_services");
            for (int i = 0, l = jsonGroups.length(); i < l; i++) {
                JSONObject jsonGroup = jsonGroups.getJSONObject(i);
                groups.add(new FeedbackGroup(jsonGroup.getString("service"), jsonGroup.getString("title")));
            }
            bundle.putParcelableArrayList("groups", groups);
        } catch (JSONException e) {
            // It's okay, groups is optional list
        }
        // A missing or malformed categories array is only logged, which leaves the bundle without
        // a "categories" key. Groups already stored above are kept.
        try {
            ArrayList<FeedbackCategory> categories = new ArrayList<FeedbackCategory>();
            JSONArray jsonCategories = ((JSONObject) data).getJSONArray("categories");
            for (int i = 0, l = jsonCategories.length(); i < l; i++) {
                JSONObject jsonCategory = jsonCategories.getJSONObject(i);
                FeedbackCategory category = new FeedbackCategory();
                category.setId(jsonCategory.getString("category_id"));
                category.setName(jsonCategory.getString("name"));
                category.setForm(jsonCategory.getString("form"));
                category.setText(jsonCategory.getString("text"));
                // The order value arrives as a string and goes through Integer.parseInt. A
                // non-numeric value throws NumberFormatException, which the JSONException catch
                // does not handle.
                category.setOrder(Integer.parseInt(jsonCategory.getString("order")));
                category.setService(jsonCategory.getString("service"));
                category.setFlags(JsonHelper.toStringList(jsonCategory.getJSONArray("flags")));
                categories.add(category);
            }
            // categories follow the order of their groups
            Collections.sort(categories, new Comparator<FeedbackCategory>() {
                @Override
                public int compare(FeedbackCategory a, FeedbackCategory b) {
                    // indexOf returns -1 for a service with no group, so such categories sort
                    // before all grouped ones. Example: with groups [a, b], categories with
                    // services b, x, a sort as x, a, b. Collections.sort is stable, so categories
                    // within one group keep the server's order; the order field plays no part
                    // here.
                    return Iterables.indexOf(groups, new GroupIndexPredicate(a.getService())) -
                            Iterables.indexOf(groups, new GroupIndexPredicate(b.getService()));
                }
            });
            bundle.putParcelableArrayList("categories", categories);
        } catch (JSONException e) {
            Log.d("error:", e.toString());
        }
        return bundle;
    }

    @Override
    public JSONObject getJsonBody() {
        JSONObject obj = new JSONObject();
        try {
            // On JSONException the object is returned empty rather than null.
            obj.put("flags", getRequest().getString("flags"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

}
