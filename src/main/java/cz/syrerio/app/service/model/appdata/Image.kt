package cz.syrerio.app.service.model.appdata

/**
 * Image of a section or article; content is the file name under the app files directory.
 */
class Image : SectionContent()
