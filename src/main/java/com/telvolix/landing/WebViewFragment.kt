/*
 * Shows a web page inside a fragment. onCreateView inflates the layout, then onViewCreated reads
 * the URL and title from the arguments. It then wires the back arrow to pop the back stack, sets
 * the title, enables JavaScript and loads the URL.
 */
package com.telvolix.landing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.telvolix.R
import com.telvolix.util.hideNetworkError

class WebViewFragment : Fragment() {
  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_web_view, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val webViewFragmentArgs = arguments?.let { WebViewFragmentArgs.fromBundle(it) }
    // With no arguments bundle, both values become empty strings; a bundle missing either key
    // makes fromBundle throw instead.
    val url = webViewFragmentArgs?.webUrlArg.orEmpty()
    val titleArg = webViewFragmentArgs?.titleArg.orEmpty()
    requireView().findViewById<ImageView>(R.id.back_arrow).setOnClickListener {
      findNavController().popBackStack()
    }
    requireView().findViewById<TextView>(R.id.app_bar_text).text = titleArg
    val webView = requireView().findViewById<WebView>(R.id.web_view)
    val settings = webView.settings

    // JavaScript is switched on before loadUrl, so the page runs with it from its first load.
    settings.javaScriptEnabled = true
    requireView().findViewById<WebView>(R.id.web_view).loadUrl(url)
    // Hide any network error indicator that may still be shown
    hideNetworkError(activity)
  }
}
