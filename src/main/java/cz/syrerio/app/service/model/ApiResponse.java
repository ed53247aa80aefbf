package cz.syrerio.app.service.model;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every JSON answer of the server: {"success": true, "data": {...}, "error": null}.
 */
public class ApiResponse<T> {

    @SerializedName("data")
    public T data;

    /**
     * Missing from the JSON means false, which is Gson's default for a boolean field.
     */
    @SerializedName("success")
    public boolean success;

    @SerializedName("error")
    public String error;
}
