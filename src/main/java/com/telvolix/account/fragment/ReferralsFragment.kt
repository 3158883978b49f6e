package com.telvolix.account.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.telvolix.R
import com.telvolix.util.SharedPref
import com.telvolix.util.checkConnectivity
import com.telvolix.util.genericShareReferral
import com.telvolix.util.showToast
import com.facebook.FacebookSdk
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog

import org.koin.android.ext.android.inject

/**
 * Shares one referral message plus the stored referral link through WhatsApp, email, Facebook,
 * Twitter or any other app.
 */
class ReferralsFragment : Fragment() {
    // create private shared pref variables
    private val pref: SharedPref by inject()
    // create private sharedText variable
    private var sharedText: String = ""

    // function to initiate view for the fragment
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // inflate the layout
        return inflater.inflate(R.layout.fragment_referrals, container, false)
    }

    // function to handle view after inflation
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // store shared text
        sharedText = "${getString(R.string.referral_message)} ${pref.referralLink}"
        // go back to account fragment on click of back arrow
        view.findViewById<ImageView>(R.id.back_arrow).setOnClickListener {
            // Popping instead of navigating keeps a second copy of the previous screen off the
            // back stack.
            findNavController().popBackStack()
        }
        // set the listeners
        setListeners()
    }

    // function to initiate steps on resume of app
    override fun onResume() {
        // Runs on every resume, so connectivity is checked again when the user returns from a
        // share app.
        super.onResume()
        // check for connectivity
        checkConnectivity(requireContext(), requireActivity()) {}
    }

    /**
     * Buttons are looked up through `view`, so this only works once the layout is attached; a
     * missing button is skipped by the safe call.
     */
    private fun setListeners() {
        // function to set referral over whats app
        view?.findViewById<Button>(R.id.whats_app_button)?.setOnClickListener {
            whatsAppReferral()
        }
        // function to set referral over email
        view?.findViewById<Button>(R.id.email_button)?.setOnClickListener {
            emailReferral()
        }
        // function to set referral over facebook
        view?.findViewById<Button>(R.id.facebook_button)?.setOnClickListener {
            facebookReferral()
        }
        // function to set referral over twitter
        view?.findViewById<Button>(R.id.twitter_button)?.setOnClickListener {
            twitterReferral()
        }
        // function to set referral over other applications   
        view?.findViewById<Button>(R.id.more_button)?.setOnClickListener {
            // Sends the same combined text used for WhatsApp, with the nullable `context` as is.
            genericShareReferral(context, sharedText)
        }
    }

    // function to share referral over whats app
    private fun whatsAppReferral() {
        // create send intent for whats app
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        // Pinning the package makes startActivity throw ActivityNotFoundException if WhatsApp is
        // absent, rather than showing a chooser.
        sendIntent.setPackage("com.whatsapp")
        // add the shared text to the intent
        sendIntent.putExtra(Intent.EXTRA_TEXT, sharedText)
        try {
            // start the activity
            startActivity(sendIntent)
        } catch (ex: ActivityNotFoundException) {
            // handle exception case for whats app not installed
            showToast(requireContext(), "WhatsApp not installed on device")
        }
    }

    // function to share referral over email
    private fun emailReferral() {
        // initiate email intent
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.referral_subject))
        intent.putExtra(Intent.EXTRA_TEXT, sharedText)
        // ACTION_SENDTO with a bare mailto: limits the match to email apps and leaves the
        // recipient to the user.
        intent.data = Uri.parse("mailto:")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            // handle exception case for no email app installed
            showToast(requireContext(), "No email app installed on device")
        }
    }

    // function to refer facebook
    private fun facebookReferral() {
        // initiate facebook sdk for the activity
        FacebookSdk.sdkInitialize(requireActivity())
        // initiate the share dialogue
        val shareDialog = ShareDialog(requireActivity())
        // initiate the share content
        val shareContent = ShareLinkContent.Builder()
            .setContentTitle("Share")
            .setContentDescription(getString(R.string.referral_message))
            .setContentUrl(Uri.parse(pref.referralLink))
            .build()
        // show the dialogue
        shareDialog.show(shareContent)
    }

    // function to refer twitter
    private fun twitterReferral() {
        // initiate share url
        val url = "http://www.twitter.com/intent/tweet?url=${Uri.encode(pref.referralLink)}&text=${Uri.encode(getString(R.string.referral_message))}"
        // start the intent for the share dialogue
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
