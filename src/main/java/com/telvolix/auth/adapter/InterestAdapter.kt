/*
 * Shows a list of interests as rows with an image, a name and a check mark, and lets a tap toggle
 * each item's selected flag. bind fills a recycled row from the item at its position. A tap flips
 * the flag on the shared list item and updates that row in place without notifying the adapter. It
 * then reports the new state through the callback.
 */
package com.telvolix.auth.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.telvolix.R
import com.telvolix.auth.callback.UserInterestCallback
import com.telvolix.auth.model.UserInterestResp
import com.telvolix.util.applyGrayFilter
import com.telvolix.util.clearGrayFilter
import com.telvolix.util.loadImageWithGlide

import de.hdodenhof.circleimageview.CircleImageView

/**
 * interests is a public var that is read on every size and bind call, so a replaced list appears
 * only after the adapter is told to refresh.
 */
class InterestAdapter(
    var interests: List<UserInterestResp>,
    private val callback: UserInterestCallback
) :
    RecyclerView.Adapter<InterestAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.user_interest_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return interests.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(interests[position])
    }

    inner class ViewHolder(val v: View) : RecyclerView.ViewHolder(v) {

        fun bind(interest: UserInterestResp) {
            loadImageWithGlide(v.findViewById<CircleImageView>(R.id.interest_image), interest.image)
            v.findViewById<TextView>(R.id.interest_text).text = interest.name
            // A recycled row shows the check mark and gray filter of the item it now holds.
            v.findViewById<ImageView>(R.id.checked_image).visibility =
                if (interest.selected) View.VISIBLE else View.GONE
            if (interest.selected) v.findViewById<CircleImageView>(R.id.interest_image).applyGrayFilter()
            else v.findViewById<CircleImageView>(R.id.interest_image).clearGrayFilter()
            // The listener captures the item bound last, so a recycled row toggles the item it now
            // shows.
            v.setOnClickListener {
                checkSelected(interest)
            }
        }

        /**
         * The flag is written on the list element itself, so the choice survives scrolling and
         * rebinding.
         */
        private fun checkSelected(interest: UserInterestResp) {
            if (!interest.selected) {
                interest.selected = true
                v.findViewById<ImageView>(R.id.checked_image).visibility = View.VISIBLE
                v.findViewById<CircleImageView>(R.id.interest_image).applyGrayFilter()
                callback.interestSelected(true)
            } else {
                interest.selected = false
                v.findViewById<ImageView>(R.id.checked_image).visibility = View.GONE
                v.findViewById<CircleImageView>(R.id.interest_image).clearGrayFilter()
                callback.interestSelected(false)
            }
        }

    }
}
