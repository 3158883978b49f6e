/*
 * Shows the signed-in user's name, email, date of birth and phone, and lets the user edit the
 * name, date of birth and phone. Once the view exists, it wires the listeners and then asks
 * AccountViewModel for the user details, filling the fields when fresh data arrives. Each edit
 * becomes an UpdateUserDetailReq with a field key ("name", "dob" or "phone") and goes through
 * updateUserDetail. Signing out needs a confirmation in SignOutDialog. It then signs out of Google
 * and Facebook, calls the view model's logout and passes success to LogoutClass.
 */
package com.telvolix.account.fragment

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import com.telvolix.R
import com.telvolix.account.AccountViewModel
import com.telvolix.account.callback.LogoutClass
import com.telvolix.account.model.UpdateUserDetailReq
import com.telvolix.auth.model.UserData
import com.telvolix.landing.LandingEntryFragment
import com.telvolix.model.DataUIModel
import com.telvolix.model.GenericUIModel
import com.telvolix.util.SharedPref
import com.telvolix.util.SignOutDialog
import com.telvolix.util.checkConnectivity
import com.telvolix.util.showErrorDialog
import com.telvolix.util.showToast
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class AccountInformationFragment : Fragment() {
    private val viewModel: AccountViewModel by viewModel()
    private val pref: SharedPref by inject()
    /**
     * Set in onCreate to the current time minus five years. It is both the date the picker opens
     * on by default and the latest date it allows, so a fragment created in year Y accepts no
     * birth date after the same day in Y-5.
     */
    private var maxDate: Calendar? = null
    lateinit var signOutDialog: SignOutDialog
    private var user: UserData? = null
    private lateinit var logoutClass: LogoutClass
    override fun onCreate( savedInstanceState: Bundle?) {
        super.onCreate( savedInstanceState )
        maxDate = Calendar.getInstance()
        maxDate?.add( Calendar.YEAR, -5 )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate( R.layout.fragment_account_information, container, false )
    }

    override fun onViewCreated( view: View,  savedInstanceState: Bundle?) {
        super.onViewCreated( view, savedInstanceState )
        signOutDialog = SignOutDialog( context!! )
        // Requires this fragment to sit in a NavHostFragment whose parent is a
        // LandingEntryFragment; with any other host the casts throw.
        logoutClass = LogoutClass( ( parentFragment as NavHostFragment ).parentFragment as LandingEntryFragment )
        // Listeners are wired before the user details are requested, so the date listener exists
        // before the year-of-birth views can be tapped.
        initViews()
        getUserData()
        requireView().findViewById<ImageView>( R.id.back_arrow ).setOnClickListener {
            findNavController().popBackStack()
        }

        requireView().findViewById<TextView>( R.id.sign_out ).setOnClickListener {
            signOutDialog.showDialog { logout() }
        }
        // The same check runs again in onResume; the empty lambda means nothing extra happens when
        // it completes.
        checkConnectivity( context!!, activity!!, {} )
    }

    override fun onResume() {
        super.onResume()
        checkConnectivity( context!!, activity!!, {} )
    }

    private fun initViews(){
        // Tapping the pencil icon moves focus into the name field so the keyboard edit can start
        // there.
        requireView().findViewById<ImageView>( R.id.full_name_edit ).setOnClickListener {
            requireView().findViewById<EditText>( R.id.full_name ).run {
                requestFocus()
                performClick()
            }
        }
        // The name is sent when the user finishes editing it with the keyboard's action key, not
        // on each change nor on the setText in populateViews.
        requireView().findViewById<EditText>( R.id.full_name ).setOnEditorActionListener { view, _, _ ->
            updateUserDetail( UpdateUserDetailReq( "name", view.text.toString()) )
            false
        }
        setPickerListener()
        requireView().findViewById<TextView>( R.id.yob ).setOnClickListener {
            initAndSetDatePicker()
        }
        requireView().findViewById<ImageView>( R.id.yob_edit ).setOnClickListener {
            initAndSetDatePicker()
        }
        requireView().findViewById<ImageView>( R.id.phone_edit ).setOnClickListener {
            requireView().findViewById<EditText>( R.id.phone ).run {
                requestFocus()
                performClick()
            }
        }
        // Both flags are captured locals shared by the watcher's callbacks and live as long as the
        // watcher. beforeTextChanged updates them from the old text and afterTextChanged from the
        // new text.
        var nigerian = false
        var startsWithZero = false
        requireView().findViewById<EditText>( R.id.phone ).addTextChangedListener( object : TextWatcher{
            override fun afterTextChanged(s: Editable) {
                if( s.length > 0) startsWithZero = s.startsWith( "0", true )
                // Nothing is sent until the text has more than five characters. After that the
                // lengths that count are: 234-prefixed numbers at exactly 14 characters (e.g.
                // "+2348012345678"), numbers starting with 0 at exactly 11 (e.g. "08012345678"),
                // and all others at 10 to 19. A 234 number of any other length is never sent.
                if( s.length > 5 ){
                    // Only "234" at the front, after an optional plus sign, counts, so both "+234…"
                    // and "234…" match.
                    nigerian = s.removePrefix( "+" ).startsWith( "234" )

                    if( nigerian ){
                        if( requireView().findViewById<EditText>( R.id.phone ).text.toString().length == 14 )
                            updateUserDetail( UpdateUserDetailReq( "phone", s.toString()) )
                    }else if( !startsWithZero ){
                        val count = requireView().findViewById<EditText>( R.id.phone ).text.toString().length
                        // Numbers without a 234 prefix or leading zero are accepted at 10 to 19 characters
                        if( count in 10..19 )
                        updateUserDetail( UpdateUserDetailReq( "phone", s.toString()) )

                    }
                    if( startsWithZero ){
                        if( requireView().findViewById<EditText>( R.id.phone ).text.toString().length == 11 )
                            updateUserDetail( UpdateUserDetailReq( "phone", s.toString()) )
                    }
                }
            }

            override fun beforeTextChanged(char: CharSequence, start: Int, count: Int, after: Int) {
                if( char.length > 0) startsWithZero = char.startsWith( "0", true )
                // Only text shorter than five characters sets nigerian here, from its first four
                // characters. afterTextChanged recomputes it before reading it.
                if( char.length < 5 ){
                    nigerian = char.take( 4 ).contains( "234" )
                }
            }

            override fun onTextChanged(char: CharSequence?, start: Int, before: Int, count: Int) {}

        } )
    }
    /**
     * Stays null until the user picks a date; after that the picker reopens on the last picked
     * date instead of maxDate.
     */
    private var setDate: Calendar? = null
    private fun initAndSetDatePicker(){
        val dialog= when ( setDate ) {
            null -> DatePickerDialog( context!!, date, maxDate!!.get( Calendar.YEAR ), maxDate!!.get( Calendar.MONTH ),
                maxDate!!.get( Calendar.DAY_OF_MONTH ) )
            else -> DatePickerDialog( context!!, date, setDate!!.get( Calendar.YEAR ), setDate!!.get( Calendar.MONTH ),
                setDate!!.get( Calendar.DAY_OF_MONTH ) )
        }

        // The cap applies to both opening dates, so the picker never offers a date later than
        // maxDate.
        dialog.datePicker.maxDate = maxDate!!.timeInMillis
        dialog.show()
    }
    
    private fun populateViews( user: UserData ){
        requireView().findViewById<EditText>( R.id.full_name ).setText( user.name )
        requireView().findViewById<TextView>( R.id.email ).text = user.email
        requireView().findViewById<TextView>( R.id.yob ).text = user.dob
        requireView().findViewById<EditText>( R.id.phone ).setText( user.phoneNumber )
    }

    private var date: DatePickerDialog.OnDateSetListener? = null
    private fun setPickerListener(){
        // Month arrives zero-based, matching Calendar.MONTH, so it is stored without adjustment.
        // Reusing one Calendar keeps the picked day for the next opening of the dialog.
        date = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            if( setDate == null )
                setDate = Calendar.getInstance()
            setDate?.set( Calendar.YEAR, year )
            setDate?.set( Calendar.MONTH, monthOfYear )
            setDate?.set( Calendar.DAY_OF_MONTH, dayOfMonth )
            formatAndSetDate()
        }
    }

    private fun formatAndSetDate(){
        // Locale.US keeps the digits ASCII, so a pick of 9 March 2001 gives "2001-03-09" both on
        // screen and in the "dob" request.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val inputDateTV = requireView().findViewById<TextView>( R.id.yob )
        inputDateTV?.text = format.format( setDate!!.time )
        updateUserDetail( UpdateUserDetailReq( "dob", format.format( setDate!!.time ) ) )
    }
    

    internal fun logout(){
        // The Google and Facebook sign-outs start before the server logout and are not waited on.
        googleLogout()
        facebookLogout()
        viewModel.logout().observe( this, object : Observer<GenericUIModel> {
            override fun onChanged( uiModel: GenericUIModel ) {
                // Results without fresh content are ignored. A non-empty message leaves the
                // account through LogoutClass, and an error only shows a toast, so the user stays
                // on this screen.
                if ( uiModel.freshContent == null ) return
                if( !uiModel.message.isNullOrEmpty() )
                    logoutClass.logout()
                if( !uiModel.error.isNullOrEmpty() ) {
                    showToast( context!!, uiModel.error )
                }
            }
        })
    }

    private fun facebookLogout(){
        // Without a current Facebook token there is nothing to revoke and this returns at once.
        if (AccessToken.getCurrentAccessToken() == null) return
        // The DELETE on the user's permissions runs asynchronously. The callback logs out of the
        // Facebook LoginManager whatever the response holds.
        val graphRequest = GraphRequest( AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE , object : GraphRequest.Callback{
                override fun onCompleted(response: GraphResponse?) {
                    LoginManager.getInstance().logOut()
                }

            })
        graphRequest.executeAsync()
    }

    private fun googleLogout(){
        // Default sign-in options are enough to build a client whose signOut clears the cached
        // Google account.
        val gso: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .build()
        GoogleSignIn.getClient(context!!, gso).signOut()
    }

    private fun updateUserDetail( req: UpdateUserDetailReq ){
        // Each call replaces this fragment's earlier observer of the shared result.
        viewModel.updateUserDetail( req ).apply { removeObservers( this@AccountInformationFragment ) }.observe( this, object : Observer<GenericUIModel> {
            override fun onChanged( dataModel: GenericUIModel) {
                if ( dataModel.freshContent == null ) return
                // Errors that contain "Something went wrong", in any letter case, are not shown,
                // so that generic failure stays silent while other server errors appear in a
                // dialog.
                if( !dataModel.error.isNullOrEmpty() && !dataModel.error!!.contains( "Something went wrong", true ) )
                    showErrorDialog( context!!, dataModel.error )
            }
        })
    }

    private fun getUserData(){
        viewModel.getUserDetails().observe( this, object : Observer<DataUIModel<UserData>> {
            override fun onChanged( dataModel: DataUIModel<UserData>) {
                // Both checks must pass before the fields are filled. The loaded user is kept in
                // the user field as well.
                if ( dataModel.freshContent == null || dataModel.data == null ) return
                user = dataModel.data
                populateViews( dataModel.data!! ) }
        })
    }

}
