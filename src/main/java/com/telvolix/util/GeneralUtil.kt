/*
 * Stateless helpers that restyle or show Android views, launch a plain-text share chooser and
 * check email text. Each call acts at once on the views or context passed in, with no shared
 * state. Tab header styling is the one setup with a lasting effect: it installs custom TextViews
 * and a listener that swaps their text appearance as the selection changes.
 */
package com.telvolix.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.telvolix.R
import com.google.android.material.tabs.TabLayout

import java.util.regex.Pattern

const val RC_SIGN_IN = 98
const val ACCOUNT_KIT_REQUEST_CODE = 99
const val TERMS_CONDITION = "https://reading-app.example/Info/TermsAndConditions"
const val FAQ =
    "https://reading-app.example/Info/FAQsMobileAndroid?pageConfig=no-header-and-footer"


fun showToast(context: Context, message: String?) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    Log.e("toast", "inflated")
}
fun showLoader(isLoading: Boolean, view: View) {
    when (isLoading) {
        // Any false hides with GONE, so the loader also gives up its layout space.
        true -> view.visibility = View.VISIBLE
        else -> view.visibility = View.GONE
    }
}

fun View.disable() {
    // Multiplying by gray darkens the existing background, which must be non-null or this throws;
    // only clickability is turned off, so enabled state and focus stay as they were.
    background.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY)
    this.isClickable = false
}

fun createRoundButton(buttonColor: String, button: TextView ,buttonText: String ,buttonTextColor:String) {
    val shape = GradientDrawable()
    // The radius is in pixels, not dp.
    shape.cornerRadius = 8F
    // Color.parseColor throws IllegalArgumentException for strings it cannot parse.
    shape.setColor(Color.parseColor(buttonColor))
    button.text = buttonText
    button.background = shape
    button.setTextColor(Color.parseColor(buttonTextColor))
}

fun hideKeyboard(activity: Activity) {
    val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    val currentFocusedView = activity.currentFocus
    // With no focused view there is no window token, so nothing is hidden.
    currentFocusedView?.let {
        inputMethodManager.hideSoftInputFromWindow(currentFocusedView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}

fun genericShareReferral(context: Context?, sharedText: String?) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    intent.putExtra(Intent.EXTRA_SUBJECT, "put subject here")
    intent.putExtra(Intent.EXTRA_TEXT, sharedText)
    // Throws if context is null; the chooser title comes from string resources.
    context!!.startActivity(Intent.createChooser(intent, context.resources.getString(R.string.share_via)))
}

fun EditText.showErrorViews(context: Context,bgDrawableId:Int, scale: Float, padding: Int, bottomView: View, drawableStart: Int) {
    // dp to px, rounded
    val pixels = (padding * scale + 0.5f).toInt()
    background = context.getDrawable(bgDrawableId)
    setPadding(pixels, pixels, pixels, pixels)
    // Passing 0 clears the top, end and bottom drawables.
    setCompoundDrawablesWithIntrinsicBounds(drawableStart, 0, 0, 0)
    bottomView.visibility = View.VISIBLE
}

fun pxToDp(px: Int): Int {
    val displayMetrics = Resources.getSystem().displayMetrics
    // Truncates toward zero: 5 px at density 2.0 gives 2, not 3.
    return (px / displayMetrics.density).toInt()
}
fun isEmailValid(email: String) =
    Pattern.compile(
        "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$",
        Pattern.CASE_INSENSITIVE
    ).matcher(email).matches()

fun TabLayout.setUpTabHeaders(context: Context) {
    for (i in 0 until tabCount) {
        this.getTabAt(i)?.apply {
            val textView = TextView(context)
            // A new TextView has null layoutParams until it is added to a parent, so they are set
            // only after it becomes the tab's custom view.
            this.customView = textView
            textView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            textView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            textView.text = this.text
            // Only index 0 gets the selected style here; the other tabs keep the default
            // appearance until a selection change.
            if (i == 0) {
                textView.setTextAppearance(R.style.TabTextStyle_Selected)
            }
        }
    }
    this.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(p0: TabLayout.Tab?) {
        }

        // The tab strip is the first child; each of its children is one tab's view
        override fun onTabUnselected(tab: TabLayout.Tab) {
            // Restyles each direct TextView child of the tab's view.
            with(((this@setUpTabHeaders.getChildAt(0) as ViewGroup).getChildAt(tab.position) as ViewGroup)) {
                for (i in 0 until childCount) {
                    val tabViewChild = this.getChildAt(i)
                    if (tabViewChild is TextView) {
                        tabViewChild.setTextAppearance(R.style.TabTextStyle)
                    }
                }
            }
        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            // This listener fires only for later selection changes, not for the selection already
            // in place when it is added.
            with(((this@setUpTabHeaders.getChildAt(0) as ViewGroup).getChildAt(tab.position) as ViewGroup)) {
                for (i in 0 until childCount) {
                    val tabViewChild = this.getChildAt(i)
                    if (tabViewChild is TextView) {
                        tabViewChild.setTextAppearance(R.style.TabTextStyle_Selected)
                    }
                }
            }
        }
    })
}
