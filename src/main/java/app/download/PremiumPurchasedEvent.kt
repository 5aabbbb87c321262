package app.download

/**
 * Posted once a premium purchase is confirmed: the screens hide their ads.
 */
class PremiumPurchasedEvent
