/*
 * Calls "surprise-delete" under "user/profile", sending the request's login and its id read as a
 * long.
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteGiftOperation extends SingleOperation {

 public DeleteGiftOperation() {
  super("user/profile");
 }

 @Override
 public String getApiMethod() {
  return "surprise-delete";
 }

 @Override
 public JSONObject getJsonBody() {
  try {
   JSONObject body = new JSONObject();

   body.put("login", getRequest().getString("login"));
   body.put("id", getRequest().getLong("id"));


   return body;
  } catch (JSONException e) {
   // The stack trace is printed and null returned, so neither value is sent.
   e.printStackTrace();
   return null;
  }
 }
}
