/*
 * Wraps single platform calls (constructors, casts, a dispatcher getter and field assignments) as
 * static functions on one stateless object, so callers reach APIs such as JobWorkItem,
 * ShortcutInfo.Builder and OnBackInvokedDispatcher through it.
 */
package androidx.activity

import android.app.job.JobWorkItem
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.res.Configuration
import android.view.WindowManager
import android.widget.ThemedSpinnerAdapter

// Outlined calls to APIs that only exist on newer platform levels.
object ComponentDialogExternalSyntheticApiModelOutline0 {
    @JvmStatic fun newJobWorkItem(intent: Intent?): JobWorkItem {
        return JobWorkItem(intent)
    }

    @JvmStatic fun newShortcutInfoBuilder(context: Context?, id: String?): ShortcutInfo.Builder {
        return ShortcutInfo.Builder(context, id)
    }

    /**
     * The cast throws when obj is null or another type, so callers can check with
     * isThemedSpinnerAdapter first.
     */
    @JvmStatic fun asThemedSpinnerAdapter(obj: Any?): ThemedSpinnerAdapter {
        return obj as ThemedSpinnerAdapter
    }

    /**
     * A null or non-matching obj makes this cast throw rather than return null.
     */
    @JvmStatic fun asOnBackInvokedCallback(obj: Any?): android.window.OnBackInvokedCallback {
        return obj as android.window.OnBackInvokedCallback
    }

    @JvmStatic fun dispatcherOf(componentDialog: androidx.activity.ComponentDialog): android.window.OnBackInvokedDispatcher {
        return componentDialog.getOnBackInvokedDispatcher()
    }

    @JvmStatic fun doNothing() {}

    /**
     * The value is assigned as given, with no range check.
     */
    @JvmStatic fun setColorMode(configuration: Configuration, colorMode: Int) {
        configuration.colorMode = colorMode
    }

    @JvmStatic fun setLayoutInDisplayCutoutMode(params: WindowManager.LayoutParams, layoutInDisplayCutoutMode: Int) {
        params.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode
    }

    /**
     * Returns false for null, since a null obj is not an instance of any type.
     */
    @JvmStatic fun isThemedSpinnerAdapter(obj: Any?): Boolean {
        return obj is ThemedSpinnerAdapter
    }
}
