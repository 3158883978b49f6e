/*
 * Supplies the reader's view model for a fragment through Koin. Each call gathers the fragment's
 * view model store and saved state registry into a ViewModelParameter. It then resolves
 * ReaderViewModel with the given qualifier and parameters.
 */
package com.telvolix.reader

import androidx.fragment.app.Fragment
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.koin.getViewModel
import org.koin.androidx.viewmodel.scope.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class ReaderViewModelProvider(private val owner: Fragment, private val qualifier: Qualifier?, private val scope: Scope?, private val parameters: ParametersDefinition?) : () -> ReaderViewModel {
    override fun invoke(): ReaderViewModel {
        val koin = owner.getKoin()
        val viewModelOwner = ViewModelOwner.from(owner, owner)
        val parameter = ViewModelParameter(clazz = ReaderViewModel::class, qualifier = qualifier, parameters = parameters, viewModelStore = viewModelOwner.store, registryOwner = viewModelOwner.stateRegistry)
        // A supplied scope takes precedence; without one, the fragment's Koin container resolves
        // the view model.
        return if (scope != null) scope.getViewModel(parameter) else koin.getViewModel(parameter)
    }
}
