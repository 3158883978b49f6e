/*
 * Reports device details from android.os.Build: manufacturer, model, and an OS label made from the
 * SDK level plus the VERSION_CODES constant name found by reflection.
 */
package com.telvolix.util

import android.os.Build
import java.lang.reflect.Field

fun getDeviceOsVersion(): String {
    // The result looks like "Android 34 " followed by the matching constant name, or "UNKNOWN"
    // when none matches.
    return "Android " + getOsNumber() + " " + getOsCodeName()
}

fun getDeviceName(): String? {
    return Build.MANUFACTURER
}

fun getDeviceModel(): String? {
    return Build.MODEL
}

private fun getOsNumber(): String{
    return Build.VERSION.SDK_INT.toString()
}

// Looks up the VERSION_CODES constant name matching the device SDK level
private fun getOsCodeName(): String {
    var fieldName = "UNKNOWN"
    val fields = Build.VERSION_CODES::class.java.fields

    val codeNames = mutableListOf<Field>()
    for (field in fields.filter { it.type == Int::class.javaPrimitiveType }) {
        // The fields are static, so the argument passed to getInt is ignored.
        val fieldValue = field.getInt(Build.VERSION_CODES::class)
        if (fieldValue == Build.VERSION.SDK_INT) {
            codeNames.add(field)
        }
    }

    // If several constants share the SDK level, the last one in field order wins.
    codeNames.forEach {
        fieldName = it.name
    }

    return fieldName
}
