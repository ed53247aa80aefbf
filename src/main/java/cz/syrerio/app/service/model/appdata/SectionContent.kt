package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName
import cz.syrerio.app.service.model.appdata.interfaces.ArticleContent
import java.io.Serializable

/**
 * Represent content data placed in article section in article type differs from text.
 */
open class SectionContent : Serializable, ArticleContent {

    /**
     * Order in content
     */
    @SerializedName("order")
    override val order: Int = 0

    /**
     * ID of content
     */
    @SerializedName("id")
    val id: Int = 0

    /**
     * Full URL (or embedded object) for content
     */
    @SerializedName("link")
    val link: String? = null

    /**
     * If content object is clickable or not
     */
    @SerializedName("clickable")
    val clickable: Boolean = true

    /**
     * ID of section which represent bound in [Article]
     */
    @SerializedName("sectionId")
    val sectionId: Int = 0

    /**
     * ID of [ArticleType] to which [Section] bound in
     */
    @SerializedName("articleId")
    override val articleId: Int = 0

    /**
     * [Article] content
     */
    @SerializedName("content")
    val content: String? = null
}
