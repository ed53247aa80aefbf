package cz.syrerio.app.service.model.appdata

/**
 * HTML text of a section or article; content is the HTML.
 */
class Text : SectionContent()
