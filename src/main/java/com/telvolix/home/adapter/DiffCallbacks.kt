/*
 * Names the generic diff callback for the home lists' book and section items.
 */
package com.telvolix.home.adapter

import com.telvolix.home.model.Book
import com.telvolix.home.model.SectionBooks
import com.telvolix.util.GenericDiffCallback

typealias BookDiffCallback = GenericDiffCallback<Book>

typealias SectionDiffCallback = GenericDiffCallback<SectionBooks>
