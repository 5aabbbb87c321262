package app.download

/**
 * The home tab's event for a link that was pasted for the user.
 */
class AutoPastedUrlEvent
