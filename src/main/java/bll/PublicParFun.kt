/*
 * Top-level helpers that keep a few window settings through the PreferenceTool property delegate,
 * each under a key taken from a string resource, and that copy text to the clipboard.
 * setFloatWindowXY writes the same two keys that getFloatWindowX and getFloatWindowY read, and
 * setIsBackgroundWindow and getIsBackgroundWindow share one key. copyToClipboard shows a toast and
 * then hands the text to RecordHandler. If the minimised-window flag is set, it then calls
 * setAsBackgroundSendBroadcast.
 */
package bll

import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.widget.Toast
import info.dodata.clipboard.R
import utility.PreferenceTool

fun getWindowScale(mContext: Context): Int {
    // The scale is held as a String, so "2" yields 2, but a stored value that is not an integer
    // makes toInt throw NumberFormatException.
    val windowScale: String by PreferenceTool(mContext, mContext.getString(R.string.WindowScaleName), mContext.getString(R.string.WindowScaleDefaultValue))
    return windowScale.toInt()
}

fun setFloatWindowXY(mContext: Context, x: Int, y: Int) {
    // The default of 50 only matters when the delegate is read. The assignments below go through
    // the delegate's setter under the same keys the getters use.
    var windowX: Int by PreferenceTool(mContext, mContext.getString(R.string.FloatWindowXName), 50)
    var windowY: Int by PreferenceTool(mContext, mContext.getString(R.string.FloatWindowYName), 50)
    windowX = x
    windowY = y
}

fun getFloatWindowX(mContext: Context, defaultX: Int): Int {
    // The fallback comes from the caller here, so it can differ from the fixed 50 that
    // setFloatWindowXY declares.
    val windowX: Int by PreferenceTool(mContext, mContext.getString(R.string.FloatWindowXName), defaultX)
    return windowX
}

fun getFloatWindowY(mContext: Context, defaultY: Int): Int {
    val windowY: Int by PreferenceTool(mContext, mContext.getString(R.string.FloatWindowYName), defaultY)
    return windowY
}

fun setIsBackgroundWindow(mContext: Context, isBackgroundValue: Boolean) {
    var isBackgroundWindow: Boolean by PreferenceTool(mContext, mContext.getString(R.string.IsBackgroundName), false)
    isBackgroundWindow = isBackgroundValue
}

fun getIsBackgroundWindow(mContext: Context): Boolean {
    val isBackgroundWindow: Boolean by PreferenceTool(mContext, mContext.getString(R.string.IsBackgroundName), false)
    return isBackgroundWindow
}

fun setAsBackgroundSendBroadcast(mContext: Context) {
    // The test is equality, so only API 23 gets its own action; 22 and 24 both take the else
    // branch.
    if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.M) {
        //for version 23
        LocalBroadcastManager.getInstance(mContext).apply {
            sendBroadcast(Intent(mContext.getString(R.string.FilterForBackgroundForAPI23)))
        }
    } else {
        //for all other versions
        LocalBroadcastManager.getInstance(mContext).apply {
            sendBroadcast(Intent(mContext.getString(R.string.FilterForConvertToBackground)))
        }
    }

}

fun copyToClipboard(mContext: Context, aText: String) {
    //在弹出框中显示复制信息
    val text2Display = aText + mContext.getString(R.string.CopyToClipboardAdditionInfo)
    Toast.makeText(mContext, text2Display, Toast.LENGTH_SHORT).show()

    RecordHandler().copyToClipboard(mContext, aText)
    val isMinWindow: Boolean by PreferenceTool(mContext, mContext.getString(R.string.IsMinWindowName), false)
    if (isMinWindow) {
        setAsBackgroundSendBroadcast(mContext)
    }
}
