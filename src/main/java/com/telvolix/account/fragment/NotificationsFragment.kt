/*
 * Shows five notification switches, each set from SharedPref and written back to it when toggled.
 * Every toggle then asks AccountViewModel to edit notifications and shows any returned error as a
 * toast. Turning off new recommendations, announcements or app updates also logs an event with the
 * user's email and that notification's name. The on/off label beside each switch is read back from
 * SharedPref after the write, so it shows the stored value rather than the switch's own state.
 */
package com.telvolix.account.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.telvolix.R
import com.telvolix.account.AccountViewModel
import com.telvolix.account.model.UserDevice
import com.telvolix.util.ANNOUNCEMENTS_NOTIFICATION
import com.telvolix.util.APP_UPDATES
import com.telvolix.util.EMAIL_PARAM
import com.telvolix.util.NEW_RECOMMENDATION
import com.telvolix.util.NOTIFICATION_NAME_PARAM
import com.telvolix.util.NOTIFICATION_TURNED_OFF_EVENT
import com.telvolix.util.SharedPref
import com.telvolix.util.checkConnectivity
import com.telvolix.util.logTelvolixEvent
import com.telvolix.util.showToast
import kotlinx.android.synthetic.main.fragment_notifications.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class NotificationsFragment : Fragment() {

    /**
     * Koin's viewModel() delegate resolves the view model lazily, on first use inside the
     * listeners.
     */
    private val viewModel: AccountViewModel by viewModel()
    private val pref: SharedPref by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notifications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        checkConnectivity(context!!, activity!!) {

        }
    }

    private fun initViews() {
        back_arrow.setOnClickListener {
            findNavController().popBackStack()
        }

        // isChecked is set before the listener is attached, so seeding the switch from the stored
        // value raises no callback. If the order were swapped, opening the screen would store each
        // value again and call editNotifications once per switch.
        account_updates_switch.isChecked = pref.accountUpdate()
        account_updates_state.text = if (pref.accountUpdate()) getString(R.string.on) else getString(R.string.off)
        account_updates_switch.setOnCheckedChangeListener { buttonView, isChecked ->
            pref.setAccountUpdate(isChecked)
            editNotifications()
            account_updates_state.text = if (pref.accountUpdate()) getString(R.string.on) else getString(R.string.off)
        }

        new_recommendation_switch.isChecked = pref.newRecommendation()
        new_recommendation_state.text = if (pref.newRecommendation()) getString(R.string.on) else getString(R.string.off)
        new_recommendation_switch.setOnCheckedChangeListener { buttonView, isChecked ->
            pref.setNewRecommendation(isChecked)

            // Only the on-to-off change is logged. Switching back on still stores the value and
            // calls editNotifications, but sends no event.
            if (!isChecked) {
                performLogging(NEW_RECOMMENDATION)
            }

            editNotifications()
            new_recommendation_state.text = if (pref.newRecommendation()) getString(R.string.on) else getString(R.string.off)
        }

        announcements_switch.isChecked = pref.announcement()
        announcements_state.text = if (pref.announcement()) getString(R.string.on) else getString(R.string.off)
        announcements_switch.setOnCheckedChangeListener { buttonView, isChecked ->

            if (!isChecked)
                performLogging(ANNOUNCEMENTS_NOTIFICATION)

            pref.setAnnouncement(isChecked)
            editNotifications()
            announcements_state.text = if (pref.announcement()) getString(R.string.on) else getString(R.string.off)
        }

        app_updates_switch.isChecked = pref.appUpdate()
        app_updates_state.text = if (pref.appUpdate()) getString(R.string.on) else getString(R.string.off)
        app_updates_switch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked)
                performLogging(APP_UPDATES)

            pref.setAppUpdate(isChecked)
            editNotifications()
            app_updates_state.text = if (pref.appUpdate()) getString(R.string.on) else getString(R.string.off)
        }

        downloads_switch.isChecked = pref.downloadCompletion()
        downloads_state.text = if (pref.downloadCompletion()) getString(R.string.on) else getString(R.string.off)
        downloads_switch.setOnCheckedChangeListener { buttonView, isChecked ->
            pref.setDownloadCompletion(isChecked)
            editNotifications()
            downloads_state.text = if (pref.downloadCompletion()) getString(R.string.on) else getString(R.string.off)
        }
    }

    /**
     * Called only from the three listeners above, and each passes its own constant as
     * notificationName. The event bundle holds exactly two strings: the stored userEmail and that
     * name.
     */
    private fun performLogging(notificationName: String) = activity.logTelvolixEvent(NOTIFICATION_TURNED_OFF_EVENT) {
        it.putString(EMAIL_PARAM, pref.userEmail)
        it.putString(NOTIFICATION_NAME_PARAM, notificationName)
    }

    /**
     * Runs after the preference write in every listener, so each edit request is made once the new
     * value is already in SharedPref.
     */
    private fun editNotifications() {
        // Each toggle replaces this fragment's earlier observer, so one result raises one toast.
        viewModel.editNotifications().apply { removeObservers(this@NotificationsFragment) }.observe(this@NotificationsFragment, Observer {
            // A result whose error is null or empty counts as success and shows nothing. Only a
            // non-empty message becomes a toast.
            if (!it.error.isNullOrEmpty()) {
                showToast(context!!, it.error)
            }
        })
    }

    private fun setViews(device: UserDevice) {
        account_updates_switch.setOnClickListener {
            account_updates_switch.isChecked = !account_updates_switch.isChecked
        }
    }
}
