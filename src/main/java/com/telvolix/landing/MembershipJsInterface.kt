/*
 * Lets page JavaScript hand a string result to the membership web view fragment.
 */
package com.telvolix.landing

import android.webkit.JavascriptInterface

class MembershipJsInterface(private val membershipWebViewFragment: MembershipWebViewFragment) {
    @JavascriptInterface
    fun setResult(value: String) {
        membershipWebViewFragment.showResult(value)
    }

}
