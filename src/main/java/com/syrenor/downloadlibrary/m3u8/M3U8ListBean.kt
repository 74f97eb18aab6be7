/*
 * Wraps the parsed segment list that M3U8Utils.getM3U8ListBean returns.
 */
package com.syrenor.downloadlibrary.m3u8

import com.syrenor.downloadlibrary.m3u8.m3u8parser.M3u8Segment

data class M3U8ListBean(
    val pieceList: List<M3u8Segment>
)
