package app.navigation

enum class TransactionType
{
    // Picks how fragments are swapped, either kept added and shown or hidden, or attached and
    // detached.
    SHOW_HIDE,
    ATTACH_DETACH,
    // One step of a show/hide swap: the fragment is hidden, or shown.
    HIDE,
    SHOW
}
