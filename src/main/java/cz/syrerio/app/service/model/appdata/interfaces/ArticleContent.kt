package cz.syrerio.app.service.model.appdata.interfaces

/**
 * Content that belongs to an article and is sorted by order.
 */
interface ArticleContent {
    /**
     * Sort key among the contents of the article named by articleId.
     */
    val order: Int
    val articleId: Int
}
