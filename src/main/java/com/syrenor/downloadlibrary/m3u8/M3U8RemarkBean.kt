/*
 * Holds the five download-progress fields that M3U8Utils.getM3U8Bean reads from remark JSON.
 */
package com.syrenor.downloadlibrary.m3u8

data class M3U8RemarkBean(
    val downloadingUrl: String,
    val downloadingPath: String,
    val downloadedByte: Long,
    val currentIndex: Int,
    val totalPieceNum: Int
)
