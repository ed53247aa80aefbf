/*
 * Immutable record tying suggestion text to a section id and article id.
 */
package cz.syrerio.app.service.model

data class SearchSuggestionItem(val sectionId: Int, val articleId: Int, val text: String)
