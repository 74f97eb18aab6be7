/*
 * Converts M3U8 download progress and playlist segments to JSON strings and reads them back. It
 * also detects M3U8 playlists by MIME type or file name, formats milliseconds as clock text, and
 * passes segment lists to M3u8Manager to rewrite a local playlist. It uses two separate JSON
 * shapes. A five-field progress remark is built by createM3U8RemarkJson and read by getM3U8Bean
 * and its two getters. A piece list is built by createM3U8ListJson, emptied by clearM3U8ListData
 * and read by getM3U8ListBean.
 */
package com.syrenor.downloadlibrary.m3u8

import android.text.TextUtils
import com.syrenor.downloadlibrary.m3u8.m3u8parser.M3u8Manager
import com.syrenor.downloadlibrary.m3u8.m3u8parser.M3u8Segment
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.ceil

class M3U8Utils {
    companion object {
        /**
         * m3u8的mime type
         */
        const val m3u8MimeType1 = "application/x-mpegURL"
        const val m3u8MimeType2 = "application/vnd.apple.mpegURL"

        /**
         * 判断是否为m3u8播放列表
         *
         * @param mimeType 类型
         * @param filename 文件名
         * @return true表示是
         */
        fun isM3U8Type(mimeType: String?, filename: String?): Boolean {
            // Either test is enough: a matching MIME type, or a name ending in "m3u8" in any case,
            // such as "Video.M3U8"; the suffix check needs no dot before it.
            var type = false
            if (!TextUtils.isEmpty(mimeType)) {
                mimeType?.let {
                    val mimeTypeToLowerCase = it.toLowerCase()
                    if (TextUtils.equals(
                            mimeTypeToLowerCase, m3u8MimeType1.toLowerCase()
                        ) || TextUtils.equals(
                            mimeTypeToLowerCase, m3u8MimeType2.toLowerCase()
                        )
                    ) {
                        type = true
                    }
                }
            }
            if (!TextUtils.isEmpty(filename)) {
                if (filename?.toLowerCase()?.endsWith("m3u8") == true) {
                    return true
                }
            }
            return type
        }

        /**
         * 删除所有的m3u8片段集合
         */
        fun clearM3U8ListData(remark: String): String {
            // Throws JSONException if remark is not a JSON object; every other key is kept as it
            // is.
            val jsonObject = JSONObject(remark)
            // Blanks the list but keeps the key; getM3U8ListBean reads this empty array as an
            // empty list.
            jsonObject.put(KEY_PIECE_LIST, JSONArray().toString())
            return jsonObject.toString()
        }

        /**
         * 创建m3u8 列表json
         *
         * @param pieceSegmentList 片段集合
         */
        fun createM3U8ListJson(pieceSegmentList: List<M3u8Segment>?): String {
            // A null list gives an empty string, which getM3U8ListBean turns back into an empty
            // list.
            if (pieceSegmentList == null) {
                return ""
            }
            val m3u8RemarkBean = JSONObject()

            val pieceJsonArray = JSONArray()
            for (pieceSegment in pieceSegmentList) {
                val url = pieceSegment.url
                val duration = pieceSegment.duration
                val pieceJsonArrayItem = JSONObject()
                pieceJsonArrayItem.put(KEY_PIECE_URL, url)
                pieceJsonArrayItem.put(KEY_PIECE_DURATION, duration.toString())
                pieceJsonArray.put(pieceJsonArrayItem)
            }
            // The array is stored as its JSON text, not as a nested array, so an empty input
            // yields {"pieceList":"[]"}; durations are likewise stored as text.
            m3u8RemarkBean.put(KEY_PIECE_LIST, pieceJsonArray.toString())
            return m3u8RemarkBean.toString()
        }

        /**
         * 创建 m3u8的备注信息Json
         *
         * @param downloadingUrl m3u8地址
         * @param downloadPath   保存路径
         * @param downloadedByte 已经下载的字节数
         * @param currentIndex   现在下载到第几个分片
         * @param totalPieceNum  总共分片数目
         */
        fun createM3U8RemarkJson(
            downloadingUrl: String,
            downloadPath: String,
            downloadedByte: Long,
            currentIndex: Int,
            totalPieceNum: Int
        ): String {
            // getM3U8Bean needs all five of these keys present to return a bean.
            val m3u8RemarkBean = JSONObject()
            m3u8RemarkBean.put(KEY_DOWNLOADING_URL, downloadingUrl)
            m3u8RemarkBean.put(KEY_DOWNLOADING_PATH, downloadPath)
            m3u8RemarkBean.put(KEY_DOWNLOADED_BYTE, downloadedByte)
            m3u8RemarkBean.put(KEY_CURRENT_INDEX, currentIndex)
            m3u8RemarkBean.put(KEY_TOTAL_PIECE_NUM, totalPieceNum)
            return m3u8RemarkBean.toString()
        }

        /**
         * These five keys make up the progress remark; the three piece keys below belong to the
         * piece-list JSON.
         */
        const val KEY_DOWNLOADING_URL: String = "downloadingUrl" //  下载地址

        const val KEY_DOWNLOADING_PATH: String = "downloadPath" //  下载路径

        const val KEY_DOWNLOADED_BYTE: String = "downloadedByte" //  一共下载的字节数

        const val KEY_CURRENT_INDEX: String =
            "currentIndex" // 当前下载到第几个分片， 下一个要下载的片序号

        const val KEY_TOTAL_PIECE_NUM: String = "totalPieceNum" //  分片总数量

        const val KEY_PIECE_URL: String = "pieceUrl" //  分片的下载地址

        const val KEY_PIECE_DURATION: String = "pieceDuration" //分片的播放时长

        const val KEY_PIECE_LIST: String = "pieceList" //  M3U8包含的数据片段

        /**
         * 格式化时长
         *
         * @param timeLength 毫秒
         */
        fun formatDuration(timeLength: Long): String {
            var timeLength = timeLength
            var hour = 0L
            var minute = 0
            var second = 0

            // Rounds up to whole seconds, so 1 ms becomes 1 s and 61500 ms becomes 62 s.
            timeLength =
                ceil((timeLength * 1.0f / 1000).toDouble())
                    .toLong() // 毫秒向上取整为秒
            val format = StringBuilder()
            second = (timeLength % 60).toInt()
            format.append(String.format(":%02d", second))
            timeLength /= 60
            // Nonzero minutes are padded to two digits: 62 s gives ":02", then "01:02".
            minute = (timeLength % 60).toInt()
            if (minute != 0) {
                format.insert(0, String.format("%02d", minute))
            } else {
                // Zero minutes become "00" only when hours follow, as in 3600 s giving "1:00:00";
                // otherwise they become a single "0", so 5000 ms gives "0:05".
                if (timeLength > 59) {
                    format.insert(0, "00")
                } else {
                    format.insert(0, "0")
                }
            }
            timeLength /= 60
            hour = timeLength
            // Hours are added without padding and only when nonzero: 3661000 ms gives "1:01:01".
            if (hour != 0L) {
                format.insert(0, "$hour:")
            }
            return format.toString()
        }

        /**
         * 获取正在下载的分片序号
         *
         * @param m3u8Remark 备注信息Json
         * @return 分片序号，无法解析时为-1
         */
        fun getDownloadingPieceIndex(m3u8Remark: String?): Int {
            val m3U8Bean = getM3U8Bean(m3u8Remark)
            // Also returns -1 when any of the five remark keys is missing, because getM3U8Bean
            // then returns null.
            return m3U8Bean?.currentIndex ?: -1
        }

        /**
         * 获取正在下载的某个分片的远程地址
         *
         * @param m3u8Remark 备注信息Json
         * @return 地址
         */
        fun getDownloadingPieceUrl(m3u8Remark: String?): String? {
            return getM3U8Bean(m3u8Remark)?.downloadingUrl
        }

        fun getM3U8Bean(m3u8Reamrk: String?): M3U8RemarkBean? {
            // Any exception from parsing is caught and yields null, whether from null or malformed
            // input or from a missing or non-numeric key.
            try {
                val jsonObject = JSONObject(m3u8Reamrk)
                val downloadingUrl = jsonObject.getString(KEY_DOWNLOADING_URL)
                val downloadingPath = jsonObject.getString(KEY_DOWNLOADING_PATH)
                val downloadedByte = jsonObject.getLong(KEY_DOWNLOADED_BYTE)
                val currentIndex = jsonObject.getInt(KEY_CURRENT_INDEX)
                val totalPieceNum = jsonObject.getInt(KEY_TOTAL_PIECE_NUM)
                return M3U8RemarkBean(
                    downloadingUrl,
                    downloadingPath,
                    downloadedByte,
                    currentIndex,
                    totalPieceNum
                )
            } catch (e: Exception) {
                return null
            }
        }

        fun getM3U8ListBean(m3u8Reamrk: String?): M3U8ListBean {
            // Null or empty input gives an empty list; unlike getM3U8Bean, other bad input is not
            // caught, so malformed JSON or a missing pieceList key throws JSONException.
            if (TextUtils.isEmpty(m3u8Reamrk)) {
                return M3U8ListBean(ArrayList())
            }
            val jsonObject = JSONObject(m3u8Reamrk)
            // The value is array text, as written by createM3U8ListJson and clearM3U8ListData, so
            // it is read as a string and then parsed again.
            val pieceList = jsonObject.getString(KEY_PIECE_LIST)
            val pieceJSONArray = JSONArray(pieceList)
            val pieceArrayList = ArrayList<M3u8Segment>()
            var index = 0
            val length: Int = pieceJSONArray.length()
            while (index < length) {
                // Each element must be an object holding both piece keys; a non-numeric duration
                // makes toFloat throw NumberFormatException.
                val pieceObject = pieceJSONArray[index] as JSONObject
                val url: String = pieceObject.getString(KEY_PIECE_URL)
                val duration: String = pieceObject.getString(KEY_PIECE_DURATION)
                val m3u8Segment = M3u8Segment(url, duration.toFloat())
                pieceArrayList.add(m3u8Segment)
                index++
            }
            return M3U8ListBean(pieceArrayList)
        }

        /**
         * 用外部解析好的片段集合替换本地m3u8文件的内容
         *
         * @param filePath m3u8路径
         * @param m3u8List 外部解析好的 m3u8片段集合
         */
        fun replaceM3U8File(filePath: String, m3u8List: List<M3u8Segment>): Boolean {
            // A new M3u8Manager is created on each call, and its Boolean result is returned
            // unchanged.
            return M3u8Manager().replaceM3u8FileContent(filePath, m3u8List)
        }
    }
}
