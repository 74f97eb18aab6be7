/*
 * Turns an Attribute into a row for table "a", copying its key, value and type at construction.
 * The value is stored as UTF-8 bytes XORed with a fixed constant. XorCodec is its own inverse:
 * applying it twice restores the bytes, so the same call encodes before writing and decodes after
 * reading. EntryParcel carries a key and an already decoded value through a Parcel or Java
 * serialization.
 */
package org.dorravio.library.cache.model

import android.content.ContentValues
import android.os.Parcel
import android.os.Parcelable
import org.dorravio.library.attribute.schema.Attribute

/**
 * Entry DB record entity class.
 */
class CacheEntry(
    attr: Attribute,
    var name: String,
    var updateTime: Long
) {
    /**
     * Copied once at construction; later changes to the Attribute are not seen.
     */
    val key: String = attr.key
    val value: String = attr.value
    val type: Int = attr.type

    /**
     * m_n holds the encoded module name, which is the form EntryDao matches on.
     */
    fun toContentValues(): ContentValues {
        return ContentValues().apply {
            put("k", key)
            // toByteArray makes a fresh array, so the in-place XOR leaves value unchanged.
            put("v", XorCodec.xorBytes(value.toByteArray(Charsets.UTF_8)))
            put("a", type)
            put("ut", updateTime)
            put("m_n", ModuleRecord.ModuleCodec.encode(name))
        }
    }

    override fun toString(): String {
        return super.toString()
    }

    /** 异或编解码工具类 */
    companion object XorCodec {
        /** 对字节数组按 0x78 进行异或运算 */
        fun xorBytes(bytes: ByteArray): ByteArray {
            // Modifies the passed array in place and returns that same array.
            for (i in bytes.indices)
                bytes[i] = (bytes[i].toInt() xor 0x78).toByte()
            return bytes
        }

        /** 解码 ByteArray 到字符串 */
        fun decodeBytes(encodedBytes: ByteArray): String {
            // The blob read from the cursor is overwritten with the decoded bytes before
            // conversion.
            return String(xorBytes(encodedBytes), Charsets.UTF_8)
        }
    }

    /** Transport object. */
    class EntryParcel(val key: String, val value: String) : Parcelable, java.io.Serializable {

        /**
         * Decodes a raw blob from the v column, in the form getTopEntries passes it.
         */
        constructor(key: String, encodedValue: ByteArray) :
                this(key, XorCodec.decodeBytes(encodedValue))

        /**
         * Reads the key and then the value, the order writeToParcel writes them; a null string
         * throws through !!.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(key)
            parcel.writeString(value)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<EntryParcel> {
            override fun createFromParcel(parcel: Parcel): EntryParcel = EntryParcel(parcel)
            override fun newArray(size: Int): Array<EntryParcel?> = arrayOfNulls(size)
        }
    }
}
