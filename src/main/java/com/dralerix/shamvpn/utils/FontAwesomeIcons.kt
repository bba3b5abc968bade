/*
 * Names Font Awesome glyphs as string constants so that icons can be drawn as text in the bundled
 * icon fonts. Every value except AT is a single private-use code point, which FontAwesomeIcon
 * renders through the solid or the brands font family.
 */
package com.dralerix.shamvpn.utils

/**
 * Holds only compile-time constants, which callers pass to FontAwesomeIcon as its text.
 */
object FontAwesomeIcons {
    /**
     * The values are Kotlin unicode escapes, so each constant is a one-character string and not
     * the escape text itself.
     */
    const val X_MARK = "\uf00d"
    const val CHECK = "\uf00c"

    const val PEN = "\uf304"
    const val PEN_NIB = "\uf5ad"

    const val USER_TAG = "\uf507"
    const val USER_TIE = "\uf508"
    const val PERSON = "\uf183"
    const val PERSON_DRESS = "\uf182"
    const val USER_GROUP = "\uf500"
    const val ADDRESS_CARD = "\uf2bb"
    const val ID_BADGE = "\uf2c1"
    const val ID_CARD = "\uf2c2"
    const val CALENDAR = "\uf133"
    const val HAND_HOLDING_HEART = "\uf4be"

    const val PALETTE = "\uf53f"
    const val GEAR = "\uf013"
    const val WRENCH = "\uf0ad"
    const val ENVELOPE = "\uf0e0"
    const val COPY = "\uf0c5"
    const val CLIPBOARD = "\uf328"
    const val TRASH = "\uf1f8"
    /**
     * DELETE is an alias of TRASH with the same code point, so both names draw the same icon.
     */
    const val DELETE = "\uf1f8"
    const val DOWNLOAD = "\uf019"
    const val TOWER_BROADCAST = "\uf519"
    const val ADD = "\uf055"
    const val USER_PLUS = "\uf234"

    const val MESSAGE = "\uf27a"
    const val FACE_FROWN_OPEN = "\uf57a"
    const val FACE_GRIN_HEARTS = "\uf584"
    const val FACE_ANGRY = "\uf556"
    const val FACE_MEH = "\uf11a"
    const val FACE_GRIN = "\uf580"
    const val CIRCLE_DOT = "\uf192"

    const val SQUARE_CHECK = "\uf14a"
    const val SQUARE_X = "\uf2d3"
    const val USER = "\uf007"
    const val USERS = "\uf0c0"
    const val LANDMARK = "\uf66f"
    const val SQUARE_CARET_DOWN = "\uf150"
    const val SQUARE_CARET_UP = "\uf151"
    const val USER_X_MARK = "\uf235"
    const val HOURGLASS_START = "\uf251"
    const val GLOBE = "\uf0ac"
    const val EYE = "\uf06e"
    const val EYE_SLASH = "\uf070"
    const val WALLET = "\uf555"
    const val SHOP = "\uf54f"
    const val HOTEL = "\uf594"
    const val ACT_CODE = "\uf029"
    const val PHONE = "\uf095"
    const val SQUARE_PHONE = "\uf098"
    const val BELL = "\uf0f3"
    const val EMPTY_BELL = "\uf0f3"
    const val EDIT = "\uf044"
    const val STAR = "\uf005"
    const val SAVE = "\uf0c7"
    const val BULLHORN = "\uf0a1"
    const val CIRCLE_USER = "\uf2bd"

    const val CIRCLE_INFO = "\uf05a"
    const val SCROLL = "\uf70e"

    const val MORE_VERT = "\uf142"
    const val ROTATE = "\uf2f1"
    const val LOCK = "\uf023"
    const val EXPAND = "\uf065"

    const val ARROW_RIGHT = "\uf061"
    const val ARROW_LEFT = "\uf060"
    const val ARROWS_SPLIT_UP_AND_RIGHT = "\ue4bc"
    const val CIRCLE_X_MARK = "\uf057"
    const val CHART_SIMPLE = "\ue473"

    const val RECEIPT = "\uf543"

    const val CLOCK = "\uf017"
    const val BOOKMARK = "\uf02e"
    const val LIST = "\uf03a"
    const val BARS = "\uf0c9"

    const val UTENSILS = "\uf2e7"
    const val BUILDING = "\uf1ad"
    const val CITY = "\uf64f"

    /**
     * AT is the ordinary at-sign character, not a private-use code point like the other constants.
     */
    const val AT = "@"
    const val MAGNIFYING_GLASS = "\uf002"
    const val INBOX = "\uf01c"
    const val FOLDER = "\uf07b"

    const val OUTLINE_STAR = "\uf005"

    /**
     * Telegram and WhatsApp are brand icons that live in the brands font, so pass isSolidFont =
     * false when drawing them.
     */
    const val TELEGRAM = "\uf2c6"
    const val WHATSAPP = "\uf232"
    const val PDF = "\uf1c1"
    const val FILE = "\uf15b"
    const val SHOPPING_CART = "\uf07a"
}
