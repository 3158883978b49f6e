/*
 * Runs the home screen: it loads the banner and book sections, then the user's library books, and
 * builds the section list from both. getHomePageInfo stores the sections in sectionBooks and then
 * calls getLibraryBooks, whose result triggers initViews, which submits that stored field. Taps
 * from the adapter come back through the two callback interfaces and lead to library updates or
 * navigation. The fragment also checks the app version against the server, and handles the banner
 * button by opening the membership page, billing the user or asking for missing phone and birth
 * details. The user field, refreshed on every resume, decides which banner branch runs.
 */
package com.telvolix.home.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.telvolix.MainActivity
import com.telvolix.R
import com.telvolix.account.callback.LogoutClass
import com.telvolix.account.model.UpdateUserDetailReq
import com.telvolix.auth.model.UserData
import com.telvolix.home.HomeViewModel
import com.telvolix.home.adapter.SectionAdapter
import com.telvolix.home.callback.HomeBookCallback
import com.telvolix.home.callback.SectionCallback
import com.telvolix.home.model.AppUpdateResp
import com.telvolix.home.model.Banner
import com.telvolix.home.model.BannerClickReq
import com.telvolix.home.model.Book
import com.telvolix.home.model.SectionBooks
import com.telvolix.landing.LandingEntryFragment
import com.telvolix.util.AppUpdateDialog
import com.telvolix.util.BaseFragment
import com.telvolix.util.BillUserDialog
import com.telvolix.util.EMAIL_PARAM
import com.telvolix.util.SESSION_START_EVENT
import com.telvolix.util.SharedPref
import com.telvolix.util.checkConnectivity
import com.telvolix.util.createRoundButton
import com.telvolix.util.logTelvolixEvent
import com.telvolix.util.loadImageWithGlide
import com.telvolix.util.showAppUpdateDialog
import com.telvolix.util.showDateNumDialog
import com.telvolix.util.showErrorDialog
import com.telvolix.util.showLoader
import com.telvolix.util.showToast
import com.telvolix.util.updateDateToNormalFormatter
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Date

/**
 * Implements both adapter callbacks, so initViews can pass this same instance to SectionAdapter
 * twice.
 */
class HomeFragment : BaseFragment(), HomeBookCallback, SectionCallback {

    /**
     * Every data method below observes a fresh LiveData from this view model with the fragment as
     * owner, and acts only when freshContent is non-null.
     */
    internal val viewModel: HomeViewModel by viewModel()
    private val pref: SharedPref by inject()
    /**
     * Assigned in onViewCreated; any method that uses it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mainActivity: MainActivity
    private var listOfSections: List<SectionBooks> = ArrayList()
    private lateinit var sectionAdapter: SectionAdapter
    private lateinit var sectionLayManager: LinearLayoutManager
    private lateinit var appUpdateDialog: AppUpdateDialog
    internal lateinit var billUserDialog: BillUserDialog
    private var lostConnection = false
    /**
     * Written only by checkForUpdate and read by handleUpdateNotice; both stay 0 until the first
     * comparison runs.
     */
    private var existingAppVers = 0L
    private var serverAppVers = 0L
    private var firstTime = true
    /**
     * Holds the latest sections from getHomePageInfo; initViews submits this field, not its own
     * sections parameter.
     */
    private var sectionBooks: List<SectionBooks>? = ArrayList()
    /**
     * Filled by getUserData; a banner tap before the first response sees null.
     */
    var user: UserData? = null
    private lateinit var logoutClass: LogoutClass

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return getPersistentView(inflater, container, savedInstanceState, R.layout.fragment_home)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assumes this fragment sits in a NavHostFragment whose parent is a LandingEntryFragment;
        // any other nesting makes a cast throw ClassCastException.
        logoutClass =
            LogoutClass((parentFragment as NavHostFragment).parentFragment as LandingEntryFragment)


        mainActivity = activity as MainActivity
        // Publishes this instance on the activity's homeFragment field.
        mainActivity.homeFragment = this

        appUpdateDialog = AppUpdateDialog(context!!)
        billUserDialog = BillUserDialog(context!!)

        // The full load, the socket emit and the session event run only while the flag is false;
        // later view creations reload home info only when the refreshed-membership preference is
        // true, which getMyMembershipLink sets before opening the membership page.
        if (!hasInitializedRootView) {
            hasInitializedRootView = true

            // Kept hidden until a response with a banner calls setUpBanner.
            view.findViewById<ConstraintLayout>(R.id.banner_layout)
                .setVisibility(View.GONE)
            setUpRefresh()
            getHomePageInfo()
            getUserPlan()
            getAppUpdate()
            handleSocketEmission()

            activity.logTelvolixEvent(SESSION_START_EVENT) {
                it.putString(EMAIL_PARAM, pref.userEmail)
            }
        } else if (hasInitializedRootView && pref.refreshedMembership()) {
            hasInitializedRootView = true
            setUpRefresh()
            getHomePageInfo()
        }

        // Back press finishes the whole activity instead of popping navigation; tying the callback
        // to viewLifecycleOwner removes it when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            activity?.finish()
        }
        // Runs on every view creation, not only the first, so a pending deep link is checked each
        // time.
        initLogicFromDeepLink()
    }

    private fun initLogicFromDeepLink() {
        // A null or empty id means there is no deep link, and nothing is fetched.
        val bookId = mainActivity.getBookDetailFromDeepLink()

        if (!bookId.isNullOrEmpty()) {
            getBookById(bookId)
        }
    }

    override fun onResume() {
        super.onResume()

        // Reloads the user on every resume, so the banner button sees phone and birth date changes
        // made elsewhere.
        getUserData()
        checkConnectivity(context!!, activity!!) { }
    }

    private fun handleSocketEmission() {
        mainActivity.socketConnectAndEmitMessage()
    }

    fun scrollToTopOfView() {
        requireView().findViewById<NestedScrollView>(R.id.home_nested_scroll_view)
            .smoothScrollTo(0, 0)
    }

    private fun setUpRefresh() {
        // Each pull adds another observer on a new LiveData; the spinner stops only when a
        // response with data arrives.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            getHomePageInfo()
        }
    }

    private fun getHomePageInfo() {
        viewModel.getHomePageInfo().observe(this) {
            it.freshContent?.run {
                showLoader(it.isLoading, requireView().findViewById(R.id.progressBar))

                it.data?.let { sectionResp ->

                    if (sectionResp.banner != null) {
                        setUpBanner(sectionResp.banner!!)
                    } else {
                        requireView().findViewById<ConstraintLayout>(R.id.banner_layout).setVisibility(View.GONE)
                    }

                    // Must be stored before getLibraryBooks, because initViews reads this field
                    // when the library result arrives.
                    sectionBooks = sectionResp.sections
                    getLibraryBooks(sectionResp.sections)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                        .setRefreshing(false)
                }

                it.error?.let { error ->
                    if (error.isNotEmpty() && !error.contains("Something went wrong", true)) {
                        showErrorDialog(context!!, it.error)
                    }
                }

            }
        }
    }

    private fun getLibraryBooks(sections: List<SectionBooks>?) {
        viewModel.getLibraryBooks().observe(this) {
            val listOfLibraryBooks = it.list
            it.freshContent?.run {
                // A null list skips building the views; an empty list still builds them with no
                // library books.
                listOfLibraryBooks?.let { _ ->
                    initViews(listOfLibraryBooks, sections)
                }
            }
        }
    }

    private fun saveBookToLibrary(book: Book) {
        viewModel.saveBookToLibrary(book).observe(this) {
            it.freshContent?.run {
                if (!it.message.isNullOrEmpty()) {
                    // Changes the flag on the passed Book itself, so the next saveOrRemoveBook
                    // call on it takes the remove branch.
                    book.addedToLibrary = true
                    showToast(context!!, getString(R.string.book_added))
                }
            }
        }
    }

    private fun removeBookFromLibrary(book: Book) {
        // Throws if the book has no id.
        viewModel.removeBookFromLibrary(book.id!!).observe(this) {
            it.freshContent?.run {
                if (!it.message.isNullOrEmpty()) {
                    book.addedToLibrary = false
                    showToast(context!!, getString(R.string.book_removed))
                }
            }
        }
    }

    /**
     * Called from deep links and banner taps; it navigates to the detail page once the book
     * arrives.
     */
    internal fun getBookById(bookId: String) {
        viewModel.getBookById(bookId).observe(this) {
            it.freshContent?.run {
                showLoader(it.isLoading, requireView().findViewById(R.id.progressBar))

                it.data?.let { bookResp ->
                    navigateToBookDetailPage(bookResp)
                }

            }
        }
    }

    internal fun getMyMembershipLink() {
        viewModel.getUserMembershipLink().observe(this) {
            it.freshContent?.run {
                showLoader(it.isLoading, requireView().findViewById(R.id.progressBar))
                it.message?.let { link ->
                    if (link.isNotEmpty()) {
                        pref.setRefreshedMembership(true)
                        // Adds fixed query parameters, e.g. "x?a=1" becomes
                        // "x?a=1&type=subscribe&version=2.0.8", with the same version string that
                        // handleUpdateNotice uses.
                        val newLink = "$link&type=subscribe&version=2.0.8"
                        logoutClass.openWebView(newLink, "My Membership")
                    }
                }

                it.error?.let {
                    if (it.isNotEmpty()) showErrorDialog(context!!, it)
                }

            }
        }
    }

    /**
     * Toggles on the book's current flag, which saveBookToLibrary and removeBookFromLibrary flip
     * after a non-empty message.
     */
    override fun saveOrRemoveBook(book: Book) {
        if (book.addedToLibrary) {
            removeBookFromLibrary(book)
        } else {
            saveBookToLibrary(book)
        }
    }

    /**
     * Uses the generated directions, so the Book travels as a navigation argument.
     */
    override fun navigateToBookDetailPage(book: Book) {
        val action =
            HomeFragmentDirections.actionHomeFragmentToBookDetailFragment(book)
        findNavController().navigate(action)
    }

    override fun seeAllBooksForSection(section: SectionBooks) {
        val action =
            HomeFragmentDirections.actionHomeFragmentToBookListFragment(section)
        findNavController().navigate(action)
    }

    /**
     * Every call builds a new adapter and layout manager and replaces those on the RecyclerView.
     */
    private fun initViews(libraryBooks: List<Book>, sections: List<SectionBooks>?) {
        sectionAdapter = SectionAdapter(this, this, libraryBooks)
        sectionLayManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.sections_list).adapter = sectionAdapter
        requireView().findViewById<RecyclerView>(R.id.sections_list).layoutManager = sectionLayManager

        sectionAdapter.submitList(sectionBooks)
    }

    /**
     * Hides all three header images and then shows only full_header_image in every branch; the
     * alignment branches differ only in how header_info_layout is constrained to the banner.
     */
    private fun setUpBanner(banner: Banner) {
        requireView().findViewById<ConstraintLayout>(R.id.banner_layout).setVisibility(View.VISIBLE)
        requireView().findViewById<ImageView>(R.id.right_header_image).visibility =
            View.GONE
        requireView().findViewById<ImageView>(R.id.left_header_image).visibility =
            View.GONE
        requireView().findViewById<ImageView>(R.id.full_header_image).visibility =
            View.GONE

        if (banner.textHeader.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.text_header).setVisibility(View.GONE)
        } else {
            requireView().findViewById<TextView>(R.id.text_header).setText(banner.textHeader)
        }
        // textColor must be a string that Color.parseColor accepts, such as "#FF0000", or this
        // line throws IllegalArgumentException.
        requireView().findViewById<TextView>(R.id.text_header)
            .setTextColor(Color.parseColor("${banner.textColor}"))
        requireView().findViewById<TextView>(R.id.text_title).setText(banner.textTitle)
        requireView().findViewById<TextView>(R.id.text_title)
            .setTextColor(Color.parseColor("${banner.textColor}"))
        requireView().findViewById<TextView>(R.id.text_title)
            .setTextSize(banner.textTitleSize?.toFloat() ?: 15f)
        requireView().findViewById<TextView>(R.id.text_sub).setText(banner.textSub)
        requireView().findViewById<TextView>(R.id.text_sub)
            .setTextColor(Color.parseColor("${banner.textColor}"))
        // The match is case-sensitive: "Left" pins the text block's start to the banner, "Right"
        // its end, and any other value pins both ends at full width.
        if (banner.alignment == "Left") {
            requireView().findViewById<ImageView>(R.id.full_header_image).visibility =
                View.VISIBLE
            loadImageWithGlide(requireView().findViewById(R.id.full_header_image), banner.image)

            val param =
                requireView().findViewById<ConstraintLayout>(R.id.header_info_layout).layoutParams as (ConstraintLayout.LayoutParams)
            param.startToStart = requireView().findViewById<ConstraintLayout>(R.id.banner_layout).id
            requireView().findViewById<ConstraintLayout>(R.id.header_info_layout).requestLayout()
        } else if (banner.alignment == "Right") {
            requireView().findViewById<ImageView>(R.id.full_header_image).visibility =
                View.VISIBLE
            loadImageWithGlide(requireView().findViewById(R.id.full_header_image), banner.image)

            val param =
                requireView().findViewById<ConstraintLayout>(R.id.header_info_layout).layoutParams as (ConstraintLayout.LayoutParams)
            param.endToEnd = requireView().findViewById<ConstraintLayout>(R.id.banner_layout).id
            requireView().findViewById<ConstraintLayout>(R.id.header_info_layout).requestLayout()
        } else {
            requireView().findViewById<ImageView>(R.id.full_header_image).visibility =
                View.VISIBLE
            loadImageWithGlide(requireView().findViewById(R.id.full_header_image), banner.image)

            val param =
                requireView().findViewById<ConstraintLayout>(R.id.header_info_layout).layoutParams as (ConstraintLayout.LayoutParams)
            param.startToStart = requireView().findViewById<ConstraintLayout>(R.id.banner_layout).id
            param.endToEnd = requireView().findViewById<ConstraintLayout>(R.id.banner_layout).id
            param.matchConstraintPercentWidth = 1.0f
            requireView().findViewById<ConstraintLayout>(R.id.header_info_layout).requestLayout()
        }

        with(banner) {
            // All three button fields must be non-null, or the !! operators throw before the click
            // listener is set.
            createRoundButton(buttonColor!!, requireView().findViewById(R.id.header_button), buttonText!!, buttonTextColor!!)
            // This flag is local to one setUpBanner call but captured by the listener, so it lasts
            // across taps until the banner is set up again.
            var hideDialog = false
            requireView().findViewById<TextView>(R.id.header_button)
                .setOnClickListener {
                    val bannerClickReq = BannerClickReq(this.action, this.parameter, this.textTitle)
                    // Every tap reports the click first, whatever branch follows.
                    viewModel.bannerClick(bannerClickReq)

                    // With a "subscribe" action (any case), a button that reads exactly "Restart
                    // Membership" asks for confirmation and then bills; any other label opens the
                    // membership link.
                    if (action.equals("subscribe", true)) {
                        if (requireView().findViewById<TextView>(R.id.header_button).text == "Restart Membership") {
                            billUserDialog.showDialog(
                                "Restart Membership",
                                "Are you sure you want to proceed to pay?"
                            ) {
                                billUser()
                            }
                        } else getMyMembershipLink()
                    } else {
                        // Ask for phone number and date of birth until both are known
                        if (user?.phoneNumber.isNullOrEmpty() || (user?.dob.isNullOrEmpty() && !hideDialog)) {
                            // Without a loaded user the dialog starts empty. The dialog stops
                            // after both values are returned non-empty, or once a phone number
                            // exists.
                            showDateNumDialog(context!!, user ?: UserData(), { name, value -> updateUserDetail(UpdateUserDetailReq(name, value)) }) { phone, dob ->
                                if (phone.isNotEmpty() && dob.isNotEmpty()) {
                                    // Set only when both returned values are non-empty; a phone
                                    // number alone already skips the dialog on the next tap.
                                    hideDialog = true
                                }
                                // Reloads the user so the next tap checks the saved values.
                                getUserData()
                            }
                        } else getBookById(this.parameter!!)
                    }
                }
        }
    }

    /**
     * Sent once for each field the dialog reports; only an error produces visible output.
     */
    internal fun updateUserDetail(req: UpdateUserDetailReq) {
        viewModel.updateUserDetail(req).observe(this) {
            it.freshContent?.run {
                if (!it.message.isNullOrEmpty()) {
                }
                if (!it.error.isNullOrEmpty()) showErrorDialog(context!!, it.error)
            }
        }
    }

    internal fun getUserData() {
        viewModel.getUserDetails().observe(this) {
            it.freshContent?.run {
                // A response without data leaves the previous user in place.
                it.data?.let { data ->
                    user = data
                }
            }
        }
    }

    private fun getAppUpdate() {
        // Called only in the first-time branch of onViewCreated, so the update check runs once per
        // view hierarchy.
        viewModel.getAppUpdate().observe(this) {
            it.freshContent?.run {
                if (it.data != null) {
                    handleUpdateNotice(it.data!!)
                }
            }
        }
    }

    private fun handleUpdateNotice(data: AppUpdateResp) {
        // Compares the fixed installed version "2.0.8" with the server's; a null server version
        // throws.
        checkForUpdate("2.0.8", data.version!!)
        // Uses the fields set by checkForUpdate just above, so the call order matters. The dialog
        // shows only when the installed number is less than the server's.
        if (existingAppVers < serverAppVers) {
            // Example: if noticeEndDate has already passed, the blocking expiry dialog opens the
            // store and finishes the activity; before that date, the notice dialog only opens the
            // store.
            val today = Date(System.currentTimeMillis()).time
            if (today > updateDateToNormalFormatter(data.noticeEndDate!!).time) {
                context.showAppUpdateDialog(data.expiryMessage, false) {
                    mainActivity.navigateToPlayStore()
                    mainActivity.finish()
                }
            } else {
                context.showAppUpdateDialog(data.noticeMessage) {
                    mainActivity.navigateToPlayStore()
                }
            }
        }
    }

    /**
     * Compares versions by left-padding each part to three digits, dropping the dots,
     * right-padding the shorter string with zeros and comparing as integers, e.g. "2.0.8" vs "2.1"
     * gives 2000008 vs 2001000, so false, and "2.0.10" is above "2.0.9". Expects only digits and
     * dots, or toLong throws. It also stores both numbers in existingAppVers and serverAppVers, which
     * handleUpdateNotice reads instead of the return value; on an empty input those fields keep
     * their old values.
     */
    fun checkForUpdate(existingVersion: String, newVersion: String): Boolean {
        if (existingVersion.isEmpty()) return false

        if (newVersion.isNotEmpty()) {
            var existingNumber = existingVersion.split(".").joinToString("") { it.padStart(3, '0') }
            var newNumber = newVersion.split(".").joinToString("") { it.padStart(3, '0') }

            val existingLength = existingNumber.length
            val newLength = newNumber.length

            // Pad the shorter version with zeros so both have the same number of digits
            if (newLength > existingLength) {
                val sb = StringBuilder(existingNumber)
                // Example: "2.1" gives "002001", six digits against nine for "2.0.8", so three
                // zeros are added to give "002001000".
                for (i in existingLength until newLength) {
                    sb.append("0")
                }
                existingNumber = sb.toString()
            } else if (existingLength > newLength) {
                val sb = StringBuilder(newNumber)
                for (i in newLength until existingLength) {
                    sb.append("0")
                }
                newNumber = sb.toString()
            }

            existingAppVers = existingNumber.toLong()
            serverAppVers = newNumber.toLong()

            return existingNumber.toLong() > newNumber.toLong()
        }
        return false
    }

    private fun getUserPlan() {
        // Only sends the request; no result is observed here.
        viewModel.getUserPlan()
    }

    /**
     * A data response shows its message; an error sends the user to the membership page to enter
     * card details.
     */
    internal fun billUser() {
        viewModel.billUser().observe(this) {
            it.freshContent?.run {
                showLoader(it.isLoading, requireView().findViewById(R.id.progressBar))
                it.data?.let {
                    showToast(context!!, it.message)
                }
                if (!it.error.isNullOrEmpty()) {
                    // Uses the application context for this toast, while other toasts use the
                    // fragment context.
                    showToast(activity!!.applicationContext, "Kindly proceed to enter card details")
                    getMyMembershipLink()
                }
            }
        }
    }

}
