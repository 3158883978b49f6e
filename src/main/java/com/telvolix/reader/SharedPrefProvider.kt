/*
 * Resolves SharedPref from Koin for any ComponentCallbacks owner, such as an activity or fragment,
 * each time it is invoked.
 */
package com.telvolix.reader

import android.content.ComponentCallbacks
import com.telvolix.util.SharedPref
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class SharedPrefProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val scope: Scope?, private val parameters: ParametersDefinition?) : () -> SharedPref {
    override fun invoke(): SharedPref {
        val koin = callbacks.getKoin()
        // A given scope is used in preference to the owner's Koin container, and qualifier and
        // parameters pass to whichever one resolves.
        return if (scope != null) scope.get(SharedPref::class, qualifier, parameters) else koin.get(SharedPref::class, qualifier, parameters)
    }
}
