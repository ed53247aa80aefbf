package cz.syrerio.app.service.model.appdata

/**
 * Video of a section or article; content is its URL or embedded HTML.
 */
class Video : SectionContent()
