/*
 * Shows a list of interests fetched through AuthViewModel, lets the user pick them, and saves the
 * picks before moving on to the success screen. onViewCreated builds the adapter over
 * listOfInterests, then starts the fetch, whose observer fills that list. The adapter reports each
 * toggle through interestSelected, which keeps a running count and shows the save button only from
 * three picks on. Pressing the button gathers the adapter's selected items into one request, and a
 * returned message marks interests as chosen in SharedPref and navigates on.
 */
package com.telvolix.auth.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.telvolix.R
import com.telvolix.auth.AuthViewModel
import com.telvolix.auth.adapter.InterestAdapter
import com.telvolix.auth.callback.UserInterestCallback
import com.telvolix.auth.model.SaveUserInterestReq
import com.telvolix.auth.model.UserInterestReq
import com.telvolix.auth.model.UserInterestResp
import com.telvolix.util.SharedPref
import com.telvolix.util.hideKeyboard
import com.telvolix.util.hideNetworkError
import com.telvolix.util.showErrorDialog
import com.telvolix.util.showLoader
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class UserInterestsFragment: Fragment(), UserInterestCallback {
    private val viewModel by viewModel<AuthViewModel>()
    private val pref by inject<SharedPref>()
    private lateinit var interestAdapter: InterestAdapter
    /**
     * A running total driven only by toggle callbacks, never recounted from the list;
     * updateListOfInterest resets it to zero when fetched items replace the list.
     */
    private var selectedCount = 0
    /**
     * This list is handed to the adapter, so changes made to it here are what the adapter shows
     * after notifyDataSetChanged.
     */
    private val listOfInterests = arrayListOf<UserInterestResp>()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_user_interests, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hideKeyboard(activity!!)
        // initView must run before getInterests, since the fetch observer writes through
        // interestAdapter, a lateinit field.
        initView()
        getInterests()

        requireView().findViewById<TextView>(R.id.skip_text).setOnClickListener {
            findNavController().navigate(R.id.action_global_to_successFragment)
        }
        // Back closes the whole activity instead of returning through the navigation stack.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            activity?.finish()
        }
        hideNetworkError(activity)
    }

    private fun initView(){
        interestAdapter = InterestAdapter(listOfInterests, this)
        requireView().findViewById<RecyclerView>(R.id.user_interest_list).adapter = interestAdapter
    }

    private fun updateListOfInterest(interests: ArrayList<UserInterestResp>){
        // The fetched items replace any kept from an earlier view, and none of them is selected yet.
        listOfInterests.clear()
        selectedCount = 0
        listOfInterests.addAll(interests)
        interestAdapter.notifyDataSetChanged()
    }

    private fun saveUserInterest(req: SaveUserInterestReq){
        // For each emission with fresh content the loader is updated; a non-empty message counts
        // as success, stores the selected flag and leaves for the success screen, while a
        // non-empty error shows a dialog.
        viewModel.saveUserInterest(req).observe(this){
            if(it.freshContent != null){
                showLoader(it.isLoading, requireView().findViewById<RelativeLayout>(R.id.progressBar))
                if(!it.message.isNullOrEmpty()){
                    pref.setInterestsSelected()
                    findNavController().navigate(R.id.action_global_to_successFragment)
                }
                if(!it.error.isNullOrEmpty()){
                    showErrorDialog(context!!, it.error)
                }
            }
        }
    }

    private fun getInterests(){
        viewModel.getInterests().observe(this){
            if(it.freshContent != null){
                showLoader(it.isLoading, requireView().findViewById<RelativeLayout>(R.id.progressBar))
                // A null or empty list leaves the current items in place, so only the loader
                // changes.
                if(!it.list.isNullOrEmpty()){
                    updateListOfInterest(it.list as ArrayList<UserInterestResp>)
                }
                if(!it.error.isNullOrEmpty()){
                    showErrorDialog(context!!, it.error)
                }
            }
        }
    }
    override fun interestSelected(selected: Boolean) {
        handleSelectedCount(selected)
        // The click listener is set again on every toggle and reads the adapter's interests only
        // when pressed, so it sends whatever is selected at that moment, each item as its name
        // plus bisacCode.
        requireView().findViewById<Button>(R.id.lets_go_btn).setOnClickListener {
            val interestsArray: ArrayList<UserInterestReq> = arrayListOf()
            interestAdapter.interests.forEach {
                if(it.selected){
                    val userInterestReq = UserInterestReq(it.name, it.bisacCode)
                    interestsArray.add(userInterestReq)
                }
            }
            saveUserInterest(SaveUserInterestReq(interestsArray))
        }
    }

    private fun handleSelectedCount(selected: Boolean) {
        if(selected){
            selectedCount++
        } else {
            selectedCount--
        }
        requireView().findViewById<TextView>(R.id.selected_amount_text).text = "$selectedCount ${getString(R.string.selected)}"
        requireView().findViewById<TextView>(R.id.selected_amount_text).visibility = View.VISIBLE
        // Example: three toggles on give a count of 3, which hides the prompt and shows the
        // button; unticking one drops the count to 2 and hides the button again.
        if(selectedCount >= 3){
            requireView().findViewById<TextView>(R.id.select_items_text).visibility = View.INVISIBLE
            requireView().findViewById<Button>(R.id.lets_go_btn).visibility = View.VISIBLE
        }
        else {
            requireView().findViewById<TextView>(R.id.select_items_text).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.lets_go_btn).visibility = View.INVISIBLE
        }
    }
}
