package cz.syrerio.app.service.model

/**
 * App languages. toString() gives the constant name ("CS"), which prefs store and the locale is made
 * from.
 */
enum class Language {
    /**
     * The constant names are stored in prefs, so renaming one loses saved choices.
     */
    CS, EN, RU, VI, ES, PL, SK
}
