/*
 * Pairs an integer app code with a Language value as an immutable record.
 */
package cz.syrerio.app.service.model

data class AppLanguage(
    val appCode: Int,
    val language: Language
)
