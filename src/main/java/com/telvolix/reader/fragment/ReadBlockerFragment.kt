/*
 * Shows a blocking prompt over a book and picks its wording from the saved user plan and the
 * book's tariff. It offers three exits: back to the book, start over, or a membership action.
 * Back-to-book, start-over and successful billing each set a SharedPref flag and then pop the back
 * stack. The membership action either bills the user after a confirm dialog or opens a membership
 * URL in a web view, and a failed bill falls through to that URL flow. Each ReaderViewModel call
 * returns LiveData that is observed with this fragment as owner.
 */
package com.telvolix.reader.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.telvolix.R
import com.telvolix.home.model.Book
import com.telvolix.reader.ReaderViewModel
import com.telvolix.util.SharedPref
import com.telvolix.util.showAppInfoDialog
import com.telvolix.util.showErrorDialog
import com.telvolix.util.showLoader
import com.telvolix.util.showToast
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ReadBlockerFragment : Fragment() {

    private val viewModel: ReaderViewModel by viewModel()
    private val pref: SharedPref by inject()
    /**
     * Filled only from the navigation arguments in onViewCreated, and initViews reads it right
     * away, so the fragment must be opened with a bookArg or the first access throws.
     */
    private lateinit var book: Book

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_read_blocker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            val args = ReadBlockerFragmentArgs.fromBundle(it)
            book = args.bookArg
        }
        initViews()
        // Back is swallowed, so the reader beneath is reached only through this screen's buttons.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {}
    }

    private fun initViews() {
        requireView().findViewById<TextView>(R.id.go_bak_to_book).setOnClickListener {
            pref.setBackToBook(true)
            // A null id is sent as 0, and the pop back to the book happens only once the delete
            // call returns a non-empty message.
            deleteReadBook(book.id?:0)
        }

        // Initial display logic
        val userPlan = pref.userPlanTyp
        if (userPlan.isNullOrEmpty() && book.tariff!="Platinum") {
            requireView().findViewById<Button>(R.id.become_a_member_btn).text =
                getString(R.string.start_your_30_day)
        } else if(userPlan.isNullOrEmpty() && book.tariff=="Platinum"){
             requireView().findViewById<TextView>(R.id.to_continue_text).text = "Become a member with any of our amazing plans"
           requireView().findViewById<Button>(R.id.become_a_member_btn).text = "Become a Member"
        }
        else if (book.tariff=="Platinum" && !userPlan.isNullOrEmpty()){
            requireView().findViewById<TextView>(R.id.to_continue_text).text = "This book is only available to Premium Members"
            requireView().findViewById<Button>(R.id.become_a_member_btn).text = "Upgrade to Premium"
        }
        else {
            requireView().findViewById<Button>(R.id.become_a_member_btn).text = getString(R.string.restart_membership)
        }
        requireView().findViewById<Button>(R.id.become_a_member_btn).setOnClickListener {

            // userPlan was read once when the views were built, so a plan change while this screen
            // stays open does not change which branch runs.
            if (book.tariff=="Platinum" && !userPlan.isNullOrEmpty()) {
                requireContext().showAppInfoDialog(
                    "Confirm Subscription"
                ) { billUser()

                }
            } else {
                // The label is compared with a literal, so this matches only when the
                // restart_membership string resolves to exactly that text, and any other label
                // opens the membership link instead.
                if (requireView().findViewById<Button>(R.id.become_a_member_btn).text == "Restart Membership") {
                    requireContext().showAppInfoDialog(
                        "Confirm Subscription"
                    ) {
                        billUser()

                    }
                } else if(!userPlan.isNullOrEmpty()){
                    getMyMembershipLink()
                }
                    else {
                    getMyMembershipLink()
                }
            }
        }
        // Unlike going back to the book, starting over makes no view model call and pops right
        // after setting the flag.
        requireView().findViewById<TextView>(R.id.start_over).setOnClickListener {
            pref.setStartBookOver(true)
            findNavController().popBackStack()
        }
    }

    fun getMyMembershipLink() {

        // Only emissions with non-null freshContent are handled; the message is used as a base URL
        // with the tariff appended, so message X for a Gold book opens X&tariff=Gold in the web
        // view.
        viewModel.getUserMembershipLink().observe(this) {
            if (it.freshContent != null) {
                if (!it.message.isNullOrEmpty()) {
                    pref.setRefreshedMembership(true)
                    val url =   it.message +
                            "&" + "tariff=" + book.tariff

                    Log.e("membership url",url)
                    val action =
                        ReadBlockerFragmentDirections.actionReadBlockerFragmentToWebViewFragment(
                            url ,"My Membership"
                        )
                    findNavController().navigate(action)


                }
                // This is checked independently of the message, so an emission carrying both
                // navigates and also shows the error dialog.
                if (!it.error.isNullOrEmpty()) {
                    showErrorDialog(context!!, it.error)
                }
            }
        }
    }
    private fun deleteReadBook(bookId: Int) {

        viewModel.deleteReadBookById(bookId).observe(this) {
            if (it.freshContent != null) {
                if (!it.message.isNullOrEmpty()) {

                    findNavController().popBackStack()

                }
            }
        }
    }
    fun billUser(){
        viewModel.billUser().observe(this) {
            if (it.freshContent != null) {
                // Each fresh emission toggles the loader from its isLoading flag before the result
                // is inspected.
                showLoader(it.isLoading,requireView().findViewById<RelativeLayout>(R.id.progressBar))
                if (it.data != null) {

                    pref.setStartBookNinePercent(true)
                    findNavController().popBackStack()


                }
                // A billing error shows a toast and then falls back to the membership link flow,
                // which opens the web view.
                if (!it.error.isNullOrEmpty()) {
                    showToast(activity!!.applicationContext,"Payment failed, please update card and try again.")
                    getMyMembershipLink()
                }

            }
        }
    }

}
