/*
 * Files of the Telvolix backend stand-in (stubs/backend, test sources), served by RestServer: the books written
 * for it, unpacked at /books/<name>/ (a book's `attachment`) and zipped on the fly as /books/<name>.epub (what
 * GET v1.0.1/book/zipped/{id} points at); plain drawn covers at /covers/<name>.png; the plain membership page
 * that the subscribe link opens; and the pages that a book's share link and a referral link open.
 */
package com.telvolix.stubs.backend

import com.sun.net.httpserver.HttpExchange
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

class StaticFiles(dir: File, private val store: () -> Store) {
    private val books = File(dir, "books").canonicalFile

    /** Answers a GET for a file or page and returns true, or returns false for the API to answer. */
    fun serve(ex: HttpExchange, path: String, base: String): Boolean {
        val parts = path.split('/')
        val (type, bytes) = when {
            parts[0] == "books" && parts.size == 2 && path.endsWith(".epub") ->
                "application/epub+zip" to zip(bookDir(parts[1].removeSuffix(".epub")))
            parts[0] == "books" && parts.size > 2 && parts.last() == "mimetype" ->
                "text/plain" to MIMETYPE.toByteArray()
            parts[0] == "books" && parts.size > 2 -> {
                val file = File(bookDir(parts[1]), parts.drop(2).joinToString("/")).canonicalFile
                if (!file.path.startsWith(books.path) || !file.isFile) missing(ex)
                TYPES[file.extension] to file.readBytes()
            }
            parts[0] == "covers" && parts.size == 2 && path.endsWith(".png") -> "image/png" to cover(parts[1])
            parts[0] == "membership" -> "text/html; charset=utf-8" to membership(ex)
            parts[0] == "book" && parts.size == 2 -> "text/html; charset=utf-8" to synchronized(store()) {
                val book = store().seed.books.firstOrNull { it.id.toString() == parts[1] } ?: missing(ex)
                page(book.name, "<p>${html(book.description)}</p><p>Read it on Telvolix.</p>")
            }
            parts[0] == "invite" && parts.size == 2 -> "text/html; charset=utf-8" to synchronized(store()) {
                val user = store().users.firstOrNull { it.referralCode == parts[1] } ?: missing(ex)
                page("Join Telvolix", "<p>${html(user.name)} invites you to read with them on Telvolix.</p>")
            }
            else -> return false
        }
        ex.responseHeaders.add("Content-Type", type ?: "application/octet-stream")
        ex.responseHeaders.add("Access-Control-Allow-Origin", "*")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.write(bytes)
        return true
    }

    private fun missing(ex: HttpExchange): Nothing = throw ApiFailure(404, "No such file: ${ex.requestURI.path}")

    private fun bookDir(name: String) = File(books, name).takeIf { it.isDirectory && it.parentFile == books }
        ?: throw ApiFailure(404, "No book file named $name")

    /** An EPUB: the mimetype entry first and stored, then every file of the book's folder. */
    private fun zip(dir: File): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            val mimetype = MIMETYPE.toByteArray()
            zip.putNextEntry(ZipEntry("mimetype").apply {
                method = ZipEntry.STORED
                size = mimetype.size.toLong()
                crc = CRC32().apply { update(mimetype) }.value
            })
            zip.write(mimetype)
            dir.walkTopDown().filter { it.isFile }.sortedBy { it.relativeTo(dir).path }.forEach { file ->
                zip.putNextEntry(ZipEntry(file.relativeTo(dir).invariantSeparatorsPath))
                zip.write(file.readBytes())
            }
        }
        return out.toByteArray()
    }

    /** A plain cover: a colour taken from the name, with a lighter band. */
    private fun cover(name: String): ByteArray {
        val wide = name.startsWith("banner")
        val image = BufferedImage(if (wide) 640 else 300, if (wide) 320 else 450, BufferedImage.TYPE_INT_RGB)
        val hue = (name.hashCode() and 0xffff) / 65535f
        image.createGraphics().apply {
            color = Color.getHSBColor(hue, 0.55f, 0.55f)
            fillRect(0, 0, image.width, image.height)
            color = Color.getHSBColor(hue, 0.35f, 0.85f)
            fillRect(0, image.height * 2 / 3, image.width, image.height / 8)
            dispose()
        }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** The membership page: the user's plan as it stands, and a button back to the app's home. */
    private fun membership(ex: HttpExchange): ByteArray = synchronized(store()) {
        val s = store()
        val token = ex.requestURI.rawQuery.orEmpty().split('&').firstOrNull { it.startsWith("token=") }?.substringAfter('=')
        val user = token?.let { s.tokens[it] }
            ?: return page("Membership", "<p>Your session has ended. Kindly log in again in the app.</p>")
        val plan = user.plan?.takeIf { s.planActive(user) }
        val state = if (plan == null) "You have no active plan." else "Your ${html(plan.name)} plan runs until ${Store.iso(plan.end).take(10)}."
        val plans = s.seed.plans.entries.joinToString("") { (name, kind) ->
            "<li>${html(name)}: ${kind.amount} every ${kind.validDays} days</li>"
        }
        page(
            "My Membership",
            "<p>Hello ${html(user.name)}. $state</p><p>Plans:</p><ul>$plans</ul>" +
                "<p>Payments cannot be made here.</p>" +
                "<button id=\"go-home\" onclick=\"MembershipHandler.setResult('go-to-home')\">Back to home</button>"
        )
    }

    private fun page(title: String, body: String) =
        ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">" +
            "<title>${html(title)}</title></head><body><h1>${html(title)}</h1>$body</body></html>").toByteArray()

    private fun html(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    companion object {
        const val MIMETYPE = "application/epub+zip"
        val TYPES = mapOf(
            "xhtml" to "application/xhtml+xml", "opf" to "application/oebps-package+xml",
            "ncx" to "application/x-dtbncx+xml", "css" to "text/css", "xml" to "application/xml", "png" to "image/png"
        )
    }
}
