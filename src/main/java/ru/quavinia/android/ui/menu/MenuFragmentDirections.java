/*
 * Builds the navigation action from the main menu to the profile screen, carrying the required
 * login argument. toProfile is the only way to create the action. The action keeps its argument in
 * a map and hands it to navigation as a Bundle, together with its action id, with value-based
 * equals and hashCode.
 */
package ru.quavinia.android.ui.menu;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.util.HashMap;

import ru.twentyfouropen.android.R;

public class MenuFragmentDirections {
    @NonNull
    public static ActionMainMenuToProfile toProfile(@NonNull String login) {
        return new ActionMainMenuToProfile(login);
    }

    public static class ActionMainMenuToProfile implements NavDirections {
        /**
         * A raw map keyed by argument name. Only the constructor puts login in it, so the
         * containsKey checks below are true for every action built through toProfile.
         */
        private final HashMap arguments = new HashMap();

        private ActionMainMenuToProfile(@NonNull String login) {
            // Rejects null at runtime, since the annotation alone does not stop a caller from
            // passing null.
            if (login == null) {
                throw new IllegalArgumentException("Argument \"login\" is marked as non-null but was passed a null value.");
            } else {
                this.arguments.put("login", login);
            }
        }

        @Override
        @NonNull
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // Each call copies the login into a new Bundle under the key "login".
            if (this.arguments.containsKey("login")) {
                __result.putString("login", (String)this.arguments.get("login"));
            }

            return __result;
        }

        @Override
        public int getActionId() {
            return R.id.action_main_menu_to_profile;
        }

        @NonNull
        public String getLogin() {
            return (String)this.arguments.get("login");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (object != null && this.getClass() == object.getClass()) {
                MenuFragmentDirections.ActionMainMenuToProfile that = (MenuFragmentDirections.ActionMainMenuToProfile)object;
                // Two actions are equal when both hold the same login, or both hold null, and they
                // have the same action id.
                if (this.arguments.containsKey("login") != that.arguments.containsKey("login")) {
                    return false;
                } else {
                    if (this.getLogin() != null) {
                        if (!this.getLogin().equals(that.getLogin())) {
                            return false;
                        }
                    } else if (that.getLogin() != null) {
                        return false;
                    }

                    return this.getActionId() == that.getActionId();
                }
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Example: the result is 31 * 1 plus the login hash, then 31 times that plus the
            // action id, so equal actions hash alike.
            int result = 1;
            result = 31 * result + (this.getLogin() != null ? this.getLogin().hashCode() : 0);
            result = 31 * result + this.getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionMainMenuToProfile(actionId=" + this.getActionId() + "){" + "login=" + this.getLogin() + "}";
        }
    }
}
