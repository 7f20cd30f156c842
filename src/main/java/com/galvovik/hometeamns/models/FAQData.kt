package com.galvovik.hometeamns.models

/**
 * One question and its answer; category is the FAQ group name (empty for clubhouse happenings).
 */
data class FAQData(val question: String, val answer: String, val category: String)
