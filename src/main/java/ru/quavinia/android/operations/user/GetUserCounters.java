/*
 * Fetches the user's counters from the util counters method and packs them into one UserCounters
 * parcelable under "counters". Each counter is optional: a key that is absent or JSON null is
 * skipped, and its setter is never called. Only the "counters" object itself is required.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.UserCounters;
import ru.quavinia.android.operations.SingleOperation;

public class GetUserCounters extends SingleOperation {

	public GetUserCounters() {
		super("util");
	}

	@Override
	public String getApiMethod() {
		return "counters";
	}
	
	@Override
	protected Bundle buildBundle(Object data) throws CustomRequestException {
		Bundle bundle = super.buildBundle(data);
		JSONObject jsonData = (JSONObject) data;
		try {
			// If "counters" is missing, the JSONException skips everything below, and the bundle
			// is returned without a "counters" entry.
			JSONObject ct = jsonData.getJSONObject("counters");

			UserCounters counters = new UserCounters();
			// has guards against an absent key and isNull against a JSON null. Only when both pass
			// is getInt called, so a null counter never throws.
			if(ct.has("cnt_ac") && !ct.isNull("cnt_ac"))
				counters.setCntAc(ct.getInt("cnt_ac"));
			if(ct.has("cnt_cc") && !ct.isNull("cnt_cc"))
				counters.setCntCc(ct.getInt("cnt_cc"));
			if(ct.has("cnt_cd") && !ct.isNull("cnt_cd"))
				counters.setCntCd(ct.getInt("cnt_cd"));
			if(ct.has("cnt_dc") && !ct.isNull("cnt_dc"))
				counters.setCntDc( ct.getInt("cnt_dc"));
			if(ct.has("cnt_dn") && !ct.isNull("cnt_dn"))
				counters.setCntDn(ct.getInt("cnt_dn"));
			if(ct.has("cnt_vc_unread") && !ct.isNull("cnt_vc_unread"))
				counters.setCntVcUnread(ct.getInt("cnt_vc_unread"));
			if(ct.has("cnt_pc") && !ct.isNull("cnt_pc"))
				counters.setCntPc(ct.getInt("cnt_pc"));
			if(ct.has("cnt_pr") && !ct.isNull("cnt_pr"))
				counters.setCntPr(ct.getInt("cnt_pr"));
			if(ct.has("cnt_cpc") && !ct.isNull("cnt_cpc"))
				counters.setCntCpc(ct.getInt("cnt_cpc"));
			if(ct.has("unread") && !ct.isNull("unread"))
				counters.setUnread(ct.getInt("unread"));
			if(ct.has("cash") && !ct.isNull("cash"))
				counters.setCash(ct.getInt("cash"));
			if(ct.has("cnt_sr") && !ct.isNull("cnt_sr"))
				counters.setCntSr(ct.getInt("cnt_sr"));
			if(ct.has("sympathy") && !ct.isNull("sympathy"))
				counters.setSympathy(ct.getInt("sympathy"));
			
			// Reached only if no getInt threw; a non-numeric value in any counter aborts the
			// parse, and "counters" is not stored.
			bundle.putParcelable("counters", counters);
		} catch (JSONException ex) {
		}
		return bundle;
	}
	
}
