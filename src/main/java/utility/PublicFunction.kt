/*
 * Helpers that screens call directly. They keep no state of their own beyond SharedPreferences,
 * the notification manager and the billing service. The share and feedback helpers wrap their
 * intent in a chooser. The trial check combines the billing answer with the package install time
 * to decide whether to offer UIBuy.
 */
package utility

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.preference.ListPreference
import android.preference.Preference
import android.support.v4.app.NotificationCompat
import android.util.Log
import billing.BillingService
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import info.dodata.clipboard.R
import org.jetbrains.anko.alert
import org.jetbrains.anko.intentFor
import java.util.concurrent.TimeUnit
import ui.UIApp
import ui.UIBuy

private const val LOG_TAG = "Clipboard"
/**
 * With one fixed id, each displayNotifyIcon call replaces the earlier notification, and
 * clearNotifyIcon can cancel it without holding a handle.
 */
private const val NOTIFY_ID = 1
private const val NOTIFY_CHANNEL = "Clipboard"

/**
 * Flags are stored as Long: only zero is false.
 */
fun Long.isTrue(): Boolean = this != 0L

fun Context.getInteger(id: Int): Int = resources.getInteger(id)

/**
 * Now, in epoch milliseconds.
 */
fun getLongDateTime(): Long = System.currentTimeMillis()

fun isDebug(): Boolean = (UIApp.instance.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

/**
 * True only on the first call after install.
 */
fun isFirstRun(mContext: Context): Boolean {
    // The value is read into firstRun before false is written. Assigning first would make even the
    // first call return false.
    var isFirstRun: Boolean by PreferenceTool(mContext, mContext.getString(R.string.IsFirstRunName), true)
    val firstRun = isFirstRun
    isFirstRun = false
    return firstRun
}

fun logError(message: String) {
    Log.e(LOG_TAG, message)
}

fun shareInfo(mContext: Context, title: String, text: String) {
    val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    mContext.startActivity(Intent.createChooser(intent, title))
}

fun recommendAPP(mContext: Context) {
    shareInfo(mContext, mContext.getString(R.string.RecommendTitle),
              mContext.getString(R.string.RecommendText, mContext.packageName))
}

fun sendFeedbackByEmail(mContext: Context) {
    // ACTION_SENDTO with a mailto URI limits the choice to apps that handle email.
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mContext.getString(R.string.FeedbackEmail)))
            .putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.FeedbackSubject))
    mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.FeedbackSubject)))
}

private val listPreferenceSummaryToValue = Preference.OnPreferenceChangeListener { preference, value ->
    val listPreference = preference as ListPreference
    // findIndexOfValue returns -1 for a value outside the entry values. The summary is then
    // cleared instead of indexing out of range.
    val index = listPreference.findIndexOfValue(value.toString())
    preference.summary = if (index >= 0) listPreference.entries[index] else null
    // Returning true lets the new value be saved.
    true
}

/**
 * The summary of a ListPreference shows the entry of its value, now and after each change.
 */
fun bindListPreferenceSummaryToValue(preference: Preference) {
    preference.onPreferenceChangeListener = listPreferenceSummaryToValue
    // The listener fires only on changes, so it is called directly with the current value. A
    // preference that is not a ListPreference throws at this cast.
    listPreferenceSummaryToValue.onPreferenceChange(preference, (preference as ListPreference).value)
}

fun displayNotifyIcon(mContext: Context, intent: Intent) {
    val manager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Channels exist from Android O on. Creating the same channel id again on later calls does not
    // add a second one.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        manager.createNotificationChannel(NotificationChannel(NOTIFY_CHANNEL, mContext.getString(R.string.app_name),
                                                              NotificationManager.IMPORTANCE_LOW))
    }
    // An ongoing notification cannot be swiped away. Its tap opens the given intent, and
    // FLAG_UPDATE_CURRENT replaces the extras of an earlier PendingIntent with request code 0.
    val notification = NotificationCompat.Builder(mContext, NOTIFY_CHANNEL)
            .setSmallIcon(mContext.applicationInfo.icon)
            .setContentTitle(mContext.getString(R.string.app_name))
            .setContentIntent(PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
            .setOngoing(true)
            .build()
    manager.notify(NOTIFY_ID, notification)
}

fun clearNotifyIcon(mContext: Context) {
    (mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFY_ID)
}

fun setAD(adView: AdView) {
    adView.loadAd(AdRequest.Builder().build())
}

fun isRegistered(mContext: Context): Boolean = BillingService.current.isPaid(mContext)

/**
 * Unless registered, offers to buy once TrialDay days have passed since the app was first installed.
 */
fun promptBuyWhenExpired(mContext: Context) {
    if (isRegistered(mContext)) return
    val installTime = mContext.packageManager.getPackageInfo(mContext.packageName, 0).firstInstallTime
    // For a TrialDay of 30, trialTime is 30 × 86,400,000 = 2,592,000,000 ms.
    val trialTime = TimeUnit.DAYS.toMillis(mContext.getInteger(R.integer.TrialDay).toLong())
    // Nothing here records that the prompt was shown, so it appears on every call once the trial
    // has passed.
    if (getLongDateTime() - installTime > trialTime) {
        mContext.alert(mContext.getString(R.string.TrialExpired), mContext.getString(R.string.PromptWarning)) {
            positiveButton(mContext.getString(R.string.BtnBuy)) { mContext.startActivity(mContext.intentFor<UIBuy>()) }
            negativeButton(mContext.getString(R.string.BtnCancel)) { }
        }.show()
    }
}
