/*
 * Creation and layout of the preference screen run through an AppCompatDelegate, which must see
 * onCreate before the framework does and onPostCreate after it.
 */
package ui

import android.os.Bundle
import android.preference.PreferenceActivity
import android.support.v7.app.AppCompatDelegate

/**
 * A PreferenceActivity that lays out its content through AppCompat, so it takes the app's theme.
 */
abstract class AppCompatPreferenceActivity : PreferenceActivity() {

    private val mDelegate: AppCompatDelegate by lazy { AppCompatDelegate.create(this, null) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view factory has to be installed before super.onCreate inflates anything, so that
        // AppCompat can supply its own widgets.
        mDelegate.installViewFactory()
        mDelegate.onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mDelegate.onPostCreate(savedInstanceState)
    }

    override fun setContentView(layoutResID: Int) {
        mDelegate.setContentView(layoutResID)
    }
}
