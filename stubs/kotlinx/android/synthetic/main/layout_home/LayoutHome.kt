// Stand-in for the view properties that the kotlin-android-extensions Gradle plugin makes from
// res/layout/layout_home.xml: Maven has no such plugin.
package kotlinx.android.synthetic.main.layout_home

import android.app.Activity
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import info.dodata.clipboard.R

val Activity.container: ViewPager get() = findViewById(R.id.container)

val Activity.tabs: TabLayout get() = findViewById(R.id.tabs)
