package cz.syrerio.app.service.model

/**
 * Common base of the server data objects (AppData, AppList). It declares no fields, so Gson and
 * Room see none.
 */
open class Data
