package ads

/**
 * The ad networks the app shows ads from.
 */
enum class AdInfo {
    /**
     * AdLoader.parse matches these names against the config's upper-cased "name" field.
     */
    ADMOB, IRONSOURCE, UNITY
}
