/*
 * Describes one module's sync state and converts it to a row keyed by the encoded module name. The
 * AttributeSet constructor flattens the set's values into a comma-separated digest, and
 * parseDigest turns that text back into integers. ModuleCodec produces the m_n form that
 * ModuleRecord, CacheEntry and EntryDao use for module names: UTF-8 bytes XORed with MAGIC_NUMBER,
 * then Base64. decode reverses both steps.
 */
package org.dorravio.library.cache.model

import android.content.ContentValues
import android.text.TextUtils
import android.util.Base64
import org.dorravio.library.attribute.schema.AttributeSet

/**
 * DB Entity class
 */
class ModuleRecord(
    val moduleName: String,
    /** Module crc32. */
    var crc32: Int,
    /** Sub digest of the module, split by ",". */
    var digest: String = "",
    /** Last sync time.  */
    var lastSyncTime: Long = 0,
    /** Module interval.  */
    var moduleInterval: Int = 0
) {
    /** Update time.  */
    var updateTime: Long = 0

    /**
     * priority fills crc32 and getMode() fills moduleInterval. The values at indexes 0 to
     * valueCount-1 are joined; for example, 12, 7 and 30 give "12,7,30", and no values give an
     * empty digest.
     */
    constructor(attr: AttributeSet) : this(attr.name, attr.priority, "", 0L, attr.getMode()) {
        this.updateTime = attr.expiry
        val count = attr.valueCount
        val sb = StringBuilder()
        for (i in 0 until count) {
            if (sb.length > 0)
                sb.append(",")
            sb.append(attr.getValue(i))
        }
        this.digest = sb.toString()
    }

    /**
     * Starts with crc32 0, an empty digest, and a zero sync time and interval.
     */
    constructor(moduleName: String) : this(moduleName, 0)

    /**
     * updateTime is not written.
     */
    fun toContentValues(): ContentValues {
        return ContentValues().apply {
            put("m_n", ModuleCodec.encode(moduleName))
            put("c3", crc32)
            put("d", digest)
            put("l_s_t", lastSyncTime)
            put("m_i", moduleInterval)
        }
    }

    /**
     * Parse digest array.
     */
    fun parseDigest(): IntArray? {
        // Returns null for an empty digest, never an empty array.
        if (TextUtils.isEmpty(digest))
            return null

        // Trailing empty pieces are dropped, so "12,7,30," gives [12, 7, 30]. An empty piece in
        // the middle, or any non-number, makes parseInt throw NumberFormatException.
        val numbers = digest.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val result = IntArray(numbers.size)
        for (i in numbers.indices) {
            result[i] = Integer.parseInt(numbers[i])
        }
        return result
    }

    /** 加密工具类 */
    companion object ModuleCodec {
        const val MAGIC_NUMBER: Int = 0x23

        /** 对字节数组进行异或加密 */
        fun xorBytes(bytes: ByteArray): ByteArray {
            // Works in place, like CacheEntry.XorCodec, so the caller's array is changed.
            for (i in bytes.indices)
                bytes[i] = (bytes[i].toInt() xor MAGIC_NUMBER).toByte()
            return bytes
        }

        /**
         * The result is deterministic, so encoding the same name again yields the same string and
         * SQL equality on m_n works. Base64.DEFAULT wraps lines and ends with a newline, which
         * stays part of the stored value.
         */
        fun encode(input: String): String {
            val bytes = input.toByteArray(Charsets.UTF_8)
            return Base64.encodeToString(xorBytes(bytes), Base64.DEFAULT)
        }

        /**
         * Xor decode of input string.
         */
        fun decode(input: String): String {
            // Base64.decode throws IllegalArgumentException for input that is not valid Base64.
            val bytes = Base64.decode(input, Base64.DEFAULT)
            return String(xorBytes(bytes), Charsets.UTF_8)
        }
    }
}
