/*
 * Drives the reader HTML page in a headless browser through Selenium and checks the JSON events
 * the page posts back. Each test gets a stub server, a fresh browser with its own profile in a
 * temporary directory, and teardown that quits the browser and deletes that directory. open loads
 * the page, installs a JavaScript BookHandler that pushes every posted string into window.sent,
 * and then calls SetBookPath. next drains that array into a local buffer, parses entries as
 * ReaderEvent and returns the first event of the asked type. next drops every earlier event, so
 * tests must ask for events in the order the page sends them.
 */
package com.telvolix.reader

import com.google.gson.Gson
import com.telvolix.reader.model.AnnotationClickData
import com.telvolix.reader.model.Content
import com.telvolix.reader.model.HighlightedData
import com.telvolix.reader.model.Location
import com.telvolix.reader.model.MetaDetail
import com.telvolix.reader.model.ReaderEvent
import com.telvolix.stubs.backend.StubBackend
import java.io.File
import java.net.URL
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.openqa.selenium.chrome.ChromeDriver
import org.openqa.selenium.chrome.ChromeDriverService
import org.openqa.selenium.chrome.ChromeOptions
import org.openqa.selenium.interactions.Actions

/**
 * The reader page (assets/TelvolixReader.html, staged by the build in target/assets beside epub.js and JSZip) in
 * headless Chromium, reading a book of the backend stand-in in both forms the app passes, with a stand-in
 * BookHandler that keeps what the page sends. Events are read into the app's models as ReaderFragment reads them.
 */
class ReaderPageTest {
    /**
     * Holds the browser profile and the downloaded epub; stopBrowser deletes it.
     */
    private val dir = Files.createTempDirectory("reader-page").toFile()
    private lateinit var driver: ChromeDriver
    /**
     * Parsed events that next has not consumed yet; it keeps unmatched later events between calls.
     */
    private val events = ArrayList<ReaderEvent>()

    @Before
    fun startBrowser() {
        StubBackend.start()
        // File access from file URLs lets the page, loaded from disk, read files beside it and a
        // local epub. The fixed window size fixes the viewport that page counts and the computed
        // click point depend on.
        val options = ChromeOptions().setBinary("/usr/bin/chromium").addArguments(
            "--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking",
            "--disable-component-update", "--disable-sync", "--no-first-run", "--allow-file-access-from-files",
            "--window-size=400,700", "--user-data-dir=${File(dir, "profile")}"
        )
        // Needs a chromedriver executable at this exact path.
        val service = ChromeDriverService.Builder().usingDriverExecutable(File("/usr/bin/chromedriver")).build()
        driver = ChromeDriver(service, options)
    }

    @After
    fun stopBrowser() {
        driver.quit()
        dir.deleteRecursively()
    }

    @Test
    fun readsTheOnlineBookFolder() {
        open("http://127.0.0.1:8089/books/small-wonders/")
        assertEquals("Small Wonders: Notes on Everyday Physics", next("meta", MetaDetail::class.java).title)
        assertEquals(
            listOf("Why Tea Cools", "Why Ice Floats", "Why a Spoon Rings"),
            next("toc", Array<Content>::class.java).map { it.title }
        )
        val first = next("location", Location::class.java)
        // The first location is page 1 overall, page 1 of its chapter, at 0 percent.
        assertEquals(listOf(1, 1, 0), listOf(first.currentPage, first.currentPageInChapter, first.percentageCompletion))

        script("SetTheme('dark')")
        // The location sent after the theme change is awaited, and taken out of the buffer, before
        // the iframe's style is read.
        next("location", Location::class.java)
        assertEquals("rgb(18, 18, 18)", script("return getComputedStyle(document.querySelector('iframe').contentDocument.body).backgroundColor"))

        // A selection is offered as a highlight; once SetAnnotation marks it, a click on the mark is reported.
        script("var d = document.querySelector('iframe').contentDocument, r = d.createRange(); r.setStart(d.querySelector('p').firstChild, 0); r.setEnd(d.querySelector('p').firstChild, 30); d.getSelection().addRange(r)")
        val selected = next("highlighted", HighlightedData::class.java)
        // The selection runs from offset 0 to 30 of the first paragraph's text, so the reported
        // text is 30 characters long.
        assertEquals("A cup of tea is a small furnac", selected.text)
        // Clears the selection so the click below does not land inside a live selection.
        script("document.querySelector('iframe').contentDocument.getSelection().removeAllRanges()")
        script("SetAnnotation('${selected.cfiRange}', '#FFEB3B', 'highlight')")
        // Adds the iframe's offset to the rectangle of characters 2 to 6 inside it, which gives a
        // point in the main page's viewport. executeScript returns a JavaScript array as a List
        // and whole numbers as Long.
        val at = script("var f = document.querySelector('iframe'), d = f.contentDocument, r = d.createRange(); r.setStart(d.querySelector('p').firstChild, 2); r.setEnd(d.querySelector('p').firstChild, 6); var a = r.getClientRects()[0], b = f.getBoundingClientRect(); return [Math.round(b.left + a.left + a.width / 2), Math.round(b.top + a.top + a.height / 2)]") as List<*>
        // A real pointer click at that point reaches the highlight mark inside the iframe.
        Actions(driver).moveToLocation((at[0] as Long).toInt(), (at[1] as Long).toInt()).click().perform()
        assertEquals(AnnotationClickData(selected.cfiRange, "highlight"), next("annotation_click", AnnotationClickData::class.java))

        script("Next()")
        val second = next("location", Location::class.java)
        assertNotEquals(first.cfi, second.cfi)
        assertEquals(2, second.currentPage)

        // The percentage is passed to the page as a string.
        script("SetPageFromPercentage('100')")
        val last = next("location", Location::class.java)
        // At 100 percent the current page equals the total page count.
        assertEquals(listOf(100, last.totalPages), listOf(last.percentageCompletion, last.currentPage))
    }

    @Test
    fun readsADownloadedEpubFile() {
        val book = File(dir, "7.epub")
        // Downloads the packaged epub and writes it into the temporary directory.
        URL("http://127.0.0.1:8089/books/small-wonders.epub").openStream().use { book.writeBytes(it.readBytes()) }
        // Passes a local absolute path rather than a folder URL.
        open(book.absolutePath)
        assertEquals("Miriam Hale", next("meta", MetaDetail::class.java).author)
        assertEquals(3, next("toc", Array<Content>::class.java).size)
        val first = next("location", Location::class.java)
        script("Next()")
        assertEquals(first.currentPage!! + 1, next("location", Location::class.java).currentPage)
    }

    /** Loads the page and, as ReaderFragment does once it has loaded, gives it the book. */
    private fun open(readerPath: String) {
        // The relative path resolves against the working directory, so the build must have staged
        // the assets there first.
        driver.get(File("target/assets/TelvolixReader.html").toURI().toString())
        // Runs after driver.get, because navigation resets window, and before SetBookPath, so the
        // bridge captures every event from the start of loading.
        script("window.sent = []; window.BookHandler = { setResult: function (json) { window.sent.push(json); } }")
        script("SetBookPath('$readerPath', 'android')")
    }

    private fun script(js: String): Any? = driver.executeScript(js)

    /** The data of the next event of [type] the page sends, read into [model]; events before it are dropped. */
    private fun <T> next(type: String, model: Class<T>): T {
        // Polls every 100 ms for up to 20 seconds.
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            (script("return window.sent.splice(0)") as List<*>).forEach {
                events += Gson().fromJson(it as String, ReaderEvent::class.java)
            }
            val i = events.indexOfFirst { it.event == type }
            if (i >= 0) {
                val data = events[i].data
                // Removes the matched event together with every event before it.
                events.subList(0, i + 1).clear()
                // Re-serialises the event's data and parses it as model, so one ReaderEvent type
                // serves every payload.
                return Gson().fromJson(Gson().toJson(data), model)
            }
            Thread.sleep(100)
        }
        throw AssertionError("The page sent no $type event")
    }
}
