package com.allavia.radioapps.remoteform.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.allavia.radioapps.remoteform.model.GoogleForm
import kotlinx.coroutines.isActive

class FormViewModelFactory(
    private val form: GoogleForm,
    private val style: List<FormItemStyle>
) : ViewModelProvider.NewInstanceFactory() {

    companion object {
        /**
         * Cached per form id until that model is cleared, so every factory for that id gets the
         * same live model.
         */
        private val models = mutableMapOf<String, FormViewModel>()
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A cached model keeps its original style; the style given to this factory is then
        // ignored.
        return (models[form.id]?.takeIf { it.viewModelScope.isActive } ?: run { getNewModel() }) as T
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
