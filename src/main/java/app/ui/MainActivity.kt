package app.ui

import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * Base class of the app's screens. Subclasses keep their own analytics; this adds the view lookup
 * the listeners use and the helper that leaves a screen.
 */
open class MainActivity : AppCompatActivity() {
    val appExitHelper = AppExitHelper(this)

    fun findCachedViewById(id: Int): View? = findViewById(id)
}
