package com.allavia.radioapps.remoteform.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.allavia.radioapps.remoteform.model.GoogleForm

class FormViewModelFactory(
    private val form: GoogleForm,
    private val style: List<FormItemStyle>
) : ViewModelProvider.NewInstanceFactory() {

    companion object {
        /**
         * Cached per form id for the whole process, so every factory for that id gets the same
         * model.
         */
        private val models = mutableMapOf<String, FormViewModel>()
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A cached model keeps its original style; the style given to this factory is then
        // ignored.
        return (models[form.id] ?: run { getNewModel() }) as T
    }

    private fun getNewModel(): FormViewModel {
        val model = FormViewModel(
            form = form,
            style = style
        )
        models[form.id] = model
        return model
    }
}
