package com.telvolix.auth.fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.telvolix.R

class SuccessFragment : Fragment() {
    // A no-argument Handler binds to the current thread's looper, here the main thread, so the
    // navigation runs on the UI thread.
    private val handler = Handler()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After 1500 ms the screen moves on by itself unless back is pressed first.
        handler.postDelayed({
            findNavController().navigate(R.id.action_global_to_langingEntryFragment)
        }, 1500)

        // Cancel the pending navigation when the user goes back
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, true) {
            handler.removeCallbacksAndMessages(null)
            findNavController().popBackStack()
        }
    }

    // The pending navigation goes with the view, so a fragment whose view is gone never navigates.
    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

}
