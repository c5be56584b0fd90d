/*
 * Request body holding package hashes, which may be null, and the application mode.
 */
package com.intellij.packageChecker.model.dto

data class HashesDto(val hashes: List<String?>,  val applicationMode: Int) : RequestDto
