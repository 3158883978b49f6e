/*
 * Entry screen that routes by the first-run flag in SharedPref. On first run it wires get-started
 * to onboarding and login-here to login, and makes back finish the activity. Otherwise it goes
 * straight to login without wiring anything.
 */
package com.telvolix.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.telvolix.R
import com.telvolix.util.SharedPref
import org.koin.android.ext.android.inject

class WelcomeFragment : Fragment() {

    private val pref: SharedPref by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_welcome, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (pref.isFirstTime()) {
            requireView()
                .findViewById<Button>(R.id.get_started_now_button)
                .setOnClickListener(object :View.OnClickListener {
                    override fun onClick(view: View) {
                        // The flag is left set here, so the onboarding screen is the one that
                        // clears it.
                        findNavController().navigate(R.id.action_welcomeFragment_to_onboardingFragment)
                    }
                })

            // Tied to viewLifecycleOwner, so the callback is removed with this view and back
            // leaves the app only while this screen shows.
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
                activity?.finish()
            }

            requireView()
                .findViewById<TextView>(R.id.login_here_text)
                .setOnClickListener(object :View.OnClickListener {
                    override fun onClick(view: View) {
                        // Clearing the flag here means a user who skips onboarding is sent
                        // straight to login on the next launch.
                        pref.setFirstTimeNotAnyMore()
                        findNavController().navigate(R.id.action_welcomeFragment_to_loginFragment)
                    }
                })
        } else {
            // Navigates during view setup, so a returning user leaves this screen before
            // interacting with it.
            findNavController().navigate(R.id.action_welcomeFragment_to_loginFragment)
        }
    }


}
