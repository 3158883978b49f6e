/*
 * Resolves a HomeViewModel from Koin each time it is invoked, so it can serve as a factory
 * function. The lifecycle owner is wrapped as the view model owner, and the qualifier and
 * parameters go to whichever lookup runs.
 */
package com.telvolix.home.fragment

import androidx.lifecycle.LifecycleOwner
import com.telvolix.home.HomeViewModel
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.koin.getViewModel
import org.koin.androidx.viewmodel.scope.getViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class HomeViewModelProvider(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier? = null,
    private val scope: Scope? = null,
    private val parameters: ParametersDefinition? = null
) : () -> HomeViewModel {
    override fun invoke(): HomeViewModel {
        // GlobalContext.get() throws if Koin has not been started before invoke is called.
        val koin = GlobalContext.get()
        // Kept as a lambda, so the owner is wrapped only when Koin asks for it.
        val viewModelOwner = { ViewModelOwner.fromAny(owner) }
        // Falls back to the root scope when none was given
        return scope?.getViewModel(qualifier = qualifier, owner = viewModelOwner, clazz = HomeViewModel::class, parameters = parameters)
            ?: koin.getViewModel(qualifier = qualifier, owner = viewModelOwner, clazz = HomeViewModel::class, parameters = parameters)
    }
}
