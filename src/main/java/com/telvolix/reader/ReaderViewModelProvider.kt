package com.telvolix.reader

import androidx.lifecycle.LifecycleOwner
import org.koin.androidx.viewmodel.ViewModelParameters
import org.koin.androidx.viewmodel.ext.android.getKoin
import org.koin.androidx.viewmodel.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class ReaderViewModelProvider(private val owner: LifecycleOwner, private val qualifier: Qualifier?, private val scope: Scope?, private val function: ParametersDefinition?) : () -> ReaderViewModel {
    override fun invoke(): ReaderViewModel {
        val koin = owner.getKoin()
        // The view model is scoped to the owner, so calls for the same owner get the same
        // instance; a null scope uses the default.
        return koin.getViewModel(ViewModelParameters(clazz = ReaderViewModel::class, owner = owner, scope = scope ?: koin.defaultScope, qualifier = qualifier, parameters = function))
    }
}
