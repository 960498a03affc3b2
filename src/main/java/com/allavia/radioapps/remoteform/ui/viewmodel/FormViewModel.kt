/*
 * Holds the answers to one form, keyed by item id, and splits its visible items into sections at
 * each section header or page break. Construction seeds answers from item titles and style
 * defaults, then snapshots them for resetResults. The UI reads and writes answers through
 * stringValue and setStringValue and checks canSubmit. Then submit sends the answer map through
 * the service in the model's coroutine scope.
 */
package com.allavia.radioapps.remoteform.ui.viewmodel

import android.annotation.SuppressLint
import android.content.pm.PackageInfo
import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.allavia.radioapps.MainActivity
import com.allavia.radioapps.R
import com.allavia.radioapps.remoteform.model.GoogleForm
import com.allavia.radioapps.remoteform.model.GoogleFormItem
import com.allavia.radioapps.remoteform.model.GoogleFormItem.DataType
import com.allavia.radioapps.remoteform.model.GoogleFormResult
import com.allavia.radioapps.remoteform.service.GoogleFormService
import kotlinx.coroutines.launch

typealias ItemID = Int

class FormViewModel(
    val form: GoogleForm,
    val style: List<FormItemStyle>
) : ViewModel() {

    val service: GoogleFormService = GoogleFormService()
    /**
     * Items with no entry count as blank in canSubmit and are left out of fetchResults.
     */
    var results: MutableMap<ItemID, String> = mutableMapOf()
    var initialResults: Map<ItemID, String> = emptyMap()
    val sections: List<GoogleForm>

    init {
        // The first section carries the whole form's metadata; later sections start empty and take
        // their metadata from the header that opens them.
        var section = GoogleForm.getEmpty().copy(metadata =  form.metadata)
        val sections = mutableListOf<GoogleForm>()
        var items = mutableListOf<GoogleFormItem>()

        form.items.forEach { item ->
            val style = fetchStyle(item)
            // Answers are seeded even for hidden items, so hidden defaults still reach
            // fetchResults and submit.
            populateResult(item, style)

            if (style.isHidden) return@forEach
            if (item.type != DataType.sectionHeader && item.type != DataType.pageBreak) {
                items.add(item)
                return@forEach
            }

            // A header with no items before it only overwrites the pending section's metadata, so
            // of two headers in a row only the second survives, and a leading header replaces the
            // form metadata.
            if (items.isNotEmpty()) {
                sections.add(section.copy(items = items))
                section = GoogleForm.getEmpty()
                items = mutableListOf()
            }

            section = section.copy(
                metadata = section.metadata.copy(
                    id = item.id.toString(),
                    title = item.title,
                    description = item.helpText
                )
            )
        }

        // The trailing section is always added, even with no items, so sections is never empty.
        sections.add(section.copy(items = items))
        this.sections = sections.toList()
        // The snapshot is taken after seeding, so resetResults restores the generated and default
        // values rather than an empty map.
        initialResults = results.toMap()
    }

    fun fetchStyle(item: GoogleFormItem): FormItemStyle {
        return style.find { it.match(item) } ?: FormItemStyle()
    }

    fun resetResults() {
        results = initialResults.toMutableMap()
    }

    private fun populateResult(item: GoogleFormItem, style: FormItemStyle) {
        when (item.title) {
            "AppName" -> results[item.id] = getAppName()
            "AppInfo" -> results[item.id] = getAppInfo()
            "DeviceInfo" -> results[item.id] = getDeviceInfo()
        }

        // Runs after the title match, so a style default overrides the generated app or device
        // text.
        style.defaultValue?.let { results[item.id] = it }
    }

    fun getAppName(): String {
        return MainActivity.context?.getString(R.string.appName) ?: "App"
    }

    fun getDeviceInfo(): String {
        val version = Build.VERSION.SDK_INT
        return "Device : ${Build.MODEL}\n" +
               "OS : $version"
    }

    @SuppressLint("NewApi")
    fun getAppInfo(): String {
        val context = MainActivity.context ?: return "Not available"

        @Suppress("DEPRECATION")
        val info: PackageInfo? = context.packageManager?.getPackageInfo(context.packageName , 0)

        val versionDescription = "${info?.versionName} Build (${
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info?.longVersionCode.toString() else info?.versionCode.toString()
        })"

        return "App Version : ${info?.let { versionDescription } ?: "Unable to retrieve"}"
    }

    fun stringValue(item: GoogleFormItem): String = results[item.id] ?: ""
    fun setStringValue(item: GoogleFormItem, value: String) {
        results[item.id] = value
    }

    fun fetchResults(): List<GoogleFormResult> {
        val results = mutableListOf<GoogleFormResult>()
        // Walks form.items rather than sections, so hidden items with an answer are included, in
        // form order.
        form.items.forEach { item ->
            this@FormViewModel.results[item.id]?.run {
                val result = GoogleFormResult(
                    item = item,
                    result = item.toResultText(this)
                )

                results.add(result)
            }
        }

        return results.toList()
    }

    fun canSubmit(): Boolean {
        form.items.forEach { item ->
            val style = fetchStyle(item)

            val input = results[item.id] ?: ""
            val isInputEmpty = input.isBlank()
            // Whitespace-only input counts as empty, and validation runs only on non-blank input,
            // where any non-null validator result rejects the form.
            if (item.isRequired && isInputEmpty) return false
            val validation = style.validation ?: return@forEach
            if (isInputEmpty) return@forEach
            if (validation.validator(input) != null) return false
        }

        return true
    }

    fun submit() {
        viewModelScope.launch {
            service.submit(form, results)
        }
    }
}
