package com.telvolix.home.fragment

import androidx.lifecycle.LifecycleOwner
import com.telvolix.home.HomeViewModel
import org.koin.androidx.viewmodel.ViewModelParameters
import org.koin.androidx.viewmodel.ext.android.getKoin
import org.koin.androidx.viewmodel.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Lookup goes through getViewModel with owner, so the HomeViewModel is kept per owner instead of
 * being built anew on every invoke call.
 */
internal class HomeViewModelProvider(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier? = null,
    private val scope: Scope? = null,
    private val parameters: ParametersDefinition? = null
) : () -> HomeViewModel {
    override fun invoke(): HomeViewModel {
        val koin = owner.getKoin()
        // Falls back to the default scope when none was given
        return koin.getViewModel(
            ViewModelParameters(
                HomeViewModel::class,
                owner,
                scope ?: koin.defaultScope,
                qualifier,
                parameters = parameters
            )
        )
    }
}
