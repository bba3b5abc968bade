package com.dralerix.shamvpn.utils

object LanguageDetector {

 // Detect language based on character composition
 // @param input Input text to analyze
 // @return 1 for Arabic, 2 for English or no letters, 0 for mixed
 fun detectLanguage(input: String): Int {
  if (input.isEmpty()) return 2
  val arabicCount = countArabicChars(input)
  val englishCount = countEnglishChars(input)
  val totalLetterCount = arabicCount + englishCount
  var firstSignificantChar: Char? = null
  for (char in input) {
   if (isArabicChar(char) || isEnglishChar(char)) {
    firstSignificantChar = char
    break
   }
  }
  val startsWithArabic = firstSignificantChar?.let { isArabicChar(it) } ?: false
  return when {
   totalLetterCount > 0 && arabicCount == totalLetterCount -> 1 // Pure Arabic
   totalLetterCount > 0 && englishCount == totalLetterCount -> 2 // Pure English
   // Digits-only or punctuation-only input falls back to 2, the same as empty input.
   totalLetterCount == 0 -> 2
   // Mixed text whose first ASCII or Arabic letter is Arabic returns 1, so "مرحبا hi" gives 1 and
   // "hi مرحبا" gives 0.
   startsWithArabic -> 1
   else -> 0 // Mixed
  }
 }

 private fun countArabicChars(input: String): Int {
  return input.count { isArabicChar(it) }
 }
 private fun countEnglishChars(input: String): Int {
  return input.count { isEnglishChar(it) }
 }

 private fun isArabicChar(c: Char): Boolean {
  // These ranges also hold Arabic-Indic digits and Arabic punctuation, so those count as Arabic
  // letters too.
  return c.code in 0x0600..0x06FF ||  // Primary Arabic
          c.code in 0x0750..0x077F ||  // Arabic Supplement
          c.code in 0x08A0..0x08FF ||  // Arabic Extended-A
          c.code in 0xFB50..0xFDFF ||  // Arabic Presentation Forms-A
          c.code in 0xFE70..0xFEFF     // Arabic Presentation Forms-B
 }

 private fun isEnglishChar(c: Char): Boolean {
  // Only ASCII letters count; digits, punctuation and accented Latin letters count toward neither
  // language.
  return c.code in 65..90 ||   // A-Z
          c.code in 97..122     // a-z
 }
}
