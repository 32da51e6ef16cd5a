// Stand-in for Anko's internals (org.jetbrains.anko:anko-commons), which no registry here serves:
// the one member this app calls.
package org.jetbrains.anko.internals

import android.content.Context
import android.content.Intent
import java.io.Serializable

object AnkoInternals {
    @JvmStatic
    fun <T> createIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent =
            Intent(ctx, clazz).apply { params.forEach { (key, value) -> putExtra(key, value as Serializable?) } }
}
