/*
 * Resolves SharedPref from Koin each time it is invoked, using the Koin instance reached through
 * the given component callbacks. A supplied scope is tried first, and the qualifier and parameters
 * go to whichever lookup runs.
 */
package com.telvolix.home.fragment

import android.content.ComponentCallbacks
import com.telvolix.util.SharedPref
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class SharedPrefProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier? = null,
    private val scope: Scope? = null,
    private val parameters: ParametersDefinition? = null
) : () -> SharedPref {
    override fun invoke(): SharedPref {
        val koin = callbacks.getKoin()
        // Falls back to the root scope when none was given
        return scope?.get(SharedPref::class, qualifier, parameters) ?: koin.get(SharedPref::class, qualifier, parameters)
    }
}
