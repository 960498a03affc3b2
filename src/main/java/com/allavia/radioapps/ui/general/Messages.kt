/*
 * Shows long toasts with a custom layout, titled as info or error, using the static application
 * context so callers need no context. Each public method returns silently when
 * LocalApplication.context is null. The resource-id overload resolves the text and passes it to
 * the string overload, while the private Activity overload inflates from the activity and sets no
 * title.
 */
package com.allavia.radioapps.ui.general

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.allavia.radioapps.R

object Messages {

    /**
     * Show an info message at the top of the screen
     */
    fun showInfo(message: String) {
        val context = LocalApplication.context ?: return
        val layoutInflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent because the toast, not a view hierarchy, owns the layout.
        val layout = layoutInflater.inflate(R.layout.toast_custom, null)
        // Info toasts get a green background; error toasts keep the layout's own.
        layout.setBackgroundColor(context.getColor(R.color.green))
        val textView = layout.findViewById<TextView>(R.id.text_toast)
        textView.setText(message)
        val titleView = layout.findViewById<TextView>(R.id.text_title)
        titleView.setText(context.getString(R.string.info_title))
        val toast = Toast(context)
        // Spans the screen width at the top, 10 pixels down; the public error toast sits 120 down.
        toast.setGravity(Gravity.FILL_HORIZONTAL or Gravity.TOP, 0, 10)
        toast.setDuration(Toast.LENGTH_LONG)
        toast.setView(layout)
        toast.show()
    }

    /**
     * Show an error message
     */
    private fun showError(activity: Activity, message: String) {
        // Centred vertically and shifted 120 pixels below centre, unlike the public error toast.
        val layout = activity.layoutInflater
            .inflate(R.layout.toast_custom, null)
        val textView = layout.findViewById<TextView>(R.id.text_toast)
        textView.setText(message)
        val toast = Toast(activity.applicationContext)
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 120)
        toast.setDuration(Toast.LENGTH_LONG)
        toast.setView(layout)
        toast.show()
    }

    /**
     * Shortcut for frequently used error messages
     * @param message         String resource id
     */
    fun showError(message: Int) {
        val context = LocalApplication.context ?: return
        val error: String = context.getString(message)
        // Resolves to the public String overload, since the private one needs an Activity.
        showError(error)
    }

    /**
     * Shortcut for frequently used error messages
     * @param message         Custom text
     */
    fun showError(message: String) {
        val context = LocalApplication.context ?: return
        val layoutInflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = layoutInflater.inflate(R.layout.toast_custom, null)
        val textView = layout.findViewById<TextView>(R.id.text_toast)
        textView.setText(message)
        val titleView = layout.findViewById<TextView>(R.id.text_title)
        titleView.setText(context.getString(R.string.error_title))
        val toast = Toast(context)
        toast.setGravity(Gravity.FILL_HORIZONTAL or Gravity.TOP, 0, 120)
        toast.setDuration(Toast.LENGTH_LONG)
        toast.setView(layout)
        toast.show()
    }
}
