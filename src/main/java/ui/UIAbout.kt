/*
 * Shows an about screen with an ad, three text views whose links can be tapped, and a version
 * label built from the installed package's version name. The label gets one suffix when
 * isRegistered holds and another, formatted with the TrialDay integer, when it does not; a debug
 * marker is appended last. The return button finishes the activity and tapping the feedback text
 * calls sendFeedbackByEmail. The lifecycle methods pass resume, pause and destroy on to the same
 * ad view.
 */
package ui

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.TextView
import com.google.android.gms.ads.AdView
import info.dodata.clipboard.R
import utility.getInteger
import utility.isDebug
import utility.isRegistered
import utility.sendFeedbackByEmail
import utility.setAD

class UIAbout : AppCompatActivity() {

    /**
     * Holds the activity itself; it is assigned in onCreate before any listener that reads it can
     * fire.
     */
    private lateinit var mContext : Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_about)

        mContext = this

        val adView = findViewById<AdView>(R.id.adView)
        setAD(adView)

        // Without LinkMovementMethod, link spans in these texts are drawn but do not respond to
        // taps.
        findViewById<TextView>(R.id.tvMyLink).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tvMyLinkPrivacy).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tvFeedBack).movementMethod = LinkMovementMethod.getInstance()

        try {
            // Flag 0 asks for no extra package data; if the lookup throws NameNotFoundException,
            // the catch below leaves the label with its layout text.
            val versionName = packageManager.getPackageInfo(packageName, 0).versionName
            if (isRegistered(mContext)) {
                findViewById<TextView>(R.id.tvVersion).text = "V $versionName" + getString(R.string.PremiumEdition)
            } else {
                // FreeVersion is a format string that receives the TrialDay integer as text, so a
                // TrialDay of 7 puts "7" into that suffix.
                findViewById<TextView>(R.id.tvVersion).text = "V $versionName" + getString(R.string.FreeVersion, getInteger(R.integer.TrialDay).toString())
            }

            // This runs after the edition suffix is set, so " (Debug)" is appended to the full
            // label.
            if (isDebug()) {
                findViewById<TextView>(R.id.tvVersion).text = findViewById<TextView>(R.id.tvVersion).text.toString() + " (Debug)"
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        findViewById<Button>(R.id.btnReturn).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tvFeedBack).setOnClickListener {
            sendFeedbackByEmail(mContext)
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<AdView>(R.id.adView)?.resume()
    }

    override fun onPause() {
        // The ad is paused before super.onPause, and in onDestroy it is destroyed before
        // super.onDestroy.
        findViewById<AdView>(R.id.adView)?.pause()
        super.onPause()
    }

    override fun onDestroy() {
        findViewById<AdView>(R.id.adView)?.destroy()
        super.onDestroy()
    }
}
