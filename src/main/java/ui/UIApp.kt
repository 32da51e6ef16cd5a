/*
 * Stores the running Application in a companion property and initializes MobileAds with the app id
 * from resources. NotNullSingleValueVar backs that property, so it can be set only once and read
 * only after it has been set.
 */
package ui

import android.app.Application
import com.google.android.gms.ads.MobileAds
import info.dodata.clipboard.R
import kotlin.reflect.KProperty

class UIApp : Application() {

    override fun onCreate() {
        super.onCreate()

        instance = this

        MobileAds.initialize(applicationContext,
                applicationContext.getString(R.string.ad_app_id))
    }

    companion object {
        var instance: UIApp by NotNullSingleValueVar()
    }

    class NotNullSingleValueVar<T> {
        private var value: T? = null

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            // Reading instance before UIApp.onCreate has run throws instead of returning null.
            return value ?: throw IllegalStateException("${property.name} not initialized")
        }

        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            // A second assignment throws, so instance keeps the first value stored.
            this.value = if (this.value == null) value else throw IllegalStateException("${property.name} already initialized")
        }
    }
}
