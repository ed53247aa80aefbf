/*
 * Holds one program entry that Gson reads from JSON, where content, time, info and both colours
 * may be null.
 */
package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * room has no annotation, so Gson reads it under its own field name, and as the only var it can be
 * set after parsing.
 */
data class ProgramDetail(
    @SerializedName("id")
    val id: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("content")
    val content: String?,
    @SerializedName("time")
    val time: String?,
    @SerializedName("info")
    val info: String?,
    @SerializedName("color")
    val color: String?,
    @SerializedName("textColor")
    val textColor: String?,
    @SerializedName("order")
    val order: Int,
    var room: String? = null,
) : Serializable
