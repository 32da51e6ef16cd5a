/*
 * Shows a settings screen whose preference fragment keeps three list preferences' summaries in
 * step with their values and writes a restart flag whenever the window scale is changed. The
 * fragment's change listener writes that flag, and the activity's return button reads it. If the
 * flag is set, the button warns and offers to relaunch the app. Otherwise it returns RESULT_OK and
 * closes.
 */
package ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.ListPreference
import android.preference.PreferenceFragment
import android.widget.Button

import com.google.android.gms.ads.AdView

import info.dodata.clipboard.R

import org.jetbrains.anko.alert

import utility.PreferenceTool
import utility.bindListPreferenceSummaryToValue
import utility.setAD

class UIPreference : AppCompatPreferenceActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_preference)
        // The fragment fills R.id.content inside this activity's layout, so setContentView must
        // run before the transaction.
        fragmentManager.beginTransaction().replace(R.id.content, MyPreferenceFragment()).commit()
        setControl()
        val adView: AdView = findViewById(R.id.adView)
        setAD(adView)
    }

    fun setControl() {
        val button: Button = findViewById(R.id.btnReturn)
        button.setOnClickListener {
            // The flag is looked up when the button is clicked, not when the screen opens, so a
            // scale change made on this screen is seen.
            val isRestartApp: Boolean by PreferenceTool(this, getString(R.string.IsRestartAppName), false)
            if (isRestartApp) {
                alert(getString(R.string.PreferenceWindowScalePrompt), getString(R.string.PromptWarning)) {
                    positiveButton(getString(R.string.BtnOK)) {
                        // Dismissing the dialog without OK leaves the activity open and sets no
                        // result.
                        restartApp()
                    }
                }.show()
            } else {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    internal fun restartApp() {
        val restartIntent = this.packageManager.getLaunchIntentForPackage(this.packageName)
        // CLEAR_TASK only works together with NEW_TASK; the pair ends the current task and starts
        // the launch activity in a fresh one.
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        this.startActivity(restartIntent)
    }

    class MyPreferenceFragment : PreferenceFragment() {

        private lateinit var mContext: Context

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            addPreferencesFromResource(R.xml.mypreference)
            mContext = this.activity
            val sortBy = findPreference(mContext.getString(R.string.SortByPreferenceName))
            bindListPreferenceSummaryToValue(sortBy)
            val windowScale = findPreference(mContext.getString(R.string.WindowScaleName))
            bindListPreferenceSummaryToValue(windowScale)
            val maxRecordCount = findPreference(mContext.getString(R.string.MaxRecordCountName))
            bindListPreferenceSummaryToValue(maxRecordCount)

            val windowScaleListPreference = preferenceManager.findPreference(getString(R.string.WindowScaleName)
            ) as ListPreference
            val savedValue: String by PreferenceTool(mContext,
                    getString(R.string.WindowScaleName), getString(R.string.WindowScaleDefaultValue))
            // Read once, so oldValue stays the scale this screen opened with.
            val oldValue = savedValue
            windowScaleListPreference.setOnPreferenceChangeListener { pref, newValue ->
                val index = windowScaleListPreference.findIndexOfValue(newValue.toString())
                // findIndexOfValue gives -1 for a value not in the list's values, and then the
                // summary is left unchanged.
                if (index >= 0) pref.summary = windowScaleListPreference.entries[index]
                // A changed window scale only takes effect after the app restarts
                var isRestartApp: Boolean by PreferenceTool(mContext, getString(R.string.IsRestartAppName), false)
                // Compared with the opening value, so picking another scale and then the original
                // one again sets the flag back to false.
                isRestartApp = oldValue != newValue.toString()
                // Returning true lets the preference store the new value.
                true
            }
        }
    }
}
