/*
 * A property reference bound to one ReaderFragment that gets and sets its pageLocation. Assigning
 * a null or a non-Location value throws at the cast.
 */
package com.telvolix.reader

import com.telvolix.reader.model.Location
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class PageLocationOnResumeReference(receiver: ReaderFragment) : MutablePropertyReference0Impl(receiver, ReaderFragment::class.java, "pageLocation", "getPageLocation()Lcom/telvolix/reader/model/Location;", 0) {
    override fun get(): Any? = (receiver as ReaderFragment).pageLocation

    override fun set(value: Any?) {
        (receiver as ReaderFragment).pageLocation = value as Location
    }
}
