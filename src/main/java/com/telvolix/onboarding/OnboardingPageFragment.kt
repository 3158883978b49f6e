/*
 * Shows one onboarding page, an image and a message handed in through fragment arguments.
 * newInstance stores them under the keys "image" and "message", and onViewCreated reads them back
 * with the same keys.
 */
package com.telvolix.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.telvolix.R

class OnboardingPageFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(image: Int, message: String): OnboardingPageFragment {
            // The values go into the arguments bundle, which the framework restores when it
            // recreates the fragment.
            return OnboardingPageFragment().apply {
                arguments = Bundle().apply {
                    putInt("image", image)
                    putString("message", message)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_onboarding_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getInt gives 0 when the key is missing; the !! fails only when the whole arguments
        // bundle is null.
        requireView().findViewById<ImageView>(R.id.image_onboard_view).setImageResource(arguments?.getInt("image")!!)
        // A missing message gives null, which leaves the text view empty.
        requireView().findViewById<TextView>(R.id.text_onboard_view).text = arguments?.getString("message")
    }
}
