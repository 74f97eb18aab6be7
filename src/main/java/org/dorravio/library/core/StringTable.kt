/*
 * Holds four strings decoded once from byte arrays, plus a four-entry string array, in static
 * holders.
 */
package org.dorravio.library.core

import org.obvabex.common.utils.StringCodeUtils

class StringTable {

    object DefaultStrings {

        /**
         * The !! throws on first access of DefaultStrings if decoding returns null.
         */
        val primary = StringCodeUtils.decodeString(byteArrayOf())!!

        val secondary = StringCodeUtils.decodeString(byteArrayOf())!!

        val tertiary = StringCodeUtils.decodeString(byteArrayOf())!!

        val quaternary = StringCodeUtils.decodeString(byteArrayOf())!!

    }

    companion object {

        val values = arrayOf(
                "",
                "",
                "",
                ""
        )
    }
}
