/*
 * Holds string constants for two custom intro page kinds: login and seniorpas.
 */
package cz.syrerio.app.service.model

class CustomIntroPageType {
    companion object {
        const val LOGIN = "login"
        const val SENIOR_PAS = "seniorpas"
    }
}
