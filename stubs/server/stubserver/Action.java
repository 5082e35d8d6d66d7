// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import com.google.gson.JsonElement;

/** One command (method + action) of the back end. */
interface Action {
    JsonElement run(Command c) throws ApiError;
}
