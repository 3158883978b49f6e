/*
 * A property reference bound to one ReaderFragment that reads and writes its pageLocation. set
 * casts the value to Location, so a null or another type throws.
 */
package com.telvolix.reader

import com.telvolix.reader.model.Location
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class PageLocationContextPopUpReference(receiver: ReaderFragment) : MutablePropertyReference0Impl(receiver, ReaderFragment::class.java, "pageLocation", "getPageLocation()Lcom/telvolix/reader/model/Location;", 0) {
    override fun get(): Any? = (receiver as ReaderFragment).pageLocation

    override fun set(value: Any?) {
        (receiver as ReaderFragment).pageLocation = value as Location
    }
}
