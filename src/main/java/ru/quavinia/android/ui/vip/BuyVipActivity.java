/*
 * Opens the VIP payment screen for the signed-in user. The static starters launch it either
 * plainly or for a result from a fragment. onCreate then sets the toolbar title and puts a
 * GetVIPFragment into the content container. That fragment is built from the stored login, with
 * isMe true and an empty guest name.
 */
package ru.quavinia.android.ui.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.quavinia.android.ui.common.BillingActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.twentyfouropen.android.R;

/**
 * Страница оплаты вип-статуса.
 */
public class BuyVipActivity extends BillingActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, BuyVipActivity.class);
        context.startActivity(starter);
    }

    /**
     * Because the fragment starts the activity, the request code and result come back to that
     * fragment's onActivityResult. GetVIPFragment sets RESULT_OK before finishing after a
     * successful payment.
     */
    public static void startForResult(Fragment context, int requestCode) {
        Intent intent = new Intent(context.getActivity(), BuyVipActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_vip);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getTitleText());

        // The own login is passed on, so the fragment sends it as the receiving login when it asks
        // for an invoice.
        String login = AppPreferences.getInstance().getLogin();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(
                R.id.content,
                GetVIPFragment.newInstance(login, true, ""));
        fragmentTransaction.commit();
    }
}
