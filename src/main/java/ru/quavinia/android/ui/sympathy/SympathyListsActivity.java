/*
 * Hosts one sympathy list fragment chosen by the integer "mode" extra: 1 received, 2 mutual, 3
 * sent. The fragment is added only when the lookup for R.id.content returns null, so a recreated
 * activity keeps the fragment it already has. Any other mode, including a missing extra, which
 * reads as 0, throws IllegalArgumentException.
 */
package ru.quavinia.android.ui.sympathy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.quavinia.android.activities.base.CometActivity;
import ru.quavinia.android.ui.common.GalleryFragment;
import ru.twentyfouropen.android.R;

public class SympathyListsActivity extends CometActivity {

    /**
     * Callers should pass one of the three known modes, since onCreate throws on any other value.
     */
    public static Intent createIntent(Context context, int mode) {
        return new Intent(context, SympathyListsActivity.class)
                .putExtra("mode", mode);
    }

    public static void start(Context context, int mode) {
        context.startActivity(SympathyListsActivity.createIntent(context, mode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blank);

        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager.findFragmentById(R.id.content) == null) {
            int mode = getIntent().getIntExtra("mode", 0);
            GalleryFragment listFragment;
            switch (mode) {
                case 1:
                    listFragment = ReceivedSympathyFragment.newInstance();
                    break;
                case 2:
                    listFragment = MutualSympathyFragment.newInstance();
                    break;
                case 3:
                    listFragment = SentSympathyFragment.newInstance();
                    break;
                default:
                    throw new IllegalArgumentException();
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.content, listFragment);
            transaction.commit();
        }
    }
}
