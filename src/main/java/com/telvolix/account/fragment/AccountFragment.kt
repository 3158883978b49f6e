/*
 * Shows the account screen and routes its row taps either to NavController actions or, through
 * LogoutClass, to the landing host that opens web pages. After the layout is inflated,
 * onViewCreated binds LogoutClass to the LandingEntryFragment two parents up, then initViews fills
 * the greeting and version text and sets the click handlers. On each resume, the connectivity
 * result enables or disables the rows that need the network. The membership row asks
 * AccountViewModel for a link and opens it once a fresh result carries one.
 */
package com.telvolix.account.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import com.telvolix.R
import com.telvolix.account.AccountViewModel
import com.telvolix.account.callback.LogoutClass
import com.telvolix.landing.LandingEntryFragment
import com.telvolix.util.FAQ
import com.telvolix.util.SharedPref
import com.telvolix.util.TERMS_CONDITION
import com.telvolix.util.checkConnectivity
import com.telvolix.util.showErrorDialog
import com.telvolix.util.showLoader
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class AccountFragment : Fragment() {

    /**
     * Obtained through Koin; its observable results drive the membership and device lookups.
     */
    private val viewModel: AccountViewModel by viewModel()

    /**
     * Supplies the user name for the greeting and records that the membership was refreshed.
     */
    private val pref: SharedPref by inject()

    /**
     * Assigned in onViewCreated; any handler using it must run after that, or lateinit access
     * throws.
     */
    private lateinit var logoutClass: LogoutClass

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment must sit in a NavHostFragment whose parent is a LandingEntryFragment, which
        // serves as the LandingCallback; any other host throws ClassCastException. This precedes
        // initViews because its handlers use logoutClass.
        logoutClass =
            LogoutClass((parentFragment as NavHostFragment).parentFragment as LandingEntryFragment)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume so the rows track connectivity after returning to the screen; the
        // lambda receives whether a connection is present.
        checkConnectivity(
            context!!,
            activity!!
        ) {
            setWebRowsEnabled(it)
        }
    }

    /**
     * Only the membership, FAQ and terms rows are toggled; account information, referrals and
     * notifications stay enabled.
     */
    private fun setWebRowsEnabled(isConnected: Boolean) {
        requireView().findViewById<TextView>(R.id.subscription)?.isEnabled = isConnected
        requireView().findViewById<TextView>(R.id.faq_support)?.isEnabled = isConnected
        requireView().findViewById<TextView>(R.id.terms_and_conditions)?.isEnabled = isConnected

    }

    private fun initViews() {
        getUserDevice()
        requireView().findViewById<TextView>(R.id.account_name).text =
            getString(R.string.hi) + " " + pref.getUserName()
        // The version label uses a fixed literal, the same one appended to the membership URL
        // below.
        requireView().findViewById<TextView>(R.id.version_text).text =
            getString(R.string.version) + " 2.0.8"
        requireView().findViewById<TextView>(R.id.account_information).setOnClickListener {
            findNavController().navigate(R.id.action_accountFragment_to_accountInformationFragment)
        }
        requireView().findViewById<TextView>(R.id.subscription).setOnClickListener {
            getMyMembershipLink()
        }
        requireView().findViewById<TextView>(R.id.refer_a_friend).setOnClickListener {
            findNavController().navigate(R.id.action_accountFragment_to_referralsFragment)
        }
        requireView().findViewById<TextView>(R.id.notifications).setOnClickListener {
            findNavController().navigate(R.id.action_accountFragment_to_notificationsFragment)
        }
        requireView().findViewById<TextView>(R.id.faq_support).setOnClickListener {
            // The row's own displayed text becomes the web view title, so the title follows
            // whatever the label shows.
            logoutClass.openWebView(
                FAQ,
                requireView().findViewById<TextView>(R.id.faq_support).text.toString()
            )
        }
        requireView().findViewById<TextView>(R.id.terms_and_conditions).setOnClickListener {
            logoutClass.openWebView(
                TERMS_CONDITION,
                requireView().findViewById<TextView>(R.id.terms_and_conditions).text.toString()
            )
        }
    }

    /**
     * Fetches the membership link; on a fresh result, its loading flag drives the progress bar and
     * a non-empty message is taken as the URL to open.
     */
    private fun getMyMembershipLink() {
        viewModel.getUserMembershipLink().observe(this, Observer {
            // Acts only when freshContent is non-null.
            if (it.freshContent != null) {
                showLoader(it.isLoading, requireView().findViewById<RelativeLayout>(R.id.progressBar))
                if (!it.message.isNullOrEmpty()) {
                    pref.setRefreshedMembership(true)
                    // For example, a message ending in "?id=5" yields "?id=5&version=2.0.8".
                    val url = it.message + "&version=2.0.8"
                    logoutClass.openWebView(
                        url,
                        "My Membership"
                    )

                }
                // Errors containing "Something went wrong", matched ignoring case, are not shown;
                // any other non-empty error opens a dialog.
                if (!it.error.isNullOrEmpty() && !it.error!!.contains("Something went wrong", true))
                    showErrorDialog(context!!, it.error)
            }
        })
    }

    private fun getUserDevice() {
        viewModel.getUserDevice().observe(this, Observer {
            if (it.freshContent != null) {
                if(!it.list.isNullOrEmpty())
                {
                }
            }
        })
    }
}
