/*
 * REST side of the Telvolix backend stand-in (stubs/backend, test sources): every endpoint that the app's
 * repo/remote/ ApiService interfaces declare, on the JDK's HTTP server at 127.0.0.1:8089, answering in the app's
 * DataResp / ListResp / MessageResp envelopes and refusing with an HTTP error whose body is the ApiError shape
 * ({"status":"error","message":...}). The `token` header that the app's RequestInterceptor sets tells whose
 * request it is. Files (the books, covers and plain pages) are served by StaticFiles.
 */
package com.telvolix.stubs.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import kotlin.random.Random

class Call(
    val s: Store, private val user: User?, val token: String?, val groups: List<String>,
    val query: Map<String, String>, val body: JsonObject, val base: String
) {
    val me get() = user!!
    val seed get() = s.seed

    fun pathInt(i: Int = 0) = groups[i].toIntOrNull() ?: fail(404, "No record found with id ${groups[i]}")
    fun text(key: String, from: JsonObject = body) = from.get(key)?.takeUnless { it.isJsonNull }?.asString ?: ""
    fun int(key: String) = body.get(key)?.takeUnless { it.isJsonNull }?.asDouble?.toInt()
    fun double(key: String) = body.get(key)?.takeUnless { it.isJsonNull }?.asDouble
    fun bool(key: String) = body.get(key)?.takeUnless { it.isJsonNull }?.asBoolean
    fun book(key: String = "book_id") = s.book(int(key) ?: fail(400, "$key is required"))
    fun books(list: List<Book>) = list.map { s.bookJson(it, base) }
}

fun fail(code: Int, message: String): Nothing = throw ApiFailure(code, message)

private class Route(val method: String, path: String, val open: Boolean, val handler: Call.() -> Any?) {
    val regex = Regex(path.replace("{}", "([^/]+)"))
}

class RestServer(dir: File, private val store: () -> Store) {
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val files = StaticFiles(dir, store)
    private val routes = mutableListOf<Route>()

    private fun route(method: String, path: String, open: Boolean = false, handler: Call.() -> Any?) {
        routes += Route(method, path, open, handler)
    }

    fun start() {
        val server = HttpServer.create(InetSocketAddress(StubBackend.HOST, StubBackend.HTTP_PORT), 0)
        server.executor = Executors.newFixedThreadPool(4) { Thread(it, "stub-backend-http").apply { isDaemon = true } }
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trim('/')
        val base = "http://" + (ex.requestHeaders.getFirst("Host") ?: "${StubBackend.HOST}:${StubBackend.HTTP_PORT}")
        val (code, reply) = try {
            if (ex.requestMethod == "GET" && files.serve(ex, path, base)) return
            val route = routes.firstOrNull { it.method == ex.requestMethod && it.regex.matches(path) }
                ?: fail(404, "No such endpoint: ${ex.requestMethod} /$path")
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isBlank()) JsonObject() else try {
                JsonParser.parseString(text).asJsonObject
            } catch (e: Exception) {
                fail(400, "The request body is not a JSON object")
            }
            val token = ex.requestHeaders.getFirst("token")
            val s = store()
            synchronized(s) {
                val user = token?.let { s.tokens[it] }
                if (!route.open && token.isNullOrEmpty()) fail(401, "Missing token, kindly log in")
                if (!route.open && user == null) fail(401, "Invalid token, kindly log in again")
                200 to route.handler(Call(s, user, token, route.regex.find(path)!!.groupValues.drop(1), query, body, base))
            }
        } catch (e: ApiFailure) {
            e.code to mapOf("status" to "error", "message" to e.message)
        } catch (e: Exception) {
            // Gson's accessors throw these on a body field of the wrong type
            if (e is IllegalStateException || e is UnsupportedOperationException || e is NumberFormatException) {
                400 to mapOf("status" to "error", "message" to "The request is malformed: ${e.message}")
            } else {
                500 to mapOf("status" to "error", "message" to "Something went wrong")
            }
        }
        val bytes = gson.toJson(reply).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun data(value: Any?) = mapOf("status" to "success", "data" to value)

    init {
        userRoutes()
        accountRoutes()
        homeRoutes()
        libraryRoutes()
        readerRoutes()
        reviewRoutes()
        exploreRoutes()
        // Last, so that the longer v1/book/... paths match first
        route("GET", "v1/book/{}") {
            data(s.bookJson(s.book(groups[0].toIntOrNull() ?: fail(404, "No book found with id ${groups[0]}")), base))
        }
    }

    // UserApiService

    private fun userRoutes() {
        route("POST", "v1/user/register", open = true) {
            val type = loginType()
            val email = text("email").trim()
            if (!EMAIL.matches(email)) fail(400, "email must be a valid email")
            val password = text("password")
            if (type == "Native" && password.length < 6) fail(400, "password must be at least 6 characters")
            if (s.userByEmail(email) != null) fail(409, "An account with this email already exists")
            val name = text("name").trim()
                .ifEmpty { if (type == "Native") fail(400, "name is required") else email.substringBefore('@') }
            val user = s.addUser(email, password, type, name, dob(text("dob")), text("phone").trim())
            user.verificationCode = Random.nextInt(100000, 999999).toString()
            data(s.userJson(user, s.issueToken(user), base))
        }
        route("POST", "v1/user/login", open = true) {
            val type = loginType()
            val email = text("email").trim().ifEmpty { fail(400, "email is required") }
            var user = s.userByEmail(email)
            if (type == "Native") {
                if (user == null) fail(404, "No account found for this email")
                if (user.password.isEmpty() || user.password != text("password")) fail(401, "Incorrect password")
            } else if (user == null) {
                // Google and Facebook sign-in opens an account on first use
                if (!EMAIL.matches(email)) fail(400, "email must be a valid email")
                user = s.addUser(email, "", type, email.substringBefore('@'), "", "")
            }
            data(s.userJson(user, s.issueToken(user), base))
        }
        route("POST", "v1/user/forgetpassword", open = true) {
            val user = s.userByEmail(text("email")) ?: fail(404, "No account found for this email")
            user.resetCode = Random.nextInt(100000, 999999).toString()
            data("A link to reset your password has been sent to ${user.email}")
        }
        route("GET", "v1/interest") {
            data(seed.interests.map {
                mapOf(
                    "id" to it.id, "name" to it.name, "image" to "$base/covers/interest-${it.id}.png",
                    "bisac_code" to it.bisacCode, "selected" to (it.bisacCode in me.interests)
                )
            })
        }
        route("POST", "v1/user/interest") {
            val picked = body.get("data")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject }.orEmpty()
            val codes = picked.map { p ->
                seed.interests.firstOrNull {
                    it.bisacCode.equals(text("bisac_code", p), true) || it.name.equals(text("name", p), true)
                }?.bisacCode ?: fail(400, "Unknown interest: ${text("name", p).ifEmpty { text("bisac_code", p) }}")
            }.distinct()
            if (codes.isEmpty()) fail(400, "Select at least one interest")
            me.interests.clear()
            me.interests.addAll(codes)
            data("${codes.size} interests saved")
        }
    }

    private fun Call.loginType() = text("type").ifEmpty { "Native" }
        .also { if (it !in LOGIN_TYPES) fail(400, "type must be one of ${LOGIN_TYPES.joinToString()}") }

    private fun dob(value: String): String {
        val day = value.trim().take(10)
        if (day.isEmpty()) return ""
        if (!Regex("\\d{4}-\\d{2}-\\d{2}").matches(day) || runCatching { java.time.LocalDate.parse(day) }.isFailure) {
            fail(400, "dob must be a date like 1990-01-31")
        }
        return day
    }

    // AccountApiService

    private fun accountRoutes() {
        route("PUT", "v1/user") {
            val value = text("value").trim()
            when (text("name").lowercase()) {
                "name", "fullname" -> me.name = value.ifEmpty { fail(400, "name cannot be empty") }
                "dob" -> me.dob = dob(value).ifEmpty { fail(400, "dob cannot be empty") }
                // The app's country-code picker sends the number as it formats it, e.g. "234803 123 4567".
                "phone" -> me.phone = value.filterNot { it == ' ' || it == '-' }.takeIf { PHONE.matches(it) }
                    ?: fail(400, "phone must be a valid phone number")
                else -> fail(400, "Unknown field: ${text("name")}")
            }
            data(s.userJson(me, token, base))
        }
        route("GET", "v1/device") {
            data(s.devices.filter { it.userId == me.id }.sortedByDescending { it.touched }.map { s.deviceJson(it) })
        }
        route("POST", "v1/device") {
            val model = text("device_model").ifEmpty { fail(400, "device_model is required") }
            val device = s.devices.firstOrNull {
                it.userId == me.id && text("device_model", it.values) == model &&
                    text("device_name", it.values) == text("device_name")
            } ?: Device(s.nextId(), me.id, Store.now()).also { s.devices += it }
            device.values = JsonObject().apply {
                DEVICE_KEYS.forEach { key -> body.get(key)?.takeUnless { it.isJsonNull }?.let { add(key, it) } }
            }
            device.updatedAt = Store.now()
            device.touched = s.nextId()
            data(s.deviceJson(device))
        }
        route("GET", "v1/user/subscribe") { data("$base/membership?token=$token") }
    }

    // HomeApiService

    private fun homeRoutes() {
        route("GET", "v1/app/update") {
            if (query["type"] != "APP_UPDATE") fail(404, "No notice of type ${query["type"]}")
            data(seed.appUpdate)
        }
        route("GET", "v1.1.0/book/sections") {
            val member = s.planActive(me)
            val banner = (seed.banners.firstOrNull { it.get("for_members")?.asBoolean == member } ?: seed.banners.first())
                .deepCopy().apply { addProperty("image", base + get("image").asString) }
            val sections = seed.homeSections.map { it.id to it.title }.toMutableList()
            if (me.interests.isNotEmpty()) sections.add(0, me.interests.joinToString(" & ") to "Picked for you")
            data(mapOf("id" to 1, "banner" to banner, "list" to sections.map { (id, title) ->
                mapOf("id" to id, "title" to title, "data" to books(sectionBooks(id)))
            }.filter { (it["data"] as List<*>).isNotEmpty() }))
        }
        route("GET", "v1/book/genre/{}") {
            data(s.book(pathInt()).genres.mapNotNull { code -> seed.interests.firstOrNull { it.bisacCode == code }?.name })
        }
        route("GET", "v1/apprating") {
            val read = s.reads.keys.count { it.first == me.id }
            data(mapOf("show_popup" to (!me.appRated && read > 0 && read > me.appRatingDeclinedAt), "has_rated" to me.appRated))
        }
        route("POST", "v1/apprating") {
            if (bool("is_rated") != false) me.appRated = true
            else me.appRatingDeclinedAt = s.reads.keys.count { it.first == me.id }
            data(if (me.appRated) "Thank you for rating the app" else "We will ask again later")
        }
        route("GET", "v1/book/section/{}") { data(books(sectionBooks(groups[0]))) }
        route("GET", "v1/interest/subtype/{}") {
            val interest = s.interest(pathInt())
            data(mapOf("title" to interest.name, "data" to books(s.booksWithCodes(listOf(interest.bisacCode)))))
        }
        route("GET", "v1/author/books/{}") { data(books(seed.books.filter { it.authorId == s.author(pathInt()).id })) }
        route("GET", "v1/author/relatedbooks/{}") {
            val author = s.author(pathInt())
            val except = query["book_id"]?.toIntOrNull()
            data(books(seed.books.filter { it.authorId == author.id && it.id != except }))
        }
        route("GET", "v1/book/related/{}") {
            val book = s.book(pathInt())
            val codes = book.genres + book.relatedBisacCode
            data(books(seed.books.filter { it.id != book.id && it.genres.any { g -> g in codes } }
                .sortedWith(compareByDescending<Book> { it.genres.count { g -> g in codes } }
                    .thenByDescending { s.ratingOf(it).first })))
        }
        route("GET", "v1/user/plan") { data(s.planJson(me.plan?.takeIf { s.planActive(me) })) }
        route("GET", "v1/user/bill") { fail(402, "Payment failed: there is no card on file for this account") }
        route("POST", "v1/banner/click") {
            s.bannerClicks += body.deepCopy().apply { addProperty("user_id", me.id); addProperty("at", Store.now()) }
            data("Banner click recorded")
        }
        route("POST", "v1/user/library") {
            val book = book()
            val shelf = s.library.getOrPut(me.id) { mutableListOf() }
            if (book.id in shelf) data("${book.name} is already in your library")
            else {
                shelf.add(0, book.id)
                data("${book.name} added to your library")
            }
        }
    }

    /** Books of a home or list section: rule names and subject codes, joined with "&" or "|". */
    private fun Call.sectionBooks(id: String): List<Book> {
        val parts = id.split('&', '|').map { it.trim() }.filter { it.isNotEmpty() }
        val found = LinkedHashSet<Book>()
        var known = false
        parts.forEach { part ->
            val books = when (part.lowercase()) {
                "new" -> seed.books.sortedByDescending { it.createdAt }
                "popular" -> seed.books.sortedWith(compareByDescending<Book> { s.timesRead(it) }
                    .thenByDescending { s.ratingOf(it).first })
                "recommended" -> seed.books.filter { it.isRecommended }
                "free" -> seed.books.filter { it.isFree }
                else -> if (seed.interests.any { it.bisacCode.equals(part, true) }) s.booksWithCodes(listOf(part)) else null
            }
            if (books != null) known = true
            books?.let { found.addAll(it) }
        }
        if (!known) fail(404, "No section found with id $id")
        return found.toList()
    }

    // LibraryApiService

    private fun libraryRoutes() {
        route("GET", "v1/user/library") { data(books(s.library[me.id].orEmpty().map { s.book(it) })) }
        route("DELETE", "v1/user/library/{}") {
            val book = s.book(pathInt())
            if (s.library[me.id]?.remove(book.id) != true) fail(404, "${book.name} is not in your library")
            data("${book.name} removed from your library")
        }
        route("POST", "v1/user/rating") {
            val book = book()
            val rating = double("rating") ?: fail(400, "rating is required")
            if (rating < 0.5 || rating > 5) fail(400, "rating must be between 1 and 5")
            s.ratings[me.id to book.id] = rating
            data("You rated ${book.name} $rating")
        }
        route("GET", "v1/user/rating/{}") {
            data(mapOf("rating" to (s.ratings[me.id to s.book(pathInt()).id]?.toString() ?: "0")))
        }
        route("GET", "v1/book/zipped/{}") { data(epubUrl(s.book(pathInt()))) }
        route("GET", "v1.0.1/book/zipped/{}") {
            val book = s.book(pathInt())
            if (!s.mayRead(me, book)) fail(403, "You do not have an active plan for this book")
            data(epubUrl(book))
        }
        route("GET", "v1/author/{}") { data(s.authorJson(s.author(pathInt()), base)) }
    }

    private fun Call.epubUrl(book: Book) = "$base/books/${book.epub ?: fail(404, "${book.name} has no file to download")}.epub"

    // ReaderApiService

    private fun readerRoutes() {
        route("GET", "v1/user/status/{}") {
            val book = s.book(pathInt())
            val read = s.reads[me.id to book.id]
            val booksRead = s.reads.keys.filter { it.first == me.id }.map { it.second.toString() }
            val plan = me.plan?.takeIf { s.planActive(me) }
            data(mapOf(
                "rate_popup_at" to seed.ratePopupAt, "free_book" to book.isFree, "tariff" to book.tariff,
                "plan" to plan?.let {
                    mapOf("startdate" to Store.iso(it.start), "enddate" to Store.iso(it.end), "plan" to it.name, "amount" to it.amount)
                },
                "books_read" to booksRead, "num_books_read" to booksRead.size, "last_page_read" to (read?.cfi ?: ""),
                "last_page_num" to (read?.pageNum ?: 0), "has_validity" to (plan != null),
                "has_review" to s.reviews.any { it.userId == me.id && it.bookId == book.id }, "max_reads" to seed.maxReads,
                "ALLOW_READ" to s.mayRead(me, book), "book_rated" to ((me.id to book.id) in s.ratings)
            ))
        }
        route("POST", "v1/book/read") {
            val book = book()
            val percentage = int("percentage") ?: 0
            if (percentage !in 0..100) fail(400, "percentage must be between 0 and 100")
            val state = s.reads.getOrPut(me.id to book.id) { ReadState("", 0, 0, 0, "") }
            state.cfi = text("cfi")
            state.pageNum = int("page_num") ?: 0
            state.percentage = percentage
            state.totalPages = int("total_pages") ?: 0
            state.at = Store.now()
            data("Read log saved")
        }
        route("POST", "v1/book/bookmark") {
            val book = book()
            val location = text("location").ifEmpty { fail(400, "location is required") }
            val mark = s.bookmarks.firstOrNull { it.userId == me.id && it.bookId == book.id && it.location == location }
                ?: Bookmark(s.nextId(), me.id, book.id, text("title"), location, int("page_num") ?: 0, Store.now())
                    .also { s.bookmarks += it }
            data(s.bookmarkJson(mark))
        }
        route("GET", "v1/book/bookmark/{}") {
            val book = s.book(pathInt())
            data(s.bookmarks.filter { it.userId == me.id && it.bookId == book.id }.sortedBy { it.pageNum }.map { s.bookmarkJson(it) })
        }
        route("DELETE", "v1/book/bookmark") {
            val book = book()
            val location = text("location")
            if (!s.bookmarks.removeAll { it.userId == me.id && it.bookId == book.id && it.location == location }) {
                fail(404, "No bookmark found at this location")
            }
            data("Bookmark deleted")
        }
        route("POST", "v1/book/note") {
            val book = book()
            val location = text("location").ifEmpty { fail(400, "location is required") }
            val note = Note(
                s.nextId(), me.id, book.id, text("preview"), location, int("page_num") ?: 0, text("color"),
                text("comment"), Store.now()
            )
            s.notes += note
            data(s.noteJson(note))
        }
        route("PUT", "v1/book/note") {
            val id = int("note_id") ?: fail(400, "note_id is required")
            val note = s.notes.firstOrNull { it.id == id && it.userId == me.id } ?: fail(404, "No note found with id $id")
            text("color").takeIf { it.isNotEmpty() }?.let { note.color = it }
            note.comment = text("comment")
            note.updatedAt = Store.now()
            data(s.noteJson(note))
        }
        route("GET", "v1/book/note/{}") {
            val book = s.book(pathInt())
            data(s.notes.filter { it.userId == me.id && it.bookId == book.id }.map { s.noteJson(it) })
        }
        route("DELETE", "v1/book/note") {
            val book = book()
            val location = text("location")
            if (!s.notes.removeAll { it.userId == me.id && it.bookId == book.id && it.location == location }) {
                fail(404, "No note found at this location")
            }
            data("Note deleted")
        }
    }

    // ReviewApiService

    private fun reviewRoutes() {
        route("POST", "v1/review") {
            val book = book()
            val comment = text("comment").trim().ifEmpty { fail(400, "comment is required") }
            val rating = reviewRating()
            if (s.reviews.any { it.userId == me.id && it.bookId == book.id }) fail(409, "You have already reviewed this book")
            val review = Review(s.nextId(), me.id, book.id, comment, rating, Store.now())
            review.toxicTypes = s.toxicTypes(comment)
            s.reviews += review
            data(s.reviewJson(review, me, listed = false))
        }
        route("POST", "v1/review/helpful") {
            val id = int("review_id") ?: fail(400, "review_id is required")
            val review = s.reviews.firstOrNull { it.id == id } ?: fail(404, "No review found with id $id")
            when (val helpful = bool("is_helpful")) {
                null -> review.votes.remove(me.id)
                else -> review.votes[me.id] = helpful
            }
            data(s.reviewJson(review, me, listed = false))
        }
        route("GET", "v1/review/{}") {
            val book = runCatching { s.book(pathInt()) }.getOrElse { fail(404, "No review found for this book") }
            val page = query["page_num"]?.let { it.toIntOrNull() ?: fail(400, "page_num must be a number") } ?: 1
            val size = query["page_size"]?.let { it.toIntOrNull() ?: fail(400, "page_size must be a number") } ?: 10
            if (page < 1 || size !in 1..100) fail(400, "page_num must be 1 or more and page_size 1 to 100")
            data(reviewPage(book.id, page, size, query["sort_type"] ?: "created_at", query["direction"] ?: "DESC"))
        }
        route("PUT", "v1/review/{}") {
            // The app sends the review's id here; the user's review of a book with that id is taken too
            val id = pathInt()
            val mine = s.reviews.filter { it.userId == me.id }
            val review = mine.firstOrNull { it.id == id } ?: mine.firstOrNull { it.bookId == id }
                ?: fail(404, "No review found with id $id")
            if (bool("is_delete") == true) s.reviews.remove(review)
            else {
                review.comment = text("comment").trim().ifEmpty { fail(400, "comment is required") }
                review.rating = reviewRating()
                review.toxicTypes = s.toxicTypes(review.comment)
                review.modified = true
                review.updatedAt = Store.now()
            }
            data(reviewPage(review.bookId, 1, 10, "created_at", "DESC"))
        }
    }

    private fun Call.reviewRating() = (double("rating") ?: fail(400, "rating is required"))
        .also { if (it < 0.5 || it > 5) fail(400, "rating must be between 1 and 5") }

    private fun Call.reviewPage(bookId: Int, page: Int, size: Int, sortType: String, direction: String): Map<String, Any?> {
        val keys = sortType.split(',').map { it.trim() }.filter { it.isNotEmpty() }
        var order: Comparator<Review> = compareBy { 0 }
        keys.forEach { key ->
            val pick: (Review) -> Comparable<*> = when (key) {
                "like" -> { r -> r.votes.values.count { it } }
                "dislike" -> { r -> r.votes.values.count { !it } }
                "rating" -> { r -> r.rating }
                "created_at" -> { r -> r.createdAt }
                "updated_at" -> { r -> r.updatedAt }
                else -> fail(400, "Unknown sort_type: $key")
            }
            order = order.then(compareBy(pick))
        }
        order = when (direction.uppercase()) {
            "DESC" -> order.reversed()
            "ASC" -> order
            else -> fail(400, "direction must be ASC or DESC")
        }
        val all = s.liveReviews(bookId).sortedWith(order.thenBy { it.id })
        return mapOf(
            "total" to all.size, "page_num" to page.toString(), "page_size" to size.toString(),
            "num_of_pages" to maxOf(1, (all.size + size - 1) / size),
            "data" to mapOf(
                "reviews" to all.drop((page - 1) * size).take(size).map { s.reviewJson(it, me, listed = true) },
                "my_reviews" to all.filter { it.userId == me.id }.map { s.reviewJson(it, me, listed = true) }
            )
        )
    }

    // ExploreApiService

    private fun exploreRoutes() {
        route("POST", "v1/book/search") {
            val id = int("id") ?: 0
            val name = text("name").trim()
            val found = when {
                text("type") == "book" && id > 0 -> seed.books.filter { it.id == id }
                text("type") == "author" && id > 0 -> seed.books.filter { it.authorId == id }
                text("type") == "genre" && id > 0 -> s.booksWithCodes(listOf(s.interest(id).bisacCode))
                name.isNotEmpty() -> search(name)
                else -> fail(400, "Nothing to search for")
            }
            data(mapOf("found" to found.isNotEmpty(), "result" to books(found)))
        }
        route("GET", "v1/interest/page") {
            data(seed.explore.map { group ->
                mapOf("title" to group.title, "data" to group.interests.map { s.interest(it) }.map { mapOf("id" to it.id, "name" to it.name) })
            })
        }
        route("GET", "v1/interest/type/{}") {
            val name = groups[0]
            val flat = { text: String -> text.replace(Regex("\\s"), "").replace('&', '|').lowercase() }
            val matched = seed.explore.filter { flat(it.title) == flat(name) }
                .ifEmpty { flat(name).split('|').flatMap { part -> seed.explore.filter { flat(it.title) == part } } }
                .ifEmpty { fail(404, "No category found named $name") }
            data(matched.flatMap { it.interests }.distinct().map { s.interest(it) }.map {
                mapOf("id" to it.id.toString(), "title" to it.name, "data" to books(s.booksWithCodes(listOf(it.bisacCode))), "intId" to it.id)
            })
        }
        route("GET", "v1/book/suggest") {
            val term = query["term"].orEmpty().trim().lowercase()
            val hit = { text: String -> term.isNotEmpty() && (text.lowercase().startsWith(term) || text.lowercase().contains(" $term")) }
            data((seed.books.filter { hit(it.name) }.map { mapOf("id" to it.id, "name" to it.name, "type" to "book") } +
                seed.authors.filter { hit(it.name) }.map { mapOf("id" to it.id, "name" to it.name, "type" to "author") } +
                seed.interests.filter { hit(it.name) }.map { mapOf("id" to it.id, "name" to it.name, "type" to "genre") }).take(10))
        }
    }

    /** Books ranked by where the words occur: the title first, then the author, the genres, the description. */
    private fun Call.search(text: String): List<Book> {
        val words = text.lowercase().split(Regex("\\W+")).filter { it.length > 1 }
        val scored = seed.books.map { b ->
            val genres = b.genres.mapNotNull { code -> seed.interests.firstOrNull { it.bisacCode == code }?.name }.joinToString(" ")
            var score = if (b.name.contains(text, true)) 10 else 0
            words.forEach { w ->
                if (b.name.lowercase().contains(w)) score += 4
                if (s.author(b.authorId).name.lowercase().contains(w)) score += 3
                if (genres.lowercase().contains(w)) score += 2
                if (b.description.lowercase().contains(w)) score += 1
            }
            b to score
        }
        return scored.filter { it.second > 0 }.sortedByDescending { it.second }.map { it.first }
    }

    companion object {
        val LOGIN_TYPES = listOf("Native", "Google", "Facebook")
        val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")
        val PHONE = Regex("\\+?[0-9]{6,19}")
        val DEVICE_KEYS = listOf(
            "device_token", "device_name", "device_model", "os_version", "account_update", "new_recommendation",
            "announcement", "app_update", "download_completion"
        )
    }
}
