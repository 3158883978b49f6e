/*
 * Keeps app state in one private SharedPreferences file and exposes each value through a typed
 * getter and setter pair: login and onboarding flags, access token, referral link and user profile
 * fields, plan data, reader position and display settings, and booleans such as account_update or
 * app_update. Every getter reads prefs directly with a fixed fallback default. Every write goes
 * through the single editor created at construction and is committed synchronously before the
 * method returns. The companion object holds the file name and the key strings that link each
 * getter to its setter, and clear erases the whole file so all getters fall back to their
 * defaults.
 */
package com.telvolix.util

import android.content.Context
import android.content.SharedPreferences

class SharedPref(context: Context) {

    /**
     * These strings are the keys on disk. Changing one leaves data already saved under the old
     * string unreachable. Note that SELECTED_READER_THEME stores under "selected_book_theme".
     */
    companion object {

        const val PREF_KEY = "com.telvolix.shared_pref"

        const val IS_LOGGED_IN = "login"

        const val IS_FIRST_TIME = "first_time"

        const val INTERESTS_SELECTED = "interests_selected"

        const val ACCESS_TOKEN = "access_token"

        const val REFERRAL_LINK = "user_referral_link"

        const val USER_ID = "user_id"

        const val USER_NAME = "user_name"

        const val USER_EMAIL = "user_email"

        const val USER_PLAN = "user_plan"

        const val PLAN_END_DATE = "plan_end_date"

        const val REFRESHED_MEMBERSHIP = "refreshed_membership"

        const val IS_FIRST_TIME_IN_LIBRARY = "first_time_in_library"

        const val CHAPTER_PATH = "chapter_path"

        const val CHAPTER_NOTE_ADDED = "chapter_note_added"

        const val SCROLL_ACTIVATED = "scroll_activated"

        const val START_BOOK_OVER = "start_book_over"

        const val START_BOOK_NINE_PERCENT = "start_book_nine_percent"

        const val BACK_TO_BOOK = "back_to_book"

        const val EDIT_NOTE_MODE = "edit_note_mode"

        const val FROM_READER = "from_reader"

        const val CLICKED_BOOKMARK_LOCATION = "clicked_bookmark_location"

        const val NOTE_ADDED = "note_added"

        const val CLICKED_NOTE_LOCATION = "clicked_note_location"

        const val SELECTED_FONT = "selected_font"

        const val SELECTED_FONT_SIZE = "selected_font_size"

        const val SELECTED_READER_THEME = "selected_book_theme"

        const val ACCOUNT_UPDATE = "account_update"

        const val NEW_RECOMMENDATION = "new_recommendation"

        const val ANNOUNCEMENT = "announcement"

        const val APP_UPDATE = "app_update"

        const val DOWNLOAD_COMPLETION = "download_completion"

        const val MIGRATE_OLD_TO_NEW_DOWNLOADS = "migrate_old_to_new_downloads"

    }

    /**
     * PREF_KEY is the file name, so every SharedPref instance built from any Context of the app
     * reads and writes the same data.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
    /**
     * One editor is reused by every setter. Each setter commits right after its put, so no change
     * stays pending between calls. commit writes to disk on the calling thread.
     */
    private val editor: SharedPreferences.Editor? = prefs.edit()

    fun isLoggedIn(): Boolean{
        return prefs.getBoolean(IS_LOGGED_IN, false)
    }

    /**
     * Login can only be set to true here. The only way back to false in this class is clear.
     */
    fun setLogin(){
        editor?.putBoolean(IS_LOGGED_IN, true)
        editor?.commit()
    }

    /**
     * Defaults to true until setFirstTimeNotAnyMore stores false. After clear it is true again.
     */
    fun isFirstTime(): Boolean{
        return prefs.getBoolean(IS_FIRST_TIME, true)
    }

    fun setFirstTimeNotAnyMore(){
        editor?.putBoolean(IS_FIRST_TIME, false)
        editor?.commit()
    }

    fun interestsSelected(): Boolean{
        return prefs.getBoolean(INTERESTS_SELECTED, false)
    }

    fun setInterestsSelected(){
        editor?.putBoolean(INTERESTS_SELECTED, true)
        editor?.commit()
    }

    val accessToken: String? get() {
        return prefs.getString(ACCESS_TOKEN, null)
    }

    /**
     * Null or empty tokens are ignored rather than stored, so passing null does not remove an
     * existing token. Only clear removes it.
     */
    fun saveAccessToken(token: String?){
        if (!token.isNullOrEmpty()) {
            editor?.putString(ACCESS_TOKEN, token)
            editor?.commit()
        }
    }

    val referralLink: String? get() {
        return prefs.getString(REFERRAL_LINK, null)
    }

    /**
     * Same guard as saveAccessToken: an empty link leaves the previous one in place.
     */
    fun saveReferralLink(link: String?) {
        if (!link.isNullOrEmpty()) {
            editor?.putString(REFERRAL_LINK, link)
            editor?.commit()
        }
    }

    /**
     * Returns 0 when no id has been stored, so callers cannot tell "never set" from an id of 0.
     */
    fun getUserId(): Int {
        return prefs.getInt(USER_ID, 0)
    }

    fun setUserId(userId: Int) {
        editor?.putInt(USER_ID, userId)
        editor?.commit()
    }

    fun getUserName(): String? {
        return prefs.getString(USER_NAME, null)
    }

    /**
     * Only the text before the first space is kept. For example, "Ada Lovelace" is stored as
     * "Ada", while " Ada" splits to ["", "Ada"] and stores an empty string.
     */
    fun saveUserName(name: String?){
        if (!name.isNullOrEmpty()) {
            val names = name.split(" ")
            editor?.putString(USER_NAME, names.get(0))
            editor?.commit()
        }
    }

    val userEmail: String? get() {
        return prefs.getString(USER_EMAIL, null)
    }

    fun saveUserEmail(email: String?){
        if (!email.isNullOrEmpty()) {
            editor?.putString(USER_EMAIL, email)
            editor?.commit()
        }
    }

    fun refreshedMembership(): Boolean {
        return prefs.getBoolean(REFRESHED_MEMBERSHIP, false)
    }

    fun setRefreshedMembership(state: Boolean) {
        editor?.putBoolean(REFRESHED_MEMBERSHIP, state)
        editor?.commit()
    }

    /**
     * Same pattern as isFirstTime: true until setFirstTimeInLibraryNotAnyMore runs.
     */
    fun isFirstTimeInLibrary(): Boolean{
        return prefs.getBoolean(IS_FIRST_TIME_IN_LIBRARY, true)
    }

    fun setFirstTimeInLibraryNotAnyMore(){
        editor?.putBoolean(IS_FIRST_TIME_IN_LIBRARY, false)
        editor?.commit()
    }

    fun getChapterPath(): String? {
        return prefs.getString(CHAPTER_PATH, null)
    }

    /**
     * Passing null to putString removes the key, so getChapterPath returns null afterwards.
     */
    fun setChapterPath(path: String?){
        editor?.putString(CHAPTER_PATH, path)
        editor?.commit()
    }

    fun isChapterNoteAdded(): Boolean{
        return prefs.getBoolean(CHAPTER_NOTE_ADDED, false)
    }

    /**
     * This flag and those that follow default to false when absent. Each stays set until its
     * setter stores a new value or clear runs.
     */
    fun setChapterNoteAdded(added: Boolean){
        editor?.putBoolean(CHAPTER_NOTE_ADDED, added)
        editor?.commit()
    }

    fun isScrollActivated(): Boolean{
        return prefs.getBoolean(SCROLL_ACTIVATED, false)
    }

    fun setScrollActivated(activated: Boolean){
        editor?.putBoolean(SCROLL_ACTIVATED, activated)
        editor?.commit()
    }

    fun startBookOver(): Boolean{
        return prefs.getBoolean(START_BOOK_OVER, false)
    }

    fun setStartBookOver(start: Boolean){
        editor?.putBoolean(START_BOOK_OVER, start)
        editor?.commit()
    }

    fun startBookNinePercent(): Boolean{
        return prefs.getBoolean(START_BOOK_NINE_PERCENT, false)
    }

    fun setStartBookNinePercent(start: Boolean){
        editor?.putBoolean(START_BOOK_NINE_PERCENT, start)
        editor?.commit()
    }

    fun backToBook(): Boolean{
        return prefs.getBoolean(BACK_TO_BOOK, false)
    }

    fun setBackToBook(backToBook: Boolean){
        editor?.putBoolean(BACK_TO_BOOK, backToBook)
        editor?.commit()
    }

    fun editNoteMode(): Boolean{
        return prefs.getBoolean(EDIT_NOTE_MODE, false)
    }

    fun setEditNoteMode(editNoteMode: Boolean){
        editor?.putBoolean(EDIT_NOTE_MODE, editNoteMode)
        editor?.commit()
    }

    fun fromReader(): Boolean{
        return prefs.getBoolean(FROM_READER, false)
    }

    fun setFromReader(value: Boolean){
        editor?.putBoolean(FROM_READER, value)
        editor?.commit()
    }

    fun getClickedBookmarkLocation(): String? {
        return prefs.getString(CLICKED_BOOKMARK_LOCATION, null)
    }

    /**
     * A null location removes the key, which resets getClickedBookmarkLocation to null.
     */
    fun setClickedBookmarkLocation(location: String?){
        editor?.putString(CLICKED_BOOKMARK_LOCATION, location)
        editor?.commit()
    }

    fun getNoteAdded(): String? {
        return prefs.getString(NOTE_ADDED, null)
    }

    /**
     * Stored as a String, not a Boolean. Null clears it.
     */
    fun setNoteAdded(note: String?){
        editor?.putString(NOTE_ADDED, note)
        editor?.commit()
    }

    fun getClickedNoteLocation(): String? {
        return prefs.getString(CLICKED_NOTE_LOCATION, null)
    }

    fun setClickedNoteLocation(location: String?){
        editor?.putString(CLICKED_NOTE_LOCATION, location)
        editor?.commit()
    }

    /**
     * Falls back to "Roboto" when no font has been chosen, so the result is non-null unless null
     * was stored some other way.
     */
    fun getSelectedFont(): String? {
        return prefs.getString(SELECTED_FONT, "Roboto")
    }

    fun setSelectedFont(font: String){
        editor?.putString(SELECTED_FONT, font)
        editor?.commit()
    }
    /**
     * Defaults to 100 when unset. The value is kept exactly as given, with no range check.
     */
    fun getSelectedFontSize(): Int {
        return prefs.getInt(SELECTED_FONT_SIZE, 100)
    }

    fun setSelectedFontSize(size: Int){
        editor?.putInt(SELECTED_FONT_SIZE, size)
        editor?.commit()
    }

    /**
     * Falls back to "white" until setSelectedReaderTheme stores another name.
     */
    fun getSelectedReaderTheme(): String? {
        return prefs.getString(SELECTED_READER_THEME, "white")
    }

    fun setSelectedReaderTheme(theme: String){
        editor?.putString(SELECTED_READER_THEME, theme)
        editor?.commit()
    }

    fun getPlanEndDate(): String? {
        return prefs.getString(PLAN_END_DATE, null)
    }

    /**
     * The end date is kept as an opaque string, with no parsing or validation. Null removes it.
     */
    fun setPlanEndDate(endDate: String?){
        editor?.putString(PLAN_END_DATE, endDate)
        editor?.commit()
    }

    /**
     * Reads the value written by setUserPlanType under USER_PLAN, and is null until then.
     */
    val userPlanTyp: String? get() {
        return prefs.getString(USER_PLAN, null)
    }

    fun setUserPlanType(planType: String?) {
        editor?.putString(USER_PLAN, planType)
        editor?.commit()
    }

    fun accountUpdate(): Boolean {
        return prefs.getBoolean(ACCOUNT_UPDATE, false)
    }

    /**
     * This setter and the similar ones below store the given value as is, so the flag can be
     * switched both on and off.
     */
    fun setAccountUpdate(value: Boolean) {
        editor?.putBoolean(ACCOUNT_UPDATE, value)
        editor?.commit()
    }

    fun newRecommendation(): Boolean {
        return prefs.getBoolean(NEW_RECOMMENDATION, false)
    }

    fun setNewRecommendation(value: Boolean) {
        editor?.putBoolean(NEW_RECOMMENDATION, value)
        editor?.commit()
    }

    fun announcement(): Boolean {
        return prefs.getBoolean(ANNOUNCEMENT, false)
    }

    fun setAnnouncement(value: Boolean) {
        editor?.putBoolean(ANNOUNCEMENT, value)
        editor?.commit()
    }

    fun appUpdate(): Boolean {
        return prefs.getBoolean(APP_UPDATE, false)
    }

    fun setAppUpdate(value: Boolean) {
        editor?.putBoolean(APP_UPDATE, value)
        editor?.commit()
    }

    fun downloadCompletion(): Boolean {
        return prefs.getBoolean(DOWNLOAD_COMPLETION, false)
    }

    fun setDownloadCompletion(value: Boolean) {
        editor?.putBoolean(DOWNLOAD_COMPLETION, value)
        editor?.commit()
    }

    /**
     * Read under the same key that setMigratedOldToNewDownloads writes, so the result is false
     * until that setter stores true.
     */
    fun migratedOldToNewDownloads(): Boolean {
        return prefs.getBoolean(MIGRATE_OLD_TO_NEW_DOWNLOADS, false)
    }

    fun setMigratedOldToNewDownloads(value: Boolean) {
        editor?.putBoolean(MIGRATE_OLD_TO_NEW_DOWNLOADS, value)
        editor?.commit()
    }

    /**
     * Removes every key in the file, including the login flag, token and reader settings.
     * Afterwards each getter returns its default, for example isFirstTime becomes true and
     * getSelectedFont returns "Roboto".
     */
    fun clear() {
        editor!!.clear().commit()
    }



}
