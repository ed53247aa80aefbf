/*
 * Holds a program record that Gson reads from JSON, and exposes order and articleId through the
 * ArticleContent interface for code typed against it.
 */
package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName

import cz.syrerio.app.service.model.appdata.interfaces.ArticleContent

import java.io.Serializable
import java.util.ArrayList

/**
 * Serializing an instance also serializes each ProgramFirstItem in the program list.
 */
data class Program(
    @SerializedName("id")
    val id : Int,
    @SerializedName("sectionId")
    val sectionId : Int,
    @SerializedName("program")
    val program : ArrayList<ProgramFirstItem>,
    @SerializedName("order")
    override val order: Int,
    @SerializedName("articleId")
    override val articleId: Int
) : Serializable, ArticleContent
