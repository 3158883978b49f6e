/*
 * Shows a membership page in a WebView with JavaScript enabled, a back arrow, and a menu to reopen
 * the page in a browser. After each page finishes loading, a script calls the MembershipHandler
 * bridge with the page URL. showResult then runs on the UI thread and navigates back to the
 * landing entry screen when the value is GO_TO_HOME.
 */
package com.telvolix.landing

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.telvolix.R
import com.telvolix.util.hideNetworkError
import org.json.JSONObject

class MembershipWebViewFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_membership_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both stay empty when no arguments were supplied, so the title is blank and an empty URL
        // is loaded.
        var url = ""
        var titleText = ""

        arguments?.let {
            url = MembershipWebViewFragmentArgs.fromBundle(it).webUrlArg
            titleText = MembershipWebViewFragmentArgs.fromBundle(it).titleArg
        }

        requireView().findViewById<ImageView>(R.id.back_arrow).setOnClickListener {
            findNavController().popBackStack()
        }

        val appBarText = requireView().findViewById<TextView>(R.id.app_bar_text)
        appBarText.text = titleText

        requireView().findViewById<WebView>(R.id.web_view)?.apply {
            settings?.javaScriptEnabled = true
        }

        requireView().findViewById<WebView>(R.id.web_view)?.apply {
            webChromeClient = WebChromeClient()
        }

        // MembershipHandler is the name the injected script in onPageFinished calls as
        // window.MembershipHandler.
        requireView().findViewById<WebView>(R.id.web_view)
            ?.addJavascriptInterface(MembershipJsInterface(this), "MembershipHandler")

        requireView().findViewById<WebView>(R.id.web_view)?.apply {
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    requireView().findViewById<WebView>(R.id.web_view)?.apply {
                        // JSONObject.quote wraps the URL in quotes and escapes it, so it arrives
                        // as one JavaScript string literal; a null URL becomes an empty string
                        // literal.
                        loadUrl("javascript:window.MembershipHandler.setResult( ${JSONObject.quote(url)} )")
                    }
                }
            }
        }

        requireView().findViewById<WebView>(R.id.web_view)?.apply {
            loadUrl(url)
        }
        hideNetworkError(activity)
        // The menu keeps the starting URL, so the browser option opens that page even after the
        // WebView has moved on.
        handlePopUpMenu(url)
    }

    private fun handlePopUpMenu(url: String) {
        requireView().findViewById<ImageView>(R.id.browser_menu).setOnClickListener {
            PopupMenu(
                context,
                requireView().findViewById(R.id.browser_menu)
            ).apply {
                menuInflater.inflate(R.menu.webview_menu, menu)
                setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.open_in_browser -> navigateToBrowser(url)
                    }
                    // Returning false reports the click as not consumed.
                    false
                }
                show()
            }
        }
    }

    internal fun navigateToBrowser(url: String) {
        val browserIntent = Intent(Intent.ACTION_VIEW)
        browserIntent.data = Uri.parse(url)
        startActivity(browserIntent)
    }

    fun showResult(value: String) {
        // JavascriptInterface methods are called off the main thread, so navigation is posted to
        // the UI thread; if the fragment has no activity, nothing happens.
        activity?.runOnUiThread {
            // Handle the JavaScript result here
            Log.e("value", value)
            // Any other value is only logged.
            if (value == GO_TO_HOME) {
                findNavController().navigate(R.id.action_global_to_langingEntryFragment)
            }
        }
    }

    companion object {
        const val GO_TO_HOME = "go-to-home"
    }
}
