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

    private lateinit var mContext : Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_about)

        mContext = this

        val adView = findViewById(R.id.adView) as AdView
        setAD(adView)

        (findViewById(R.id.tvMyLink) as TextView).movementMethod = LinkMovementMethod.getInstance()
        (findViewById(R.id.tvMyLinkPrivacy) as TextView).movementMethod = LinkMovementMethod.getInstance()
        (findViewById(R.id.tvFeedBack) as TextView).movementMethod = LinkMovementMethod.getInstance()

        // getPackageInfo can throw NameNotFoundException. If it does, tvVersion keeps its layout
        // text and the rest of the setup still runs.
        try {
            val versionName = packageManager.getPackageInfo(packageName, 0).versionName
            // Registered users see the premium label. Everyone else sees the free label, filled in
            // with the trial day count from resources.
            if (isRegistered(mContext)) {
                (findViewById(R.id.tvVersion) as TextView).text = "V $versionName" + getString(R.string.PremiumEdition)
            } else {
                (findViewById(R.id.tvVersion) as TextView).text = "V $versionName" + getString(R.string.FreeVersion, getInteger(R.integer.TrialDay).toString())
            }

            // The debug marker is appended to the text already set above, so it follows either
            // edition label.
            if (isDebug()) {
                (findViewById(R.id.tvVersion) as TextView).text = (findViewById(R.id.tvVersion) as TextView).text.toString() + " (Debug)"
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        (findViewById(R.id.btnReturn) as Button).setOnClickListener {
            finish()
        }

        (findViewById(R.id.tvFeedBack) as TextView).setOnClickListener {
            sendFeedbackByEmail(mContext)
        }
    }

    override fun onResume() {
        super.onResume()
        (findViewById(R.id.adView) as AdView?)?.resume()
    }

    /**
     * Ad calls run before super in onPause and onDestroy, and after super in onResume. Each looks
     * the view up again by id.
     */
    override fun onPause() {
        (findViewById(R.id.adView) as AdView?)?.pause()
        super.onPause()
    }

    override fun onDestroy() {
        (findViewById(R.id.adView) as AdView?)?.destroy()
        super.onDestroy()
    }
}
