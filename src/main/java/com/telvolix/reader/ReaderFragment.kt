/*
 * Runs an EPUB reader: a WebView loads a bundled HTML page whose script draws the book, and this
 * fragment drives it by running named script functions and receives its events as JSON strings
 * through showResult. Start-up is a chain: onViewCreated reads the navigation arguments and
 * fetches the stored book index, that result fetches the user's status, and that result sets up
 * and loads the WebView, whose onPageFinished passes the book path and stored index to the page.
 * Each location event updates the page counters, seek bar, bookmark icon, read log and the access
 * and rating checks, and the first one also applies the saved font, size, theme, layout,
 * annotations and last position. Notes and bookmarks live in lists refreshed from the view model,
 * and flags written to SharedPref by other screens are read and cleared in onResume.
 */
package com.telvolix.reader

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView

import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

import com.telvolix.MainActivity
import com.telvolix.R
import com.telvolix.home.model.Book
import com.telvolix.home.model.UserStatus
import com.telvolix.library.model.RateBookReq
import com.telvolix.reader.model.AnnotationClickData
import com.telvolix.reader.model.AnnotationReq
import com.telvolix.reader.model.BookIndex
import com.telvolix.reader.model.Bookmark
import com.telvolix.reader.model.Content
import com.telvolix.reader.model.DeleteBookmarkReq
import com.telvolix.reader.model.DeleteNoteReq
import com.telvolix.reader.model.HighlightedData
import com.telvolix.reader.model.Location
import com.telvolix.reader.model.MetaDetail
import com.telvolix.reader.model.Note
import com.telvolix.reader.model.PageInfo
import com.telvolix.reader.model.ReadBook
import com.telvolix.reader.model.ReadLogReq
import com.telvolix.reader.model.ReaderEvent
import com.telvolix.reader.model.SaveBookmarkReq
import com.telvolix.reader.model.SaveNoteReq
import com.telvolix.reader.model.UpdateNoteReq
import com.telvolix.util.BOOK_COMPLETION_AT_90_EVENT
import com.telvolix.util.BOOK_ID_PARAM
import com.telvolix.util.BaseFragment
import com.telvolix.util.EMAIL_PARAM
import com.telvolix.util.SharedPref
import com.telvolix.util.OnSwipeTouchListener
import com.telvolix.util.dateFromString
import com.telvolix.util.genericShareReferral
import com.telvolix.util.getColorStringFromResource
import com.telvolix.util.hideNetworkError
import com.telvolix.util.runScript
import com.telvolix.util.loadImageWithGlide
import com.telvolix.util.logTelvolixEvent
import com.telvolix.util.showErrorDialog
import com.telvolix.util.showToast
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.util.Date

import kotlinx.android.synthetic.main.fragment_reader.*

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implements Handler.Callback so that a tap on the WebView is handled after a short delay through
 * handler, which lets a link tap that arrives first cancel it; see handleMessage.
 */
class ReaderFragment : BaseFragment(), Handler.Callback {

    private val viewModel: ReaderViewModel by viewModel()
    internal val pref: SharedPref by inject()
    /**
     * Path of the EPUB file, sent to the page by SetBookPath in onPageFinished; it comes from the
     * navigation arguments, or from the cache file once openCachedBook or downloadFile runs.
     */
    private lateinit var readerPath: String

    /**
     * Filled by getPageInfoFromResult from any JSON reply that has no "type" text in it.
     */
    private var bookMarkPageInfo: PageInfo? = null

    private var downloadId = 0
    /**
     * Set when the rating overlay is shown; exitReader then asks MainActivity for an app rating.
     */
    private var reachedRatePercent = false
    /**
     * Set by an annotation_click event so that the delayed tap message that follows is swallowed
     * instead of toggling the header and footer.
     */
    private var annotationClicked = false
    /**
     * Once true, handlePercentage stops sending the user to the read blocker screen; onResume sets
     * or clears it when another screen asks to restart at 0% or 9%.
     */
    private var readerBlocked = false
    /**
     * Worked out once in onViewCreated from the stored plan end date, and read only in the branch
     * of handlePercentage that runs when no user status was loaded.
     */
    private var subscriptionExpired = false
    /**
     * Once true, the rating overlay is not shown again for this fragment instance.
     */
    internal var noThanks = false
    private lateinit var metaDetail: MetaDetail
    /**
     * Assigned on every location event; onResume and showCustomContextPopUp check isInitialized
     * before they read it.
     */
    internal lateinit var pageLocation: Location
    /**
     * Inflated by initCustomContextMenu during initWebView; getHighlightedData and
     * getAnnotationClickData change its delete button and show it in popupWindow.
     */
    private lateinit var customContextView: View
    /**
     * Last read record from the view model; its CFI sets the starting page on the first location
     * event.
     */
    private var readBook: ReadBook? = null
    /**
     * Stored index JSON for this book, sent to the page after it loads; null when the server has
     * none.
     */
    private var indexForBook: BookIndex? = null
    private var selectedAnnotationClickData: AnnotationClickData? = null
    private var selectedHighlightedData: HighlightedData? = null
    private var selectedNote: Note? = null
    private var userStatus: UserStatus? = null
    /**
     * Last tap or highlight touch from the swipe listener; its y coordinate places the context
     * popup.
     */
    private var highlightEvent: MotionEvent? = null
    /**
     * Guards the one-time setup in setUpPageDetails, which clears it on the first location event.
     */
    private var justEntered = true
    private var justLoaded = true

    /**
     * Replaced on every toc event and passed to the contents screen from list_img.
     */
    private var tocList: List<Content> = emptyList()

    /**
     * A new PopupWindow replaces this one each time the popup is shown; the empty starting
     * instance lets dismiss() be called before any popup exists.
     */
    private var popupWindow: PopupWindow = PopupWindow()
    private var chapterPath = ""

    /**
     * Counts clicks on existing annotations; getAnnotationClickData resets it to 0 when it reaches
     * 2.
     */
    private var clickCount = 0
    /**
     * Rebuilt each time the reader settings dialog opens.
     */
    private var fontList = ArrayList<String>()

    /**
     * Message codes for handler: a delayed tap on the page, and a link load that cancels that tap.
     */
    private val CLICK_ON_WEBVIEW = 1
    private val CLICK_ON_URL = 2

    /**
     * Uses this fragment as its callback, so both message codes reach handleMessage.
     */
    private val handler = Handler(this)
    /**
     * Selection state shared by the popup and bar buttons, setAnnotation and the add-note screen;
     * set by highlighted and annotation_click events.
     */
    private var selectedCfiRange = ""
    private var selectedPageNum = ""
    private var selectedText = ""
    private var selectedType = ""
    private var selectedColor = ""
    private var count = 0
    /**
     * CFI of the page shown at the last location event; saved as the last read position on exit
     * and in onPause, onStop and onDestroy.
     */
    private var currentPageCfi = ""

    /**
     * Set from the navigation arguments; most calls here read book.id, several with !!.
     */
    internal lateinit var book: Book

    /**
     * Both lists are replaced as a whole by each fetch result, never edited in place.
     */
    private var notesList = ArrayList<Note>()
    private var bookmarksList = ArrayList<Bookmark>()

    val path = "https://books.example/Public/files/epub/OnBecoming_today/"
    /**
     * Second argument of SetBookPath in onPageFinished.
     */
    val os = "android"

    /**
     * Cleared and rebuilt from notesList on each call to addToAnnotationBulkListFromNotes.
     */
    private val annotationBulkList = ArrayList<AnnotationReq>()

    /**
     * SCROLL_FLOW and SWIPE_FLOW are the ChangeLayout arguments; NOTE and HIGHLIGHT are the
     * annotation types sent to the page and derived from whether a note has a comment.
     */
    companion object {
        const val SCROLL_FLOW = "scroll"
        const val SWIPE_FLOW = "swipe"
        const val NOTE = "note"
        const val HIGHLIGHT = "highlight"
    }

    /**
     * Delegates inflation to BaseFragment's getPersistentView; onViewCreated pairs it with
     * hasInitializedRootView so its setup block runs once per instance.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return getPersistentView(
            inflater,
            container,
            savedInstanceState,
            R.layout.fragment_reader
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Another screen can set backToBook to make the reader close as soon as it is shown again;
        // the flag is cleared after popping.
        if (pref.backToBook()) {
            findNavController().popBackStack()
            pref.setBackToBook(false)
        }

        // The block sets hasInitializedRootView to true, so a later onViewCreated on the same
        // instance skips the whole setup.
        if (!hasInitializedRootView) {
            val planEndDate = pref.getPlanEndDate()
            // Expiry is only computed when an end date is stored; with no date subscriptionExpired
            // stays false. With an end date of yesterday, today's time is larger, so the value
            // becomes true.
            if (!planEndDate.isNullOrEmpty()) {
                val today = Date(System.currentTimeMillis())
                subscriptionExpired = today.time > dateFromString(planEndDate).time
            }

            // Clears any note text left from an earlier add-note visit so setAnnotation does not
            // save it with a new highlight.
            pref.setNoteAdded("")

            hasInitializedRootView = true
            // The arguments must be present, because book and readerPath are lateinit and book is
            // read right after this block.
            arguments?.let {
                readerPath = ReaderFragmentArgs.fromBundle(it).readerPath
                book = ReaderFragmentArgs.fromBundle(it).bookArg
            }

            // initView reads book for the cover and title, so it has to come after the arguments
            // are parsed.
            initView()

            // Starts the chain index, then user status, then initWebView; a null id is sent as 0.
            getIndexForBook(book.id ?: 0)

            progressBar.visibility = View.VISIBLE

            // Hides the spinner after 10 seconds even if the page never sends ready or pre_ready;
            // the 1-second ticks do nothing.
            val timer = object : CountDownTimer(10000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // not used
                }

                override fun onFinish() {
                    progressBar?.visibility = View.GONE
                }
            }
            timer.start()

            // The back press goes through exitReader so the position is saved; the callback is
            // tied to this fragment's lifecycle.
            requireActivity().onBackPressedDispatcher.addCallback(this) {
                exitReader()
            }
        }

        hideNetworkError(activity)
    }

    override fun onResume() {
        super.onResume()

        // The bookmark icon can only be matched once a location has arrived, because bookmarks are
        // found by the title "Page N".
        if (::pageLocation.isInitialized) {
            val bookmark = bookmarksList.firstOrNull { it.title == "Page ${pageLocation.currentPage}" }
            if (bookmark != null) {
                bookmark_img?.setImageResource(R.drawable.ic_selected_bookmark)
            } else {
                bookmark_img?.setImageResource(R.drawable.ic_bookmark)
            }
        }

        // Notes and bookmarks are fetched again on each resume so that changes made on the note or
        // contents screens appear; the notes result also sends all annotations to the page again.
        getNotesForBook(book.id!!)
        getBookmarksForBook(book.id!!)

        pref.setFromReader(true)

        // Flag set by another screen: go back to 0% and allow reading again, then clear the flag
        // so it acts once.
        if (pref.startBookOver()) {
            setPageFromPercentage("0")
            readerBlocked = false

            pref.setStartBookOver(false)
        }

        // Jumps to 9% and marks the reader as blocked, so handlePercentage will not open the
        // blocker screen again while this is set.
        if (pref.startBookNinePercent()) {
            setPageFromPercentage("9")
            readerBlocked = true

            pref.setStartBookNinePercent(false)
        }

        // Chapter chosen on the contents screen; it is used once and then cleared.
        val gotoChapterPath = pref.getChapterPath()

        if (!gotoChapterPath.isNullOrEmpty()) {
            navigateToc(gotoChapterPath)
            pref.setChapterPath("")
        }

        // On return from the add-note screen: go back to the selection, use blue when no color was
        // chosen, then draw the note and save it, or update it when edit mode was set. Both flags
        // are cleared so this runs once.
        if (pref.isChapterNoteAdded()) {
            setPageByCFI(selectedCfiRange)

            if (selectedColor.isEmpty()) {
                selectedColor = getColorStringFromResource(R.color.colorBlueHighlight, requireContext())
            }

            setAnnotation(selectedCfiRange, selectedColor, NOTE, pref.editNoteMode())
            pref.setChapterNoteAdded(false)
            pref.setEditNoteMode(false)
        }

        // Bookmark and note locations chosen on other screens are each used once and cleared.
        val gotoCfi = pref.getClickedBookmarkLocation()

        if (!gotoCfi.isNullOrEmpty()) {
            setPageByCFI(gotoCfi)
            pref.setClickedBookmarkLocation("")
        }

        val gotoNoteCfi = pref.getClickedNoteLocation()
        if (!gotoNoteCfi.isNullOrEmpty()) {
            setPageByCFI(gotoNoteCfi)
            pref.setClickedNoteLocation("")
        }

    }

    /**
     * Closes the popup, asks for an app rating only if the rating overlay was reached, saves the
     * current CFI, then leaves the reader.
     */
    private fun exitReader() {
        popupWindow.dismiss()
        if (reachedRatePercent) {
            (activity as MainActivity).getAppRated()
        }
        saveReadBook(ReadBook(book.id, currentPageCfi))
        findNavController().popBackStack()
    }

    /**
     * Binds the header, footer, seek bar and bar buttons; the WebView itself is set up later by
     * initWebView, once the user status is known.
     */
    private fun initView() {
        book_image?.let {
            loadImageWithGlide(
                it,
                book.thumbnail
            )
        }
        book_title.text = book.name

        // With no saved theme, the background uses white.
        val themedMode = pref.getSelectedReaderTheme() ?: "white"
        setReaderBgTheme(themedMode)

        getReadBook(book.id!!)

        back_arrow?.setOnClickListener {
            exitReader()
        }

        bookmark_img?.setOnClickListener {
            goToNextPage()
        }

        // The backslash keeps Kotlin from reading ${PROGRESS} as a template, so the seek bar gets
        // the literal placeholder followed by " %".
        seek_bar?.setIndicatorTextFormat("\${PROGRESS} %")
        seek_bar?.setOnSeekChangeListener(object : OnSeekChangeListener {

            override fun onSeeking(seekParams: SeekParams) { /*no op*/
            }

            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) { /*no op*/
            }

            // Jumps only when the thumb is released, so dragging does not send a jump for every
            // step; the progress is sent as a whole percent string.
            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {
                setPageFromPercentage(seekBar.progress.toString())
            }
        })

        setWebViewSwipeListener()

        // Opens the contents screen with the toc, metaDetail and book; metaDetail is lateinit and
        // is only set by a meta event from the page.
        list_img?.setOnClickListener {
            val direction = ReaderFragmentDirections.actionReaderFragmentToReaderContentsFragment(
                tocList.toTypedArray(),
                metaDetail,
                book
            )
            findNavController().navigate(direction)
        }

        aa_img?.setOnClickListener {
            showReaderDialog()
        }

        // Toggles the bookmark for the current page, found by the title "Page N": an existing one
        // is deleted by its location and id, otherwise a new one is saved with the page CFI. The
        // icon changes at once, before the server replies.
        bookmark_img?.setOnClickListener {
            val foundBookMark =
                bookmarksList.firstOrNull { b -> b.title == "Page ${pageLocation.currentPage}" }
            Log.e("bookmark", foundBookMark.toString())

            if (foundBookMark != null) {
                deleteBookmark(DeleteBookmarkReq(book.id, foundBookMark.location), foundBookMark.id!!)
                bookmark_img?.setImageResource(R.drawable.ic_bookmark)
            } else {
                bookmark_img?.setImageResource(R.drawable.ic_selected_bookmark)
                saveBookmark(
                    SaveBookmarkReq(
                        book.id, "Page ${pageLocation.currentPage}", pageLocation.cfi,
                        pageLocation.currentPage
                    )
                )
            }
        }

        setHighlightListeners()
        setBookRatingLayoutListeners()

        highlight_back_arrow?.setOnClickListener {
            highlight_layout?.visibility = View.GONE
        }
    }

    /**
     * Turns on JavaScript for the reader script and file access so the page can read local files,
     * exposes the bridge as BookHandler, and loads the bundled reader page.
     */
    private fun initWebView(userStatus: UserStatus?) {
        initCustomContextMenu()
        reader_webView?.settings?.javaScriptEnabled = true
        reader_webView?.settings?.allowFileAccess = true
        reader_webView?.settings?.allowFileAccessFromFileURLs = true
        reader_webView?.settings?.allowUniversalAccessFromFileURLs = false
        WebView.setWebContentsDebuggingEnabled(true)

        reader_webView?.webChromeClient = WebChromeClient()

        // Bundled reader page in the app assets.
        val readerPageUrl = "file:android_asset/TelvolixReader.html"

        // The page calls back through this object under the name BookHandler; it holds this
        // fragment and the WebView.
        reader_webView?.let { webView ->
            webView.addJavascriptInterface(JavascriptInterface(this@ReaderFragment, webView), "BookHandler")
        }

        reader_webView?.loadUrl(readerPageUrl)

        reader_webView?.webViewClient = object : WebViewClient() {

            // Every navigation the page tries is refused, and CLICK_ON_URL is posted so that
            // handleMessage drops the pending tap message.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                handler.sendEmptyMessage(CLICK_ON_URL)
                // The page reads the book itself; no link loads into this view, which holds the bridge.
                return true
            }

            // Once the page has loaded, it gets the book path and platform, then the stored index
            // when one exists, sent as an empty string when its storage is null.
            override fun onPageFinished(view: WebView, url: String) {
                reader_webView?.let {
                    it.runScript("SetBookPath('$readerPath', '$os')")
                }
                indexForBook?.let { bookIndex ->
                    setBookIndex(bookIndex.bookStorage ?: "")
                    Log.e("SAVED STORAGE", bookIndex.bookStorage.toString())
                }
            }
        }
    }

    /**
     * Buttons on the highlight bar, matching those in the context popup: add or edit a note,
     * delete, or apply one of five highlight colors.
     */
    private fun setHighlightListeners() {

        // Finds any saved note at the selected range and passes its color and comment, so the
        // add-note screen edits that note instead of starting an empty one; the result is applied
        // in onResume.
        add_note.setOnClickListener {
            selectedNote = notesList.firstOrNull { note -> note.location == selectedCfiRange }
            selectedColor = selectedNote?.color ?: ""
            highlight_layout.visibility = View.GONE

            if (selectedColor.isEmpty()) {
                selectedColor = ""
            }

            val noteText = selectedNote?.comment ?: ""

            val directions =
                ReaderFragmentDirections.actionReaderFragmentToAddNoteFragment(
                    selectedCfiRange, selectedColor,
                    selectedText, noteText
                )
            findNavController().navigate(directions)
        }

        // Removes the drawn annotation, then deletes every saved note whose location equals the
        // selected range.
        delete_highlight.setOnClickListener {
            highlight_layout.visibility = View.GONE
            deleteAnnotation(selectedCfiRange, selectedType)

            for (note in notesList) {
                if (note.location == selectedCfiRange) {
                    deleteNote(DeleteNoteReq(book.id, selectedCfiRange), note.id ?: 0)
                }
            }
        }

        // Each color button draws a plain highlight and saves it as a new note, because editMode
        // is false.
        yellow_highlight.setOnClickListener {
            highlight_layout.visibility = View.GONE
            setAnnotation(
                selectedCfiRange,
                getColorStringFromResource(R.color.colorYellowHighlight, requireContext()),
                HIGHLIGHT,
                false
            )
        }

        blue_highlight.setOnClickListener {
            highlight_layout.visibility = View.GONE
            setAnnotation(
                selectedCfiRange,
                getColorStringFromResource(R.color.colorBlueHighlight, requireContext()),
                HIGHLIGHT,
                false
            )
        }

        green_highlight.setOnClickListener {
            highlight_layout.visibility = View.GONE
            setAnnotation(
                selectedCfiRange,
                getColorStringFromResource(R.color.colorGreenHighlight, requireContext()),
                HIGHLIGHT,
                false
            )
        }

        purple_highlight.setOnClickListener {
            highlight_layout.visibility = View.GONE
            setAnnotation(
                selectedCfiRange,
                getColorStringFromResource(R.color.colorPurpleHighlight, requireContext()),
                HIGHLIGHT,
                false
            )
        }

        red_highlight.setOnClickListener {
            highlight_layout.visibility = View.GONE
            setAnnotation(
                selectedCfiRange,
                getColorStringFromResource(R.color.colorRedHighlight, requireContext()),
                HIGHLIGHT,
                false
            )
        }
    }

    /**
     * CLICK_ON_URL removes a pending tap. For a tap, the first matching case wins: it is swallowed
     * right after an annotation click, otherwise an open popup is closed, otherwise the highlight
     * bar is hidden and the header and footer are toggled. Other codes return false. For example,
     * a tap on an annotation posts a tap for 100 ms later; if annotation_click comes within that
     * time, the tap only clears the flag.
     */
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == CLICK_ON_URL) {
            handler.removeMessages(CLICK_ON_WEBVIEW)
            return true
        }

        if (msg.what == CLICK_ON_WEBVIEW) {
            if (annotationClicked) {
                annotationClicked = false
            } else if (popupWindow.isShowing) {
                popupWindow.dismiss()
            } else {
                highlight_layout?.visibility = View.GONE
                val headerFooterGroup = requireView().findViewById<Group>(R.id.header_footer_group)
                if (headerFooterGroup.visibility == View.VISIBLE) {
                    headerFooterGroup?.visibility = View.GONE
                } else {
                    headerFooterGroup?.visibility = View.VISIBLE
                }
            }
            return true
        }
        return false
    }

    /**
     * Swipes turn pages only in swipe layout; in scroll layout they are ignored and the page
     * scrolls by itself.
     */
    private fun setWebViewSwipeListener() {
        reader_webView.setOnTouchListener(object : OnSwipeTouchListener(requireContext()) {
            override fun onSwipeRight() {
                super.onSwipeRight()
                if (!pref.isScrollActivated())
                    goToPreviousPage()
            }

            override fun onSwipeLeft() {
                super.onSwipeLeft()
                if (!pref.isScrollActivated())
                    goToNextPage()
            }

            override fun onClick(e: MotionEvent) {
                super.onClick(e)
                highlightEvent = e
                // The 100 ms delay gives a link load or an annotation_click event time to arrive
                // and change how this tap is handled.
                handler.sendEmptyMessageDelayed(CLICK_ON_WEBVIEW, 100)
            }

            // Only records where the touch was, so the popup from the following highlighted event
            // can be placed near it.
            override fun onHighlight(e: MotionEvent) {
                super.onHighlight(e)
                highlightEvent = e
            }

        })
    }

    /**
     * Called by the page bridge; the work is moved to the UI thread, and nothing runs if the
     * fragment has no activity. JSON objects that contain "type" anywhere (any case) are read as
     * ReaderEvent and sent on by event name, unknown names are ignored, other JSON objects are
     * read as PageInfo, and everything else is only logged.
     */
    fun showResult(value: String) {
        activity?.runOnUiThread {
            Log.e("Reader Event", value)
            if (value.startsWith("{") && value.contains("type", true)) {
                val readerEvent =
                    Gson().fromJson<ReaderEvent>(value, ReaderEvent::class.java)
                when (readerEvent.event) {
                    "meta" -> getInfoFromMeta(readerEvent.data)
                    "ready" -> progressBar?.visibility = View.GONE
                    "pre_ready" -> progressBar?.visibility = View.GONE
                    "location" -> setUpPageDetails(readerEvent.data)
                    "toc" -> setUpTOC(readerEvent.data)
                    "highlighted" -> getHighlightedData(readerEvent.data)
                    "annotation_click" -> getAnnotationClickData(readerEvent.data)
                    "localstorage" -> {
                        // The page's storage data is turned back into a JSON string and saved as
                        // the book index, which onPageFinished later sends back through
                        // SetBookIndex.
                        saveBookIndex(BookIndex(book.id, Gson().toJson(readerEvent.data)))
                    }
                }
            } else if (value.startsWith("{")) {
                getPageInfoFromResult(value)
            }
        }
    }

    /**
     * Gives the footer text for the pages left in the chapter: 1 gives "1 page left", 5 gives "5
     * pages left", and 0 or less gives "Last page". That last case also sends all note annotations
     * to the page again.
     */
    private fun pagesLeft(pages: Int): String {
        return if (pages == 1)
            "$pages page left"
        else if (pages < 1) {
            addToAnnotationBulkListFromNotes()
            "Last page"
        } else
            "$pages pages left"
    }

    /**
     * Gson first gives a generic map, so it is written back to JSON and read as Location.
     * chapterTotalPages, currentPageInChapter and percentageCompletion are read with !!, so each
     * location event must carry them. For example, 12 and 11 give "1 page left".
     */
    private fun setUpPageDetails(resultData: Any?) {
        pageLocation =
            Gson().fromJson<Location>(Gson().toJson(resultData), Location::class.java)
        currentPageCfi = pageLocation.cfi ?: ""
        page_number?.text = "${pageLocation.currentPage} of ${pageLocation.totalPages}"
        pages_left?.text = pagesLeft(
            pageLocation.chapterTotalPages!! -
                    pageLocation.currentPageInChapter!!,
        )
        seek_bar?.setProgress(pageLocation.percentageCompletion!!)

        val foundBookMark =
            bookmarksList.firstOrNull { b -> b.title == "Page ${pageLocation.currentPage}" }

        bookmark_img?.setImageResource(if (foundBookMark != null) R.drawable.ic_selected_bookmark else R.drawable.ic_bookmark)

        // May open the blocker screen or show the rating overlay for this percentage.
        handlePercentage(pageLocation.percentageCompletion!!)

        // Sends a read log with the CFI, percent and page counts on every location event.
        realTimeReadLog(
            ReadLogReq(
                book.id, currentPageCfi,
                pageLocation.percentageCompletion, pageLocation.currentPage, pageLocation.totalPages
            )
        )

        // One-time setup on the first location, when the page can take settings: font and size,
        // theme, annotations, layout and the saved last position.
        if (justEntered) {
            justEntered = false
            setFont(pref.getSelectedFont() ?: "Arial")
            setFontSize(pref.getSelectedFontSize().toString())

            // A stored "light" theme is rewritten as "white", the name the theme buttons and
            // background colors use.
            if (pref.getSelectedReaderTheme().equals("light")) {
                pref.setSelectedReaderTheme("white")
            }

            setTheme(pref.getSelectedReaderTheme() ?: "white")

            addToAnnotationBulkListFromNotes()

            if (pref.isScrollActivated()) {
                changeLayout(SCROLL_FLOW)
            } else {
                changeLayout(SWIPE_FLOW)
            }

            // The last read position is only restored here, after the page has reported its first
            // location.
            readBook?.let {
                if (!it.lastPageReadCfi.isNullOrEmpty()) {
                    setPageByCFI(it.lastPageReadCfi!!)
                }
            }

            requireView().findViewById<Group>(R.id.header_footer_group)?.visibility = View.VISIBLE
            progressBar?.visibility = View.GONE
        }

    }

    /**
     * Handles JSON replies that have no "type" text, such as a page info reply, and shows a toast.
     */
    private fun getPageInfoFromResult(data: String?) {
        bookMarkPageInfo =
            Gson().fromJson<PageInfo>(data, PageInfo::class.java)
        showToast(
            requireContext(),
            "save bookmark"
        )
    }

    private fun saveReadBook(readBook: ReadBook) {
        viewModel.saveReadBook(readBook)
    }

    /**
     * Acts only when freshContent is non-null, and then keeps the data only when it is present.
     */
    private fun getReadBook(bookId: Int) {
        viewModel.getReadBook(bookId).observe(this, Observer {
            it.freshContent?.let { _ ->
                it.data?.let { readBookData ->
                    readBook = readBookData
                }
            }
        })
    }

    /**
     * Either a status or an error leads to initWebView; after an error userStatus is null, so
     * handlePercentage falls back to its subscription-expiry check.
     */
    private fun getUserStatusForBook(bookId: Int) {
        viewModel.getUserStatusForBook(bookId).observe(this, Observer {
            it.freshContent?.let { _ ->
                it.data?.let { userStatusData ->
                    userStatus = userStatusData
                    initWebView(userStatus)
                }

                if (!it.error.isNullOrEmpty()) {
                    userStatus = null
                    initWebView(null)
                }
            }
        })
    }

    /**
     * After a save, bookmarks are fetched again so the new entry has the id that a later delete
     * needs.
     */
    private fun saveBookmark(saveBookmarkReq: SaveBookmarkReq) {
        viewModel.saveBookmark(saveBookmarkReq).observe(this, Observer {
            it.freshContent?.let { _ ->
                it.data?.let { _ ->
                    getBookmarksForBook(book.id ?: 0)
                    showToast(
                        requireContext(),
                        "Bookmark Added"
                    )
                }
            }
        })
    }

    /**
     * A non-empty message counts as success; the list is then fetched again and a toast is shown.
     */
    private fun deleteBookmark(deleteBookmarkReq: DeleteBookmarkReq, bookmarkId: Int) {
        viewModel.deleteBookmark(deleteBookmarkReq, bookmarkId).observe(this, Observer {
            it.freshContent?.let { _ ->
                if (!it.message.isNullOrEmpty()) {
                    getBookmarksForBook(book.id ?: 0)
                    showToast(
                        requireContext(),
                        "bookmark deleted"
                    )
                }
            }
        })
    }

    /**
     * Fetching notes again also sends all annotations to the page again through getNotesForBook.
     */
    private fun saveNote(saveNoteReq: SaveNoteReq) {
        viewModel.saveNote(saveNoteReq).observe(this, Observer {
            it.freshContent?.let { _ ->
                it.data?.let { _ ->
                    getNotesForBook(book.id ?: 0)
                }
            }
        })
    }

    /**
     * Only shows a toast; notesList keeps the deleted note until the next getNotesForBook, such as
     * the one in onResume.
     */
    private fun deleteNote(deleteNoteReq: DeleteNoteReq, noteId: Int) {
        viewModel.deleteNote(deleteNoteReq, noteId).observe(this, Observer {
            it.freshContent?.let { _ ->
                if (!it.message.isNullOrEmpty()) {
                    showToast(
                        requireContext(),
                        "note deleted"
                    )
                }
            }
        })
    }

    private fun getBookmarksForBook(bookId: Int) {
        viewModel.getBookmarksForBook(bookId).observe(this, Observer {
            it.freshContent?.let { _ ->
                it.list?.let { b ->
                    bookmarksList = b as ArrayList<Bookmark>
                }
            }
        })
    }

    /**
     * Replaces notesList and then sends every note to the page as an annotation.
     */
    private fun getNotesForBook(bookId: Int) {
        viewModel.getNotesForBook(bookId).observe(this, Observer {
            it.freshContent?.let { _ ->
                it.list?.let { n ->
                    notesList = n as ArrayList<Note>
                    addToAnnotationBulkListFromNotes()
                }
            }
        })
    }

    private fun updateNote(updateNoteReq: UpdateNoteReq) {
        viewModel.updateNote(updateNoteReq).observe(this, Observer {
            it.freshContent?.let { _ ->
                it.data?.let { _ ->
                    getNotesForBook(book.id!!)
                }
            }
        })
    }

    /**
     * The result is not used; the observer does nothing.
     */
    private fun realTimeReadLog(readLogReq: ReadLogReq) {
        viewModel.realTimeReadLog(readLogReq).observe(this, Observer { })
    }

    private fun saveBookIndex(bookIndex: BookIndex) {
        viewModel.saveBookIndex(bookIndex).observe(this, Observer { })
    }

    /**
     * Both branches go on to fetch the user status, so the WebView is set up whether or not a
     * stored index exists.
     */
    private fun getIndexForBook(bookId: Int) {
        viewModel.getIndexForBook(bookId).observe(this, Observer {
            it.freshContent?.let { _ ->
                it.data?.let { bookIndexData ->
                    indexForBook = bookIndexData
                    getUserStatusForBook(bookId)
                } ?: run {
                    indexForBook = null
                    getUserStatusForBook(bookId)
                }
            }
        })
    }

    /**
     * Every note is drawn one by one with SetAnnotation and then sent again as one JSON list to
     * SetAnnotationBulk. A note with no comment is a highlight, otherwise a note, and a note with
     * no color gets blue. Each note's location must be non-null because of the !!.
     */
    private fun addToAnnotationBulkListFromNotes() {
        annotationBulkList.clear()
        for (note in notesList) {
            val color = if (note.color.isNullOrEmpty()) getColorStringFromResource(R.color.colorBlueHighlight, requireContext()) else note.color
            setInitAnnotation(
                note.location!!, color,
                if (note.comment.isNullOrEmpty()) HIGHLIGHT else NOTE
            )
            annotationBulkList.add(
                AnnotationReq(
                    note.location,
                    color,
                    if (note.comment.isNullOrEmpty()) HIGHLIGHT else NOTE
                )
            )
        }

        Log.e("ANNOTATION Bulk", Gson().toJson(annotationBulkList))
        setAnnotationBulk(Gson().toJson(annotationBulkList))
    }

    /**
     * A new text selection has nothing to delete yet, so the delete buttons in the popup and on
     * the bar are hidden, and the popup opens at once.
     */
    private fun getHighlightedData(resultData: Any?) {
        selectedHighlightedData =
            Gson().fromJson<HighlightedData>(
                Gson().toJson(resultData),
                HighlightedData::class.java
            )

        selectedCfiRange = selectedHighlightedData?.cfiRange ?: ""
        selectedText = selectedHighlightedData?.text ?: ""
        customContextView.findViewById<ImageView>(R.id.delete_highlight).visibility = View.GONE

        showCustomContextPopUp()
        count = 0

        requireView().findViewById<ImageView>(R.id.delete_highlight).visibility = View.GONE
    }

    private fun getAnnotationClickData(resultData: Any?) {
        // Makes the next delayed tap message a no-op, so clicking an annotation does not also
        // toggle the header and footer.
        annotationClicked = true
        selectedAnnotationClickData =
            Gson().fromJson<AnnotationClickData>(
                Gson().toJson(resultData),
                AnnotationClickData::class.java
            )

        selectedCfiRange = selectedAnnotationClickData?.cfiRange ?: ""
        selectedType = selectedAnnotationClickData?.type ?: ""

        // An existing annotation can be deleted, so the delete buttons in the popup and on the bar
        // are shown.
        customContextView.findViewById<ImageView>(R.id.delete_highlight)?.visibility = View.VISIBLE

        // the context menu opens on every second click on an annotation
        if (++clickCount == 2) {
            showCustomContextPopUp()
            clickCount = 0
        }

        requireView().findViewById<ImageView>(R.id.delete_highlight)?.visibility = View.VISIBLE
    }

    /**
     * Checks run in order and each returns after acting. Past 10% with a status that does not
     * allow reading, the blocker screen opens once. Past ratePopupAt for an unrated book, the
     * rating overlay shows once. With no status, past 10%, an expired plan and a paid book, the
     * blocker opens. For example, with ratePopupAt 90, 91% shows the overlay. The status fields
     * read with !! must be non-null.
     */
    private fun handlePercentage(percent: Int) {

        if (userStatus != null && percent > 10) {
            if (!userStatus!!.allowRead!! && !readerBlocked) {
                readerBlocked = true
                val direction =
                    ReaderFragmentDirections.actionReaderFragmentToReadBlockerFragment(
                        book
                    )
                findNavController().navigate(direction)
                return
            }
        }

        if (userStatus != null && percent > 10 && !userStatus!!.allowRead!!) {
            if (userStatus!!.hasValidity!! && !readerBlocked) {
                readerBlocked = true
                showToast(
                    requireContext(),
                    "Premium books requires full membership"
                )
                val direction =
                    ReaderFragmentDirections.actionReaderFragmentToReadBlockerFragment(
                        book
                    )
                findNavController().navigate(direction)
                return
            }
        }

        if (userStatus != null && percent > userStatus!!.ratePopupAt!! &&
            !userStatus!!.bookRated!!
        ) {
            if (!noThanks) {
                reachedRatePercent = true
                requireView().findViewById<ConstraintLayout>(R.id.book_rating_layout)?.visibility =
                    View.VISIBLE
                // Set at once so the overlay appears only once, even if the user never presses a
                // button on it.
                noThanks = true
                // Logs the book-completion event with the user's email and the book id.
                activity?.let { currentActivity ->
                    currentActivity.logTelvolixEvent(BOOK_COMPLETION_AT_90_EVENT) { bundle ->
                        bundle.putString(EMAIL_PARAM, pref.userEmail)
                        bundle.putString(BOOK_ID_PARAM, book.id.toString())
                    }
                }
                return
            }
        }

        if (userStatus == null && percent > 10 && !readerBlocked && subscriptionExpired) {
            if (!book.isFree!!) {
                readerBlocked = true
                val direction =
                    ReaderFragmentDirections.actionReaderFragmentToReadBlockerFragment(
                        book
                    )
                findNavController().navigate(direction)
            }
        }
    }

    /**
     * No thanks and continue reading both hide the rating overlay; only no thanks also sets
     * noThanks. The rating bar's clicks go to BookRatingClickListener with this fragment.
     */
    private fun setBookRatingLayoutListeners() {

        requireView().findViewById<Button>(R.id.no_thanks_button)?.setOnClickListener {
            noThanks = true
            requireView().findViewById<ConstraintLayout>(R.id.book_rating_layout)?.visibility =
                View.GONE
        }

        requireView().findViewById<SimpleRatingBar>(R.id.book_rate)
            ?.setOnClickListener(BookRatingClickListener(this))

        requireView().findViewById<TextView>(R.id.continue_reading_text)?.setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.book_rating_layout)?.visibility =
                View.GONE
        }
    }

    /**
     * Any non-null message counts as a saved rating: the no thanks button is hidden and the thanks
     * layout is shown.
     */
    internal fun rateBook(rateBookReq: RateBookReq) {
        viewModel.rateBook(rateBookReq).observe(this, Observer {
            it.freshContent?.let { _ ->
                if (it.message != null) {
                    requireView().findViewById<Button>(R.id.no_thanks_button)?.visibility =
                        View.INVISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.thanks_layout)?.visibility =
                        View.VISIBLE
                }
            }
        })
    }

    /**
     * Builds the settings dialog: font spinner, size buttons, four themes and the scroll switch.
     * Each choice is applied to the page at once and stored in SharedPref, so the first location
     * event of a later session sets it up again.
     */
    private fun showReaderDialog() {
        fontList.clear()
        fontList.add("Roboto")
        fontList.add("Times New Roman")
        fontList.add("Times")
        fontList.add("Courier New")
        fontList.add("Poppins")
        fontList.add("Rubik")
        fontList.add("Gloria Hallelujah")
        fontList.add("Amatic SC")

        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_reader, null)
        val smallerFontButton = view.findViewById<ImageView>(R.id.font_size_100)
        val biggerFontButton = view.findViewById<ImageView>(R.id.font_size_150)

        val lightTheme = view.findViewById<CircleImageView>(R.id.light_theme)
        val darkTheme = view.findViewById<CircleImageView>(R.id.dark_theme)
        val tanTheme = view.findViewById<CircleImageView>(R.id.tan_theme)
        val greyTheme = view.findViewById<CircleImageView>(R.id.grey_theme)

        val fontSelectText = view.findViewById<TextView>(R.id.font_select_text)
        val fontSpinner: Spinner = view.findViewById(R.id.font_spinner)
        val scrollSwitch: Switch = view.findViewById(R.id.scroll_switch)

        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, fontList)

        fontSpinner.adapter = adapter
        // The stored font is preselected; ArrayAdapter.getPosition gives -1 when that font is not
        // in the list.
        fontSpinner.setSelection(adapter.getPosition(pref.getSelectedFont()));
        fontSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long,
            ) {
                setFont(parent?.getItemAtPosition(position).toString())
                pref.setSelectedFont(parent?.getItemAtPosition(position).toString())
            }

            override fun onNothingSelected(parent: AdapterView<*>?) { /* no op*/
            }
        }

        val builder = AlertDialog.Builder(requireContext())
            .setView(view)

        val alertDialog = builder.create()
        alertDialog.setCancelable(true)

        // Replaces the dialog window's default background with a transparent one, so only the
        // inflated layout is drawn.
        if (alertDialog.window != null) {
            alertDialog.window!!.setBackgroundDrawable(
                ColorDrawable(
                    ContextCompat.getColor(
                        requireContext(), android.R.color.transparent
                    )
                )
            )
        }

        scrollSwitch.isChecked = pref.isScrollActivated()

        smallerFontButton?.setOnClickListener {
            reduceFontSize()
        }

        biggerFontButton?.setOnClickListener {
            increaseFontSize()
        }

        lightTheme?.setOnClickListener {
            setTheme("white")
        }

        darkTheme?.setOnClickListener {
            setTheme("dark")
        }

        tanTheme?.setOnClickListener {
            setTheme("tan")
        }

        greyTheme?.setOnClickListener {
            setTheme("grey")
        }

        // The switch stores the choice before changing the layout, so the swipe listener reads the
        // new mode for the next swipe.
        scrollSwitch.setOnClickListener {
            if (scrollSwitch.isChecked) {
                pref.setScrollActivated(true)
                changeLayout(SCROLL_FLOW)
            } else {
                pref.setScrollActivated(false)
                changeLayout(SWIPE_FLOW)
            }
        }

        alertDialog.show()
    }

    /**
     * Like location data, the toc arrives as a generic value and is turned back into JSON so it
     * can be read as an array of Content.
     */
    private fun setUpTOC(data: Any?) {
        val tocArray = Gson().fromJson<Array<Content>>(
            Gson().toJson(data),
            Array<Content>::class.java
        )
        tocList = tocArray.asList()
    }

    private fun getInfoFromMeta(data: Any?) {
        metaDetail =
            Gson().fromJson<MetaDetail>(
                Gson().toJson(data),
                MetaDetail::class.java
            )
    }

    /**
     * The methods from here to setBookIndex each run one named function in the reader page and put
     * string arguments inside single quotes; they do nothing when the WebView is gone.
     */
    private fun goToNextPage() {
        reader_webView?.let {
            it.runScript("Next()")
        }
    }

    private fun goToPreviousPage() {
        reader_webView?.let {
            it.runScript("Previous()")
        }
    }

    private fun navigateToc(path: String) {
        reader_webView?.let {
            it.runScript("NavigateTOC('$path')")
        }
    }

    private fun setPageFromPercentage(percent: String) {
        reader_webView?.let {
            it.runScript("SetPageFromPercentage('$percent')")
        }
    }

    private fun setPageByCFI(cfi: String) {
        reader_webView?.let {
            it.runScript("SetPageByCFI('$cfi')")
        }
    }

    /**
     * Updates the page, the stored choice and the native background in that order, so the header
     * matches the page.
     */
    private fun setTheme(theme: String) {
        reader_webView?.let {
            it.runScript("SetTheme('$theme')")
        }
        pref.setSelectedReaderTheme(theme)
        setReaderBgTheme(theme)
    }

    /**
     * After a font change, all note annotations are sent to the page again.
     */
    private fun setFont(fontFamily: String) {
        reader_webView?.let {
            it.runScript("SetFont('$fontFamily')")
        }
        addToAnnotationBulkListFromNotes()
    }

    private fun displayLocalStorage() {
        reader_webView?.let {
            it.runScript("DisplayLocalStorage()")
        }
    }

    /**
     * Sets the background and title colors for the four theme names; any other name leaves them
     * unchanged. Grey uses the tan text color.
     */
    private fun setReaderBgTheme(theme: String) {
        when (theme) {
            "white" -> {
                reader_layout?.let {
                    it.setBackgroundColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.white
                        )
                    )
                }
                book_title.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorTextColor
                    )
                )
            }

            "dark" -> {
                reader_layout?.let {
                    it.setBackgroundColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.colorNightMode
                        )
                    )
                }
                book_title.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorNightModeText
                    )
                )
            }

            "tan" -> {
                reader_layout?.let {
                    it.setBackgroundColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.colorTanMode
                        )
                    )
                }
                book_title.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorTanModeText
                    )
                )
            }

            "grey" -> {
                reader_layout?.let {
                    it.setBackgroundColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.colorGreyMode
                        )
                    )
                }
                book_title.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorTanModeText
                    )
                )
            }
        }
    }

    /**
     * Steps of 25 on the stored size, which is sent as a percentage; for example, 100 becomes 125.
     * No upper limit is checked.
     */
    private fun increaseFontSize() {
        val increasedFontSize = pref.getSelectedFontSize() + 25
        setFontSize(increasedFontSize.toString())
        pref.setSelectedFontSize(increasedFontSize)
    }


    /**
     * For example, 100 becomes 75, then 50; no lower limit is checked.
     */
    private fun reduceFontSize() {
        val reducedFontSize = pref.getSelectedFontSize() - 25
        setFontSize(reducedFontSize.toString())
        pref.setSelectedFontSize(reducedFontSize)
    }

    private fun setFontSize(sizeInPercentage: String) {
        reader_webView?.let {
            it.runScript("SetFontSize('$sizeInPercentage')")
        }
    }

    /**
     * Draws the annotation, then saves it. In edit mode it updates selectedNote with selectedColor
     * and the stored note text; otherwise it saves a new note with selectedText, selectedCfiRange,
     * the current page and the given color, so pageLocation must be set. Afterwards the color,
     * note and note text are cleared so the next selection starts empty.
     */
    private fun setAnnotation(cfiRange: String, color: String, type: String, editMode: Boolean) {
        reader_webView?.let {
            it.runScript("SetAnnotation('$cfiRange', '$color', '$type')")
        }

        if (editMode) {
            updateNote(UpdateNoteReq(selectedNote?.id, selectedColor, pref.getNoteAdded()))
        } else {
            saveNote(
                SaveNoteReq(
                    book.id, selectedText, selectedCfiRange,
                    pageLocation.currentPage, color, pref.getNoteAdded()
                )
            )
        }

        selectedNote = null
        selectedColor = ""
        pref.setNoteAdded("")

    }

    /**
     * Only draws the annotation; nothing is saved, because the note already exists on the server.
     */
    private fun setInitAnnotation(cfiRange: String, color: String, type: String) {
        reader_webView?.let {
            it.runScript("SetAnnotation('$cfiRange', '$color', '$type')")
        }
    }

    private fun deleteAnnotation(cfiRange: String, type: String) {
        reader_webView?.let {
            it.runScript("DeleteAnnotation('$cfiRange', '$type')")
        }
    }

    /**
     * The JSON list is placed inside single quotes as one string argument.
     */
    private fun setAnnotationBulk(jsonAnnotationList: String) {
        reader_webView?.let {
            it.runScript("SetAnnotationBulk('$jsonAnnotationList')")
        }
    }

    /**
     * The page's reply carries no "type" field, so showResult sends it to getPageInfoFromResult.
     */
    private fun getPageInfo() {
        reader_webView?.let {
            it.runScript("GetPageInfo()")
        }
    }

    private fun changeLayout(flow: String) {
        reader_webView?.let {
            it.runScript("ChangeLayout('$flow')")
        }
    }

    private fun saveLocalStorage() {
        reader_webView?.let {
            it.runScript("SaveLocalStorage()")
        }
    }

    private fun setBookIndex(jsonData: String) {
        reader_webView?.let {
            it.runScript("SetBookIndex('$jsonData')")
        }
    }

    /**
     * The position is saved before super.onPause; onStop and onDestroy save it again, so the
     * latest CFI is kept however the fragment is left.
     */
    override fun onPause() {
        saveReadBook(ReadBook(book.id, currentPageCfi))
        super.onPause()
    }

    override fun onStop() {
        popupWindow.dismiss()
        saveReadBook(ReadBook(book.id, currentPageCfi))
        super.onStop()
    }

    override fun onDestroy() {
        popupWindow.dismiss()
        saveReadBook(ReadBook(book.id, currentPageCfi))
        super.onDestroy()
    }

    /**
     * The cached file is named after the book id. If it exists, readerPath points to it and the
     * index, status and WebView chain starts again; otherwise the view model is asked for a
     * download URL.
     */
    private fun openCachedBook() {
        val epubFile = File(context?.cacheDir.toString(), "${book.id}.epub")
        if (epubFile.exists()) {
            readerPath = epubFile.absolutePath
            getIndexForBook(book.id ?: 0)
        } else {
            cacheBook(book.id!!)
        }
    }

    /**
     * Downloads into the cache directory under the same name that openCachedBook checks, then
     * starts the chain again from getIndexForBook. On an error, a dialog shows the server's
     * message.
     */
    private fun downloadFile(path: String) {
        downloadId = PRDownloader.download(
            path, context?.cacheDir.toString(),
            "${book.id}.epub"
        )
            .build()
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    val epubFile = File(context?.cacheDir.toString(), "${book.id}.epub")
                    readerPath = epubFile.absolutePath
                    getIndexForBook(book.id!!)
                }

                override fun onError(error: com.downloader.Error?) {
                    showErrorDialog(requireContext(), error?.serverErrorMessage)
                }
            })
    }

    /**
     * A non-empty message is read as the URL to download.
     */
    private fun cacheBook(bookId: Int) {
        viewModel.cacheBook(bookId).observe(this, Observer {
            it.freshContent?.let { _ ->
                if (!it.message.isNullOrEmpty()) {
                    downloadFile(it.message!!)
                }
            }
        })
    }

    /**
     * Inflated again on each initWebView call. measure(0, 0) uses unspecified size specs, so
     * measuredWidth and measuredHeight can be read to place the popup before it is shown.
     */
    private fun initCustomContextMenu() {
        customContextView =
            LayoutInflater.from(requireContext())
                .inflate(R.layout.custom_context_menu_layout, null)
        customContextView.measure(0, 0)

        // Each color closes the popup, then draws a plain highlight on the selection and saves it
        // as a new note.
        customContextView.findViewById<CircleImageView>(R.id.red_highlight)?.setOnClickListener {
            popupWindow.dismiss()
            setAnnotation(
                selectedCfiRange,
                getColorStringFromResource(R.color.colorRedHighlight, requireContext()),
                HIGHLIGHT,
                false
            )
        }

        customContextView.findViewById<CircleImageView>(R.id.yellow_highlight)?.setOnClickListener {
            popupWindow.dismiss()
            setAnnotation(
                selectedCfiRange,
                getColorStringFromResource(R.color.colorYellowHighlight, requireContext()),
                HIGHLIGHT,
                false
            )
        }

        customContextView.findViewById<CircleImageView>(R.id.blue_highlight)?.setOnClickListener {
            popupWindow.dismiss()
            setAnnotation(
                selectedCfiRange,
                getColorStringFromResource(R.color.colorBlueHighlight, requireContext()),
                HIGHLIGHT,
                false
            )
        }

        customContextView.findViewById<CircleImageView>(R.id.green_highlight)?.setOnClickListener {
            popupWindow.dismiss()
            setAnnotation(
                selectedCfiRange,
                getColorStringFromResource(R.color.colorGreenHighlight, requireContext()),
                HIGHLIGHT,
                false
            )
        }

        customContextView.findViewById<CircleImageView>(R.id.purple_highlight)?.setOnClickListener {
            popupWindow.dismiss()
            setAnnotation(
                selectedCfiRange,
                getColorStringFromResource(R.color.colorPurpleHighlight, requireContext()),
                HIGHLIGHT,
                false
            )
        }

        // Same as the bar's delete: the drawn annotation is removed, then every saved note at that
        // range is deleted.
        customContextView.findViewById<ImageView>(R.id.delete_highlight)?.setOnClickListener {
            popupWindow.dismiss()
            deleteAnnotation(selectedCfiRange, selectedType)

            for (note in notesList) {
                if (note.location == selectedCfiRange) {
                    deleteNote(DeleteNoteReq(book.id, selectedCfiRange), note.id ?: 0)
                }
            }
        }

        // Shares a saved note's stored preview when one exists at the selection, otherwise the
        // live selected text, followed by the book's share URL.
        customContextView.findViewById<TextView>(R.id.share_text)?.setOnClickListener {
            popupWindow.dismiss()
            selectedNote = notesList.firstOrNull { note -> note.location == selectedCfiRange }

            if (!selectedNote?.preview.isNullOrEmpty()) {
                selectedText = selectedNote?.preview ?: ""
            }
            genericShareReferral(
                requireContext(),
                "$selectedText\n\n${book.shareUrl}"
            )
        }

        // Passes the existing note's color, text and comment to the add-note screen; onResume
        // applies and saves the result when the user comes back.
        customContextView.findViewById<ImageView>(R.id.add_note)?.setOnClickListener {
            popupWindow.dismiss()
            selectedNote = notesList.firstOrNull { note -> note.location == selectedCfiRange }

            selectedColor = selectedNote?.color ?: ""

            if (!selectedNote?.preview.isNullOrEmpty()) {
                selectedText = selectedNote?.preview ?: ""
            }
            requireView().findViewById<AppBarLayout>(R.id.highlight_layout)?.visibility = View.GONE

            if (selectedColor.isEmpty()) {
                selectedColor = ""
            }

            val noteText = selectedNote?.comment ?: ""

            val directions =
                ReaderFragmentDirections.actionReaderFragmentToAddNoteFragment(
                    selectedCfiRange, selectedColor, selectedText, noteText
                )
            findNavController().navigate(directions)
        }

        // Copies the selected text as plain text to the system clipboard.
        customContextView.findViewById<TextView>(R.id.copy_text)?.setOnClickListener {
            popupWindow.dismiss()
            val clipboard =
                requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("books.example", selectedText)
            clipboard.setPrimaryClip(clip)
            showToast(
                requireContext(),
                "saved to clipboard"
            )
        }

        // The selected text is URL-encoded and opened in an outside app through ACTION_VIEW as a
        // web search.
        customContextView.findViewById<TextView>(R.id.search_text).setOnClickListener {
            popupWindow.dismiss()
            val openURL =
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.google.com/search?q=${Uri.encode(selectedText)}")
                )
            startActivity(openURL)
        }
    }

    /**
     * Each time, the old popup is closed and a new one is built around customContextView. Clipping
     * is off so it can reach past the window edges.
     */
    private fun showCustomContextPopUp() {
        popupWindow.dismiss()
        popupWindow =
            PopupWindow(customContextView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        popupWindow.isClippingEnabled = false

        val view = reader_webView
        val location = IntArray(2)
        view?.getLocationOnScreen(location)

        val x = location[0]
        val y = location[1]

        val rect = Rect(x, y, x + view!!.width, y + view.height)

        val popupHeight = customContextView.measuredHeight
        val popupWidth = customContextView.measuredWidth

        // Centered horizontally over the WebView. Vertically, it is centered on the last touch
        // when there is one, else on the WebView. For example, a touch at y 400 and a popup 120
        // high give 340.
        val popupX = rect.centerX() - (popupWidth / 2)
        val popupY =
            if (highlightEvent != null)
                highlightEvent!!.y.toInt() - popupHeight / 2
            else
                rect.centerY() - (popupHeight / 2)

        // too close to the top: show the popup below the touch point instead
        val shownPopupY = highlightEvent?.let { if (popupY < 150) it.y.toInt() + (popupHeight * 2) else popupY } ?: popupY
        // The popup is only shown after the page has reported a location.
        if (::pageLocation.isInitialized) {
            popupWindow.showAtLocation(
                view,
                Gravity.NO_GRAVITY,
                popupX,
                shownPopupY
            )
        }
    }

}
