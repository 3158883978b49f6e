/*
 * Converts between the app's book types and turns login or registration responses into a UserData
 * record. Every function creates a fresh target with its no-argument constructor and fills it
 * inside apply, reading the source through a labelled this such as this@toBook. The label is
 * needed because inside apply a bare name resolves to the new object's own property, so id = id
 * would assign the empty target to itself. Book sits at the centre: it can become either
 * downloaded type, and both downloaded types can turn back into Book. The user email is added or
 * dropped along these steps, as each function shows.
 */
package com.telvolix.util

import com.telvolix.auth.model.LoginResp
import com.telvolix.auth.model.RegResp
import com.telvolix.auth.model.UserData
import com.telvolix.home.model.Book
import com.telvolix.home.model.DownloadedBook
import com.telvolix.home.model.NewDownloadedBook

/**
 * Produces a downloaded record tied to one user. Every catalogue field comes from the Book, but
 * userEmail comes from the argument, so one Book mapped for two emails gives two records whose
 * assigned fields differ only in userEmail. The downloaded and addedToLibrary flags are copied as
 * they are rather than set, so the result is marked downloaded only if the source Book already
 * was.
 */
fun Book.toDownloadedBook(email: String) = DownloadedBook().apply {
    id = this@toDownloadedBook.id
    name = this@toDownloadedBook.name
    attachment = this@toDownloadedBook.attachment
    logo = this@toDownloadedBook.logo
    filetype = this@toDownloadedBook.filetype
    type = this@toDownloadedBook.type
    numPage = this@toDownloadedBook.numPage
    category = this@toDownloadedBook.category
    tariff = this@toDownloadedBook.tariff
    timesRead = this@toDownloadedBook.timesRead
    author = this@toDownloadedBook.author
    authorId = this@toDownloadedBook.authorId
    description = this@toDownloadedBook.description
    rating = this@toDownloadedBook.rating
    publisher = this@toDownloadedBook.publisher
    isRecommended = this@toDownloadedBook.isRecommended
    isFree = this@toDownloadedBook.isFree
    createdAt = this@toDownloadedBook.createdAt
    specificBisacCode = this@toDownloadedBook.specificBisacCode
    relatedBisacCode = this@toDownloadedBook.relatedBisacCode
    publishedDate = this@toDownloadedBook.publishedDate
    bookClassification = this@toDownloadedBook.bookClassification
    contentRatings = this@toDownloadedBook.contentRatings
    thumbnail = this@toDownloadedBook.thumbnail
    opfPath = this@toDownloadedBook.opfPath
    shareUrl = this@toDownloadedBook.shareUrl
    downloaded = this@toDownloadedBook.downloaded
    addedToLibrary = this@toDownloadedBook.addedToLibrary
    authorBook = this@toDownloadedBook.authorBook
    userEmail = email
    rateUserCount = this@toDownloadedBook.rateUserCount
}

fun Book.toNewDownloadedBook(email: String) = NewDownloadedBook().apply {
    id = this@toNewDownloadedBook.id
    name = this@toNewDownloadedBook.name
    attachment = this@toNewDownloadedBook.attachment
    logo = this@toNewDownloadedBook.logo
    filetype = this@toNewDownloadedBook.filetype
    type = this@toNewDownloadedBook.type
    numPage = this@toNewDownloadedBook.numPage
    category = this@toNewDownloadedBook.category
    tariff = this@toNewDownloadedBook.tariff
    timesRead = this@toNewDownloadedBook.timesRead
    author = this@toNewDownloadedBook.author
    authorId = this@toNewDownloadedBook.authorId
    description = this@toNewDownloadedBook.description
    rating = this@toNewDownloadedBook.rating
    publisher = this@toNewDownloadedBook.publisher
    isRecommended = this@toNewDownloadedBook.isRecommended
    isFree = this@toNewDownloadedBook.isFree
    createdAt = this@toNewDownloadedBook.createdAt
    specificBisacCode = this@toNewDownloadedBook.specificBisacCode
    relatedBisacCode = this@toNewDownloadedBook.relatedBisacCode
    publishedDate = this@toNewDownloadedBook.publishedDate
    bookClassification = this@toNewDownloadedBook.bookClassification
    contentRatings = this@toNewDownloadedBook.contentRatings
    thumbnail = this@toNewDownloadedBook.thumbnail
    opfPath = this@toNewDownloadedBook.opfPath
    shareUrl = this@toNewDownloadedBook.shareUrl
    downloaded = this@toNewDownloadedBook.downloaded
    addedToLibrary = this@toNewDownloadedBook.addedToLibrary
    authorBook = this@toNewDownloadedBook.authorBook
    userEmail = email
    rateUserCount = this@toNewDownloadedBook.rateUserCount
}

/**
 * Returns a separate Book rather than changing the receiver, so the caller's own instance keeps
 * its original addedToLibrary value.
 */
fun Book.toLibraryBook() = Book().apply {
    id = this@toLibraryBook.id
    name = this@toLibraryBook.name
    attachment = this@toLibraryBook.attachment
    logo = this@toLibraryBook.logo
    filetype = this@toLibraryBook.filetype
    type = this@toLibraryBook.type
    numPage = this@toLibraryBook.numPage
    category = this@toLibraryBook.category
    tariff = this@toLibraryBook.tariff
    timesRead = this@toLibraryBook.timesRead
    author = this@toLibraryBook.author
    authorId = this@toLibraryBook.authorId
    description = this@toLibraryBook.description
    rating = this@toLibraryBook.rating
    publisher = this@toLibraryBook.publisher
    isRecommended = this@toLibraryBook.isRecommended
    isFree = this@toLibraryBook.isFree
    createdAt = this@toLibraryBook.createdAt
    specificBisacCode = this@toLibraryBook.specificBisacCode
    relatedBisacCode = this@toLibraryBook.relatedBisacCode
    publishedDate = this@toLibraryBook.publishedDate
    bookClassification = this@toLibraryBook.bookClassification
    contentRatings = this@toLibraryBook.contentRatings
    thumbnail = this@toLibraryBook.thumbnail
    opfPath = this@toLibraryBook.opfPath
    shareUrl = this@toLibraryBook.shareUrl
    downloaded = this@toLibraryBook.downloaded
    rateUserCount = this@toLibraryBook.rateUserCount
    // This is the one field not copied from the source. The result is always marked as in the
    // library, even when the source held false, and that is what sets this function apart from a
    // plain clone.
    addedToLibrary = true
    authorBook = this@toLibraryBook.authorBook
}

fun DownloadedBook.toBook() = Book().apply {
    id = this@toBook.id
    name = this@toBook.name
    attachment = this@toBook.attachment
    logo = this@toBook.logo
    filetype = this@toBook.filetype
    type = this@toBook.type
    numPage = this@toBook.numPage
    category = this@toBook.category
    tariff = this@toBook.tariff
    timesRead = this@toBook.timesRead
    author = this@toBook.author
    authorId = this@toBook.authorId
    description = this@toBook.description
    rating = this@toBook.rating
    publisher = this@toBook.publisher
    isRecommended = this@toBook.isRecommended
    isFree = this@toBook.isFree
    createdAt = this@toBook.createdAt
    specificBisacCode = this@toBook.specificBisacCode
    relatedBisacCode = this@toBook.relatedBisacCode
    publishedDate = this@toBook.publishedDate
    bookClassification = this@toBook.bookClassification
    contentRatings = this@toBook.contentRatings
    thumbnail = this@toBook.thumbnail
    opfPath = this@toBook.opfPath
    shareUrl = this@toBook.shareUrl
    downloaded = this@toBook.downloaded
    addedToLibrary = this@toBook.addedToLibrary
    authorBook = this@toBook.authorBook
    rateUserCount = this@toBook.rateUserCount
}

/**
 * Mirrors DownloadedBook.toBook for NewDownloadedBook, with the same fields and the same loss of
 * userEmail.
 */
fun NewDownloadedBook.toBook() = Book().apply {
    id = this@toBook.id
    name = this@toBook.name
    attachment = this@toBook.attachment
    logo = this@toBook.logo
    filetype = this@toBook.filetype
    type = this@toBook.type
    numPage = this@toBook.numPage
    category = this@toBook.category
    tariff = this@toBook.tariff
    timesRead = this@toBook.timesRead
    author = this@toBook.author
    authorId = this@toBook.authorId
    description = this@toBook.description
    rating = this@toBook.rating
    publisher = this@toBook.publisher
    isRecommended = this@toBook.isRecommended
    isFree = this@toBook.isFree
    createdAt = this@toBook.createdAt
    specificBisacCode = this@toBook.specificBisacCode
    relatedBisacCode = this@toBook.relatedBisacCode
    publishedDate = this@toBook.publishedDate
    bookClassification = this@toBook.bookClassification
    contentRatings = this@toBook.contentRatings
    thumbnail = this@toBook.thumbnail
    opfPath = this@toBook.opfPath
    shareUrl = this@toBook.shareUrl
    downloaded = this@toBook.downloaded
    addedToLibrary = this@toBook.addedToLibrary
    authorBook = this@toBook.authorBook
    rateUserCount = this@toBook.rateUserCount
}

/**
 * Moves a record between the two downloaded types without going through Book, so it takes no email
 * argument.
 */
fun DownloadedBook.toNewDownloadedBook() = NewDownloadedBook().apply {
    id = this@toNewDownloadedBook.id
    name = this@toNewDownloadedBook.name
    attachment = this@toNewDownloadedBook.attachment
    logo = this@toNewDownloadedBook.logo
    filetype = this@toNewDownloadedBook.filetype
    type = this@toNewDownloadedBook.type
    numPage = this@toNewDownloadedBook.numPage
    category = this@toNewDownloadedBook.category
    tariff = this@toNewDownloadedBook.tariff
    timesRead = this@toNewDownloadedBook.timesRead
    author = this@toNewDownloadedBook.author
    authorId = this@toNewDownloadedBook.authorId
    description = this@toNewDownloadedBook.description
    rating = this@toNewDownloadedBook.rating
    publisher = this@toNewDownloadedBook.publisher
    isRecommended = this@toNewDownloadedBook.isRecommended
    isFree = this@toNewDownloadedBook.isFree
    createdAt = this@toNewDownloadedBook.createdAt
    specificBisacCode = this@toNewDownloadedBook.specificBisacCode
    relatedBisacCode = this@toNewDownloadedBook.relatedBisacCode
    publishedDate = this@toNewDownloadedBook.publishedDate
    bookClassification = this@toNewDownloadedBook.bookClassification
    contentRatings = this@toNewDownloadedBook.contentRatings
    thumbnail = this@toNewDownloadedBook.thumbnail
    opfPath = this@toNewDownloadedBook.opfPath
    shareUrl = this@toNewDownloadedBook.shareUrl
    downloaded = this@toNewDownloadedBook.downloaded
    addedToLibrary = this@toNewDownloadedBook.addedToLibrary
    authorBook = this@toNewDownloadedBook.authorBook
    rateUserCount = this@toNewDownloadedBook.rateUserCount
    // The owning email is copied from the source record. Going through toBook and then
    // toNewDownloadedBook(email) would instead need it supplied again.
    userEmail = this@toNewDownloadedBook.userEmail
}
/**
 * Builds the user profile from a login response. Two names differ between the types: phone maps to
 * phoneNumber, and hasInterest maps to hasInterests.
 */
fun LoginResp.toUserData() = UserData().apply {
    email = this@toUserData.email
    name = this@toUserData.name
    yob = this@toUserData.yob
    dob = this@toUserData.dob
    phoneNumber = this@toUserData.phone
    identificationCode = this@toUserData.identificationCode
    hasInterests = this@toUserData.hasInterest
    referralUrl = this@toUserData.referralUrl
}

/**
 * Inside apply, the parameter phoneNumber shadows the UserData property of the same name, because
 * a local name wins over a member of the implicit receiver. That is why the assignment below
 * writes through this.phoneNumber. A caller passing "" gets the response's phone, while a caller
 * passing "5551234" keeps that value whatever the response holds.
 */
fun RegResp.toUserData(phoneNumber: String) = UserData().apply {
    email = this@toUserData.email
    name = this@toUserData.name
    yob = this@toUserData.yob
    dob = this@toUserData.dob
    // An empty argument falls back to the phone number from the response
    this.phoneNumber = if (phoneNumber.isEmpty()) this@toUserData.phone else phoneNumber
    identificationCode = this@toUserData.identificationCode
    // hasInterest from the registration response becomes hasInterests, the same renaming the login
    // mapping uses, so both paths fill UserData alike.
    hasInterests = this@toUserData.hasInterest
    referralUrl = this@toUserData.referralUrl
}
