/*
 * Declares a fixed set of sources, each holding a WebSource made from a code string and a base
 * URL. Each base URL is decoded from an encoded literal when the enum class initializes. Every
 * constant's code equals its own name except INSTAPHOTODOWNLOADER, whose code is INSTAPDOWN. The
 * enum defines no methods, so callers read a constant's source to get its code and URL. Decoding
 * runs once per constant, so its cost and any failure come at first use of VideoSite, not at each
 * lookup.
 */
package app.download

import charsets.CharsetConstants
import app.support.HexUtils as ByteDecoder

// Base URLs are kept encoded and decoded when the enum is loaded.
enum class VideoSite (val source: WebSource) {
    /**
     * Each entry follows one pattern. The literal goes through ByteDecoder.decode, the resulting
     * bytes become a String in CharsetConstants.DEFAULT, and that string is stored as baseUrl next
     * to the code. This all runs during enum class initialization, so if decode throws for any one
     * literal, initialization fails and no VideoSite constant can be used.
     */
    TWITTER(WebSource("TWITTER", String(ByteDecoder.decode("68747470733A2F2F747769747465722E636F6D"), CharsetConstants.DEFAULT))),

    /**
     * Declaration order sets each constant's ordinal and the order of values(). Inserting or
     * moving an entry shifts the ordinal of every entry after it.
     */
    TWDOWN(WebSource("TWDOWN", String(ByteDecoder.decode("68747470733A2F2F7477646F776E2E6E6574"), CharsetConstants.DEFAULT))),

    INSTAGRAM(WebSource("INSTAGRAM", String(ByteDecoder.decode("68747470733A2F2F7777772E696E7374616772616D2E636F6D"), CharsetConstants.DEFAULT))),

    /**
     * The code string repeats the constant name by hand rather than reading name. If a constant is
     * renamed without editing its code, the two no longer agree.
     */
    TIKTOK(WebSource("TIKTOK", String(ByteDecoder.decode("68747470733A2F2F7777772E74696B746F6B2E636F6D"), CharsetConstants.DEFAULT))),

    SNAPTIK(WebSource("SNAPTIK", String(ByteDecoder.decode("68747470733A2F2F736E617074696B2E617070"), CharsetConstants.DEFAULT))),

    TDONLINE(WebSource("TDONLINE", String(ByteDecoder.decode("68747470733A2F2F74696B746F6B646F776E6C6F61642E6F6E6C696E65"), CharsetConstants.DEFAULT))),

    MUSICALLYDOWN(WebSource("MUSICALLYDOWN", String(ByteDecoder.decode("68747470733A2F2F6D75736963616C646F776E2E636F6D"), CharsetConstants.DEFAULT))),

    TTDOWNLOADER(WebSource("TTDOWNLOADER", String(ByteDecoder.decode("68747470733A2F2F7474646F776E6C6F616465722E636F6D"), CharsetConstants.DEFAULT))),

    TIKMATE(WebSource("TIKMATE", String(ByteDecoder.decode("68747470733A2F2F74696B6D6174652E6F6E6C696E65"), CharsetConstants.DEFAULT))),

    SAVETTCC(WebSource("SAVETTCC", String(ByteDecoder.decode("68747470733A2F2F7361766574742E6363"), CharsetConstants.DEFAULT))),

    TIKTOKFULL(WebSource("TIKTOKFULL", String(ByteDecoder.decode("68747470733A2F2F74696B746F6B66756C6C2E636F6D"), CharsetConstants.DEFAULT))),

    TTDONE(WebSource("TTDONE", String(ByteDecoder.decode("68747470733A2F2F74696B746F6B646F776E6C6F616465722E6F6E65"), CharsetConstants.DEFAULT))),

    /**
     * As with the others, this code copies the constant name exactly, digits included, so valueOf
     * with this code returns this constant.
     */
    TT203011310(WebSource("TT203011310", String(ByteDecoder.decode("687474703A2F2F33342E3233372E3136372E313033"), CharsetConstants.DEFAULT))),

    TIKTOK_JORDAN(WebSource("TIKTOK_JORDAN", String(ByteDecoder.decode("68747470733A2F2F74696B746F6B2D646F776E6C6F616465722D646F776E6C6F61642D74696B746F6B2D766964656F732D776974686F75742D77617465726D61726B2E702E72617069646170692E636F6D"), CharsetConstants.DEFAULT))),

    DAILYMOTION(WebSource("DAILYMOTION", String(ByteDecoder.decode("68747470733A2F2F7777772E6461696C796D6F74696F6E2E636F6D"), CharsetConstants.DEFAULT))),

    VK(WebSource("VK", String(ByteDecoder.decode("68747470733A2F2F766B2E636F6D"), CharsetConstants.DEFAULT))),

    PINTEREST(WebSource("PINTEREST", String(ByteDecoder.decode("68747470733A2F2F70696E7465726573742E636F6D"), CharsetConstants.DEFAULT))),

    VIMEO(WebSource("VIMEO", String(ByteDecoder.decode("68747470733A2F2F76696D656F2E636F6D"), CharsetConstants.DEFAULT))),

    /**
     * WebSource has only val fields, so a decoded URL cannot be reassigned after initialization.
     */
    FACEBOOK(WebSource("FACEBOOK", String(ByteDecoder.decode("68747470733A2F2F7777772E66616365626F6F6B2E636F6D"), CharsetConstants.DEFAULT))),

    SNAPCHAT(WebSource("SNAPCHAT", String(ByteDecoder.decode("68747470733A2F2F736E6170636861742E636F6D"), CharsetConstants.DEFAULT))),

    TUMBLR(WebSource("TUMBLR", String(ByteDecoder.decode("68747470733A2F2F74756D626C722E636F6D"), CharsetConstants.DEFAULT))),

    IMGUR(WebSource("IMGUR", String(ByteDecoder.decode("68747470733A2F2F696D6775722E636F6D"), CharsetConstants.DEFAULT))),

    BAIDU(WebSource("BAIDU", String(ByteDecoder.decode("68747470733A2F2F7777772E62616964752E636F6D"), CharsetConstants.DEFAULT))),

    XVIDEOS(WebSource("XVIDEOS", String(ByteDecoder.decode("68747470733A2F2F7777772E78766964656F732E636F6D"), CharsetConstants.DEFAULT))),

    XNXX(WebSource("XNXX", String(ByteDecoder.decode("68747470733A2F2F7777772E786E78782E636F6D"), CharsetConstants.DEFAULT))),

    PRNHUB(WebSource("PRNHUB", String(ByteDecoder.decode("68747470733A2F2F7777772E706F726E6875622E636F6D"), CharsetConstants.DEFAULT))),

    XHAMSTER(WebSource("XHAMSTER", String(ByteDecoder.decode("68747470733A2F2F7868616D737465722E636F6D"), CharsetConstants.DEFAULT))),

    REDTUBE(WebSource("REDTUBE", String(ByteDecoder.decode("68747470733A2F2F7777772E726564747562652E636F6D"), CharsetConstants.DEFAULT))),

    THUMBZILLA(WebSource("THUMBZILLA", String(ByteDecoder.decode("68747470733A2F2F7777772E7468756D627A696C6C612E636F6D"), CharsetConstants.DEFAULT))),

    YOUPORN(WebSource("YOUPORN", String(ByteDecoder.decode("68747470733A2F2F7777772E796F75706F726E2E636F6D"), CharsetConstants.DEFAULT))),

    YOUJIZZ(WebSource("YOUJIZZ", String(ByteDecoder.decode("68747470733A2F2F7777772E796F756A697A7A2E636F6D"), CharsetConstants.DEFAULT))),

    EPORNER(WebSource("EPORNER", String(ByteDecoder.decode("68747470733A2F2F7777772E65706F726E65722E636F6D"), CharsetConstants.DEFAULT))),

    NAVER(WebSource("NAVER", String(ByteDecoder.decode("68747470733A2F2F6E617665722E636F6D"), CharsetConstants.DEFAULT))),

    IZLESENE(WebSource("IZLESENE", String(ByteDecoder.decode("68747470733A2F2F7777772E697A6C6573656E652E636F6D"), CharsetConstants.DEFAULT))),

    METACAFE(WebSource("METACAFE", String(ByteDecoder.decode("68747470733A2F2F7777772E6D657461636166652E636F6D"), CharsetConstants.DEFAULT))),

    /**
     * No check follows the decode, so whatever text the bytes form becomes baseUrl as it is.
     */
    LIKEE(WebSource("LIKEE", String(ByteDecoder.decode("68747470733A2F2F6C696B65652E766964656F"), CharsetConstants.DEFAULT))),

    MXTAKATAK(WebSource("MXTAKATAK", String(ByteDecoder.decode("68747470733A2F2F7777772E6D7874616B6174616B2E636F6D"), CharsetConstants.DEFAULT))),

    LINKEDIN(WebSource("LINKEDIN", String(ByteDecoder.decode("68747470733A2F2F7777772E6C696E6B6564696E2E636F6D"), CharsetConstants.DEFAULT))),

    VLIVE(WebSource("VLIVE", String(ByteDecoder.decode("68747470733A2F2F6D2E766C6976652E7476"), CharsetConstants.DEFAULT))),

    TED(WebSource("TED", String(ByteDecoder.decode("68747470733A2F2F7777772E7465642E636F6D"), CharsetConstants.DEFAULT))),

    PINTERESTVIDEO_COM(WebSource("PINTERESTVIDEO_COM", String(ByteDecoder.decode("68747470733A2F2F70696E746572657374766964656F2E636F6D"), CharsetConstants.DEFAULT))),

    PINT_EXPERTSTOOL(WebSource("PINT_EXPERTSTOOL", String(ByteDecoder.decode("68747470733A2F2F7777772E65787065727473746F6F6C2E636F6D"), CharsetConstants.DEFAULT))),

    /**
     * This literal and the next four are identical, so BOTDOWNLOADER through BOTDOWNLOADER_VIMEO
     * share one baseUrl. Their sources differ only in code, and a lookup by baseUrl alone cannot
     * tell them apart.
     */
    BOTDOWNLOADER(WebSource("BOTDOWNLOADER", String(ByteDecoder.decode("68747470733A2F2F626F74646F776E6C6F616465722E636F6D"), CharsetConstants.DEFAULT))),
    BOTDOWNLOADER_PINTEREST(WebSource("BOTDOWNLOADER_PINTEREST", String(ByteDecoder.decode("68747470733A2F2F626F74646F776E6C6F616465722E636F6D"), CharsetConstants.DEFAULT))),
    BOTDOWNLOADER_TWITTER(WebSource("BOTDOWNLOADER_TWITTER", String(ByteDecoder.decode("68747470733A2F2F626F74646F776E6C6F616465722E636F6D"), CharsetConstants.DEFAULT))),
    BOTDOWNLOADER_INSTAGRAM(WebSource("BOTDOWNLOADER_INSTAGRAM", String(ByteDecoder.decode("68747470733A2F2F626F74646F776E6C6F616465722E636F6D"), CharsetConstants.DEFAULT))),
    BOTDOWNLOADER_VIMEO(WebSource("BOTDOWNLOADER_VIMEO", String(ByteDecoder.decode("68747470733A2F2F626F74646F776E6C6F616465722E636F6D"), CharsetConstants.DEFAULT))),
    /**
     * From here each literal begins with the same characters as BOTDOWNLOADER's and is longer, so
     * these three differ from the shared literal and from each other.
     */
    BOTDOWNLOADER_LIKEE(WebSource("BOTDOWNLOADER_LIKEE", String(ByteDecoder.decode("68747470733A2F2F626F74646F776E6C6F616465722E636F6D2F6C696B65652D646F776E6C6F61646572"), CharsetConstants.DEFAULT))),
    BOTDOWNLOADER_MXTAKATAK(WebSource("BOTDOWNLOADER_MXTAKATAK", String(ByteDecoder.decode("68747470733A2F2F626F74646F776E6C6F616465722E636F6D2F6D782D74616B6174616B2D766964656F2D646F776E6C6F61646572"), CharsetConstants.DEFAULT))),
    BOTDOWNLOADER_LINKEDIN(WebSource("BOTDOWNLOADER_LINKEDIN", String(ByteDecoder.decode("68747470733A2F2F626F74646F776E6C6F616465722E636F6D2F6C696E6B6564696E2D766964656F2D646F776E6C6F61646572"), CharsetConstants.DEFAULT))),
    /**
     * These entries go back to one distinct literal per constant, with codes equal to their names.
     */
    GETFVID_FACEBOOK(WebSource("GETFVID_FACEBOOK", String(ByteDecoder.decode("68747470733A2F2F7777772E676574667669642E636F6D"), CharsetConstants.DEFAULT))),
    INSTASAVE_INSTAGRAM(WebSource("INSTASAVE_INSTAGRAM", String(ByteDecoder.decode("68747470733A2F2F696E737461736176652E77656273697465"), CharsetConstants.DEFAULT))),
    /**
     * The code INSTAPDOWN is not this constant's name, so VideoSite.valueOf(source.code) throws
     * IllegalArgumentException for this entry. A map keyed by constant name will not find this
     * entry by its code.
     */
    INSTAPHOTODOWNLOADER(WebSource("INSTAPDOWN", String(ByteDecoder.decode("68747470733A2F2F7777772E696E73746170686F746F646F776E6C6F616465722E636F6D"), CharsetConstants.DEFAULT)))
}
