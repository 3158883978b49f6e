package com.telvolix.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.telvolix.R

/**
 * The book detail page's genres. It shows the caller's list itself, so the caller refills that
 * list in place and calls notifyDataSetChanged.
 */
class GenreAdapter(private val genres: List<String>) : RecyclerView.Adapter<GenreAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.genre_list_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(genres[position])
    }

    override fun getItemCount() = genres.size

    inner class ViewHolder(val v: View) : RecyclerView.ViewHolder(v) {
        fun bind(genre: String) {
            v.findViewById<TextView>(R.id.genre_text).text = genre
        }
    }
}
