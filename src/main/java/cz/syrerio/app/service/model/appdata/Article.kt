/*
 * Describes an article node that Gson reads from JSON. The articles list holds child Article
 * objects, so one instance can carry a whole tree of nested entries.
 */
package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * articleId is the only nullable property, and hideImages is read as an Int, not a Boolean.
 */
data class Article(
    @SerializedName("id")
    val id : Int,
    @SerializedName("sectionId")
    val sectionId : Int,
    @SerializedName("articleId")
    val articleId : Int?,
    @SerializedName("customId")
    val customId : Int,
    @SerializedName("name")
    val name : String,
    @SerializedName("type")
    val type : String,
    @SerializedName("link")
    val link : String,
    @SerializedName("visibility")
    val visibility : Boolean,
    @SerializedName("hideImages")
    val hideImages : Int,
    @SerializedName("order")
    val order : Int,
    @SerializedName("articles")
    val articles : ArrayList<Article>
) : Serializable
