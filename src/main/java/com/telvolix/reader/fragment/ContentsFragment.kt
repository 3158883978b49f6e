/*
 * Lists the table of contents that the parent ReaderContentsFragment supplies. On each view
 * creation the contents are fetched from the parent and handed to a ContentAdapter, and the parent
 * receives item events as a ContentCallback.
 */
package com.telvolix.reader.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.telvolix.R
import com.telvolix.reader.adapter.ContentAdapter
import com.telvolix.reader.adapter.ContentCallback
import com.telvolix.reader.model.Content
import kotlinx.android.synthetic.main.fragment_contents.view.*

class ContentsFragment : Fragment() {

    private lateinit var contentAdapter: ContentAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_contents, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws unless the parent is a ReaderContentsFragment. Unlike the bookmarks
        // list, this runs on every view creation.
        initViews((parentFragment as ReaderContentsFragment).getContents())
    }

    private fun initViews(contents: ArrayList<Content>) {
        // The parent must implement ContentCallback to handle selected entries.
        contentAdapter = ContentAdapter(parentFragment as ContentCallback)
        requireView().contents_list.layoutManager =
            LinearLayoutManager(requireView().contents_list.context, LinearLayoutManager.VERTICAL, false)
        requireView().contents_list.adapter = contentAdapter
        // The contents are submitted only once per view. Later changes in the parent are not
        // reflected until the view is recreated.
        contentAdapter.submitList(contents)
    }
}
