package com.telvolix.review.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvolix.R

/**
 * Shows one toxicity_item row per string, in list order. The item count is always toxicTypes.size, so
 * binding by position stays within range.
 */
class ToxicityAdapter(private val toxicTypes: List<String>) :
    RecyclerView.Adapter<ToxicityAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.toxicity_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return toxicTypes.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val toxicType = toxicTypes[position]
        holder.bind(toxicType)
    }

    inner class ViewHolder(val v: View) : RecyclerView.ViewHolder(v) {

        fun bind(toxicType: String) {
            v.findViewById<TextView>(R.id.toxicity).text = toxicType

        }
    }

}
