/*
 * Displays reviews as rows with the reviewer's name, title, comment, star rating and helpful
 * count, plus a helpful prompt whose state follows the review's nullable isLiked flag. Yes, no and
 * undo taps send the review id and choice to the ReviewCallBack and change only the row's views,
 * so a later bind shows the item's stored values again. Toxic reviews are greyed, lose the helpful
 * controls and list their toxicity types through a nested ToxicityAdapter. Tapping a row requests
 * an edit only when the review's email matches the one in the injected SharedPref.
 */
package com.telvolix.review.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.telvolix.R
import com.telvolix.review.callback.ReviewCallBack
import com.telvolix.review.model.ReviewOnList
import com.telvolix.util.GenericDiffCallback
import com.telvolix.util.SharedPref
import com.borjabravo.readmoretextview.ReadMoreTextView
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ReviewAdapter(private val callback: ReviewCallBack) :
    ListAdapter<ReviewOnList, ReviewAdapter.ViewHolder>(GenericDiffCallback()), KoinComponent {
    /**
     * Resolved lazily through Koin and read only in the row click handler, where the stored user
     * email is compared with the review's author email.
     */
    private val pref: SharedPref by inject()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.review_list_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val review = getItem(holder.adapterPosition)
        holder.bind(review)
    }

    inner class ViewHolder(val v: View) :
        RecyclerView.ViewHolder(v) {

        fun bind(review: ReviewOnList) {

            v.findViewById<TextView>(R.id.user_name).text = review.name
            v.findViewById<TextView>(R.id.review_title).text = review.title

            v.findViewById<ReadMoreTextView>(R.id.review).text =
                review.comment + "  "

            // A missing like count shows as zero, for example "0 people found this helpful".
            v.findViewById<TextView>(R.id.helpful_people_text).text =
                peopleText(review.like ?: 0)
            // This value is overwritten by the isLiked branch below. Every branch there sets both
            // helpful groups, so a recycled holder never keeps an earlier row's prompt state.
            v.findViewById<Group>(R.id.is_this_helpful_group).visibility = VISIBLE

            v.findViewById<SimpleRatingBar>(R.id.user_rating_for_book).rating =
                review.rating?.toFloat() ?: 0f

            // isLiked has three states. True and false show the matching recorded verdict, and
            // null shows the yes/no prompt.
            if (review.isLiked == true) {
                v.findViewById<Group>(R.id.is_this_helpful_group).visibility = GONE
                v.findViewById<TextView>(R.id.helpful_state_text).text = "You found this helpful"
                v.findViewById<Group>(R.id.helpful_state_group).visibility = VISIBLE
            } else if (review.isLiked == false) {
                v.findViewById<Group>(R.id.is_this_helpful_group).visibility = GONE
                v.findViewById<TextView>(R.id.helpful_state_text).text =
                    "You found this unhelpful"
                v.findViewById<Group>(R.id.helpful_state_group).visibility = VISIBLE
            } else {
                v.findViewById<Group>(R.id.is_this_helpful_group).visibility = VISIBLE
                v.findViewById<Group>(R.id.helpful_state_group).visibility = GONE
            }

            // The listeners are attached again on every bind and capture this review. The shown
            // count is the stored count plus one, so a like of 4 becomes "5 people found this
            // helpful", but review.like itself is not changed. A missing id is sent as 0.
            v.findViewById<TextView>(R.id.yes_text).setOnClickListener {
                callback.isReviewHelpful(review.id ?: 0, true)

                v.findViewById<Group>(R.id.is_this_helpful_group).visibility = GONE
                v.findViewById<TextView>(R.id.helpful_state_text).text =
                    "You found this helpful"
                v.findViewById<Group>(R.id.helpful_state_group).visibility =
                    VISIBLE

                v.findViewById<TextView>(R.id.helpful_people_text).text =
                    peopleText((review.like ?: 0) + 1)
            }

            // An unhelpful vote leaves the shown count as it was.
            v.findViewById<TextView>(R.id.no_text).setOnClickListener {
                callback.isReviewHelpful(review.id ?: 0, false)

                v.findViewById<Group>(R.id.is_this_helpful_group).visibility = GONE
                v.findViewById<TextView>(R.id.helpful_state_text).text =
                    "You found this unhelpful"
                v.findViewById<Group>(R.id.helpful_state_group).visibility =
                    VISIBLE

            }


            // Passing null clears the vote. The count text goes back to the stored like value,
            // which removes the +1 shown after a yes tap.
            v.findViewById<TextView>(R.id.undo_text).setOnClickListener {
                callback.isReviewHelpful(review.id ?: 0, null)

                v.findViewById<Group>(R.id.is_this_helpful_group).visibility = VISIBLE
                v.findViewById<Group>(R.id.helpful_state_group).visibility = GONE
                v.findViewById<TextView>(R.id.helpful_people_text).text =
                    peopleText(review.like ?: 0)
            }

            // This runs after the isLiked branch, so for toxic reviews the helpful groups hidden
            // here win over whatever that branch showed.
            if (review.isToxic == 1) {
                v.findViewById<ReadMoreTextView>(R.id.review)
                    .setTextColor(v.context.getColor(R.color.colorViewGrey))
                v.findViewById<TextView>(R.id.review_title)
                    .setTextColor(v.context.getColor(R.color.colorViewGrey))
                v.findViewById<TextView>(R.id.review_date)
                    .setTextColor(v.context.getColor(R.color.colorViewGrey))
                v.findViewById<TextView>(R.id.user_name)
                    .setTextColor(v.context.getColor(R.color.colorViewGrey))
                v.findViewById<TextView>(R.id.helpful_people_text)
                    .setTextColor(v.context.getColor(R.color.colorViewGrey))

                v.findViewById<Group>(R.id.is_this_helpful_group).visibility = GONE
                v.findViewById<Group>(R.id.helpful_state_group).visibility = GONE

                // A new ToxicityAdapter is created on each bind, but only when there are types to
                // show; otherwise the list stays hidden.
                v.findViewById<RecyclerView>(R.id.toxicity_list).visibility =
                    if (review.toxicTypes.isNullOrEmpty()) GONE else VISIBLE
                if (!review.toxicTypes.isNullOrEmpty()) {

                    val adapter = ToxicityAdapter(review.toxicTypes)
                    v.findViewById<RecyclerView>(R.id.toxicity_list).adapter = adapter
                }

            } else {
                // Resets the colours and hides the toxicity list, because a recycled holder may
                // still carry the grey styling of a toxic review bound earlier.
                v.findViewById<RecyclerView>(R.id.toxicity_list).visibility = GONE
                v.findViewById<ReadMoreTextView>(R.id.review)
                    .setTextColor(v.context.getColor(R.color.colorTextColor))
                v.findViewById<TextView>(R.id.review_title)
                    .setTextColor(v.context.getColor(R.color.colorDarkText))
                v.findViewById<TextView>(R.id.review_date)
                    .setTextColor(v.context.getColor(R.color.colorTextColor))
                v.findViewById<TextView>(R.id.user_name)
                    .setTextColor(v.context.getColor(R.color.colorTextColor))
                v.findViewById<TextView>(R.id.helpful_people_text)
                    .setTextColor(v.context.getColor(R.color.colorTextColor))

            }
            // An empty or missing email never matches, so such reviews cannot be opened for
            // editing from here.
            v.setOnClickListener {
                // Only the review's own author may edit it
                if (!review.email.isNullOrEmpty() && review.email == pref.userEmail) {
                    callback.editReview(review)
                }
            }
        }

    }

    /**
     * Only exactly 1 takes the singular form. Zero and negative values fall to the plural, so 0
     * gives "0 people found this helpful".
     */
    private fun peopleText(value: Int) =
        when {
            value == 1 -> "$value person found this helpful"
            value > 1 -> "$value people found this helpful"
            else -> "$value people found this helpful"
        }
}
