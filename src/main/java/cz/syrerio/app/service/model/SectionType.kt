/*
 * Defines string constants for each section kind, plus a list marking which of those kinds count
 * as refreshable.
 */
package cz.syrerio.app.service.model

class SectionType {
    companion object {
        const val MY_PROGRAM = "myProgram"
        const val PROGRAM = "program"
        const val GPS = "gps"
        const val PAGE = "page"
        const val GALLERY = "gallery"
        const val RSS = "rss"
        const val LINK = "link"
        const val CUSTOM = "custom"
        const val ARTICLES = "articles"
        const val FORM = "form"
        const val QR = "qr"
        const val FAVORITES = "favorites"

        @JvmField
        val REFRESHABLE_SECTIONS: ArrayList<String> = arrayListOf(PAGE, ARTICLES, GALLERY, RSS, LINK, FORM, FAVORITES, CUSTOM)
    }
}
