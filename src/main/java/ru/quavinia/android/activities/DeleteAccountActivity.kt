/*
 * Shows a screen, titled from the settings_delete string, whose content is a DeleteAccountFragment
 * placed in R.id.content. Callers open it through the companion start method, which needs only a
 * Context.
 */
package ru.quavinia.android.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import ru.quavinia.android.fragments.DeleteAccountFragment
import ru.quavinia.android.ui.common.BaseActivity
import ru.twentyfouropen.android.R

class DeleteAccountActivity : BaseActivity() {

    companion object {
        /**
         * Uses an explicit Intent with no extras or flags, so the screen receives no input from
         * its caller.
         */
        fun start(context: Context) {
            val intent = Intent(context, DeleteAccountActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getTitleText(): String = getString(R.string.settings_delete)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first onCreate installs a fresh fragment instance in R.id.content; after
        // recreation the restored one is kept.
        if (savedInstanceState == null) {
            val fragment = DeleteAccountFragment.newInstance()
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.content, fragment)
                    .commit()
        }
    }
}
