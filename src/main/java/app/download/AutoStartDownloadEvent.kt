package app.download

/**
 * Posted when the main screen resumes: the home tab then extracts a copied link.
 */
class AutoStartDownloadEvent
