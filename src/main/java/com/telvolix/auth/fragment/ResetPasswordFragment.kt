/*
 * Shows a password reset form, sends the entered email through the view model and reports the
 * outcome in dialogs. A button tap checks the field, hides the keyboard and starts a
 * forgetPassword request, and its live result is observed. The back link pops this screen off the
 * navigation stack.
 */
package com.telvolix.auth.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

import com.telvolix.R
import com.telvolix.auth.AuthViewModel
import com.telvolix.auth.model.ForgetPassReq
import com.telvolix.util.hideKeyboard
import com.telvolix.util.hideNetworkError
import com.telvolix.util.showErrorDialog
import com.telvolix.util.showLoader
import com.telvolix.util.showSuccessDialog

import org.koin.androidx.viewmodel.ext.android.viewModel

class ResetPasswordFragment : Fragment() {

    private val viewModel by viewModel<AuthViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_reset_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.back_to_login_text).setOnClickListener {
            findNavController().popBackStack()
        }
        requireView().findViewById<Button>(R.id.lets_go_btn).setOnClickListener {
            val email = requireView().findViewById<EditText>(R.id.enter_email)
            // Only an empty field is refused here; any other text is sent as typed.
            if (TextUtils.isEmpty(email.text.toString())) {
                showErrorDialog(context!!, "Please enter a valid email address")
                return@setOnClickListener
            }
            activity?.let { hideKeyboard(it) }
            resetPassword(ForgetPassReq(email.text.toString()))
        }
        activity.hideNetworkError()
    }

    private fun resetPassword(req: ForgetPassReq) {
        // Each tap starts a new request and attaches a new observer bound to the fragment's own
        // lifecycle.
        viewModel.forgetPassword(req).observe(this, Observer { model ->
            model.freshContent?.let {
                showLoader(model.isLoading, requireView().findViewById<RelativeLayout>(R.id.progressBar))
                model.data?.let {
                    // The dialog shows the field's text when the response arrives, which may
                    // differ from the address that was sent.
                    showSuccessDialog(context!!, requireView().findViewById<EditText>(R.id.enter_email).text.toString())
                }
                if (!model.error.isNullOrEmpty()) {
                    showErrorDialog(context!!, model.error)
                }
            }


        })
    }
}
