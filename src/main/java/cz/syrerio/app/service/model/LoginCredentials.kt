/*
 * Holds an e-mail and password pair; either may be null.
 */
package cz.syrerio.app.service.model

data class LoginCredentials(
    val email: String?,
    val password: String?
)
