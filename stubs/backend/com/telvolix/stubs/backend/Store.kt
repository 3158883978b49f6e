/*
 * State of the Telvolix backend stand-in (stubs/backend, test sources): the catalog read from seed.json and
 * everything the app's calls change, per user (accounts and their tokens, interests, library, ratings, reviews,
 * bookmarks, notes, read logs, devices, app rating, plan), with the JSON shapes that the app's models map.
 * Callers hold the Store's lock; RestServer and SocketServer do.
 */
package com.telvolix.stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID

class ApiFailure(val code: Int, message: String) : RuntimeException(message)

class Interest(val id: Int = 0, val name: String = "", @SerializedName("bisac_code") val bisacCode: String = "")
class ExploreGroup(val title: String = "", val interests: List<Int> = emptyList())
class HomeSection(val id: String = "", val title: String = "")
class PlanKind(val amount: Int = 0, @SerializedName("valid_days") val validDays: Int = 30)

class Author(
    val id: Int = 0,
    val name: String = "",
    val about: String = "",
    @SerializedName("phone_number") val phoneNumber: String = "",
    @SerializedName("created_at") val createdAt: String = ""
)

class Book(
    val id: Int = 0,
    val name: String = "",
    @SerializedName("author_id") val authorId: Int = 0,
    val description: String = "",
    val tariff: String = "",
    @SerializedName("is_free") val isFree: Boolean = false,
    val genres: List<String> = emptyList(),
    @SerializedName("related_bisac_code") val relatedBisacCode: String = "",
    val publisher: String = "",
    @SerializedName("published_date") val publishedDate: String = "",
    @SerializedName("num_page") val numPage: Int = 0,
    @SerializedName("book_classification") val classification: String = "",
    @SerializedName("content_ratings") val contentRatings: String = "",
    @SerializedName("is_recommended") val isRecommended: Boolean = false,
    @SerializedName("created_at") val createdAt: String = "",
    val epub: String? = null
)

class SeedUser(
    val email: String = "", val password: String = "", val type: String = "Native", val name: String = "",
    val dob: String = "", val phone: String = "", val interests: List<String> = emptyList()
)

class SeedRating(val email: String = "", @SerializedName("book_id") val bookId: Int = 0, val rating: Double = 0.0)

class SeedReview(
    val email: String = "", @SerializedName("book_id") val bookId: Int = 0, val rating: Double = 0.0,
    val comment: String = "", @SerializedName("created_at") val createdAt: String = ""
)

class Seed(
    @SerializedName("rate_popup_at") val ratePopupAt: Int = 90,
    @SerializedName("max_reads") val maxReads: Int = 3,
    @SerializedName("app_update") val appUpdate: JsonObject = JsonObject(),
    val banners: List<JsonObject> = emptyList(),
    @SerializedName("home_sections") val homeSections: List<HomeSection> = emptyList(),
    val interests: List<Interest> = emptyList(),
    val explore: List<ExploreGroup> = emptyList(),
    val authors: List<Author> = emptyList(),
    val books: List<Book> = emptyList(),
    val users: List<SeedUser> = emptyList(),
    val ratings: List<SeedRating> = emptyList(),
    val reviews: List<SeedReview> = emptyList(),
    val toxicity: Map<String, List<String>> = emptyMap(),
    val plans: Map<String, PlanKind> = emptyMap()
)

class Plan(val id: Int, val name: String, val amount: Int, val start: Long, val end: Long)

class User(
    val id: Int, val email: String, var password: String, var type: String, var name: String, var dob: String,
    var phone: String, val createdAt: String
) {
    val interests = mutableListOf<String>()
    val referralCode = UUID.randomUUID().toString().take(8)
    val identificationCode = "TV" + (100000 + id)
    var verificationCode = ""
    var resetCode: String? = null
    var plan: Plan? = null
    var appRated = false
    var appRatingDeclinedAt = -1
}

class Device(val id: Int, val userId: Int, val createdAt: String) {
    var values = JsonObject()
    var updatedAt = createdAt
    var touched = 0
}

class Review(
    val id: Int, val userId: Int, val bookId: Int, var comment: String, var rating: Double, val createdAt: String
) {
    var updatedAt = createdAt
    var modified = false
    val votes = mutableMapOf<Int, Boolean>()
    var toxicTypes = listOf<String>()
}

class Bookmark(
    val id: Int, val userId: Int, val bookId: Int, val title: String, val location: String, val pageNum: Int,
    val createdAt: String
)

class Note(
    val id: Int, val userId: Int, val bookId: Int, val preview: String, val location: String, val pageNum: Int,
    var color: String, var comment: String, val createdAt: String
) {
    var updatedAt = createdAt
}

class ReadState(var cfi: String, var pageNum: Int, var percentage: Int, var totalPages: Int, var at: String)

class Store(val seed: Seed) {
    private var lastId = 0
    val users = mutableListOf<User>()
    val tokens = mutableMapOf<String, User>()
    val library = mutableMapOf<Int, MutableList<Int>>()
    val ratings = mutableMapOf<Pair<Int, Int>, Double>()
    val reviews = mutableListOf<Review>()
    val bookmarks = mutableListOf<Bookmark>()
    val notes = mutableListOf<Note>()
    val reads = mutableMapOf<Pair<Int, Int>, ReadState>()
    val devices = mutableListOf<Device>()
    val bannerClicks = mutableListOf<JsonObject>()
    val socketMessages = mutableListOf<String>()

    init {
        seed.users.forEach { u ->
            addUser(u.email, u.password, u.type, u.name, u.dob, u.phone).interests.addAll(u.interests)
        }
        seed.ratings.forEach { ratings[userByEmail(it.email)!!.id to it.bookId] = it.rating }
        seed.reviews.forEach { r ->
            reviews += Review(nextId(), userByEmail(r.email)!!.id, r.bookId, r.comment, r.rating, r.createdAt)
                .also { it.toxicTypes = toxicTypes(r.comment) }
        }
    }

    fun nextId() = ++lastId

    fun addUser(email: String, password: String, type: String, name: String, dob: String, phone: String) =
        User(nextId(), email, password, type, name, dob, phone, now()).also { users += it }

    fun userByEmail(email: String?) = users.firstOrNull { it.email.equals(email?.trim(), true) }

    fun issueToken(user: User) = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = user }

    fun book(id: Int) = seed.books.firstOrNull { it.id == id } ?: throw ApiFailure(404, "No book found with id $id")

    fun author(id: Int) =
        seed.authors.firstOrNull { it.id == id } ?: throw ApiFailure(404, "No author found with id $id")

    fun interest(id: Int) =
        seed.interests.firstOrNull { it.id == id } ?: throw ApiFailure(404, "No interest found with id $id")

    /** Books that carry any of the codes, in catalog order. */
    fun booksWithCodes(codes: Collection<String>) =
        seed.books.filter { b -> b.genres.any { g -> codes.any { it.equals(g, true) } } }

    fun timesRead(book: Book) = reads.keys.count { it.second == book.id }

    fun ratingOf(book: Book): Pair<Double, Int> {
        val all = ratings.filterKeys { it.second == book.id }.values
        return (if (all.isEmpty()) 0.0 else all.average()) to all.size
    }

    fun planActive(user: User) = user.plan?.let { it.end > System.currentTimeMillis() } == true

    /** A live plan covers every tariff, except that a Lite plan does not cover Platinum books. */
    fun planCovers(user: User, book: Book) =
        planActive(user) && !(user.plan!!.name.contains("lite", true) && book.tariff == "Platinum")

    fun mayRead(user: User, book: Book) = book.isFree || planCovers(user, book)

    fun toxicTypes(text: String): List<String> {
        val words = text.lowercase()
        return seed.toxicity.filterValues { list -> list.any { Regex("\\b${Regex.escape(it)}\\b").containsMatchIn(words) } }
            .keys.toList()
    }

    fun liveReviews(bookId: Int) = reviews.filter { it.bookId == bookId }

    // JSON views, keyed as the app's models read them

    fun bookJson(b: Book, base: String): Map<String, Any?> {
        val (rating, count) = ratingOf(b)
        return linkedMapOf(
            "id" to b.id, "name" to b.name,
            "attachment" to (b.epub?.let { "$base/books/$it" } ?: ""),
            "logo" to "$base/covers/book-${b.id}.png", "thumbnail" to "$base/covers/book-${b.id}.png",
            "filetype" to "epub", "type" to "ebook", "num_page" to b.numPage,
            "category" to seed.interests.firstOrNull { it.bisacCode == b.genres.firstOrNull() }?.name,
            "tariff" to b.tariff, "times_read" to timesRead(b), "author" to author(b.authorId).name,
            "author_id" to b.authorId, "description" to b.description, "rating" to String.format("%.1f", rating),
            "publisher" to b.publisher, "is_recommended" to b.isRecommended, "is_free" to b.isFree,
            "created_at" to b.createdAt, "specific_bisac_code" to b.genres.firstOrNull(),
            "related_bisac_code" to b.relatedBisacCode, "published_date" to b.publishedDate,
            "book_classification" to b.classification, "content_ratings" to b.contentRatings,
            "opf_path" to (b.epub?.let { "OEBPS/content.opf" } ?: ""), "share_url" to "$base/book/${b.id}",
            "rate_user_count" to count
        )
    }

    fun userJson(u: User, token: String?, base: String) = linkedMapOf(
        "email" to u.email, "name" to u.name,
        "yob" to (u.dob.take(4).toIntOrNull() ?: 0),
        "dob" to (if (u.dob.isEmpty()) "" else "${u.dob}T00:00:00.000Z"),
        "phone" to u.phone, "verification_code" to u.verificationCode,
        "identification_code" to u.identificationCode, "has_interest" to u.interests.isNotEmpty(),
        "referral_url" to "$base/invite/${u.referralCode}", "token" to token
    )

    fun authorJson(a: Author, base: String) = linkedMapOf(
        "id" to a.id, "name" to a.name, "image" to "$base/covers/author-${a.id}.png",
        "phone_number" to a.phoneNumber, "about" to a.about, "created_at" to a.createdAt
    )

    fun planJson(p: Plan?) = p?.let {
        linkedMapOf(
            "id" to it.id, "startdate" to iso(it.start), "enddate" to iso(it.end), "unit" to 1,
            "unit_plan" to "month", "valid_days" to ((it.end - it.start) / 86_400_000L).toInt(), "plan" to it.name,
            "is_active" to (it.end > System.currentTimeMillis()), "provider" to "stand-in", "created_at" to iso(it.start)
        )
    }

    /** One review; in the paged lists is_toxic is 1 or 0 (ReviewOnList), elsewhere a boolean (Review). */
    fun reviewJson(r: Review, viewer: User, listed: Boolean): Map<String, Any?> {
        val author = users.first { it.id == r.userId }
        return linkedMapOf(
            "id" to r.id, "title" to "", "comment" to r.comment, "created_at" to r.createdAt,
            "updated_at" to r.updatedAt, "user_id" to r.userId, "content_id" to r.bookId, "email" to author.email,
            "name" to author.name, "rating" to r.rating, "like" to r.votes.values.count { it },
            "dislike" to r.votes.values.count { !it }, "is_public" to true, "is_modified" to r.modified,
            "is_deleted" to false, "is_active" to true,
            "is_toxic" to (if (listed) (if (r.toxicTypes.isEmpty()) 0 else 1) else r.toxicTypes.isNotEmpty()),
            "is_liked" to r.votes[viewer.id], "toxic_type" to r.toxicTypes
        )
    }

    fun bookmarkJson(b: Bookmark) = linkedMapOf(
        "id" to b.id, "user_id" to b.userId, "content_id" to b.bookId, "title" to b.title,
        "location" to b.location, "page_num" to b.pageNum, "created_at" to b.createdAt
    )

    fun noteJson(n: Note) = linkedMapOf(
        "id" to n.id, "user_id" to n.userId, "content_id" to n.bookId, "preview" to n.preview,
        "location" to n.location, "page_num" to n.pageNum, "color" to n.color, "comment" to n.comment,
        "created_at" to n.createdAt, "updated_at" to n.updatedAt, "is_active" to true
    )

    fun deviceJson(d: Device): Map<String, Any?> = Gson().fromJson(d.values, Map::class.java)
        .let { it as Map<String, Any?> } + linkedMapOf(
        "id" to d.id, "user_id" to d.userId, "created_at" to d.createdAt, "updated_at" to d.updatedAt,
        "is_active" to true
    )

    companion object {
        fun load(dir: File) = Store(Gson().fromJson(File(dir, "seed.json").readText(), Seed::class.java))

        fun iso(millis: Long): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis))

        fun now() = iso(System.currentTimeMillis())
    }
}
