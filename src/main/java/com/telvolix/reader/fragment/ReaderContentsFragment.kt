/*
 * Shows a book's table of contents screen: a back arrow, a title taken from the metadata, a share
 * button and a tabbed ViewPager whose pages come from ReaderPagerAdapter. The navigation arguments
 * are read into fields in onViewCreated, before initView uses them. Each of the three callback
 * methods writes the chosen chapter path or location to SharedPref and then pops this screen, so
 * the choice travels through preferences rather than through a navigation result. getContents and
 * getBook expose the parsed arguments.
 */
package com.telvolix.reader.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.telvolix.R
import com.telvolix.home.model.Book
import com.telvolix.reader.adapter.BookmarkCallback
import com.telvolix.reader.adapter.ContentCallback
import com.telvolix.reader.adapter.NoteClickCallback
import com.telvolix.reader.adapter.ReaderPagerAdapter
import com.telvolix.reader.model.Bookmark
import com.telvolix.reader.model.Content
import com.telvolix.reader.model.MetaDetail
import com.telvolix.reader.model.Note
import com.telvolix.util.SharedPref
import com.telvolix.util.genericShareReferral
import com.telvolix.util.hideNetworkError
import com.telvolix.util.setUpTabHeaders
import com.google.android.material.tabs.TabLayout
import org.koin.android.ext.android.inject

class ReaderContentsFragment : Fragment(), ContentCallback, BookmarkCallback, NoteClickCallback {
    /**
     * Starts empty and is replaced from the arguments; getContents returns this same list, not a
     * copy.
     */
    private var contents: ArrayList<Content> = ArrayList()
    private lateinit var book: Book
    private lateinit var metaDetail: MetaDetail
    private val pref by inject<SharedPref>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reader_contents, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // The spread copies the parcelled array into a new mutable list; fromBundle parses the
            // bundle again on each of these three lines.
            contents = ArrayList(listOf(*ReaderContentsFragmentArgs.fromBundle(it).contentsArg))
            metaDetail = ReaderContentsFragmentArgs.fromBundle(it).metaArg
            book = ReaderContentsFragmentArgs.fromBundle(it).bookArg
        }
        // This runs even when arguments is null, in which case metaDetail was never set and
        // reading it throws.
        initView(metaDetail)
        hideNetworkError(activity)
    }

    private fun initView(metaDetail: MetaDetail) {
        requireView().findViewById<ImageView>(R.id.back_arrow).setOnClickListener {
            findNavController().popBackStack()
        }
        requireView().findViewById<TextView>(R.id.app_bar_text).text = metaDetail.title
        setUpPagerAdapter()
        // The adapter must be set before this call, because setupWithViewPager fills the tabs from
        // the adapter; setUpTabHeaders then runs on the filled tabs.
        requireView().findViewById<TabLayout>(R.id.tab)
            .setupWithViewPager(requireView().findViewById(R.id.view_pager))
        requireView().findViewById<TabLayout>(R.id.tab).setUpTabHeaders(requireContext())
        requireView().findViewById<ImageView>(R.id.share).setOnClickListener {
            // replace removes every question mark from the share URL, so a?b becomes ab.
            genericShareReferral(context, "Read ${book.name} on Readhaven.\n${book.shareUrl?.replace("?", "")}")
        }
    }

    private fun setUpPagerAdapter() {
        val readerPagerAdapter = ReaderPagerAdapter(requireContext(), childFragmentManager)
        val viewPager = requireView().findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = readerPagerAdapter
        // Keeps up to two pages on each side of the current one alive instead of recreating them.
        viewPager.offscreenPageLimit = 2
    }

    /**
     * The chapter path is stored before popping, because nothing is handed back through
     * navigation; the bookmark and note handlers below follow the same order.
     */
    override fun onChapterClicked(content: Content) {
        pref.setChapterPath(content.path)
        findNavController().popBackStack()
    }

    override fun onBookmarkClicked(bookmark: Bookmark) {
        pref.setClickedBookmarkLocation(bookmark.location)
        findNavController().popBackStack()
    }

    override fun onNoteClicked(note: Note) {
        pref.setClickedNoteLocation(note.location)
        findNavController().popBackStack()
    }

    fun getContents(): ArrayList<Content> {
        return contents
    }

    fun getBook(): Book {
        return book
    }
}
