package cz.syrerio.app.service.model

import java.io.Serializable

/**
 * Settings handed to the loading screen as an Intent extra; apps override BaseActivity.getAppSettings.
 */
open class AppSettings : Serializable
