/*
 * Describes one form question and turns a stored answer string into display text. Gson maps
 * upper-case type names to DataType constants via SerializedName, and the item's toResultText
 * hands itself to its type so choices can be looked up.
 */
package com.allavia.radioapps.remoteform.model

import com.google.gson.annotations.SerializedName

data class GoogleFormItem(
    val type: DataType,
    val title: String,
    val id: Int,
    val helpText: String,
    val points: Int,
    val isRequired: Boolean,
    val choices: List<String>,
    val hasOtherOption: Boolean
) {
    enum class DataType {
        @SerializedName("TEXT")
        text,

        @SerializedName("PARAGRAPH_TEXT")
        paragraphText,

        @SerializedName("LIST")
        list,

        @SerializedName("CHECKBOX")
        checkbox,

        @SerializedName("MULTIPLE_CHOICE")
        multipleChoice,

        @SerializedName("DATETIME")
        dateTime,

        @SerializedName("SECTION_HEADER")
        sectionHeader,

        @SerializedName("PAGE_BREAK")
        pageBreak,

        @SerializedName("UNDEFINED")
        undefined;

        fun toResultText(value: String, item: GoogleFormItem): String {
            return when (this) {
                text, paragraphText -> value
                // One choice index: with choices [A, B], "1" gives B and "-1" gives an empty
                // string, while a non-numeric value makes toInt throw.
                list -> {
                    val index = value.toInt()
                    if (index >= 0) {
                        item.choices[index]
                    } else {
                        ""
                    }
                }

                multipleChoice -> {
                    // value holds comma-separated choice indexes
                    value.split(",").mapNotNull { it.trim().toIntOrNull() }.map { item.choices[it] }.joinToString()
                }

                checkbox -> {
                    val index = value.toInt()
                    if (index >= 0) {
                        item.choices[index]
                    } else {
                        ""
                    }
                }

                dateTime -> value
                else -> ""
            }
        }
    }

    fun toResultText(value: String): String {
        return type.toResultText(value, this)
    }
}
