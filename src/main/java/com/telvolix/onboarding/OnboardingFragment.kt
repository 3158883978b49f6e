/*
 * Shows three onboarding pages in a ViewPager with tab dots, building page i from the drawable and
 * string at index i of the two arrays. The selected page decides which exit control is visible:
 * the skip text on the first two pages, the lets-go button on the last. Both controls take the
 * same path, marking first run as done in SharedPref and then navigating to login. All of this
 * setup happens in onViewCreated, so it runs again whenever the view is recreated.
 */
package com.telvolix.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.telvolix.R
import com.telvolix.onboarding.adapter.ViewPagerAdapter
import com.telvolix.util.SharedPref
import com.google.android.material.tabs.TabLayout
import org.koin.android.ext.android.inject

class OnboardingFragment : Fragment() {
    /**
     * Resolved lazily through Koin, so the lookup happens at the first click that writes the flag,
     * not at construction.
     */
    private val pref: SharedPref by inject()
    private var fragments = ArrayList<Fragment>()
    /**
     * Paired by index with contents, so both arrays must keep the same length and order.
     */
    private val images = intArrayOf(R.drawable.onboard_library, R.drawable.onboard_on_the_go, R.drawable.onboard_read_books_online)
    private val contents = arrayOf(R.string.create_your_personal_books_library, R.string.read_books_on_the_go, R.string.download_and_read_books_offline)
    /**
     * Holds the last position reported by onPageSelected.
     */
    private var currentPage = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_onboarding, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built on childFragmentManager so the page fragments belong to this fragment and are torn
        // down with it.
        val adapter = ViewPagerAdapter(childFragmentManager)
        // The controls are set for page 0 by hand because the page listener is added after the
        // first item is chosen and does not report it.
        requireView()
            .findViewById<Button>(R.id.lets_go_btn)
            .visibility = View.GONE
        requireView()
            .findViewById<TextView>(R.id.skip_text)
            .visibility = View.VISIBLE
        // The range is fixed at 0..2. Adding a page means growing both arrays and this range
        // together. A view made again starts from an empty list, so the pager keeps three pages.
        fragments.clear()
        for (i in 0..2) {
            fragments.add(OnboardingPageFragment.newInstance(images[i], getString(contents[i])))
        }
        adapter.replaceFragments(fragments)

        requireView()
            .findViewById<ViewPager>(R.id.view_pager).apply {
                this.adapter = adapter
                // Called before the listener is attached, so this selection does not reach
                // onPageSelected.
                setCurrentItem(0)
                this.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    override fun onPageSelected(position: Int) {
                        currentPage = position
                        // Two is the last index of the 0..2 page range, so page 2 shows the button
                        // and hides the skip text, while pages 0 and 1 do the reverse.
                        if (position >= 2) {
                            requireView()
                                .findViewById<Button>(R.id.lets_go_btn)
                                .visibility = View.VISIBLE
                            requireView()
                                .findViewById<TextView>(R.id.skip_text)
                                .visibility = View.GONE
                        } else {
                            requireView()
                                .findViewById<Button>(R.id.lets_go_btn)
                                .visibility = View.GONE
                            requireView()
                                .findViewById<TextView>(R.id.skip_text)
                                .visibility = View.VISIBLE
                        }
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                })
            }

        // Runs after the adapter is set, so the tabs are built from the three pages already in the
        // pager.
        requireView()
            .findViewById<TabLayout>(R.id.tabs)
            .setupWithViewPager(requireView()
                .findViewById<ViewPager>(R.id.view_pager))

        requireView()
            .findViewById<Button>(R.id.lets_go_btn).setOnClickListener(
                object :View.OnClickListener {
                    override fun onClick(view: View) {
                        // The flag is written before navigating, so a later launch skips
                        // onboarding even if this screen never comes back.
                        pref.setFirstTimeNotAnyMore()
                        findNavController().navigate(R.id.action_onboardingFragment_to_loginFragment)
                    }
                }
            )

        requireView()
            .findViewById<TextView>(R.id.skip_text).setOnClickListener(
                object :View.OnClickListener {
                    override fun onClick(view: View) {
                        pref.setFirstTimeNotAnyMore()
                        findNavController().navigate(R.id.action_onboardingFragment_to_loginFragment)
                    }
                }
            )
    }
}
